package com.ixvatra.security.update;

import android.content.Context;
import android.os.Environment;

import com.alterel.kinfoc.KInfocClientAssist;

/** Decides whether the data files go to external storage, and reports functions using it. */
public class AssetsControlReporter {
    /** True when version.ini's data path asks for "sd" and external storage is mounted. */
    public static boolean CheckShouldInstallDatabaseOnSd(Context context, String pathData) {
        return "sd".equalsIgnoreCase(pathData == null ? null : pathData.trim())
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Reports that a function (1 = junk) ran and where the data files are. */
    public static void reportUseSdcardFunc(Context context, int func) {
        String dataDir = UpdateManager.getInstance().getDataDir();
        boolean onSd = dataDir != null && context.getFilesDir() != null
                && !dataDir.startsWith(context.getFilesDir().getParent());
        KInfocClientAssist.getInstance().reportData("cmlite_sdcard_func", "func=" + func + "&onsd=" + (onSd ? 1 : 0));
    }
}
