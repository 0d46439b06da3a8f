/*
 * Each step builds a fresh result object, stores it in the matching volatile field and then
 * reports it, so a caller holding an older result keeps its old values while the getters return
 * the latest stored step. startScan alone chains the steps, and its memory list step must end
 * before its CPU step, which reads mMemoryResult.mHasMemoryToClean. Every rescan starts its own
 * thread, so rescans are not queued and can overlap each other or a full scan. After destroy the
 * steps still run and store results, but report nothing.
 */
package com.alterel.ui.boost;

import android.content.Context;

import com.alterel.autostarts.core.FreqStartApp;
import com.alterel.boost.boostengine.process.ProcessResult;
import com.alterel.boost.boostengine.scan.BoostScanEngine;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.process.CpuAbnormalTotalModel;
import com.alterel.func.process.ProcessInfoHelper;
import com.alterel.func.process.ProcessModel;
import com.alterel.process.abnormaldetection.AbnormalDetectionDataManager;
import com.alterel.ui.process.CpuCheckUtils;
import com.alterel.ui.process.CpuUiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The boost scan behind the boost screen and the main screen: lagging apps (frequent starts and
 * CPU-abnormal apps of the lag detection data), memory (the process engine, task 1) and CPU
 * (temperature and CPU-heavy apps through CpuCheckUtils). Steps run in turn on a worker thread
 * and report through ScanCallback on that thread.
 */
public class BoostScanWrapper {

    /**
     * GAME has no step of its own (reScanGame runs the memory step), and no step here reports
     * UNKNOWN.
     */
    public enum SCAN_TYPE {
        UNKNOWN, LAGGING, MEMORY, CPU, GAME
    }

    /**
     * Calls come on the caller's thread for startScan's lagging step and quick memory show, and on
     * a worker thread for everything else.
     */
    public interface ScanCallback {
        void start(SCAN_TYPE type);

        /** Early partial result (memory percent before the process list is ready). */
        void quickShow(SCAN_TYPE type, ScanResult result);

        void finish(SCAN_TYPE type, ScanResult result);

        void finishAll();
    }

    public static class ScanResult {
        /** True when the screen's rows were built before this result (a rescan, or the CPU sample). */
        public boolean mRefresh;
    }

    public static class ScanResultMemeory extends ScanResult {
        public boolean mHasMemoryToClean;
        public int mMemoryPercent;
        public int mLevel = 1;
        public long mMemoryToCleanSize;
        public List<ProcessModel> mMemoryList = new ArrayList<ProcessModel>();
    }

    public static class ScanResultCPU extends ScanResult {
        public int mCpuTemp;
        public boolean mIsTempAbnormal;
        public List<CpuCheckUtils.CpuData> mCpuList = new ArrayList<CpuCheckUtils.CpuData>();
        public boolean mHasCpuCheckOut;
        /** No CPU-heavy app was found but it is hot: running apps are to be cleaned instead. */
        public boolean mIsRunningCheckOut;
        public int mCpuType;
        public int mLevel = 1;
    }

    public static class ScanResultLagging extends ScanResult {
        public int mLaggingAutoStartCount;
        public int mLaggingCPUCount;

        public boolean hasAutoStartCheck() {
            return mLaggingAutoStartCount > 0;
        }

        public boolean isAutoStartProblem() {
            return mLaggingAutoStartCount > 0;
        }

        public boolean isCPUProblem() {
            return mLaggingCPUCount > 0;
        }

        /**
         * True when either count is above zero; e.g. 0 frequent starts and 2 CPU-abnormal apps
         * give true.
         */
        public boolean isProblem() {
            return isAutoStartProblem() || isCPUProblem();
        }
    }

    private final Context mContext;
    private BoostEngineSetting mSetting = new BoostEngineSetting();
    private volatile ScanCallback mCallback;
    private volatile boolean mDestroyed;
    /**
     * Start as empty results so the getters and quickShowMemory never read null before the first
     * scan.
     */
    private volatile ScanResultMemeory mMemoryResult = new ScanResultMemeory();
    private volatile ScanResultCPU mCpuResult = new ScanResultCPU();
    private volatile ScanResultLagging mLaggingResult = new ScanResultLagging();
    private BoostCleanWrapper mCleanEngine;

    /** fromMainPage: true for the main screen's engine, false for the boost screen. */
    public BoostScanWrapper(Context context, boolean fromMainPage) {
        // Keeps the application context when there is one, so the worker threads hold no reference
        // to the context passed in.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setBoostSetting(BoostEngineSetting setting) {
        if (setting != null) {
            mSetting = setting;
        }
    }

