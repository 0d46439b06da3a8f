package com.alterel.dao;

/**
 * What an app would lose when it is moved to the SD card (see Commons.getInstallMoveInfo).
 */
public class InstallMoveInfo {
    private final boolean mWidget;
    private final boolean mBootComplete;
    private final boolean mLiveWallpaper;

    public InstallMoveInfo(boolean widget, boolean bootComplete, boolean liveWallpaper) {
        mWidget = widget;
        mBootComplete = bootComplete;
        mLiveWallpaper = liveWallpaper;
    }

    public boolean hasWidget() { return mWidget; }
    public boolean hasBootComplete() { return mBootComplete; }
    public boolean hasLiveWallpaper() { return mLiveWallpaper; }
}
