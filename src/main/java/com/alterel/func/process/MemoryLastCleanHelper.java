package com.alterel.func.process;

import com.alterel.boost.boostengine.data.BoostDataManager;
import com.alterel.boost.boostengine.process.ProcessResult;

import java.util.HashMap;
import java.util.Map;

/**
 * The memory that the memory screen found freeable last time, with the apps that hold it, so
 * that the junk screen and the boost hub can show it while it is recent.
 */
public class MemoryLastCleanHelper {

    private static final long VALID_MS = 5 * 60 * 1000L;
    private static final MemoryLastCleanHelper sInst = new MemoryLastCleanHelper();

    private long mCurrentSize;
    private long mSetTime;
    private final Map<String, Long> mPkgMemory = new HashMap<String, Long>();

    public static MemoryLastCleanHelper getInst() {
        return sInst;
    }

    public synchronized void setCurrentCleanedSize(long size) {
        mCurrentSize = size;
        mSetTime = System.currentTimeMillis();
        mPkgMemory.clear();
        ProcessResult result = (ProcessResult) BoostDataManager.getInstance().getResult(1);
        if (result != null) {
            for (ProcessModel pm : result.getCheckedData()) {
                mPkgMemory.put(pm.getPkgName(), pm.getMemory());
            }
        }
    }

    public synchronized long getCurrentCleanedSize() {
        return mCurrentSize;
    }

    /** Forgets the last result, e.g. before a new memory scan. */
    public synchronized void resetJunkScanResult() {
        mCurrentSize = 0;
        mSetTime = 0;
        mPkgMemory.clear();
    }

    public synchronized boolean isLastCleanResultValidForJunk() {
        return mSetTime > 0 && System.currentTimeMillis() - mSetTime < VALID_MS;
    }

    /** The app was stopped or ignored elsewhere: its memory no longer counts. */
    public synchronized void removePkg(String pkgName) {
        Long mem = mPkgMemory.remove(pkgName);
        if (mem != null) {
            mCurrentSize = Math.max(0, mCurrentSize - mem);
        }
    }
}
