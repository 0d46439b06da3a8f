/*
 * Caches, one row per package, the version code and the type_flag last recorded for it, plus the
 * minute of recording. recordInstall and recordUnknown both end in save, which updates the
 * package's row or inserts it when none exists; queryItem reads the row back as an
 * AppInfoCacheMgr.AppInfoItem; recordUninstall deletes it. Every access goes through getDatabase,
 * which makes sure the table exists first. Database errors are printed and swallowed, so a failed
 * lookup looks the same as a missing row.
 */
package com.alterel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alterel.util.AppInfoCacheMgr;

/**
 * Table app_info_cache: per installed package the version the cloud was last asked about and
 * what it answered (game, not a game, unknown), so AppInfoCacheMgr asks again only on a change.
 */
public class AppInfoCacheDaoImp extends ProcessModelBaseDAO {
    public static final String TABLE_NAME = "app_info_cache";
    /**
     * Values of type_flag: recordInstall stores TYPE_GAME or TYPE_NOT_GAME from its boolean,
     * recordUnknown stores TYPE_UNKNOWN.
     */
    public static final short TYPE_NOT_GAME = 0;
    public static final short TYPE_GAME = 1;
    public static final short TYPE_UNKNOWN = 2;

    public AppInfoCacheDaoImp(Context context) {
        super(context, TABLE_NAME);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // pkg_name is the primary key, so there is at most one row per package.
        database.execSQL("CREATE TABLE IF NOT EXISTS app_info_cache (pkg_name TEXT PRIMARY KEY, "
                + "version_code INTEGER, type_flag INTEGER, rec_time_minutes INTEGER)");
    }

    @Override
    public void onUpdate(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Only creates the table when it is absent; IF NOT EXISTS leaves an existing table and its
        // rows as they are.
        onCreate(database);
    }

    /** The cached row of pkgName, or null. */
    public synchronized AppInfoCacheMgr.AppInfoItem queryItem(String pkgName) {
        Cursor c = null;
        try {
            // The column order here fixes the indexes 0, 1 and 2 read below.
            c = getDatabase().query(TABLE_NAME, new String[] {"version_code", "type_flag", "rec_time_minutes"},
                    "pkg_name = ?", new String[] {pkgName}, null, null, null);
            if (c != null && c.moveToFirst()) {
                return new AppInfoCacheMgr.AppInfoItem(pkgName, c.getInt(0), (short) c.getInt(1), c.getInt(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Reached both when no row matches and when the query throws.
        return null;
    }

    public void recordInstall(String pkgName, int versionCode, boolean isGame) {
        save(pkgName, versionCode, isGame ? TYPE_GAME : TYPE_NOT_GAME);
    }

    public void recordUnknown(String pkgName, int versionCode) {
        save(pkgName, versionCode, TYPE_UNKNOWN);
    }

    public synchronized void recordUninstall(String pkgName) {
        try {
            getDatabase().delete(TABLE_NAME, "pkg_name = ?", new String[] {pkgName});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized like queryItem and recordUninstall, so calls on this instance do not interleave
     * between the update and the insert.
     */
    private synchronized void save(String pkgName, int versionCode, short type) {
        ContentValues values = new ContentValues();
        values.put("pkg_name", pkgName);
        values.put("version_code", versionCode);
        values.put("type_flag", type);
        // Minutes since the epoch fit an int: 1,700,000,000,000 ms / 60000 gives 28,333,333.
        values.put("rec_time_minutes", (int) (System.currentTimeMillis() / 60000L));
        try {
            WrapperDatabase db = getDatabase();
            // update returns the number of rows changed; 0 means the package has no row yet, so it
            // is inserted.
            if (db.update(TABLE_NAME, values, "pkg_name = ?", new String[] {pkgName}) == 0) {
                db.insert(TABLE_NAME, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
