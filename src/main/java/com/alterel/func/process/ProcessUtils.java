/*
 * Wraps the system ActivityManager, taken from the application's context, for two jobs: listing
 * running processes as the app's own RunningAppProcessInfo wrappers, and killing a package's
 * background processes. Both methods catch any exception from the system service, so callers get
 * an empty list or false instead of a crash.
 */
package com.alterel.func.process;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.alterel.activitymanagerhelper.RunningAppProcessInfo;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Running processes from ActivityManager and killing an app's background processes.
 */
public class ProcessUtils {

    /**
     * Never returns null: a failed or null system answer gives an empty list. Null entries of the
     * system list are skipped, so each element wraps one non-null system record.
     */
    public static List<RunningAppProcessInfo> getRunningAppProcesses() {
        List<RunningAppProcessInfo> list = new ArrayList<RunningAppProcessInfo>();
        List<ActivityManager.RunningAppProcessInfo> raw = null;
        try {
            raw = getActivityManager().getRunningAppProcesses();
        } catch (Exception e) {
            raw = null;
        }
        if (raw != null) {
            for (ActivityManager.RunningAppProcessInfo info : raw) {
                if (info != null) {
                    list.add(new RunningAppProcessInfo(info));
                }
            }
        }
        return list;
    }

    /** Kills the app's background processes; false when that is refused. */
    public static boolean killBackground(String pkgName) {
        // A null or empty name returns false without calling the system service.
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        try {
            getActivityManager().killBackgroundProcesses(pkgName);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static ActivityManager getActivityManager() {
        return (ActivityManager) MoSecurityApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
    }
}
