/*
 * Keeps flags, counters and times of the UI in the private SharedPreferences file "ui_config",
 * each value under its own key with a getter that supplies a default and a setter that writes it
 * back. All access goes through one process-wide instance from getInstanse, which is rebuilt when
 * the caller's application context is a different object from the cached one. Setters use apply,
 * so a new value is visible to later getters at once while the disk write happens in the
 * background without a result.
 */
package com.alterel.configmanager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values that only the UI process reads and writes (first-use flags, rating, alert thresholds),
 * kept in their own SharedPreferences file.
 */
public class UIConfigManager {
    /**
     * Replaced whenever getInstanse sees another application context, so it never outlives the
     * application object it was built for.
     */
    private static UIConfigManager sInstance;
    private final SharedPreferences mSp;
    private final Context mApp;

    private UIConfigManager(Context context) {
        mApp = context.getApplicationContext();
        // Falls back to the given context when getApplicationContext returns null.
        Context app = mApp != null ? mApp : context;
        mSp = app.getSharedPreferences("ui_config", Context.MODE_PRIVATE);
    }

    public static synchronized UIConfigManager getInstanse(Context context) {
        // Compares contexts by identity, not by equals.
        if (sInstance == null || sInstance.mApp != context.getApplicationContext()) {
            sInstance = new UIConfigManager(context);
        }
        return sInstance;
    }

    /**
     * Defaults to true, so a fresh install reports first use until the setter stores false.
     */
    public boolean isBoostMainFirstUsing() { return mSp.getBoolean("boost_main_first_using", true); }
    public void setBoostMainFirstUsing(boolean first) { mSp.edit().putBoolean("boost_main_first_using", first).apply(); }

    /** System space percent from which the junk screen shows the system-space alert (80..95). */
    public int getJunkPerSystemSpacePercent() { return mSp.getInt("junk_system_space_percent", 80); }
    public void setJunkPerSystemSpacePercent(int percent) { mSp.edit().putInt("junk_system_space_percent", percent).apply(); }
    /**
     * Defaults to 1 when never stored.
     */
    public int getJunkPerSystemSpacePercentFrequency() { return mSp.getInt("junk_system_space_frequency", 1); }
    public void setJunkPerSystemSpacePercentFrequency(int n) { mSp.edit().putInt("junk_system_space_frequency", n).apply(); }

    public boolean getIsRatedUs() { return mSp.getBoolean("rated_us", false); }
    public void setRatedUs() { mSp.edit().putBoolean("rated_us", true).apply(); }
    public void setShowedSDinsight() { mSp.edit().putBoolean("showed_sd_insight", true).apply(); }
    /**
     * 0 when the time was never stored.
     */
    public long getShowMainSpaceInsufficientTime() { return mSp.getLong("main_space_insufficient_time", 0); }
    public void setMainShowSpaceInsufficientTime(long time) { mSp.edit().putLong("main_space_insufficient_time", time).apply(); }

    /**
     * 0 when no version was ever stored.
     */
    public int getLastCheckedIPCVersion() { return mSp.getInt("last_checked_ipc_version", 0); }
    public void setLastCheckedIPCVersion(int version) { mSp.edit().putInt("last_checked_ipc_version", version).apply(); }

    /** How many times the abnormal result page has been shown (counted by the share guide). */
    public int getBoostShareGuideAbnormalResultPageTimes() { return mSp.getInt("share_guide_abnormal_times", 0); }
}
