package com.alterel.model;

/**
 * A file or folder to show in the file browser: its tip, size, description, path and the
 * screen that asked (class name).
 */
public class ViewFileEntry {
    public final String tip;
    public final long size;
    public final String desc;
    public final String path;
    public final String from;

    public ViewFileEntry(String tip, long size, String desc, String path, String from) {
        this.tip = tip;
        this.size = size;
        this.desc = desc;
        this.path = path;
        this.from = from;
    }
}
