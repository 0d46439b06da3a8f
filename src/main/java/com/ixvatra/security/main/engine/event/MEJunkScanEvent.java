package com.ixvatra.security.main.engine.event;

import client.core.model.Event;

/** Main-screen engine event: junk found so far (bytes) and whether the junk scan has finished. */
public class MEJunkScanEvent extends Event {
    private final boolean mFinished;
    private final long mJunkSize;

    public MEJunkScanEvent(boolean finished, long junkSize) {
        mFinished = finished;
        mJunkSize = junkSize;
    }

    public boolean isFinished() {
        return mFinished;
    }

    public long getJunkSize() {
        return mJunkSize;
    }
}
