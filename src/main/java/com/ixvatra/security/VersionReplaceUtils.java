package com.ixvatra.security;

import android.content.Context;
import android.content.SharedPreferences;

import com.alterel.configmanager.ServiceConfigManager;

/**
 * Keeps the version code of the installed app, so that a replaced (updated) install can be told
 * from the one before it.
 */
public class VersionReplaceUtils {
    private static final String PREFS = "version_replace";
    private static final String KEY_CUR = "inst_app_version_code";

    /** Records the installed version code; when it changed, the old one becomes the previous. */
    public static void initInstAppVersionCode() {
        Context context = MoSecurityApplication.getInstance();
        int cur;
        try {
            cur = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int stored = sp.getInt(KEY_CUR, 0);
        if (stored != cur) {
            sp.edit().putInt(KEY_CUR, cur).apply();
            ServiceConfigManager.getInstanse(context).setPreInstAppVersionCode(stored);
        }
    }
}
