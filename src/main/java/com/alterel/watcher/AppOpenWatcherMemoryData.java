package com.alterel.watcher;

import com.alterel.model.AppInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * App opens seen since the service process started (the autostart service's process watch
 * reports them), kept in memory: count and last open time per package.
 */
public class AppOpenWatcherMemoryData {
    private static AppOpenWatcherMemoryData sIns;

    private final Map<String, AppInfo> mInfos = new HashMap<String, AppInfo>();

    public static synchronized AppOpenWatcherMemoryData getIns() {
        if (sIns == null) {
            sIns = new AppOpenWatcherMemoryData();
        }
        return sIns;
    }

    public synchronized void onAppOpened(String pkgName, long time) {
        AppInfo info = mInfos.get(pkgName);
        if (info == null) {
            info = new AppInfo();
            info.setPackageName(pkgName);
            mInfos.put(pkgName, info);
        }
        info.setTotalOpenCount(info.getTotalOpenCount() + 1);
        info.setLastOpenTime(time);
    }

    public synchronized AppInfo getAppInfo(String pkgName) {
        return mInfos.get(pkgName);
    }
}
