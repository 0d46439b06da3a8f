package com.ixvatra;

import android.util.Log;

/** Bridge to the DMC analytics SDK; only records that it was set up (no outside service here). */
public class DmcBridge {
    private static volatile boolean sRegistered, sInited;

    public static void registerBroadcast() {
        sRegistered = true;
        Log.d("DmcBridge", "broadcast registered");
    }

    public static void init() {
        sInited = true;
        Log.d("DmcBridge", "init");
    }

    public static boolean isInited() {
        return sInited && sRegistered;
    }
}
