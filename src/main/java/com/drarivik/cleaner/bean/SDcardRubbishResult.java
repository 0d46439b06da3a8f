package com.drarivik.cleaner.bean;

/**
 * A leftover folder on the SD card: the data folder of an app that is no longer installed.
 */
public class SDcardRubbishResult extends JunkInfoBase {

    private final String mPath;
    private final String mName;

    public SDcardRubbishResult(String path, String name, long size) {
        mPath = path;
        mName = name;
        mSize = size;
    }

    public String getPath() {
        return mPath;
    }

    /** The display name of the leftover (the package it belonged to). */
    public String getChineseName() {
        return mName;
    }

    @Override
    public String getName() {
        return mName;
    }
}
