/*
 * Holds what a scan learned about one .apk file as a junk item: where it lies, its label, package,
 * version and modify time, and whether it is broken, a backup copy or installed. The title falls
 * back to the file name, and getName and isChecked pass through to the title and the inherited
 * isCheck, so list code working through JunkInfoBase sees the same values as code using this
 * class.
 */
package com.alterel.model;

import com.drarivik.cleaner.bean.JunkInfoBase;

/**
 * An .apk file found on external storage. type 2 = its package is installed, 4 = not installed.
 */
public class APKModel extends JunkInfoBase {

    public static final int TYPE_INSTALLED = 2;
    public static final int TYPE_NOT_INSTALLED = 4;

    /**
     * Starts as not installed; isInstalled is true only when a scanner sets TYPE_INSTALLED, and
     * any other value counts as not installed.
     */
    public int type = TYPE_NOT_INSTALLED;
    private String mPath;
    private String mFileName;
    private String mTitle;
    private String mPackageName;
    private String mVersion;
    private long mModifyTime;
    private boolean mBroken;
    private boolean mBackup;

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    /** The app label read from the archive, or the file name when the archive is broken. */
    public String getTitle() {
        // A null title, as left for a broken archive, falls back to the file name; if both are
        // null the result is null.
        return mTitle != null ? mTitle : mFileName;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public String getName() {
        return getTitle();
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public long getModifyTime() {
        return mModifyTime;
    }

    public void setModifyTime(long time) {
        mModifyTime = time;
    }

    public boolean isBroken() {
        return mBroken;
    }

    public void setBroken(boolean broken) {
        mBroken = broken;
    }

    /** A copy kept in a backup folder. */
    public boolean isBackup() {
        return mBackup;
    }

    public void setBackup(boolean backup) {
        mBackup = backup;
    }

    public boolean isInstalled() {
        return type == TYPE_INSTALLED;
    }

    public boolean isChecked() {
        return isCheck();
    }
}
