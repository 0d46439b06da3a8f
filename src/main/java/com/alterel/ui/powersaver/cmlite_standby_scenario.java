package com.alterel.ui.powersaver;

import com.alterel.functionactivity.report.BaseTracer;

/** Report row of the power saver scene dialog: what was done, where from, the apps shown, charge. */
public class cmlite_standby_scenario extends BaseTracer {
    public cmlite_standby_scenario() {
        super("cmlite_standby_scenario");
    }

    public static cmlite_standby_scenario newIntance(byte op, int from, int appNum, String apps, byte txtType,
            byte chargeBattery, int chargeTime) {
        cmlite_standby_scenario r = new cmlite_standby_scenario();
        r.set("op", op).set("from", from).set("appnum", appNum).set("apps", apps).set("txttype", txtType)
                .set("chargebattery", chargeBattery).set("chargetime", chargeTime);
        return r;
    }
}
