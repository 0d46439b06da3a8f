package com.alterel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's own SQLite database. Each DAO (ProcessModelBaseDAO) keeps one table in it; the table
 * is created on the DAO's first use and upgraded through the DAO when the version rises.
 */
public class WrapperDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "app_store.db";
    private static final int DB_VERSION = 1;
    private static WrapperDatabase sInstance;
    private final Set<String> mReadyTables = new HashSet<String>();
    /** The version the file had before an upgrade in this process, -1 when none. */
    private int mUpgradeFrom = -1;

    private final Context mContext;

    private WrapperDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    public static synchronized WrapperDatabase getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new WrapperDatabase(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // tables are made by their DAOs (ensureTable)
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        synchronized (mReadyTables) {
            mReadyTables.clear(); // each DAO upgrades its table on next use
        }
        mUpgradeFrom = oldVersion;
    }

    /** Creates (or upgrades) the DAO's table once per process. */
    void ensureTable(ProcessModelBaseDAO dao) {
        synchronized (mReadyTables) {
            if (mReadyTables.contains(dao.getTableName())) {
                return;
            }
            SQLiteDatabase db = getWritableDatabase();
            if (mUpgradeFrom >= 0) {
                dao.onUpdate(db, mUpgradeFrom, DB_VERSION);
            } else {
                dao.onCreate(db);
            }
            mReadyTables.add(dao.getTableName());
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return getWritableDatabase().insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return getWritableDatabase().delete(table, whereClause, whereArgs);
    }
}
