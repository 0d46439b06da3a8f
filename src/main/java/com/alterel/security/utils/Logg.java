/*
 * Writes debug, info and error lines under the one tag Logg. String.valueOf logs a null message as
 * the text "null" instead of failing.
 */
package com.alterel.security.utils;

import android.util.Log;

/** Short debug/error log lines under one tag. */
public class Logg {
    private static final String TAG = "Logg";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
