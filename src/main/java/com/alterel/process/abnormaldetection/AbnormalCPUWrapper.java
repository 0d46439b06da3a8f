package com.alterel.process.abnormaldetection;

import com.alterel.func.process.CpuAbnormalTotalModel;

/** A row of the CPU group: the CPU-abnormal app and its row state. */
final class AbnormalCPUWrapper {
    public final CpuAbnormalTotalModel mRef;
    public final cmlite_lag_push mReport = new cmlite_lag_push();
    public String appName;
    public int version;
    public boolean isSystemUpdate;
    public boolean isLoading;
    public boolean isChecked = true;

    AbnormalCPUWrapper(CpuAbnormalTotalModel model) {
        mRef = model;
    }
}
