package com.alterel.funcrecommend;

/**
 * An app's SD card cache size, passed between the processes for recommendations.
 */
public class AppSdCache {
    public String pkgName;
    public long cacheSize;
}
