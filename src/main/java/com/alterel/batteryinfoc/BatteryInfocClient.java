/*
 * Reads the last battery-changed broadcast by registering a null receiver, which returns the
 * sticky intent without leaving a receiver registered, then sends the level and plugged state as
 * one tracer event.
 */
package com.alterel.batteryinfoc;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.alterel.functionactivity.report.BaseTracer;
import com.ixvatra.security.MoSecurityApplication;

/** Battery statistics: on each screen-on, reports the battery level and charging state. */
public class BatteryInfocClient {
    private static final BatteryInfocClient sIns = new BatteryInfocClient();

    public static BatteryInfocClient getIns() {
        return sIns;
    }

    public void screenOn() {
        Intent battery = MoSecurityApplication.getInstance().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = -1, scale = 100, plugged = 0;
        if (battery != null) {
            level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        }
        // The level is turned into a percent: level 45 with scale 50 reports 90. A missing level
        // or a non-positive scale reports -1, and a null intent leaves plugged at 0.
        new BaseTracer("cmlite_battery_screenon")
                .set("level", level < 0 || scale <= 0 ? -1 : level * 100 / scale)
                .set("plugged", plugged).report();
    }
}
