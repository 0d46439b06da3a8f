/*
 * Lists the packages that have a receiver for BOOT_COMPLETED, as reported by the PackageManager.
 * The result is cached in this single instance and read again only when the caller passes reload.
 * Callers always receive a copy of the set.
 */
package com.alterel.func.cache;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * The packages that start themselves at boot (have a BOOT_COMPLETED receiver), cached.
 */
public class AutoRunAppLoader {
    private static AutoRunAppLoader sInstance;
    private Set<String> mPackages;

    public static synchronized AutoRunAppLoader getInstance() {
        if (sInstance == null) {
            sInstance = new AutoRunAppLoader();
        }
        return sInstance;
    }

    /** reload: read the PackageManager again instead of the cached set. */
    public synchronized Set<String> getAutoRunPackages(PackageManager pm, boolean reload) {
        if (mPackages == null || reload) {
            Set<String> pkgs = new HashSet<String>();
            try {
                // Flags 0: a plain query for receivers of the boot intent.
                for (ResolveInfo ri : pm.queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED), 0)) {
                    if (ri.activityInfo != null) {
                        pkgs.add(ri.activityInfo.packageName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cached even when the query threw, so a failure yields an empty or partial set until
            // the next reload.
            mPackages = pkgs;
        }
        // Returns a copy, so callers can change the result without touching the cache.
        return new HashSet<String>(mPackages);
    }
}
