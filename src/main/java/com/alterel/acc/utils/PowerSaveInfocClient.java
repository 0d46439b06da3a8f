package com.alterel.acc.utils;

import com.alterel.functionactivity.report.BaseTracer;

/** Power saver statistics: counts screen-on events and reports the time since the last one. */
public class PowerSaveInfocClient {
    private static final PowerSaveInfocClient sIns = new PowerSaveInfocClient();
    private int mScreenOnCount;
    private long mLastScreenOn;

    public static PowerSaveInfocClient getIns() {
        return sIns;
    }

    public synchronized void setScreenOn() {
        long now = System.currentTimeMillis();
        mScreenOnCount++;
        new BaseTracer("cmlite_powersave_screen").set("count", mScreenOnCount)
                .set("interval", mLastScreenOn == 0 ? 0 : (now - mLastScreenOn) / 1000).report();
        mLastScreenOn = now;
    }
}
