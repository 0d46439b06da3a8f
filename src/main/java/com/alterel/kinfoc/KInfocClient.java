/*
 * Queues report rows in a tab-separated batch file and flushes them to InfocSDK. reportData
 * appends one line per row and then calls requestBatchReport at once; that method reads every
 * line, deletes the file and reports each row if reporting is still allowed. Appends and flushes
 * both hold the instance lock, so they do not interleave. If the file is unavailable or the write
 * fails, the row goes straight to InfocSDK.
 */
package com.alterel.kinfoc;

import android.content.Context;
import android.util.Log;

import com.alterel.kinfoc.base.InfocCommonBase;
import com.alterel.kinfoc.base.InfocServerControllerBase;
import com.cm.base.infoc.InfocSDK;
import com.cm.base.infoc.bean.ReportState;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.update.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Report client: rows ("table" + "k=v&...") are queued in a batch file in the files folder and
 * handed to InfocSDK by requestBatchReport. Rows are dropped while reporting is off.
 */
public class KInfocClient {
    private static final String TAG = "KInfocClient";
    private static final String BATCH_FILE = "kinfoc_batch.txt";
    private static KInfocClient sInstance;

    public static synchronized KInfocClient getInstance() {
        if (sInstance == null) sInstance = new KInfocClient();
        return sInstance;
    }

    static File getBatchFile(Context context) {
        File dir = FileUtils.getFilesDir(context);
        return dir == null ? null : new File(dir, BATCH_FILE);
    }

    /**
     * Reporting needs the SDK state to be OPEN. A missing server controller does not block it, but
     * a present controller can refuse.
     */
    private static boolean canReport() {
        InfocServerControllerBase ctrl = InfocServerControllerBase.getInstance();
        return InfocSDK.getReportState() == ReportState.OPEN && (ctrl == null || ctrl.canReport());
    }

    public void reportData(String table, String data) {
        if (table == null || !canReport()) return;
        File f = getBatchFile(MoSecurityApplication.getInstance());
        synchronized (this) {
            if (f != null) {
                try (FileWriter w = new FileWriter(f, true)) {
                    // Newlines in the data become spaces so each row stays on one line, because
                    // requestBatchReport reads line by line and splits at the first tab; table "t"
                    // with data "a=1" gives the line t<TAB>a=1.
                    w.write(table + "\t" + (data == null ? "" : data.replace('\n', ' ')) + "\n");
                } catch (IOException e) {
                    Log.w(TAG, "queue failed", e);
                    InfocSDK.report(table, data);
                    return;
                }
            } else {
                InfocSDK.report(table, data);
                return;
            }
        }
        requestBatchReport();
    }

    /** Hands every queued row to InfocSDK and removes the batch file. */
    public synchronized void requestBatchReport() {
        File f = getBatchFile(MoSecurityApplication.getInstance());
        if (f == null || !f.exists()) return;
        List<String> rows = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new FileReader(f))) {
            for (String line; (line = r.readLine()) != null; ) rows.add(line);
        } catch (IOException e) {
            Log.w(TAG, "read batch failed", e);
            return;
        }
        // The file is deleted before the canReport check, so rows read while reporting is off are
        // dropped rather than kept for later.
        f.delete();
        if (!canReport()) return;
        for (String row : rows) {
            int tab = row.indexOf('\t');
            // A line with no tab, or one that starts with a tab (an empty table name), is skipped.
            if (tab > 0) InfocSDK.report(row.substring(0, tab), row.substring(tab + 1));
        }
        InfocCommonBase common = InfocCommonBase.getInstance();
        if (common != null) common.setLastBatchReportTime(System.currentTimeMillis());
    }
}
