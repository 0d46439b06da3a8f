package com.alterel.func.process;

/**
 * Outcome of a one-tap clean: the memory released.
 */
public class ProcessCleanModel {
    private final long mReleaseBytes;

    public ProcessCleanModel(long releaseBytes) {
        mReleaseBytes = releaseBytes;
    }

    /** Released memory in MB. */
    public float getReleaseMemory() {
        return mReleaseBytes / 1024f / 1024f;
    }
}
