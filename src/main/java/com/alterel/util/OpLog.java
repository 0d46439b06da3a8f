package com.alterel.util;

import android.util.Log;

/** Operation log: x() records a user/app operation, d() a debug step. */
public class OpLog {
    public static void x(String tag, String msg) {
        Log.i("OpLog." + tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d("OpLog." + tag, String.valueOf(msg));
    }
}
