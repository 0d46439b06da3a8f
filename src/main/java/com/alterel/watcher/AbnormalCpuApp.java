/*
 * Carries one high-CPU app record across processes as a Parcelable. The no-argument constructor
 * makes an empty record to fill through the public fields. writeToParcel flattens those fields,
 * and CREATOR rebuilds a record through the private constructor, so both sides must handle the
 * same fields in the same order.
 */
package com.alterel.watcher;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app whose CPU use stayed above the threshold: its process, usage in percent, when it was
 * first and last seen so, and the scene (envId) it was seen in.
 */
public class AbnormalCpuApp implements Parcelable {
    /** envId values. */
    public static final int ENV_SCREEN_ON = 1;
    public static final int ENV_SCREEN_OFF = 2;

    public String pkgName;
    public int pid;
    public int pkgVersion;
    public int cpuUsage;
    public int envId;
    public boolean isTotalScreenOff;
    public long firstAbnormalTime;
    public long lastAbnormalTime;

    public AbnormalCpuApp() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding or moving a field on one side only
     * shifts every later read and gives wrong values.
     */
    private AbnormalCpuApp(Parcel in) {
        pkgName = in.readString();
        pid = in.readInt();
        pkgVersion = in.readInt();
        cpuUsage = in.readInt();
        envId = in.readInt();
        // The boolean travels as an int (1 or 0), so any non-zero int reads back as true.
        isTotalScreenOff = in.readInt() != 0;
        firstAbnormalTime = in.readLong();
        lastAbnormalTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkgName);
        dest.writeInt(pid);
        dest.writeInt(pkgVersion);
        dest.writeInt(cpuUsage);
        dest.writeInt(envId);
        dest.writeInt(isTotalScreenOff ? 1 : 0);
        dest.writeLong(firstAbnormalTime);
        dest.writeLong(lastAbnormalTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AbnormalCpuApp> CREATOR = new Parcelable.Creator<AbnormalCpuApp>() {
        public AbnormalCpuApp createFromParcel(Parcel in) {
            return new AbnormalCpuApp(in);
        }

        public AbnormalCpuApp[] newArray(int size) {
            return new AbnormalCpuApp[size];
        }
    };
}
