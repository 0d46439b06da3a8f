package com.alterel.scanengin.monitor;

import com.alterel.boost.boostengine.data.BoostDataManager;
import com.alterel.boost.boostengine.junk.ApkResult;
import com.alterel.boost.boostengine.junk.JunkScanner;
import com.alterel.model.APKModel;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.MoSecurityApplication;

import java.io.File;

/**
 * Keeps the kept APK scan result current when an .apk file is written (type 1) or deleted
 * (type 2): the file is read after maxDelay ms, when it should be complete.
 */
public class ApkScanMonitor {

    public static final int TYPE_CREATED = 1;
    public static final int TYPE_DELETED = 2;
    private static final ApkScanMonitor sInstance = new ApkScanMonitor();

    public static ApkScanMonitor getInstance() {
        return sInstance;
    }

    /** Schedules the update; false for a path that is no .apk file. userId is the storage's user. */
    public boolean scanApkFile(int userId, final int type, final String filePath, int maxDelay) {
        if (filePath == null || !filePath.toLowerCase(java.util.Locale.US).endsWith(".apk")) {
            return false;
        }
        BackgroundThread.getHandler().postDelayed(new Runnable() {
            public void run() {
                Object kept = BoostDataManager.getInstance().getResult(32);
                if (!(kept instanceof ApkResult)) {
                    return;
                }
                ApkResult result = (ApkResult) kept;
                for (APKModel m : result.getData()) {
                    if (filePath.equals(m.getPath())) {
                        result.remove(m);
                    }
                }
                File f = new File(filePath);
                if (type == TYPE_CREATED && f.isFile()) {
                    result.add(JunkScanner.readApk(MoSecurityApplication.getInstance().getPackageManager(), f));
                }
            }
        }, Math.max(0, maxDelay));
        return true;
    }
}
