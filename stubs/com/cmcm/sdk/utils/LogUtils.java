// Small stand-in replacement for the outside com.cmcm.sdk.utils logging helper.
package com.cmcm.sdk.utils;

import android.util.Log;

/** Debug log of the report SDK. */
public class LogUtils {
    public static void debug(String msg) {
        Log.d("cmcm_sdk", String.valueOf(msg));
    }
}
