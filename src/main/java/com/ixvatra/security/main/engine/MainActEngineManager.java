/*
 * Runs the main screen's scan and one-tap clean and reports both as events. start() begins the
 * storage part on its own thread, the junk scan and the boost scan, and all of them run at the
 * same time; each finished part moves a shared progress count that is turned into a percentage.
 * clean() runs the junk clean and the boost clean side by side, and each adds 50 to the clean
 * progress. Every event goes through post(), which drops it after destroy() and queues it while
 * paused; resume() sends the queue in order. The class is one shared instance, and its state is
 * reused by every run.
 */
package com.ixvatra.security.main.engine;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import client.core.Core;
import client.core.model.Event;

import com.alterel.boost.boostengine.clean.BoostCleanEngine;
import com.alterel.boost.boostengine.junk.JunkHelper;
import com.alterel.boost.boostengine.scan.BoostScanEngine;
import com.alterel.func.process.ProcessInfoHelper;
import com.alterel.ui.boost.BoostCleanResult;
import com.alterel.ui.boost.BoostCleanWrapper;
import com.alterel.ui.boost.BoostEngineSetting;
import com.alterel.ui.boost.BoostScanWrapper;
import com.alterel.ui.boost.BoostScanWrapper.SCAN_TYPE;
import com.drarivik.cleaner.bean.CacheInfo;
import com.drarivik.cleaner.bean.JunkInfoBase;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.main.engine.event.MEBoostCleanAllFinishEvent;
import com.ixvatra.security.main.engine.event.MEBoostCleanEvent;
import com.ixvatra.security.main.engine.event.MEBoostScanEvent;
import com.ixvatra.security.main.engine.event.MEBoostStartEvent;
import com.ixvatra.security.main.engine.event.MEJunkCleanEvent;
import com.ixvatra.security.main.engine.event.MEJunkPath;
import com.ixvatra.security.main.engine.event.MEJunkScanEvent;
import com.ixvatra.security.main.engine.event.MEProgressEvent;
import com.ixvatra.security.main.engine.event.MESpaceEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Engine of the main screen. start() scans junk (the junk engine: app caches and APK files),
 * memory/CPU/lagging apps (the boost engine, BoostScanWrapper) and, when asked, storage (StatFs of
 * the data and external storage); clean() cleans the junk and boosts at once. It reports through
 * ME*Event events from "main_act_engine" on the "ui" channel; events that come while paused are
 * held and sent on resume.
 */
public class MainActEngineManager {
    /**
     * Every event posted here carries this sender, so receivers on the ui channel can filter on
     * it.
     */
    public static final String EVENT_FROM = "main_act_engine";
    private static final String EVENT_TO = "ui";
    /**
     * Integer.bitCount of this mask (160) is 2, so clean() waits for two onCleanFinish calls
     * before it reports the junk result.
     */
    private static final int JUNK_CLEAN_TASKS = 128 | 32;
    private static final MainActEngineManager sIns = new MainActEngineManager();

    /**
     * Read once, when the singleton is built at class load, so the application instance must exist
     * before the first getInstance() call.
     */
    private final Context mContext = MoSecurityApplication.getInstance();
    /**
     * Guarded by this; filled only while mPaused is true and emptied by resume() or destroy().
     */
    private final List<Event> mPending = new ArrayList<Event>();
    private boolean mPaused;
    /**
     * Volatile because post() reads it without the lock, from scan, clean and worker threads.
     */
    private volatile boolean mDestroyed;
    private boolean mNeedScanSpace = true;
    private int mSpacePercentage = 100;
    /**
     * Volatile because the junk callbacks write it and the UI reads it through the getters.
     */
    private volatile long mScanSize;
    private volatile long mCleanedSize;
    private final BoostEngine mBoostEngine = new BoostEngine();
    /** Scan parts (junk, boost, space) and clean parts (junk, boost) finished so far. */
    private final AtomicInteger mScanDone = new AtomicInteger();
    /**
     * Goes up once for the junk clean and once for the boost clean, so cleanPartDone reports 50
     * and then 100.
     */
    private final AtomicInteger mCleanDone = new AtomicInteger();
    /**
     * Three parts (space, junk, boost) or two without storage; scanPartDone divides by it and
     * BoostEngine uses it to cap its own count.
     */
    private int mScanParts;

    public static MainActEngineManager getInstance() {
        return sIns;
    }

