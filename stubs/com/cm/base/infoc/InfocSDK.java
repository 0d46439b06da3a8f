// Small stand-in replacement for the outside infoc report SDK (com.cm.base.infoc): it only keeps
// what it is given in memory and logs it; nothing is sent anywhere.
package com.cm.base.infoc;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.cm.base.infoc.bean.ReportState;

import java.util.ArrayList;
import java.util.List;

/** Records report rows ("table: k=v&..."), activity resumes/pauses and the public data. */
public class InfocSDK {
    private static final String TAG = "InfocSDK";
    private static final List<String> sRecords = new ArrayList<>();
    private static ReportState sState = ReportState.CLOSED;
    private static ContentValues sPublicData = new ContentValues();

    public static synchronized void setReportState(Context context, ReportState state, boolean persist) {
        sState = state;
        Log.d(TAG, "report state " + state + (persist ? " (persist)" : ""));
    }

    public static synchronized ReportState getReportState() {
        return sState;
    }

    public static synchronized void updatePublicData(Context context, ContentValues data, boolean merge) {
        if (!merge) sPublicData = new ContentValues();
        if (data != null) sPublicData.putAll(data);
        Log.d(TAG, "public data " + sPublicData);
    }

    /** Records one row of a table; rows are dropped while reporting is CLOSED. */
    public static synchronized boolean report(String table, String data) {
        if (sState != ReportState.OPEN) return false;
        sRecords.add(table + ": " + data);
        Log.d(TAG, table + ": " + data);
        return true;
    }

    public static void reportActive() {
        report("active", "time=" + System.currentTimeMillis());
    }

    public static void onResume(Context context) {
        report("page", "resume=" + context.getClass().getName());
    }

    public static void onPause(Context context) {
        report("page", "pause=" + context.getClass().getName());
    }

}
