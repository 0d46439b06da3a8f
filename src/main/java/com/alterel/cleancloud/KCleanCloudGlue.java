package com.alterel.cleancloud;

/**
 * What the clean-cloud library needs from the app: reporting, paths, language and network
 * policy. The application supplies the implementation.
 */
public abstract class KCleanCloudGlue {
    public abstract boolean isReportEnable();

    public abstract void reportData(String tableName, String data);

    public abstract boolean isUseAbroadServer();

    public abstract String getExternalStorageDirectory();

    public abstract String getDBProviderAuthorities();

    public abstract boolean isInCloudFilter(String table, String key);

    public abstract String getCurrentLanguage();

    public abstract String getDataDirectory();

    public abstract void waitDataPrepare();

    public abstract boolean isAllowAccessNetwork();
}
