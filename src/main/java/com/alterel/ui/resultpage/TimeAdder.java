package com.alterel.ui.resultpage;

import android.os.SystemClock;

/**
 * Adds up the time a result page is on screen: counting runs from start() and is suspended
 * between pause() and resume(). Times are returned in seconds.
 */
public class TimeAdder {
    private boolean mStarted = false;
    private boolean mRunning = false;
    private long mRunSince;
    private long mTotal;
    private long mFirstPause = -1;

    public void start() {
        mStarted = true;
        mRunning = true;
        mTotal = 0;
        mFirstPause = -1;
        mRunSince = SystemClock.elapsedRealtime();
    }

    public void pause() {
        if (!mRunning) return;
        mTotal += SystemClock.elapsedRealtime() - mRunSince;
        mRunning = false;
        if (mFirstPause < 0) mFirstPause = mTotal;
    }

    public void resume() {
        if (!mStarted || mRunning) return;
        mRunning = true;
        mRunSince = SystemClock.elapsedRealtime();
    }

    /** Total time on screen, in seconds; stops the count. */
    public int end() {
        pause();
        mStarted = false;
        return (int) (mTotal / 1000);
    }

    /** Time until the first pause, in seconds (the total when never paused). */
    public int firstPause() {
        return (int) ((mFirstPause < 0 ? mTotal : mFirstPause) / 1000);
    }
}
