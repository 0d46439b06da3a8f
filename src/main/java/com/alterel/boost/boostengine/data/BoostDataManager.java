package com.alterel.boost.boostengine.data;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

/**
 * Keeps the last scan result of each engine task (1 ProcessResult, 32 ApkResult, 128 CacheResult)
 * so that other screens can reuse it until it is made invalid.
 */
public class BoostDataManager {

    private static final BoostDataManager sInstance = new BoostDataManager();
    private final SparseArray<Object> mResults = new SparseArray<Object>();
    private final SparseBooleanArray mInvalid = new SparseBooleanArray();

    public static BoostDataManager getInstance() {
        return sInstance;
    }

    public synchronized Object getResult(int taskType) {
        return mResults.get(taskType);
    }

    public synchronized void setResult(int taskType, Object result) {
        mResults.put(taskType, result);
        mInvalid.delete(taskType);
    }

    /** True while a result is kept and was not made invalid (e.g. by the ignore list) since its scan. */
    public synchronized boolean isValid(int taskType) {
        return mResults.get(taskType) != null && !mInvalid.get(taskType);
    }

    /**
     * Makes the result invalid: the next visit scans again, while the screen that shows its rows
     * still cleans them from it.
     */
    public synchronized void clearResult(int taskType) {
        mInvalid.put(taskType, true);
    }
}
