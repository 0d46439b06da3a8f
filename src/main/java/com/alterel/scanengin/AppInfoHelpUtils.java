package com.alterel.scanengin;

import android.content.pm.PackageInfo;

import java.io.File;

/**
 * Safe reads of package facts.
 */
public class AppInfoHelpUtils {

    /** First install time; the APK file's time when the system has none; 0 when unknown. */
    public static long safeGetFirstInstallTime(PackageInfo pi) {
        if (pi == null) {
            return 0;
        }
        if (pi.firstInstallTime > 0) {
            return pi.firstInstallTime;
        }
        if (pi.applicationInfo != null && pi.applicationInfo.sourceDir != null) {
            return new File(pi.applicationInfo.sourceDir).lastModified();
        }
        return 0;
    }
}
