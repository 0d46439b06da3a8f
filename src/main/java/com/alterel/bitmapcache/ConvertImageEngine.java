package com.alterel.bitmapcache;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs image load jobs (download and decode) on two worker threads. Jobs are grouped by the owner
 * view id, so the jobs still waiting for an Activity that is closing can be cancelled at once.
 */
public class ConvertImageEngine {
    private static ConvertImageEngine sInstance;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final SparseArray<List<Future<?>>> mJobs = new SparseArray<List<Future<?>>>();

    public static synchronized ConvertImageEngine getInstance() {
        if (sInstance == null) {
            sInstance = new ConvertImageEngine();
        }
        return sInstance;
    }

    public synchronized void submit(int viewId, Runnable job) {
        List<Future<?>> list = mJobs.get(viewId);
        if (list == null) {
            list = new ArrayList<Future<?>>();
            mJobs.put(viewId, list);
        }
        for (Iterator<Future<?>> it = list.iterator(); it.hasNext(); ) {
            if (it.next().isDone()) it.remove();
        }
        list.add(mExecutor.submit(job));
    }

    /** Cancels the jobs of viewId that have not started yet; running ones finish. */
    public synchronized void cancelImage(int viewId) {
        List<Future<?>> list = mJobs.get(viewId);
        if (list == null) return;
        for (Future<?> f : list) {
            f.cancel(false);
        }
        mJobs.remove(viewId);
    }
}
