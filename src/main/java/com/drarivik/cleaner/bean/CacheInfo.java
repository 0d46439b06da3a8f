package com.drarivik.cleaner.bean;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * One cache item found by the junk scan. Info types: 0 system cache, 1 an app's system (internal)
 * cache, 2 a folder or file of an app's SD card cache, 3 other files, 4 a fixed system cache.
 * Content types follow the file kind (1 history, 2 image, 12 video, 0 other).
 */
public class CacheInfo extends JunkInfoBase {

    private int mInfoType;
    private int mContentType;
    private String mPackageName;
    private String mAppName;
    private String mFilePath;
    private String mDescription;
    private String mWarning;
    private int mCacheFileNum;
    private ApplicationInfo mAppInfo;

    public CacheInfo(int infoType) {
        mInfoType = infoType;
    }

    public int getInfoType() {
        return mInfoType;
    }

    public int getContentType() {
        return mContentType;
    }

    public void setContentType(int contentType) {
        mContentType = contentType;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public String getDescption() {
        return mDescription;
    }

    public void setDescption(String description) {
        mDescription = description;
    }

    public String getWarning() {
        return mWarning;
    }

    public int getCacheFileNum() {
        return mCacheFileNum;
    }

    public void setCacheFileNum(int num) {
        mCacheFileNum = num;
    }

    public ApplicationInfo getAppInfo() {
        return mAppInfo;
    }

    public void setAppInfo(ApplicationInfo appInfo) {
        mAppInfo = appInfo;
    }

    /** The app's label from PackageManager; the stored name when the app is unknown. */
    public String loadAppLabel(PackageManager pm) {
        if (mAppInfo != null && pm != null) {
            CharSequence label = mAppInfo.loadLabel(pm);
            if (label != null) {
                return label.toString();
            }
        }
        return mAppName != null ? mAppName : mPackageName;
    }

    @Override
    public String getName() {
        return mAppName != null ? mAppName : mPackageName;
    }
}