    public void setCallback(ScanCallback callback) {
        mCallback = callback;
    }

    public ScanResultLagging getLaggingResult() {
        return mLaggingResult;
    }

    public ScanResultMemeory getMemoryResult() {
        return mMemoryResult;
    }

    public ScanResultCPU getCpuResult() {
        return mCpuResult;
    }

    /**
     * Built once, on the first call, with the mSetting of that moment; a later setBoostSetting
     * does not reach an engine already built.
     */
    public synchronized BoostCleanWrapper getCleanEngine() {
        if (mCleanEngine == null) {
            mCleanEngine = new BoostCleanWrapper(mContext, this, mSetting);
        }
        return mCleanEngine;
    }

    /**
     * Full scan: lagging, memory, CPU, then finishAll. The lagging counts and the memory percent
     * are read at once on the calling thread (the boost screen builds its rows from them right
     * after); the process and CPU scans then run on a worker thread.
     */
    public void startScan() {
        scanLagging(false);
        quickShowMemory(false);
        run(new Runnable() {
            public void run() {
                // Must finish before scanCpu below, which reads the mHasMemoryToClean this stores.
                scanMemoryList(false);
                // the CPU sample takes a second: its result comes after the screen has built its
                // rows, so it is reported as a refresh that redraws the CPU row
                scanCpu(true, mMemoryResult.mHasMemoryToClean);
                ScanCallback cb = mCallback;
                // Skipped once destroy has run, even though the steps above have still stored
                // their results.
                if (cb != null && !mDestroyed) {
                    cb.finishAll();
                }
            }
        });
    }

    public void reScanMemory() {
        run(new Runnable() {
            public void run() {
                scanMemory(true);
            }
        });
    }

    /** A game boost frees memory, so its row is refreshed by a memory rescan. */
    public void reScanGame() {
        reScanMemory();
    }

    /**
     * The caller supplies the memory state, since this rescan does not run the memory step.
     */
    public void reScanCpu(final boolean hasMemoryToClean) {
        run(new Runnable() {
            public void run() {
                scanCpu(true, hasMemoryToClean);
            }
        });
    }

    public void rescanLagging() {
        run(new Runnable() {
            public void run() {
                scanLagging(true);
            }
        });
    }

    /**
     * Running threads are not stopped, only silenced, and the flag is never reset, so even a later
     * setCallback gets no reports.
     */
    public void destroy() {
        mDestroyed = true;
        mCallback = null;
    }

    private void run(Runnable r) {
        // A new thread per call; when rescans of one kind overlap, the one that stores last wins.
        Thread t = new Thread(r, "BoostScanWrapper");
        t.start();
    }

    private void notifyStart(SCAN_TYPE type) {
        // Read once into a local so a destroy on another thread between the check and the call
        // cannot make it a call on null.
        ScanCallback cb = mCallback;
        if (cb != null && !mDestroyed) {
            cb.start(type);
        }
    }

    private void notifyFinish(SCAN_TYPE type, ScanResult result) {
        ScanCallback cb = mCallback;
        if (cb != null && !mDestroyed) {
            cb.finish(type, result);
        }
    }

    void scanLagging(boolean refresh) {
        notifyStart(SCAN_TYPE.LAGGING);
        ScanResultLagging r = new ScanResultLagging();
        r.mRefresh = refresh;
        List<FreqStartApp> freq = AbnormalDetectionDataManager.getInstance().getFreqstartList(false);
        r.mLaggingAutoStartCount = freq == null ? 0 : freq.size();
        List<CpuAbnormalTotalModel> cpu = AbnormalDetectionDataManager.getCPUList();
        r.mLaggingCPUCount = cpu == null ? 0 : cpu.size();
        mLaggingResult = r;
        notifyFinish(SCAN_TYPE.LAGGING, r);
    }

    void scanMemory(boolean refresh) {
        quickShowMemory(refresh);
        scanMemoryList(refresh);
    }

    private void quickShowMemory(boolean refresh) {
        notifyStart(SCAN_TYPE.MEMORY);
        final ScanResultMemeory quick = new ScanResultMemeory();
        quick.mRefresh = refresh;
        quick.mMemoryPercent = ProcessInfoHelper.getUsedMemoryPercentage();
        // The flag of the previous list scan (false before the first one), since the process list
        // is not ready yet.
        quick.mHasMemoryToClean = mMemoryResult.mHasMemoryToClean;
        quick.mLevel = BoostUiUtils.getMemoryIconBgLevel(quick.mMemoryPercent, quick.mHasMemoryToClean);
        ScanCallback cb = mCallback;
        if (cb != null && !mDestroyed) {
            cb.quickShow(SCAN_TYPE.MEMORY, quick);
        }
    }

