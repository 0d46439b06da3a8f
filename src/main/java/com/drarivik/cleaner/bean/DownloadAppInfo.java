package com.drarivik.cleaner.bean;

import com.alterel.ui.app.provider.download.DownloadState;

/** An app package being downloaded: its current download state and progress. */
public class DownloadAppInfo {
    private DownloadState mState = new DownloadState(DownloadState.NONE);

    public void setDownloadState(DownloadState state) {
        mState = state == null ? new DownloadState(DownloadState.NONE) : state;
    }

    public DownloadState getDownloadState() {
        return mState;
    }

    public int getState() {
        return mState.getState();
    }

    /** Percent loaded, 0..100 (0 while the total is unknown). */
    public int getIntPercent() {
        long total = mState.getTotal();
        return total <= 0 ? 0 : (int) Math.min(100, mState.getLoad() * 100 / total);
    }
}
