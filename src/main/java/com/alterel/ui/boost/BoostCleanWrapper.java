package com.alterel.ui.boost;

import android.content.Context;
import android.os.RemoteException;

import com.alterel.boost.boostengine.clean.BoostCleanEngine;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.process.ProcessUtils;
import com.alterel.process.abnormaldetection.AbnormalDetectionUtils.BoostMainInterface;
import com.alterel.process.abnormaldetection.AbnormalDetectionUtils.HandleHelper;
import com.alterel.synipc.IProcessCpuManager;
import com.alterel.synipc.ServiceManager;
import com.alterel.ui.process.CpuCheckUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The clean side of BoostScanWrapper: memory through the process engine (checked processes of
 * the last scan), CPU by stopping the CPU-heavy apps, lagging apps through the lag detection
 * batch handling. The memory freed goes into BoostCleanResult.
 */
public class BoostCleanWrapper {
    private final Context mContext;
    private final BoostScanWrapper mScanWrapper;
    private final BoostEngineSetting mSetting;
    private final Set<BoostScanWrapper.SCAN_TYPE> mNeedCleanTypes = new HashSet<BoostScanWrapper.SCAN_TYPE>();
    private final HandleHelper.HandleBatchCtrl mBatchCtrl = new HandleHelper.HandleBatchCtrl();

    public interface MemoryCleanListener {
        void onCleaned(long cleanedSize);
    }

    BoostCleanWrapper(Context context, BoostScanWrapper scanWrapper, BoostEngineSetting setting) {
        mContext = context;
        mScanWrapper = scanWrapper;
        mSetting = setting;
    }

    public synchronized void addNeedCleanType(BoostScanWrapper.SCAN_TYPE type) {
        if (type != null) {
            mNeedCleanTypes.add(type);
        }
    }

    public synchronized boolean isNeedClean(BoostScanWrapper.SCAN_TYPE type) {
        return mNeedCleanTypes.contains(type);
    }

    public void doCleanMemeory() {
        doCleanMemeory(null);
    }

    /** Kills the checked processes of the last memory scan; listener gets the bytes freed. */
    public void doCleanMemeory(final MemoryCleanListener listener) {
        BoostCleanEngine.cleanMemory(mContext, null, new BoostCleanEngine.IMemoryCleanListener() {
            public void onMemoryCleaned(long cleaned) {
                BoostCleanResult.getInstance().mBoostedMemorySize += cleaned;
                if (listener != null) {
                    listener.onCleaned(cleaned);
                }
            }
        });
    }

    /**
     * Stops the CPU-heavy apps and takes them off the CPU-abnormal list, then records the clean
     * time and the cooled temperature (2 or 3 degrees below cpuTemp) as the CPU screen does.
     */
    public void doCleanCpuData(List<CpuCheckUtils.CpuData> list, int cpuTemp) {
        IProcessCpuManager cpuManager = (IProcessCpuManager) ServiceManager.getInstance()
                .getService(ServiceManager.PROCESS_CPU_MANAGER);
        if (list != null) {
            for (CpuCheckUtils.CpuData data : list) {
                if (data == null || data.pkgName == null) {
                    continue;
                }
                try {
                    ProcessUtils.killBackground(data.pkgName);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                if (cpuManager != null) {
                    try {
                        cpuManager.removeAbnormalCpuApp(data.pkgName);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        ServiceConfigManager cfg = ServiceConfigManager.getInstanse(mContext);
        cfg.setCpuNormalLastAllCleanedTime(System.currentTimeMillis());
        if (cpuTemp > 0) {
            cfg.setCpuNormalLastCleanTemp(cpuTemp - (2 + (int) (Math.random() * 2)));
        }
    }

    /**
     * Handles the frequent-start apps and the CPU-abnormal apps. Cleaned one by one (the boost
     * screen's queue) the CPU batch starts after the frequent-start batch, so freqstartDone is
     * called first and cpuDone last, once each; otherwise both batches run at once.
     */
    public void doCleanLagging(final BoostMainInterface.BatchCallback freqstartDone,
            final BoostMainInterface.BatchCallback cpuDone) {
        final BoostMainInterface.BatchCallback cpuBatchDone = new BoostMainInterface.BatchCallback() {
            public void onHandled() {
                if (mScanWrapper != null) {
                    mScanWrapper.getLaggingResult().mLaggingAutoStartCount = 0;
                    mScanWrapper.getLaggingResult().mLaggingCPUCount = 0;
                }
                if (cpuDone != null) {
                    cpuDone.onHandled();
                }
            }
        };
        final boolean oneByOne = mSetting == null || mSetting.mIsCleanOneByOne;
        BoostMainInterface.batchHandleAbnormalFreqstart(new BoostMainInterface.BatchCallback() {
            public void onHandled() {
                if (freqstartDone != null) {
                    freqstartDone.onHandled();
                }
                if (oneByOne) {
                    BoostMainInterface.batchHandleAbnormalCPU(cpuBatchDone, mBatchCtrl);
                }
            }
        }, mBatchCtrl);
        if (!oneByOne) {
            BoostMainInterface.batchHandleAbnormalCPU(cpuBatchDone, mBatchCtrl);
        }
    }
}
