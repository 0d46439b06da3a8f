package com.drarivik.cleaner.bean;

/**
 * Size and free space of a storage, in bytes.
 */
public class StorageInfo {
    public long allSize;
    public long freeSize;
}
