package com.alterel.cleancloud;

import android.content.Context;

import com.alterel.filter.FilterUpdate;
import com.alterel.watcher.BackgroundThread;

import java.io.File;

/**
 * Entry of the clean-cloud library: holds the context and glue, prepares the local rule files
 * in the glue's data folder and reports their version.
 */
public class KCleanCloudManager {

    private static Context sContext;
    private static KCleanCloudGlue sGlue;

    /** Called from the Application's constructor, before it has a base context: keep it as is. */
    public static void setApplicationContext(Context context) {
        sContext = context;
    }

    public static void setCleanCloudGlue(KCleanCloudGlue glue) {
        sGlue = glue;
    }

    /** UI process: waits for the app's data copy, then makes sure the rule folder exists. */
    public static void startLocalSignFilePrepare() {
        final KCleanCloudGlue glue = sGlue;
        if (glue == null) {
            return;
        }
        BackgroundThread.getHandler().post(new Runnable() {
            public void run() {
                glue.waitDataPrepare();
                String dir = glue.getDataDirectory();
                if (dir != null) {
                    new File(dir).mkdirs();
                }
            }
        });
    }

    /**
     * Service process: there is no cloud server to update from, so the background update only
     * reports the version of the local rules when network use is allowed.
     */
    public static void startBackgroundUpdate() {
        final KCleanCloudGlue glue = sGlue;
        if (glue == null || sContext == null || !glue.isAllowAccessNetwork()) {
            return;
        }
        BackgroundThread.getHandler().post(new Runnable() {
            public void run() {
                FilterUpdate.reportDBVersion(sContext);
            }
        });
    }
}
