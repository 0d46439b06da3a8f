package com.ixvatra.security.cmbase;

import android.util.Log;

/** Cloud config SDK setup. The cloud config is read locally; the call is only recorded. */
public class CubeSdkClient {
    private static volatile boolean sInited;

    public static void initCloudConfig() {
        sInited = true;
        Log.d("CubeSdkClient", "cloud config init");
    }

    public static boolean isInited() {
        return sInited;
    }
}