    public void setNeedScanSpace(boolean need) {
        mNeedScanSpace = need;
    }

    /** Free storage in percent, from the last storage scan (100 before one). */
    public int getSpaceStatusPercentage() {
        return mSpacePercentage;
    }

    public long getCurrentScanSize() {
        return mScanSize;
    }

    public long getCurrentCleanedSize() {
        return mCleanedSize;
    }

    public BoostEngine getBoostEngine() {
        return mBoostEngine;
    }

    /**
     * Clears mDestroyed so a run after destroy() can post again; it does not clear mPaused, so a
     * paused screen still only queues events.
     */
    public void start() {
        mDestroyed = false;
        mScanSize = 0;
        mCleanedSize = 0;
        mScanDone.set(0);
        // With three parts the progress reads 1*100/3 = 33, then 66, then 100; with two parts it
        // reads 50, then 100.
        mScanParts = mNeedScanSpace ? 3 : 2;
        post(new MEProgressEvent(0, false));
        if (mNeedScanSpace) {
            // StatFs does disk I/O, so this part runs off the caller's thread; the parts can
            // finish in any order, because only their count matters.
            new Thread(new Runnable() {
                public void run() {
                    mSpacePercentage = readFreeSpacePercentage();
                    post(new MESpaceEvent(mSpacePercentage));
                    scanPartDone();
                }
            }, "MainActEngine-space").start();
        }
        startJunkScan();
        mBoostEngine.start();
    }

    /**
     * Only holds events back; scans and cleans keep running.
     */
    public synchronized void pause() {
        mPaused = true;
    }

    /**
     * The queue is copied and cleared under the lock, but pushed after it is released, so
     * Core.I().push never runs while this lock is held.
     */
    public void resume() {
        List<Event> pending;
        synchronized (this) {
            mPaused = false;
            pending = new ArrayList<Event>(mPending);
            mPending.clear();
        }
        for (Event e : pending) {
            Core.I().push(e);
        }
    }

    /**
     * The flag is set first so that callbacks still running drop their events in post() instead of
     * queuing them.
     */
    public void destroy() {
        mDestroyed = true;
        synchronized (this) {
            mPending.clear();
            mPaused = false;
        }
        mBoostEngine.destroy();
    }

    /** One-tap clean: the scanned junk and the boost rows together. */
    public void clean() {
        mCleanDone.set(0);
        post(new MEProgressEvent(0, true));
        // Kept so that the size left after cleaning is before minus cleaned, held at zero or
        // above: 500 MB scanned and 520 MB cleaned gives 0.
        final long before = mScanSize;
        final AtomicInteger finished = new AtomicInteger();
        // A one-element array lets the anonymous callback add to the total; it is locked because
        // finish callbacks may come on different threads.
        final long[] cleaned = new long[1];
        JunkHelper.createJunkCleanEngine(true, JUNK_CLEAN_TASKS, null).clean(new BoostCleanEngine.ICleanEngineCallback() {
            public void onCleanStart(int type) {
            }

            public void onCleanProgress(int type, Object data) {
            }

            public void onCleanFinish(int type, Object result) {
                synchronized (cleaned) {
                    // A result that is not a Long adds nothing to the cleaned size.
                    if (result instanceof Long) {
                        cleaned[0] += (Long) result;
                    }
                }
                // one finish per junk task: caches, then APK files
                if (finished.incrementAndGet() == Integer.bitCount(JUNK_CLEAN_TASKS)) {
                    mCleanedSize = cleaned[0];
                    mScanSize = Math.max(0, before - mCleanedSize);
                    post(new MEJunkCleanEvent(true, mScanSize, mCleanedSize));
                    cleanPartDone();
                }
            }
        });
        // The boost clean starts at once and does not wait for the junk clean; each of them calls
        // cleanPartDone on its own.
        mBoostEngine.clean();
    }

