package com.drarivik.cloudconfig.init;

import android.content.Context;

/**
 * Holds the application context for the cloud config classes (set by the Application at start).
 */
public class CloudConfigEnv {
    private static Context sContext;

    public static void setApplicationContext(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getApplicationContext() {
        return sContext;
    }
}
