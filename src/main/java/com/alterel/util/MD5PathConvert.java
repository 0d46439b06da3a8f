package com.alterel.util;

import java.util.HashSet;
import java.util.Set;

/**
 * MD5 keys of folder paths, kept per scan: the junk scan uses them to report each folder once.
 */
public class MD5PathConvert {

    private static final MD5PathConvert sInstance = new MD5PathConvert();
    private final Set<String> mSubDirMap = new HashSet<String>();

    public static MD5PathConvert getInstance() {
        return sInstance;
    }

    /** Records the path by its MD5; false when it was already recorded since the last clear. */
    public synchronized boolean addPath(String path) {
        return mSubDirMap.add(Md5Util.getStringMD5(path));
    }

    public synchronized void clearSubDirMap() {
        mSubDirMap.clear();
    }

}