    /**
     * Each task of the default junk engine calls onScanFinish once; the part counts as done when
     * the count of those calls reaches getTaskCount().
     */
    private void startJunkScan() {
        BoostScanEngine engine = JunkHelper.createDefaultJunkScanEngine();
        final int taskCount = engine.getTaskCount();
        final AtomicInteger finished = new AtomicInteger();
        final long[] size = new long[1];
        engine.scan(new BoostScanEngine.IScanEngineCallback() {
            public void onScanStart(int type) {
            }

            public void onScanProgress(int type, Object data) {
                // The running sum only feeds the progress events; when the last task finishes it
                // is replaced by the engine's own total.
                if (type != 1 && data instanceof JunkInfoBase) { // memory is the boost part
                    synchronized (size) {
                        size[0] += ((JunkInfoBase) data).getSize();
                        mScanSize = size[0];
                    }
                    if (data instanceof CacheInfo) {
                        post(new MEJunkPath(((CacheInfo) data).getFilePath()));
                    }
                    post(new MEJunkScanEvent(false, mScanSize));
                }
            }

            public void onScanPreFinish(int type, Object results) {
            }

            public void onScanFinish(int type, Object results) {
                if (finished.incrementAndGet() >= taskCount) {
                    mScanSize = JunkHelper.getAllJunkSize(false);
                    post(new MEJunkScanEvent(true, mScanSize));
                    scanPartDone();
                }
            }
        });
    }

    /**
     * Math.max keeps the divisor at least 1, and Math.min caps the percentage at 100 should the
     * count pass the number of parts.
     */
    private void scanPartDone() {
        int done = mScanDone.incrementAndGet();
        post(new MEProgressEvent(Math.min(100, done * 100 / Math.max(1, mScanParts)), false));
    }

    private void cleanPartDone() {
        int done = mCleanDone.incrementAndGet();
        post(new MEProgressEvent(Math.min(100, done * 50), true));
    }

    /**
     * Sender and receiver are set before the pause check, so queued events are already tagged when
     * resume() sends them.
     */
    private void post(Event event) {
        if (mDestroyed) {
            return;
        }
        event.setFrom(EVENT_FROM);
        event.setTo(EVENT_TO);
        synchronized (this) {
            if (mPaused) {
                mPending.add(event);
                return;
            }
        }
        Core.I().push(event);
    }

