package com.alterel.process.abnormaldetection;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixvatra.security.MoSecurityApplication;

/**
 * "Ignore 3 days" of lag detection: an ignored app (frequent-start type 1 or CPU type 2) is left
 * out of its list until the time runs out. Kept in SharedPreferences.
 */
public final class AbnormalIgnoreManager {
    public static final byte OP_ADD = 1;
    public static final byte OP_REMOVE = 2;
    public static final byte TYPE_FREQSTART = 1;
    public static final byte TYPE_CPU = 2;
    public static final long IGNORE_MILLIS = 3L * 24 * 60 * 60 * 1000;
    private static final String PREFS = "abnormal_ignore";

    private AbnormalIgnoreManager() {
    }

    private static SharedPreferences prefs() {
        return MoSecurityApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String key(byte type, String pkg) {
        return type + ":" + pkg;
    }

    /** op OP_ADD ignores pkg of the type for 3 days from now; OP_REMOVE ends the ignoring. */
    public static void operation(byte op, byte type, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        if (op == OP_ADD) {
            prefs().edit().putLong(key(type, pkg), System.currentTimeMillis() + IGNORE_MILLIS).apply();
        } else if (op == OP_REMOVE) {
            prefs().edit().remove(key(type, pkg)).apply();
        }
    }

    public static boolean isIgnored(byte type, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        long until = prefs().getLong(key(type, pkg), 0);
        if (until == 0) {
            return false;
        }
        if (System.currentTimeMillis() >= until) {
            prefs().edit().remove(key(type, pkg)).apply();
            return false;
        }
        return true;
    }
}
