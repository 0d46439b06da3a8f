package com.alterel.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * While a junk scan runs (between openCache and closeCache) folder listings are kept, so the
 * scan tasks that walk the same folders read each one from disk only once.
 */
public class EnableCacheListDir {

    private static Map<String, File[]> sCache;

    public static synchronized void openCache() {
        sCache = new HashMap<String, File[]>();
    }

    public static synchronized void closeCache() {
        sCache = null;
    }

    public static File[] listFiles(File dir) {
        synchronized (EnableCacheListDir.class) {
            if (sCache != null && sCache.containsKey(dir.getPath())) {
                return sCache.get(dir.getPath());
            }
        }
        File[] files = dir.listFiles();
        synchronized (EnableCacheListDir.class) {
            if (sCache != null) {
                sCache.put(dir.getPath(), files);
            }
        }
        return files;
    }
}
