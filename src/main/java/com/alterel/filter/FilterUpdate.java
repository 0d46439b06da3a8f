package com.alterel.filter;

import android.content.Context;

import com.alterel.kinfoc.KInfocClientAssist;

/**
 * Reports the version (time stamp) of the local cloud filter rules.
 */
public class FilterUpdate {

    public static void reportDBVersion(Context context) {
        long version = DBColumnFilterManager.getFilterFile().lastModified() / 1000;
        KInfocClientAssist.getInstance().reportData("cmlite_filter_db", "ver=" + version);
    }
}
