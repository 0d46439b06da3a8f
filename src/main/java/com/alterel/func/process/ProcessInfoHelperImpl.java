package com.alterel.func.process;

import android.app.ActivityManager;

import com.alterel.synipc.MemoryChangeParam;

import java.util.HashSet;
import java.util.Set;

/**
 * Phone memory from ActivityManager.getMemoryInfo. After a clean (setMemoryChange) the freed
 * memory counts as available for a short while, until the system's own figure catches up.
 */
public class ProcessInfoHelperImpl {

    private static final long CHANGE_VALID_MS = 3 * 60 * 1000L;
    private static final ProcessInfoHelperImpl sInst = new ProcessInfoHelperImpl();
    private static final Set<Integer> sOwnPids = new HashSet<Integer>();

    private long mAvailAfterChange;
    private long mChangeTime;

    public static ProcessInfoHelperImpl getInst() {
        return sInst;
    }

    /** Records this app's own process so that the memory engine never lists or kills it. */
    public static void recordPid() {
        synchronized (sOwnPids) {
            sOwnPids.add(android.os.Process.myPid());
        }
    }

    public static boolean isOwnPid(int pid) {
        synchronized (sOwnPids) {
            return pid == android.os.Process.myPid() || sOwnPids.contains(pid);
        }
    }

    public synchronized IPhoneMemoryInfo getProcMemoryInfo() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        try {
            ProcessUtils.getActivityManager().getMemoryInfo(mi);
        } catch (Exception e) {
            // keeps zeros
        }
        final long total = mi.totalMem;
        long avail = mi.availMem;
        int state = IPhoneMemoryInfo.STATE_LIVE;
        if (mChangeTime > 0 && System.currentTimeMillis() - mChangeTime < CHANGE_VALID_MS
                && mAvailAfterChange > avail) {
            avail = Math.min(total, mAvailAfterChange);
            state = IPhoneMemoryInfo.STATE_CHANGED;
        }
        final long fAvail = avail;
        final int fState = state;
        return new IPhoneMemoryInfo() {
            public long getAvailableMemoryByte() {
                return fAvail;
            }

            public long getTotalMemoryByte() {
                return total;
            }

            public int getState() {
                return fState;
            }
        };
    }

    /**
     * A screen reports that memory changed through a clean. The freed bytes were already added
     * by the engine (addCleanedMemory); this refreshes the figures and answers their state.
     */
    public synchronized int setMemoryChange(MemoryChangeParam param) {
        if (param == null) {
            return -1;
        }
        return getProcMemoryInfo().getState();
    }

    /** Called by the memory engine with the bytes that a clean freed. */
    public synchronized void addCleanedMemory(long cleanedBytes) {
        if (cleanedBytes <= 0) {
            return;
        }
        long base = getProcMemoryInfo().getAvailableMemoryByte();
        mAvailAfterChange = base + cleanedBytes;
        mChangeTime = System.currentTimeMillis();
    }
}
