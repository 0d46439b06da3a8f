package com.alterel.ui.app.provider.download;

/**
 * State of a download: 0 none, 1 running, 2 finished (getPath() is the file), 3 paused/stopped,
 * 4 failed; with its uri and the bytes loaded of the total.
 */
public class DownloadState {
    public static final int NONE = 0, RUNNING = 1, FINISHED = 2, PAUSED = 3, FAILED = 4;

    private final int mState;
    private String mUri;
    private long mLoad;
    private long mTotal;
    private String mPath;

    public DownloadState(int state) {
        mState = state;
    }

    public DownloadState setRunningData(String uri, long load, long total) {
        mUri = uri;
        mLoad = load;
        mTotal = total;
        return this;
    }

    public DownloadState setPath(String path) {
        mPath = path;
        return this;
    }

    public int getState() {
        return mState;
    }

    public String getUri() {
        return mUri;
    }

    public long getLoad() {
        return mLoad;
    }

    public long getTotal() {
        return mTotal;
    }

    public String getPath() {
        return mPath;
    }
}
