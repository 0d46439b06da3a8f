package com.ixvatra.security.main.engine.event;

import client.core.model.Event;

/** Main-screen engine event: junk left after cleaning, junk cleaned (bytes), and whether the clean is over. */
public class MEJunkCleanEvent extends Event {
    private final boolean mFinished;
    private final long mJunkSize;
    private final long mJunkCleanSize;

    public MEJunkCleanEvent(boolean finished, long junkSize, long junkCleanSize) {
        mFinished = finished;
        mJunkSize = junkSize;
        mJunkCleanSize = junkCleanSize;
    }

    public boolean isFinished() {
        return mFinished;
    }

    public long getJunkSize() {
        return mJunkSize;
    }

    public long getJunkCleanSize() {
        return mJunkCleanSize;
    }
}
