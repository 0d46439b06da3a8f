package com.alterel.ui.boost;

/**
 * What the last boost did, for the result pages: memory freed (bytes), percent boosted and
 * percent that could have been boosted.
 */
public class BoostCleanResult {
    private static final BoostCleanResult sInstance = new BoostCleanResult();

    public long mBoostedMemorySize;
    public int mBoostedPercent;
    public int mCanBoostPercent;

    public static BoostCleanResult getInstance() {
        return sInstance;
    }

    public void clearResult() {
        mBoostedMemorySize = 0;
        mBoostedPercent = 0;
        mCanBoostPercent = 0;
    }
}
