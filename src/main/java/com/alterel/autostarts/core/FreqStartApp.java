package com.alterel.autostarts.core;

/**
 * An app that started by itself often: how many times, first and last start, and the broadcast
 * (envId, index into AutostartDefine.ACTION_AUTOSTART, -1 unknown) behind the last one.
 */
public class FreqStartApp {
    public String pkgName;
    public int totalCount;
    public long firstTime;
    public long lastTime;
    public int envId = -1;
}
