package com.ixvatra.security.main.engine.event;

import client.core.model.Event;

/** Main-screen engine event: overall progress 0-100 of the running scan or of the one-tap clean. */
public class MEProgressEvent extends Event {
    private final int mProgress;
    private final boolean mCleaning;

    public MEProgressEvent(int progress, boolean cleaning) {
        mProgress = progress;
        mCleaning = cleaning;
    }

    public int getProgress() {
        return mProgress;
    }

    public boolean isCleaning() {
        return mCleaning;
    }
}
