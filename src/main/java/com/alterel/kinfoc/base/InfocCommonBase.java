package com.alterel.kinfoc.base;

import java.io.File;

/**
 * App values that the report code needs (device facts, settings, storage). The app sets its
 * implementation (CMInfocCommon) once at start.
 */
public abstract class InfocCommonBase {
    private static InfocCommonBase sInstance;

    public static synchronized void setInstance(InfocCommonBase instance) {
        sInstance = instance;
    }

    public static synchronized InfocCommonBase getInstance() {
        return sInstance;
    }

    public abstract boolean isMobileRoot();

    public abstract int getSDKLevel();

    public abstract int getProductId();

    public abstract String brand();

    public abstract String SERIAL();

    public abstract boolean isAllowedReportInfo();

    public abstract File getFilesDir();

    public abstract void setLastBatchReportTime(long time);

    public abstract long getLastReportActiveTime(String type);

    public abstract void setLastReportActiveTime(String type, long time);
}
