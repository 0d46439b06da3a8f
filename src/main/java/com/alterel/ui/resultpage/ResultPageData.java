package com.alterel.ui.resultpage;

import com.alterel.ui.boost.BoostCleanResult;
import com.alterel.ui.resultpage.lite.ResultHelper;

/**
 * Collects what the main screen's one-tap clean did (memory from the boost engine, junk size from
 * the junk engine) for the main result page.
 */
public class ResultPageData {
    private static final ResultPageData sInstance = new ResultPageData();
    private ResultHelper.MainResult mMainResult = new ResultHelper.MainResult();

    public static ResultPageData getInstance() {
        return sInstance;
    }

    public synchronized ResultHelper.MainResult getMainResult() {
        return mMainResult;
    }

    public synchronized void setBoostResult(BoostCleanResult result) {
        if (result == null) return;
        mMainResult.mCleanedMemorySize = result.mBoostedMemorySize;
        mMainResult.mBoostPercent = result.mBoostedPercent;
    }

    public synchronized void setJunkResult(long size) {
        mMainResult.mCleanedJunkSize = size;
    }

    public synchronized void reset() {
        mMainResult = new ResultHelper.MainResult();
    }
}
