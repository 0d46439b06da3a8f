package com.alterel.kinfoc;

import android.app.Activity;
import android.os.Bundle;

import com.alterel.kinfoc.base.InfocCommonBase;

/** Entry point of the app's reports: rows and page-active marks go to KInfocClient. */
public class KInfocClientAssist {
    private static KInfocClientAssist sInstance;

    public static synchronized KInfocClientAssist getInstance() {
        if (sInstance == null) sInstance = new KInfocClientAssist();
        return sInstance;
    }

    public void reportData(String table, String data) {
        KInfocClient.getInstance().reportData(table, data);
    }

    public void reportActive(Activity activity) {
        reportActive(activity, null);
    }

    /** Records that the page was shown, with the extra values (if any), and when. */
    public void reportActive(Activity activity, Bundle ext) {
        String page = activity.getClass().getSimpleName();
        StringBuilder sb = new StringBuilder("page=").append(page);
        if (ext != null) {
            for (String key : ext.keySet()) sb.append('&').append(key).append('=').append(ext.get(key));
        }
        reportData("cmlite_active", sb.toString());
        InfocCommonBase common = InfocCommonBase.getInstance();
        if (common != null) common.setLastReportActiveTime(page, System.currentTimeMillis());
    }
}
