package com.alterel.autostarts.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of the self starts of apps (one row per start: package, time, envId), queried per
 * app with counts for the frequent-start list and the weekly ranking.
 */
public class FreqStartDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "freqstart.db";
    private static final String TABLE = "freq_start";
    private static final long DAY_MILLIS = 24L * 3600 * 1000;
    private static FreqStartDatabase sInstance;

    /** Starts of one app: count, first and last time, envId of the last start. */
    public static class FreqStartRecord {
        public String pkgName;
        public int count;
        public long firstTime;
        public long lastTime;
        public int envId;
    }

    private FreqStartDatabase(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static synchronized FreqStartDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new FreqStartDatabase(MoSecurityApplication.getInstance());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, pkg TEXT NOT NULL, "
                + "time INTEGER NOT NULL, env INTEGER NOT NULL DEFAULT -1)");
        db.execSQL("CREATE INDEX idx_freq_start_time ON " + TABLE + " (time)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void addFreqStartRecord(String pkgName, long time, int envId) {
        ContentValues values = new ContentValues();
        values.put("pkg", pkgName);
        values.put("time", time);
        values.put("env", envId);
        getWritableDatabase().insert(TABLE, null, values);
    }

    /** Deletes the starts older than the given number of days. */
    public synchronized int deleteFreqStartRecords(int days) {
        long before = System.currentTimeMillis() - days * DAY_MILLIS;
        return getWritableDatabase().delete(TABLE, "time < ?", new String[] { String.valueOf(before) });
    }

    /**
     * Starts per app since the given time, most starts first; pkgName null for all apps.
     */
    public synchronized List<FreqStartRecord> queryFreqStartRecords(String pkgName, long since) {
        String where = pkgName == null ? "time > ?" : "time > ? AND pkg = ?";
        String[] args = pkgName == null ? new String[] { String.valueOf(since) }
                : new String[] { String.valueOf(since), pkgName };
        List<FreqStartRecord> list = new ArrayList<FreqStartRecord>();
        Cursor c = getReadableDatabase().rawQuery("SELECT pkg, COUNT(*) AS n, MIN(time), MAX(time), "
                + "(SELECT env FROM " + TABLE + " t2 WHERE t2.pkg = t.pkg ORDER BY time DESC LIMIT 1) "
                + "FROM " + TABLE + " t WHERE " + where + " GROUP BY pkg ORDER BY n DESC", args);
        try {
            while (c.moveToNext()) {
                FreqStartRecord r = new FreqStartRecord();
                r.pkgName = c.getString(0);
                r.count = c.getInt(1);
                r.firstTime = c.getLong(2);
                r.lastTime = c.getLong(3);
                r.envId = c.getInt(4);
                list.add(r);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
