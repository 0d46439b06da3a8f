package com.alterel.func.process;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Apps that were killed by a memory clean but came back at once: they are killed again when
 * a memory screen opens or scans (killDirectly).
 */
public class CleanProcessUtilBackground {

    private static final CleanProcessUtilBackground sInstance = new CleanProcessUtilBackground();
    private final Set<String> mPending = new LinkedHashSet<String>();

    public static CleanProcessUtilBackground getInstance() {
        return sInstance;
    }

    public synchronized void addPkg(String pkgName) {
        if (pkgName != null) {
            mPending.add(pkgName);
        }
    }

    public void killDirectly() {
        String[] pkgs;
        synchronized (this) {
            pkgs = mPending.toArray(new String[0]);
            mPending.clear();
        }
        for (String pkg : pkgs) {
            ProcessUtils.killBackground(pkg);
        }
    }
}
