package com.alterel.activitymanagerhelper;

import android.app.ActivityManager;

/**
 * A running process as ActivityManager reports it, with its main package at hand.
 */
public class RunningAppProcessInfo extends ActivityManager.RunningAppProcessInfo {

    public RunningAppProcessInfo(ActivityManager.RunningAppProcessInfo info) {
        super(info.processName, info.pid, info.pkgList);
        uid = info.uid;
        importance = info.importance;
        lru = info.lru;
        importanceReasonCode = info.importanceReasonCode;
    }

    /** The first package of the process, or the process name up to its ':' suffix. */
    public String getPkgName() {
        if (pkgList != null && pkgList.length > 0) {
            return pkgList[0];
        }
        if (processName == null) {
            return null;
        }
        int idx = processName.indexOf(':');
        return idx > 0 ? processName.substring(0, idx) : processName;
    }
}
