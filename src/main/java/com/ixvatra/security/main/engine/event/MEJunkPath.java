package com.ixvatra.security.main.engine.event;

import client.core.model.Event;

/** Main-screen engine event: the path the junk scan is looking at now. */
public class MEJunkPath extends Event {
    private final String mPath;

    public MEJunkPath(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }
}
