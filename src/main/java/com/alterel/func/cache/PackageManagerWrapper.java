/*
 * Gives a fresh copy of the installed-package list on each call, or an empty list when the
 * PackageManager query throws. init registers a receiver on the application context for package
 * added, removed and replaced broadcasts. A broadcast carrying data drops that package's cached
 * label in LabelNameUtil, so the next getLabelNameOut reads it again from the PackageManager.
 */
package com.alterel.func.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed packages, read from the PackageManager; init watches package changes so that
 * cached app labels are read again.
 */
public class PackageManagerWrapper {
    private static PackageManagerWrapper sInstance;
    private Context mRegisteredFor;

    public static synchronized PackageManagerWrapper getInstance() {
        if (sInstance == null) {
            sInstance = new PackageManagerWrapper();
        }
        return sInstance;
    }

    /** Starts watching package changes (once per application). */
    public synchronized void init() {
        Context app = MoSecurityApplication.getInstance().getApplicationContext();
        // Comparing with the stored context makes repeated init calls return early, so the
        // receiver is not registered twice for the same application context.
        if (mRegisteredFor == app) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: URI, and without this data scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getData() != null) {
                    LabelNameUtil.getInstance().forget(intent.getData().getSchemeSpecificPart());
                }
            }
        }, filter);
        mRegisteredFor = app;
    }

    /** The installed packages now, in a list the caller may change. */
    public List<PackageInfo> getPkgInfoList() {
        try {
            return new ArrayList<PackageInfo>(
                    MoSecurityApplication.getInstance().getPackageManager().getInstalledPackages(0));
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<PackageInfo>();
        }
    }
}
