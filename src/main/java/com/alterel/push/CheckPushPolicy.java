package com.alterel.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.alterel.configmanager.ServiceConfigManager;
import com.ixvatra.security.MoSecurityApplication;

/**
 * When a push may be sent: per-action "last done" times kept in SharedPreferences, a once-a-day
 * gate for the daily checks, and whether the cache reminder's period (the user's 1/3/7/15 days)
 * has passed since the last cache scan.
 */
public class CheckPushPolicy {
    private static final String PREFS = "push_policy";
    private static final long ONE_DAY = 24L * 3600 * 1000;
    private static final String ACTION_EVERY_DAY = "OneTimeEveryDay";
    private static final String ACTION_CACHE_SCAN = "CacheScan";

    private static SharedPreferences prefs() {
        return MoSecurityApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static long getActionTime(String action) {
        return prefs().getLong(action, 0);
    }

    public static void setActionTime(String action) {
        prefs().edit().putLong(action, System.currentTimeMillis()).apply();
    }

    /** True when the action was never done or last done at least period ms ago. */
    public static boolean shouldTackAction(String action, long period) {
        long last = getActionTime(action);
        long now = System.currentTimeMillis();
        return last == 0 || now - last >= period || now < last;
    }

    /** True at most once a day: the first call after a day has passed records the time. */
    public static synchronized boolean oneTimeEveryDayPolicy() {
        if (shouldTackAction(ACTION_EVERY_DAY, ONE_DAY)) {
            setActionTime(ACTION_EVERY_DAY);
            return true;
        }
        return false;
    }

    /** The cache reminder is on and its period has passed since the last cache scan. */
    public static boolean isNeedCacheScan() {
        ServiceConfigManager scm = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance());
        if (!scm.getAutoCheckCacheSwitch()) {
            return false;
        }
        int days = Math.max(1, scm.getAutoCheckCacheTime());
        return shouldTackAction(ACTION_CACHE_SCAN, days * ONE_DAY);
    }

    public static void setCacheScanned() {
        setActionTime(ACTION_CACHE_SCAN);
    }
}
