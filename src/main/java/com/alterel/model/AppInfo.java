package com.alterel.model;

/**
 * How an app has been used: last open time, number of opens and total time open (ms).
 */
public class AppInfo {
    private String mPackageName;
    private long mLastOpenTime;
    private int mTotalOpenCount;
    private long mTotalOpenTime;

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public long getLastOpenTime() {
        return mLastOpenTime;
    }

    public void setLastOpenTime(long time) {
        mLastOpenTime = time;
    }

    public int getTotalOpenCount() {
        return mTotalOpenCount;
    }

    public void setTotalOpenCount(int count) {
        mTotalOpenCount = count;
    }

    public long getTotalOpenTime() {
        return mTotalOpenTime;
    }

    public void setTotalOpenTime(long time) {
        mTotalOpenTime = time;
    }
}
