/*
 * Writes a debug line under the tag DebugLog. A null message is logged as "null".
 */
package com.alterel.security.util;

import android.util.Log;

/** Debug log line. */
public class DebugLog {
    public static void log(String msg) {
        Log.d("DebugLog", String.valueOf(msg));
    }
}
