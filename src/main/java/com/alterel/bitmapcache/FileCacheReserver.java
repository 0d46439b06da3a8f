package com.alterel.bitmapcache;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvatra.security.MoSecurityApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * Paths of cached image files that must survive the file cache trim (icons marked permanent).
 * The set is kept in SharedPreferences, so it holds across restarts.
 */
public class FileCacheReserver {
    private static final String PREFS = "image_file_cache";
    private static final String KEY = "reserved";
    private static FileCacheReserver sInst;
    private final Set<String> mReserved = new HashSet<String>();

    public static synchronized FileCacheReserver getInst() {
        if (sInst == null) {
            sInst = new FileCacheReserver();
        }
        return sInst;
    }

    private FileCacheReserver() {
        mReserved.addAll(prefs().getStringSet(KEY, new HashSet<String>()));
    }

    private SharedPreferences prefs() {
        return MoSecurityApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized void addReserve(String path) {
        if (path != null && mReserved.add(path)) {
            prefs().edit().putStringSet(KEY, new HashSet<String>(mReserved)).apply();
        }
    }

    public synchronized boolean isReserved(String path) {
        return mReserved.contains(path);
    }
}
