package com.ixvatra.security.cmbase;

import android.content.Context;
import android.util.Log;

/** Push SDK setup. There is no push service here; the call is only recorded. */
public class CMPushSDKClient {
    private static volatile boolean sInited;

    public static void initPushSDK(Context context) {
        sInited = true;
        Log.d("CMPushSDKClient", "push init for " + context.getPackageName() + " (no push service)");
    }

    public static boolean isInited() {
        return sInited;
    }
}
