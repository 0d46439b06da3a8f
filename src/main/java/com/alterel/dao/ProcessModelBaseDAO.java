package com.alterel.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the DAOs that keep one table in the app's WrapperDatabase: subclasses create their
 * table in onCreate and migrate it in onUpdate; getDatabase makes sure the table exists.
 */
public abstract class ProcessModelBaseDAO {
    protected final Context mContext;
    private final String mTableName;

    public ProcessModelBaseDAO(Context context, String tableName) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mTableName = tableName;
    }

    /** Whether this DAO works for the application of context (not an earlier one). */
    public boolean isFor(Context context) {
        return mContext == context.getApplicationContext();
    }

    public String getTableName() {
        return mTableName;
    }

    public abstract void onCreate(SQLiteDatabase database);

    public abstract void onUpdate(SQLiteDatabase database, int oldVersion, int newVersion);

    protected WrapperDatabase getDatabase() {
        WrapperDatabase db = WrapperDatabase.getInstance(mContext);
        db.ensureTable(this);
        return db;
    }
}
