package com.alterel.bitmapcache;

import android.app.ActivityManager;
import android.content.Context;

import com.ixvatra.security.MoSecurityApplication;

import java.io.File;

/**
 * Sets up the UI process's image cache when the app starts: the memory budget (an eighth of the
 * app's memory class) and the folder of the file cache.
 */
public class UiInstance {
    private static UiInstance sInstance;
    private boolean mInited;

    public static synchronized UiInstance getInstance() {
        if (sInstance == null) {
            sInstance = new UiInstance();
        }
        return sInstance;
    }

    public synchronized void initUi() {
        if (mInited) {
            return;
        }
        mInited = true;
        Context ctx = MoSecurityApplication.getInstance();
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        int memClassMb = am != null ? am.getMemoryClass() : 32;
        Cache.init(memClassMb * 1024 * 1024 / 8);
        File dir = new File(ctx.getCacheDir(), "images");
        dir.mkdirs();
        ImageLoader.getInstance().setCacheDir(dir);
    }
}
