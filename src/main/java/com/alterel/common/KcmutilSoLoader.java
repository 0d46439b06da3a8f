package com.alterel.common;

import java.io.File;

/**
 * Loads the report library (libkcmutil.so): the system-installed copy, else the app's own copy.
 */
public class KcmutilSoLoader {
    private static boolean sLoaded;

    /** True when the library is loaded; debug logs why a copy failed. */
    public static synchronized boolean doLoad(boolean debug) {
        if (sLoaded) {
            return true;
        }
        LibLoadUtils lib = new LibLoadUtils("kcmutil");
        for (String path : new String[] {lib.GetSystemCopySoPath(), lib.GetOwnCopySoPath()}) {
            if (path == null || !new File(path).isFile()) {
                continue;
            }
            try {
                System.load(path);
                sLoaded = true;
                return true;
            } catch (Throwable t) {
                if (debug) {
                    t.printStackTrace();
                }
            }
        }
        return false;
    }
}
