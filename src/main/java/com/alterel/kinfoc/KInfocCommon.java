/*
 * Reads device facts from system services for reports: whether the active network is connected,
 * whether it is Wi-Fi, the SIM operator split into country and network codes, and the ANDROID_ID
 * setting. Each getter returns false or an empty string instead of null when the service or value
 * is missing.
 */
package com.alterel.kinfoc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/** Device facts used in reports: network state, mcc and the device id. */
public class KInfocCommon {
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkActive(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWiFiActive(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Mobile country code of the SIM operator, "" when unknown. */
    public static String getMCC(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getSimOperator();
        // The SIM operator string is the MCC followed by the MNC: "310260" gives "310" here and
        // "260" from getMNC, and a string shorter than three characters gives "".
        return op != null && op.length() >= 3 ? op.substring(0, 3) : "";
    }

    /** Mobile network code of the SIM operator, "" when unknown. */
    public static String getMNC(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getSimOperator();
        return op != null && op.length() > 3 ? op.substring(3) : "";
    }

    public static String getUUID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