    private void scanMemoryList(boolean refresh) {
        final List<ProcessModel> found = new ArrayList<ProcessModel>();
        // The engine reports through a listener, so the worker waits on a latch released by the
        // first report.
        final CountDownLatch done = new CountDownLatch(1);
        BoostScanEngine.scanProcesses(mContext, true, false, new BoostScanEngine.IProcessScanListener() {
            public void onProcessScanned(ProcessResult result) {
                synchronized (found) {
                    found.addAll(result.getData());
                }
                done.countDown();
            }
        });
        try {
            // At most 30 seconds; on timeout or interrupt the step goes on with what was
            // collected, possibly nothing, giving mHasMemoryToClean false.
            done.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        ScanResultMemeory r = new ScanResultMemeory();
        r.mRefresh = refresh;
        synchronized (found) {
            for (ProcessModel pm : found) {
                // Only visible, checked processes count; e.g. checked 30 MB and 20 MB plus an
                // unchecked 40 MB give a list of two and 50 MB to clean.
                if (pm == null || pm.mIsHide || !pm.isChecked()) {
                    continue;
                }
                r.mMemoryList.add(pm);
                r.mMemoryToCleanSize += pm.getMemory();
            }
        }
        r.mHasMemoryToClean = !r.mMemoryList.isEmpty();
        r.mMemoryPercent = ProcessInfoHelper.getUsedMemoryPercentage();
        r.mLevel = BoostUiUtils.getMemoryIconBgLevel(r.mMemoryPercent, r.mHasMemoryToClean);
        mMemoryResult = r;
        notifyFinish(SCAN_TYPE.MEMORY, r);
    }

    void scanCpu(boolean refresh, boolean hasMemoryToClean) {
        notifyStart(SCAN_TYPE.CPU);
        final ScanResultCPU r = new ScanResultCPU();
        r.mRefresh = refresh;
        float[] temp = CpuUiUtils.getCpuTemperature(true);
        // Both readings must be present and positive; otherwise mCpuTemp stays 0 and the
        // temperature counts as normal. E.g. {41.6, 47.4} shows 47 and stores 42 and 47 in the
        // config.
        if (temp != null && temp.length == 2 && temp[0] > 0 && temp[1] > 0) {
            r.mCpuTemp = Math.round(temp[1]);
            r.mIsTempAbnormal = CpuUiUtils.isCpuTemperatureAbnoraml(temp);
            ServiceConfigManager.getInstanse(mContext).setCpuTemerature(Math.round(temp[0]), r.mCpuTemp);
        }
        CpuCheckUtils check = new CpuCheckUtils();
        CpuCheckUtils.CpuCheckSettings settings = new CpuCheckUtils.CpuCheckSettings();
        settings.needCheckCpuAbnormal = false;
        settings.needCheckCpuNormal = true;
        settings.needCheckRecentTask = false;
        check.setCpuCheckSettings(settings);
        check.setCpuCheckCallBack(new CpuCheckUtils.ICpuCheckCallback() {
            public void onCheckFinished(int type, List<CpuCheckUtils.CpuData> data) {
                if (type == CpuCheckUtils.TYPE_CPU_NORMAL && data != null) {
                    r.mCpuList.addAll(data);
                }
            }
        });
        // mCpuList is read right after this returns, so only data the callback delivered by then
        // is counted.
        check.startCpuCheck(false);
        // Needs all three: an empty list, an abnormal temperature and
        // CpuUiUtils.isNeedCheckProcess.
        if (r.mCpuList.isEmpty() && r.mIsTempAbnormal && CpuUiUtils.isNeedCheckProcess()) {
            r.mIsRunningCheckOut = true;
        }
        // Running apps count as a check-out only when the memory step found something to clean;
        // e.g. empty list and hot but nothing in memory gives false.
        r.mHasCpuCheckOut = !r.mCpuList.isEmpty() || (r.mIsRunningCheckOut && hasMemoryToClean);
        r.mCpuType = CpuUiUtils.analyzeCpuTemp(false, r.mHasCpuCheckOut, r.mCpuTemp,
                r.mIsTempAbnormal, r.mIsRunningCheckOut, false);
        r.mLevel = BoostUiUtils.getCpuIconBgLevel(r.mCpuType);
        mCpuResult = r;
        notifyFinish(SCAN_TYPE.CPU, r);
    }
}
