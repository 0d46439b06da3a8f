package com.alterel.ui.app.provider.download;

/** A download's new state, for the package it belongs to. */
public class LoadEvent {
    private final String mPackageName;
    private final DownloadState mState;

    public LoadEvent(String packageName, DownloadState state) {
        mPackageName = packageName;
        mState = state;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public DownloadState getState() {
        return mState;
    }
}
