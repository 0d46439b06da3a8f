package com.ixvatra.security.update;

import android.util.Log;

/** Log of the update check and APK update steps. */
public class UpdateLog {
    private static final UpdateLog sInstance = new UpdateLog();

    public static UpdateLog getLogInstance() {
        return sInstance;
    }

    public void logapk(String msg) {
        Log.d("UpdateApk", String.valueOf(msg));
    }

    public void log(String msg) {
        Log.d("Update", String.valueOf(msg));
    }
}
