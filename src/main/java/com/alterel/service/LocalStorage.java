/*
 * Lazily created singleton over the "local_storage" preferences. Each call fetches the preferences
 * again from the application instance, and writes use apply, so they are saved in the background.
 */
package com.alterel.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvatra.security.MoSecurityApplication;

/**
 * Small local store of the UI process: whether the app was launched before, and the launchers on
 * which its shortcut was created (";"-separated).
 */
public class LocalStorage {
    private static final String PREFS = "local_storage";
    private static final String KEY_LAUNCHED = "launched";
    private static final String KEY_SHORTCUT_LIST = "shortcut_created_list";
    private static LocalStorage sInstance;

    /**
     * Synchronization ensures that threads racing on the first call share one instance.
     */
    public static synchronized LocalStorage getInstance() {
        if (sInstance == null) {
            sInstance = new LocalStorage();
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return MoSecurityApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isFirstLaunch() {
        // A missing key counts as a first launch until setLaunched stores true.
        return !prefs().getBoolean(KEY_LAUNCHED, false);
    }

    public void setLaunched() {
        prefs().edit().putBoolean(KEY_LAUNCHED, true).apply();
    }

    public String getShortcutCreatedList() {
        // An empty string is returned when no shortcut has been recorded.
        return prefs().getString(KEY_SHORTCUT_LIST, "");
    }

    public void setShortCreatedList(String list) {
        // A null list is stored as an empty string.
        prefs().edit().putString(KEY_SHORTCUT_LIST, list == null ? "" : list).apply();
    }
}
