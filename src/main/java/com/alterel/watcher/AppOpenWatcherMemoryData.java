/*
 * Counts app opens per package and caches each package's AppInfo in memory. A package's record is
 * loaded from the app-open store once, then written back after every open. getIns hands out one
 * shared instance, and its methods are synchronized so the count and cache stay consistent across
 * threads.
 */
package com.alterel.watcher;

import com.alterel.dao.DaoFactory;
import com.alterel.dao.DetectAppOpenDaoImpl;
import com.alterel.model.AppInfo;
import com.ixvatra.security.MoSecurityApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * App opens (the autostart service's process watch reports them): count and last open time per
 * package, kept in memory and written to the app-open store (DetectAppOpenDaoImpl).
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
        DetectAppOpenDaoImpl dao = DaoFactory.getDetectAppOpenDao(MoSecurityApplication.getInstance());
        AppInfo info = mInfos.get(pkgName);
        // On the first open seen by this instance, starts from the stored record, or from a fresh
        // AppInfo when the store has none, so counts carry on across restarts.
        if (info == null) {
            info = dao.getAppOpenInfo(pkgName);
            info = info == null ? new AppInfo() : info;
            info.setPackageName(pkgName);
            mInfos.put(pkgName, info);
        }
        info.setTotalOpenCount(info.getTotalOpenCount() + 1);
        info.setLastOpenTime(time);
        dao.insertOrUpdateAppOpenState(info);
    }

    /**
     * Reads only the in-memory map, so a package not opened since this instance was created gives
     * null.
     */
    public synchronized AppInfo getAppInfo(String pkgName) {
        return mInfos.get(pkgName);
    }
}
