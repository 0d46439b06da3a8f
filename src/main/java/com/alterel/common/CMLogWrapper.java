package com.alterel.common;

import android.util.Log;

/** Log of the boost functions (quick camera, shortcuts, sd rank). */
public class CMLogWrapper {
    public static void boostFuncLog(String msg) {
        Log.d("BoostFunc", String.valueOf(msg));
    }
}
