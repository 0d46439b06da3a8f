/*
 * Carries one top-of-screen task across processes as a Parcelable. writeToParcel and the private
 * parcel constructor handle the same three fields in the same order, and CREATOR uses that
 * constructor to rebuild the task.
 */
package com.alterel.watcher;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A task at the top of the screen, as IAppLaunchNotify passes it: its package, top activity and
 * number of activities.
 */
public class RunningTaskModel implements Parcelable {
    public String pkgName;
    public String activityName;
    public int activityCount;

    public RunningTaskModel() {
    }

    /**
     * Order must match writeToParcel: two strings, then the count; a string written as null reads
     * back as null.
     */
    private RunningTaskModel(Parcel in) {
        pkgName = in.readString();
        activityName = in.readString();
        activityCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkgName);
        dest.writeString(activityName);
        dest.writeInt(activityCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RunningTaskModel> CREATOR = new Parcelable.Creator<RunningTaskModel>() {
        public RunningTaskModel createFromParcel(Parcel in) {
            return new RunningTaskModel(in);
        }

        public RunningTaskModel[] newArray(int size) {
            return new RunningTaskModel[size];
        }
    };
}
