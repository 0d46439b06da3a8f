package com.drarivik.cleaner.receiver;

/**
 * The screen's current state as the screen receivers last saw it, and when the last screen-off
 * period began and ended (0 when unknown).
 */
public class ScreenState {
    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;
    /** On and unlocked by the user. */
    public static final int STATE_PRESENT = 2;

    private static final ScreenState sInst = new ScreenState();

    private volatile int mState = STATE_PRESENT;
    private volatile long mScreenOffStartTime;
    private volatile long mScreenOffEndTime;

    public static ScreenState getInst() {
        return sInst;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public long getScreeOffStartTime() {
        return mScreenOffStartTime;
    }

    public void setScreeOffStartTime(long time) {
        mScreenOffStartTime = time;
    }

    public long getScreeOffEndTime() {
        return mScreenOffEndTime;
    }

    public void setScreeOffEndTime(long time) {
        mScreenOffEndTime = time;
    }
}
