/*
 * Debug logging to logcat; a null message prints as "null".
 */
package com.alterel.util;

import android.util.Log;

/** Tagged debug log. */
public class CMLog {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
