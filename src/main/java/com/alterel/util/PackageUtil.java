package com.alterel.util;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.alterel.activitymanagerhelper.RunningAppProcessInfo;
import com.alterel.common.Commons;
import com.alterel.func.process.ProcessUtils;
import com.ixvatra.security.MoSecurityApplication;

/**
 * Package facts from PackageManager and ActivityManager: installed, system, stopped, running,
 * the app in front, and uninstalling.
 */
public class PackageUtil {

    public static PackageInfo getPackageInfo(String pkgName) {
        return Commons.getPackageInfo(MoSecurityApplication.getInstance(), pkgName);
    }

    public static boolean isPkgInstalled(String pkgName) {
        return Commons.isHasPackage(MoSecurityApplication.getInstance(), pkgName);
    }

    public static boolean isSystemApp(String pkgName) {
        PackageInfo pi = getPackageInfo(pkgName);
        return pi != null && pi.applicationInfo != null
                && (pi.applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
    }

    /** True when the app is in the stopped state (force-stopped, not started since). */
    public static boolean isForceStoped(Context context, String pkgName) {
        return Commons.getPackageStopped(context, pkgName) > 0;
    }

    /** True while a process of the app runs. */
    public static boolean isPackageAlive(String pkgName) {
        if (pkgName == null) {
            return false;
        }
        for (RunningAppProcessInfo info : ProcessUtils.getRunningAppProcesses()) {
            if (info.pkgList != null) {
                for (String p : info.pkgList) {
                    if (pkgName.equals(p)) {
                        return true;
                    }
                }
            }
            if (pkgName.equals(info.getPkgName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The app in front: the last app moved to the foreground in the usage events (API 21+), or
     * the foreground process when usage access is not granted.
     */
    public static String getTopPkg21SDK() {
        Context ctx = MoSecurityApplication.getInstance();
        try {
            UsageStatsManager usm = (UsageStatsManager) ctx.getSystemService(Context.USAGE_STATS_SERVICE);
            long now = System.currentTimeMillis();
            UsageEvents events = usm.queryEvents(now - 60 * 1000L, now);
            String top = null;
            UsageEvents.Event event = new UsageEvents.Event();
            while (events != null && events.hasNextEvent()) {
                events.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    top = event.getPackageName();
                }
            }
            if (top != null) {
                return top;
            }
        } catch (Exception e) {
            // no usage access
        }
        for (RunningAppProcessInfo info : ProcessUtils.getRunningAppProcesses()) {
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && !ctx.getPackageName().equals(info.getPkgName())) {
                return info.getPkgName();
            }
        }
        return null;
    }

    /** Opens the system's uninstall screen for the app. */
    public static void uninstall(Context context, String pkgName) {
        Commons.uninstall(context, pkgName);
    }
}
