/*
 * The LauncherProcFilter constructor builds a set of package names once, by resolving the home
 * intent. Lookups are then answered against that set. Launchers installed or changed later are not
 * seen until a new filter is built.
 */
package com.alterel.func.process;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Filters that the memory scan applies to running processes.
 */
public class ProcessScanFilter {

    /** Recognises home-screen apps; with bDefaultOnly only the launcher set as default. */
    public static class LauncherProcFilter {
        private final Set<String> mLaunchers = new HashSet<String>();

        public LauncherProcFilter(Context context, boolean bDefaultOnly) {
            PackageManager pm = context.getPackageManager();
            Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            if (bDefaultOnly) {
                // resolveActivity may return null, or an entry without activityInfo; either case
                // leaves the set empty.
                ResolveInfo ri = pm.resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
                if (ri != null && ri.activityInfo != null) {
                    mLaunchers.add(ri.activityInfo.packageName);
                }
                return;
            }
            // Flags 0 lists every activity that answers the home intent, so each installed
            // launcher is added. Duplicates collapse in the set.
            List<ResolveInfo> list = pm.queryIntentActivities(home, 0);
            if (list != null) {
                for (ResolveInfo ri : list) {
                    if (ri.activityInfo != null) {
                        mLaunchers.add(ri.activityInfo.packageName);
                    }
                }
            }
        }

        public boolean IsLauncherPkg(String pkgName) {
            return pkgName != null && mLaunchers.contains(pkgName);
        }
    }
}
