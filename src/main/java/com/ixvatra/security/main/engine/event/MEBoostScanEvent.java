package com.ixvatra.security.main.engine.event;

import client.core.model.Event;
import com.alterel.ui.boost.BoostScanWrapper;
import com.ixvatra.security.util.ColorGradual;

/**
 * Main-screen engine event: the boost scan state so far (memory, CPU, lagging apps); isFinish
 * once all three steps reported.
 */
public class MEBoostScanEvent extends Event {
    private final boolean mFinish;
    private final BoostScanWrapper.ScanResultMemeory mMemory;
    private final BoostScanWrapper.ScanResultCPU mCpu;
    private final BoostScanWrapper.ScanResultLagging mLagging;

    public MEBoostScanEvent(boolean finish, BoostScanWrapper.ScanResultMemeory memory,
            BoostScanWrapper.ScanResultCPU cpu, BoostScanWrapper.ScanResultLagging lagging) {
        mFinish = finish;
        mMemory = memory != null ? memory : new BoostScanWrapper.ScanResultMemeory();
        mCpu = cpu != null ? cpu : new BoostScanWrapper.ScanResultCPU();
        mLagging = lagging != null ? lagging : new BoostScanWrapper.ScanResultLagging();
    }

    public boolean isFinish() {
        return mFinish;
    }

    public boolean isProblem() {
        return isLaggingProblem() || isMemoryProblem() || isCPUTempProblem();
    }

    public boolean isLaggingProblem() {
        return mLagging.isProblem();
    }

    public boolean isLaggingAutoStartProblem() {
        return mLagging.isAutoStartProblem();
    }

    public int getLaggingAppNum() {
        return mLagging.mLaggingAutoStartCount;
    }

    public boolean isCPUProblem() {
        return mLagging.isCPUProblem();
    }

    public int getCPUProblemNum() {
        return mLagging.mLaggingCPUCount;
    }

    /** Memory to clean with a yellow or red usage level. */
    public boolean isMemoryProblem() {
        return mMemory.mHasMemoryToClean && mMemory.mLevel > ColorGradual.BG_LEVEL_PERFECT_BLUE;
    }

    public boolean isMemoryNormal() {
        return mMemory.mHasMemoryToClean;
    }

    public boolean isMemoryWorseThanCpu() {
        return mMemory.mLevel >= mCpu.mLevel;
    }

    public int getMemoryPercentage() {
        return mMemory.mMemoryPercent;
    }

    public long getMemoryToCleanSize() {
        return mMemory.mMemoryToCleanSize;
    }

    /** CPU heat with a yellow or red level and something to cool. */
    public boolean isCPUTempProblem() {
        return mCpu.mHasCpuCheckOut && mCpu.mLevel > ColorGradual.BG_LEVEL_PERFECT_BLUE;
    }

    public boolean isCPUTempNormal() {
        return mCpu.mHasCpuCheckOut;
    }

    public int getCPUTemp() {
        return mCpu.mCpuTemp;
    }

    /** Rows that the one-tap clean can boost, besides lagging apps: memory and CPU. */
    public int getBoostCountForScoreCalculate() {
        return (mMemory.mHasMemoryToClean ? 1 : 0) + (mCpu.mHasCpuCheckOut ? 1 : 0);
    }
}
