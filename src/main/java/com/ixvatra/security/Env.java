package com.ixvatra.security;

import android.content.Context;
import android.os.Environment;

/**
 * Facts about the environment the app runs in.
 */
public class Env {
    /** False when one process runs the whole app (set by RuntimeCheck.Init). */
    public static boolean bIsMultiProc = true;

    public static String getExternalStorageDirectoryx() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The installed version name, or "" when unknown. */
    public static String getVersionNameL(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
