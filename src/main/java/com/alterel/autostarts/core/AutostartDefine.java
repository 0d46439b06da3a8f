package com.alterel.autostarts.core;

/**
 * The system broadcasts that start apps by themselves. An index into ACTION_AUTOSTART is the
 * envId of a recorded start (the order matches the descriptions in AbnormalDetectionUtils).
 */
public class AutostartDefine {
    public static final String[] ACTION_AUTOSTART = {
            "android.intent.action.BOOT_COMPLETED",
            "android.net.conn.CONNECTIVITY_CHANGE",
            "android.intent.action.MEDIA_EJECT",
            "android.intent.action.MEDIA_MOUNTED",
            "android.intent.action.PACKAGE_CHANGED",
            "android.intent.action.PACKAGE_ADDED",
            "android.intent.action.PACKAGE_REMOVED",
            "android.intent.action.PACKAGE_REPLACED",
            "android.intent.action.ANY_DATA_STATE",
            "android.intent.action.NEW_OUTGOING_CALL",
            "android.intent.action.PHONE_STATE",
            "android.intent.action.USER_PRESENT",
            "android.net.wifi.STATE_CHANGE",
            "android.net.wifi.WIFI_STATE_CHANGED",
            "android.intent.action.TIME_SET",
            "android.bluetooth.adapter.action.STATE_CHANGED",
            "android.intent.action.ACTION_POWER_CONNECTED",
            "android.intent.action.ACTION_POWER_DISCONNECTED",
            "com.sec.android.intent.action.HOME_RESUME",
            "com.samsung.android.memo.VERIFY_SAMSUNGACCOUNT",
    };

    /** Index of an action in ACTION_AUTOSTART, -1 when it is not one of them. */
    public static int indexOf(String action) {
        for (int i = 0; i < ACTION_AUTOSTART.length; i++) {
            if (ACTION_AUTOSTART[i].equals(action)) {
                return i;
            }
        }
        return -1;
    }

    /** An app whose autostart was turned off. */
    public static class AutostartResult {
        public String mstrPkgName;
    }
}
