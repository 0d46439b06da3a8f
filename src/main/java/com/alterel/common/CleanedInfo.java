package com.alterel.common;

/**
 * The bytes cleaned during this run of the app, summed over the junk and memory cleans; the
 * result pages show and share it.
 */
public class CleanedInfo {
    private static final CleanedInfo sInstance = new CleanedInfo();
    private long mTotal;

    public static CleanedInfo getInstance() {
        return sInstance;
    }

    public synchronized void addCleanedSize(long size) {
        if (size > 0) {
            mTotal += size;
        }
    }

    public synchronized long getTotalCleanedSize() {
        return mTotal;
    }
}
