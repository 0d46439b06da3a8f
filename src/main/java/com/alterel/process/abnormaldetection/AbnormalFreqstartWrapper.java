package com.alterel.process.abnormaldetection;

import com.alterel.autostarts.core.FreqStartApp;

/** A row of the frequent-start group: the recorded app and its row state. */
final class AbnormalFreqstartWrapper {
    public final FreqStartApp mRef;
    public final cmlite_lag_push mReport = new cmlite_lag_push();
    public String appName;
    public int version;
    public boolean isSystemUpdate;
    /** Restarts right after being stopped. */
    public boolean isStubborn;
    public boolean isLoading;
    public boolean isChecked = true;

    AbnormalFreqstartWrapper(FreqStartApp app) {
        mRef = app;
    }

    /** True once the app is stopped (force-stopped by the user) or uninstalled. */
    public boolean isHandled() {
        return mRef == null || AbnormalDetectionDataManager.isPackageStopped(mRef.pkgName);
    }
}
