package com.alterel.watcher;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.ixvatra.security.MoSecurityApplication;

import java.util.List;

/**
 * Kills the processes of an app on request of the UI (through the sync IPC service).
 */
public class ProcessMemoryWatcher {
    /** flag bit: kill even when the app is in the foreground. */
    public static final int FLAG_KILL_FOREGROUND = 1;

    private static ProcessMemoryWatcher sInstance;

    public static synchronized ProcessMemoryWatcher getInstance() {
        if (sInstance == null) {
            sInstance = new ProcessMemoryWatcher();
        }
        return sInstance;
    }

    /** Kills pkg's background processes unless it is this app or, without FLAG_KILL_FOREGROUND, in front. */
    public boolean tryKill(String pkg, int flag) {
        Context context = MoSecurityApplication.getInstance();
        if (TextUtils.isEmpty(pkg) || pkg.equals(context.getPackageName())) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if ((flag & FLAG_KILL_FOREGROUND) == 0 && isForeground(am, pkg)) {
            return false;
        }
        am.killBackgroundProcesses(pkg);
        return true;
    }

    static boolean isForeground(ActivityManager am, String pkg) {
        List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
        if (procs != null) {
            for (ActivityManager.RunningAppProcessInfo p : procs) {
                if (p.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && p.pkgList != null) {
                    for (String name : p.pkgList) {
                        if (pkg.equals(name)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
