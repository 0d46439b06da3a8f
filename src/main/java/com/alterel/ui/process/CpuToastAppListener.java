package com.alterel.ui.process;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Decides whether the floating header toast of a lag/CPU notification may show for an app: not
 * while that app is in the foreground, and at most once per app every TOAST_INTERVAL_MILLIS.
 */
public class CpuToastAppListener {
    private static final long TOAST_INTERVAL_MILLIS = 24L * 60 * 60 * 1000;
    private static final CpuToastAppListener sIns = new CpuToastAppListener();
    private final Map<String, Long> mLastShown = new HashMap<String, Long>();

    public static CpuToastAppListener getIns() {
        return sIns;
    }

    /** True (and the showing is recorded) when a toast for pkgName may show now. */
    public synchronized boolean isEnableShowToast(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName) || isForeground(context, pkgName)) {
            return false;
        }
        long now = System.currentTimeMillis();
        Long last = mLastShown.get(pkgName);
        if (last != null && now - last < TOAST_INTERVAL_MILLIS) {
            return false;
        }
        mLastShown.put(pkgName, now);
        return true;
    }

    private static boolean isForeground(Context context, String pkgName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procs = am == null ? null : am.getRunningAppProcesses();
        if (procs != null) {
            for (ActivityManager.RunningAppProcessInfo p : procs) {
                if (p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && pkgName.equals(p.processName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
