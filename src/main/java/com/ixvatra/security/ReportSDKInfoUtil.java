package com.ixvatra.security;

import android.content.Context;
import android.os.Build;

import com.alterel.common.Commons;
import com.alterel.kinfoc.KInfocCommon;

import java.util.Locale;

/** Device and app values for the report SDK's public data, read from the device. */
public class ReportSDKInfoUtil {
    private static Context ctx() {
        return MoSecurityApplication.getInstance().getApplicationContext();
    }

    /** The device id (Settings.Secure.ANDROID_ID). */
    public static String getUUID() {
        return KInfocCommon.getUUID(ctx());
    }

    /** The installed version code. */
    public static int getVer() {
        return Commons.getVersionCode(ctx(), ctx().getPackageName());
    }

    public static String getMcc() {
        return KInfocCommon.getMCC(ctx());
    }

    public static String getMnc() {
        return KInfocCommon.getMNC(ctx());
    }

    /** Language and country, e.g. "en_us". */
    public static String getCl() {
        Locale l = Locale.getDefault();
        return (l.getLanguage() + "_" + l.getCountry()).toLowerCase(Locale.US);
    }

    /** The report id of the device (MD5 of the Android id). */
    public static String getXaid() {
        return Commons.getCMIDString();
    }

    public static String getCn() {
        return Commons.getChannelIdString();
    }

    public static String getCn2() {
        return Commons.getChannelId2String();
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
