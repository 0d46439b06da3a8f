package com.alterel.ui.process;

import android.os.SystemClock;

/**
 * Measures how long a page part is shown: from startShow to endShow, leaving out the time the
 * activity is paused.
 */
public class PageStayTimer {
    private boolean mShowing = false;
    private boolean mPaused = false;
    private long mSince;
    private long mTotal;

    public void startShow() {
        mShowing = true;
        mPaused = false;
        mTotal = 0;
        mSince = SystemClock.elapsedRealtime();
    }

    /** Ends the count; returns the time shown in ms. */
    public long endShow() {
        onPause();
        mShowing = false;
        return mTotal;
    }

    public void onPause() {
        if (mShowing && !mPaused) {
            mTotal += SystemClock.elapsedRealtime() - mSince;
            mPaused = true;
        }
    }

    public void onResume() {
        if (mShowing && mPaused) {
            mPaused = false;
            mSince = SystemClock.elapsedRealtime();
        }
    }
}