    /**
     * Adds up the data and external storage; 64 GB in total with 16 GB free gives 16*100/64 = 25,
     * and no readable storage gives 100.
     */
    private static int readFreeSpacePercentage() {
        long total = 0;
        long free = 0;
        long[] data = statFs(Environment.getDataDirectory());
        if (data != null) {
            total += data[0];
            free += data[1];
        }
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            long[] ext = statFs(Environment.getExternalStorageDirectory());
            // emulated external storage lies on the data partition: count it once
            if (ext != null && (data == null || ext[0] != data[0] || ext[1] != data[1])) {
                total += ext[0];
                free += ext[1];
            }
        }
        return total > 0 ? (int) (free * 100 / total) : 100;
    }

    /**
     * Returns total and available bytes, or null when StatFs fails, so that storage is left out of
     * the sum.
     */
    private static long[] statFs(File dir) {
        try {
            StatFs fs = new StatFs(dir.getPath());
            return new long[] {fs.getTotalBytes(), fs.getAvailableBytes()};
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The main screen's boost part: the boost screen's scan (memory, CPU, lagging apps) and its
     * clean, reported as MEBoost* events.
     */
    public class BoostEngine {
        /**
         * Guarded by this BoostEngine; replaced on each start() and read by clean() as the result
         * to clean from.
         */
        private BoostScanWrapper mScan;

        /** Scans again (also when coming back from the boost, settings or junk screens). */
        public synchronized void start() {
            // The earlier wrapper is destroyed before a new scan takes its place.
            if (mScan != null) {
                mScan.destroy();
            }
            BoostEngineSetting setting = new BoostEngineSetting();
            setting.mCleanSource = BoostEngineSetting.CLEAN_SOURCE_MAIN_PAGE;
            setting.mIsCleanOneByOne = false;
            final BoostScanWrapper scan = new BoostScanWrapper(mContext, true);
            scan.setBoostSetting(setting);
            scan.setCallback(new BoostScanWrapper.ScanCallback() {
                public void start(SCAN_TYPE type) {
                    post(new MEBoostStartEvent(type));
                }

                public void quickShow(SCAN_TYPE type, BoostScanWrapper.ScanResult result) {
                }

                public void finish(SCAN_TYPE type, BoostScanWrapper.ScanResult result) {
                    // Posted after each scan type with the partial results; finishAll sends the
                    // same results with the finish flag set.
                    post(new MEBoostScanEvent(false, scan.getMemoryResult(), scan.getCpuResult(),
                            scan.getLaggingResult()));
                }

                public void finishAll() {
                    post(new MEBoostScanEvent(true, scan.getMemoryResult(), scan.getCpuResult(),
                            scan.getLaggingResult()));
                    // A rescan can happen after every scan part is done; this check keeps it from
                    // adding another part.
                    if (mScanDone.get() < mScanParts) {
                        scanPartDone();
                    }
                }
            });
            mScan = scan;
            scan.startScan();
        }

        synchronized void destroy() {
            if (mScan != null) {
                mScan.destroy();
            }
        }

        /** Cleans memory, CPU and lagging apps where the scan found something, then reports. */
        synchronized void clean() {
            // With no scan yet the boost part is still counted, so the clean progress can reach
            // 100.
            final BoostScanWrapper scan = mScan;
            if (scan == null) {
                cleanPartDone();
                return;
            }
            BoostCleanResult.getInstance().clearResult();
            final BoostCleanWrapper cleaner = scan.getCleanEngine();
            final BoostScanWrapper.ScanResultMemeory mem = scan.getMemoryResult();
            final BoostScanWrapper.ScanResultCPU cpu = scan.getCpuResult();
            final BoostScanWrapper.ScanResultLagging lag = scan.getLaggingResult();
            // Worked out from the scan results before anything is cleaned, so the finish event
            // tells whether there was something to clean.
            final boolean cleaned = mem.mHasMemoryToClean || cpu.mHasCpuCheckOut || lag.isProblem();
            // The steps run one after another, and two of them wait up to 30 s on a latch, so they
            // run on their own thread.
            new Thread(new Runnable() {
                public void run() {
                    if (lag.isProblem()) {
                        cleaner.addNeedCleanType(SCAN_TYPE.LAGGING);
                        post(new MEBoostCleanEvent(SCAN_TYPE.LAGGING, false));
                        final CountDownLatch done = new CountDownLatch(1);
                        cleaner.doCleanLagging(null, new com.alterel.process.abnormaldetection.AbnormalDetectionUtils
                                .BoostMainInterface.BatchCallback() {
                            public void onHandled() {
                                done.countDown();
                            }
                        });
                        waitFor(done);
                        post(new MEBoostCleanEvent(SCAN_TYPE.LAGGING, true));
                    }
                    if (cpu.mHasCpuCheckOut) {
                        cleaner.addNeedCleanType(SCAN_TYPE.CPU);
                        post(new MEBoostCleanEvent(SCAN_TYPE.CPU, false));
                        // This step makes no callback, so it has no latch and its end event
                        // follows straight after the call.
                        cleaner.doCleanCpuData(cpu.mCpuList, cpu.mCpuTemp);
                        post(new MEBoostCleanEvent(SCAN_TYPE.CPU, true));
                    }
                    if (mem.mHasMemoryToClean || cpu.mIsRunningCheckOut) {
                        cleaner.addNeedCleanType(SCAN_TYPE.MEMORY);
                        post(new MEBoostCleanEvent(SCAN_TYPE.MEMORY, false));
                        final CountDownLatch done = new CountDownLatch(1);
                        cleaner.doCleanMemeory(new BoostCleanWrapper.MemoryCleanListener() {
                            public void onCleaned(long cleanedSize) {
                                done.countDown();
                            }
                        });
                        waitFor(done);
                        post(new MEBoostCleanEvent(SCAN_TYPE.MEMORY, true));
                    }
                    // The boosted share of total memory: 300 MB boosted of 3000 MB gives 10; it is
                    // skipped when the total is unknown.
                    long total = ProcessInfoHelper.getTotalMemoryByte();
                    if (total > 0) {
                        BoostCleanResult.getInstance().mBoostedPercent =
                                (int) (BoostCleanResult.getInstance().mBoostedMemorySize * 100 / total);
                    }
                    post(new MEBoostCleanAllFinishEvent(cleaned, ProcessInfoHelper.getUsedMemoryPercentage()));
                    cleanPartDone();
                }
            }, "MainActEngine-boostclean").start();
        }

        /** Waits at most 30 s for a clean step's callback. */
        private void waitFor(CountDownLatch done) {
            try {
                // A timeout is not reported; the caller posts the step's end event either way, so
                // one stuck step holds the clean back by at most 30 s.
                done.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the worker thread can still see it; the remaining
                // steps still run.
                Thread.currentThread().interrupt();
            }
        }
    }
}
