package com.alterel.func.cache;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.alterel.commonactivity.JunkRecommendLayout;
import com.alterel.dao.DetectAppOpenClient;
import com.alterel.model.AppInfo;
import com.ixvatra.security.MoSecurityApplication;

import java.io.File;
import java.util.Map;

/**
 * Finds the user apps not opened for UNUSED_DAYS (by the app-open statistics; an app never seen
 * opened counts from its install), for the "uninstall unused apps" recommendation.
 */
public class DiskCache {
    private static final long UNUSED_DAYS = 30;
    private static DiskCache sInstance;

    public static synchronized DiskCache getInstance() {
        if (sInstance == null) {
            sInstance = new DiskCache();
        }
        return sInstance;
    }

    /** The biggest unused app, their count and total APK size; null when there is none or no statistics. */
    public JunkRecommendLayout.UninstallModel getIsRecommendStatus() {
        Map<String, AppInfo> opened = DetectAppOpenClient.getAllOpenedAppInfo();
        if (opened == null) {
            return null;
        }
        Context context = MoSecurityApplication.getInstance().getApplicationContext();
        long limit = System.currentTimeMillis() - UNUSED_DAYS * 24 * 3600 * 1000L;
        String firstPkg = null;
        long firstSize = -1;
        int num = 0;
        long total = 0;
        for (PackageInfo pi : PackageManagerWrapper.getInstance().getPkgInfoList()) {
            ApplicationInfo ai = pi.applicationInfo;
            if (ai == null || (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || pi.packageName.equals(context.getPackageName())) {
                continue;
            }
            AppInfo info = opened.get(pi.packageName);
            long last = info != null ? info.getLastOpenTime() : pi.firstInstallTime;
            if (last > limit) {
                continue;
            }
            long size = ai.sourceDir == null ? 0 : new File(ai.sourceDir).length();
            num++;
            total += size;
            if (size > firstSize) {
                firstSize = size;
                firstPkg = pi.packageName;
            }
        }
        if (num == 0) {
            return null;
        }
        return new JunkRecommendLayout.UninstallModel(firstPkg,
                LabelNameUtil.getInstance().getLabelNameOut(firstPkg, null), num, total);
    }
}
