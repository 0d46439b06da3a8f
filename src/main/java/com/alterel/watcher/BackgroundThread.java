package com.alterel.watcher;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

/**
 * The app's shared background thread: one HandlerThread per process for short background jobs.
 */
public final class BackgroundThread extends HandlerThread {
    private static BackgroundThread sInstance;
    private static Handler sHandler;

    private BackgroundThread() {
        super("alterel.bg", Process.THREAD_PRIORITY_DEFAULT);
    }

    private static synchronized void ensureThread() {
        if (sInstance == null) {
            sInstance = new BackgroundThread();
            sInstance.start();
            sHandler = new Handler(sInstance.getLooper());
        }
    }

    public static Handler getHandler() {
        ensureThread();
        return sHandler;
    }

    public static void post(Runnable runnable) {
        getHandler().post(runnable);
    }

    /** Runs task now and then every intervalMs on this thread, also after a run that throws. */
    public static void repeat(final Runnable task, final long intervalMs) {
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    Log.w("BackgroundThread", "Repeated task failed", e);
                } finally {
                    getHandler().postDelayed(this, intervalMs);
                }
            }
        });
    }

    /** true lowers the thread to background priority (so it yields to the UI), false restores it. */
    public static void changePriority(boolean background) {
        ensureThread();
        int tid = sInstance.getThreadId();
        if (tid > 0) {
            Process.setThreadPriority(tid, background ? Process.THREAD_PRIORITY_BACKGROUND : Process.THREAD_PRIORITY_DEFAULT);
        }
    }
}
