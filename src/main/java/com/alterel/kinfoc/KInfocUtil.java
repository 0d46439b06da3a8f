package com.alterel.kinfoc;

import android.content.Context;

/** Helpers around the report client's batch file. */
public class KInfocUtil {
    /** True while report rows wait in the batch file. */
    public static boolean checkInfocFile(Context context) {
        java.io.File f = KInfocClient.getBatchFile(context);
        return f != null && f.exists() && f.length() > 0;
    }
}
