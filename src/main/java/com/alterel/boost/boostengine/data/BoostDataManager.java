package com.alterel.boost.boostengine.data;

import android.util.SparseArray;

/**
 * Keeps the last scan result of each engine task (1 ProcessResult, 32 ApkResult, 128 CacheResult)
 * so that other screens can reuse it until it is cleared.
 */
public class BoostDataManager {

    private static final BoostDataManager sInstance = new BoostDataManager();
    private final SparseArray<Object> mResults = new SparseArray<Object>();

    public static BoostDataManager getInstance() {
        return sInstance;
    }

    public synchronized Object getResult(int taskType) {
        return mResults.get(taskType);
    }

    public synchronized void setResult(int taskType, Object result) {
        mResults.put(taskType, result);
    }

    public synchronized void clearResult(int taskType) {
        mResults.remove(taskType);
    }
}
