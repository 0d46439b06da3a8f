package com.alterel.boost.lowbatterymode;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.SparseArray;

import com.ixvatra.security.MoSecurityApplication;

/**
 * Low battery mode: while the battery is low and not charging, the lag findings (e.g. frequent
 * starts, type 5) are held here for the low-battery handling instead of being notified.
 */
public class LowBatteryModeManager {
    private static final int LOW_BATTERY_PERCENT = 15;
    private static LowBatteryModeManager sInstance;

    private final SparseArray<Object> mData = new SparseArray<Object>();

    private LowBatteryModeManager(Context context) {
    }

    public static synchronized LowBatteryModeManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LowBatteryModeManager(context);
        }
        return sInstance;
    }

    /** True while the battery is at or below 15 % and not charging. */
    public static boolean isDetectFreqStart() {
        Intent battery = MoSecurityApplication.getInstance().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return false;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        return level >= 0 && scale > 0 && !charging && level * 100 / scale <= LOW_BATTERY_PERCENT;
    }

    public synchronized void handData(int type, Object data) {
        mData.put(type, data);
    }
}
