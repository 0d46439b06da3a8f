package com.alterel.func.process;

import android.os.SystemClock;

import com.alterel.settings.WhiteListsWrapper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Apps that were killed by a memory clean but came back at once (within CAME_BACK_MS of that
 * clean): they are killed again when a memory screen opens or scans (killDirectly), unless they
 * are on the ignore list.
 */
public class CleanProcessUtilBackground {

    private static final long CAME_BACK_MS = 30 * 1000L;
    private static final CleanProcessUtilBackground sInstance = new CleanProcessUtilBackground();
    private final Map<String, Long> mPending = new LinkedHashMap<String, Long>();

    public static CleanProcessUtilBackground getInstance() {
        return sInstance;
    }

    public synchronized void addPkg(String pkgName) {
        if (pkgName != null) {
            mPending.put(pkgName, SystemClock.elapsedRealtime());
        }
    }

    public void killDirectly() {
        Map<String, Long> pkgs;
        synchronized (this) {
            pkgs = new LinkedHashMap<String, Long>(mPending);
            mPending.clear();
        }
        for (ProcessModel w : WhiteListsWrapper.getTaskWhiteList(false)) {
            pkgs.remove(w.getPkgName());
        }
        long now = SystemClock.elapsedRealtime();
        for (Map.Entry<String, Long> e : pkgs.entrySet()) {
            if (now - e.getValue() < CAME_BACK_MS) {
                ProcessUtils.killBackground(e.getKey());
            }
        }
    }
}
