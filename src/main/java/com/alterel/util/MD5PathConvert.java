package com.alterel.util;

import java.security.MessageDigest;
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
        return mSubDirMap.add(md5(path));
    }

    public synchronized void clearSubDirMap() {
        mSubDirMap.clear();
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return s;
        }
    }
}
