package com.ixvatra.security.main.engine.event;

import client.core.model.Event;

/** Main-screen engine event: free storage in percent of the total (data plus external storage). */
public class MESpaceEvent extends Event {
    private final int mPercentage;

    public MESpaceEvent(int percentage) {
        mPercentage = percentage;
    }

    public int getPercentage() {
        return mPercentage;
    }
}
