package com.ixvatra.security.main.engine.event;

import client.core.model.Event;

/** Main-screen engine event: every boost clean step is over; whether anything was cleaned and memory used now. */
public class MEBoostCleanAllFinishEvent extends Event {
    private final boolean mCleaned;
    private final int mCurrentMemoryPercentage;

    public MEBoostCleanAllFinishEvent(boolean cleaned, int currentMemoryPercentage) {
        mCleaned = cleaned;
        mCurrentMemoryPercentage = currentMemoryPercentage;
    }

    public boolean isCleaned() {
        return mCleaned;
    }

    public int getCurrentMemoryPercentage() {
        return mCurrentMemoryPercentage;
    }
}
