package com.alterel.func.process;

/**
 * The phone's memory figures as the memory helper reports them. State 2 means the figures
 * include a recent clean (see ProcessInfoHelperImpl.setMemoryChange), 1 that they are live.
 */
public interface IPhoneMemoryInfo {
    int STATE_LIVE = 1;
    int STATE_CHANGED = 2;

    long getAvailableMemoryByte();

    long getTotalMemoryByte();

    int getState();
}
