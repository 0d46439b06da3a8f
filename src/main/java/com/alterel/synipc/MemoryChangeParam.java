package com.alterel.synipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A memory change reported to the service process: who changed it (type, e.g. 12 for a process
 * killed from the process list) and the memory in bytes that is available after it.
 */
public class MemoryChangeParam implements Parcelable {
    private final int mType;
    private final long mMemory;

    public MemoryChangeParam(int type, long memory) {
        mType = type;
        mMemory = memory;
    }

    public int getType() {
        return mType;
    }

    public long getMemory() {
        return mMemory;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeLong(mMemory);
    }

    public static final Parcelable.Creator<MemoryChangeParam> CREATOR = new Parcelable.Creator<MemoryChangeParam>() {
        public MemoryChangeParam createFromParcel(Parcel in) {
            return new MemoryChangeParam(in.readInt(), in.readLong());
        }

        public MemoryChangeParam[] newArray(int size) {
            return new MemoryChangeParam[size];
        }
    };
}
