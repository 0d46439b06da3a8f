package com.ixvatra.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;

/**
 * Early probes of the app's health: counts SQLite failures (by kind) and tells when the app's
 * databases were last written.
 */
public class ProbeCrash {
    private static final String TAG = "ProbeCrash";
    private static final String PREFS = "probe_crash";
    private static Context sContext;

    public static void Probe(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Records one SQLite failure of the given kind (0: the app's own databases). */
    public static void ProbeCheckSqliteCrash(int type) {
        Log.w(TAG, "sqlite failure, kind " + type);
        if (sContext == null) {
            return;
        }
        SharedPreferences sp = sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        sp.edit().putInt("sqlite_fail_" + type, sp.getInt("sqlite_fail_" + type, 0) + 1)
                .putLong("sqlite_fail_time_" + type, System.currentTimeMillis()).apply();
    }

    /** Newest modification time (ms) of the app's database files, 0 when there are none. */
    public static long GetLastUpdateDbTimeInService() {
        if (sContext == null) {
            return 0;
        }
        File dir = sContext.getDatabasePath("x").getParentFile();
        File[] files = dir == null ? null : dir.listFiles();
        long last = 0;
        if (files != null) {
            for (File f : files) {
                last = Math.max(last, f.lastModified());
            }
        }
        return last;
    }
}
