/*
 * Stores per-package app-open statistics in the SQLite table app_detect: cumulative open time,
 * open count and last open time, keyed by package name. Writes go through
 * insertOrUpdateAppOpenState, which updates the matching row and inserts only when nothing was
 * updated. Reads return one package's totals, its last open time, recently launched packages
 * newest first, or every row keyed by package. On upgrade it records the current time as the
 * monitoring start time, drops the table only when it lacks last_open_time, then recreates it.
 * Query failures are reported through ProbeCrash.ProbeCheckSqliteCrash(0) and turned into -1, null
 * or 0, depending on the method.
 */
package com.alterel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import gardevo.util.ArrayMap;

import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.model.AppInfo;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.ProbeCrash;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DetectAppOpenDaoImpl extends ProcessModelBaseDAO {
	public static final String DETECT_TABLE_NAME = "app_detect";
	public static final String PACKAGE_NAME = "package_name";
	public static final String TOTAL_OPEN_TIME = "total_open_time";
	public static final String TOTAL_OPEN_COUNT = "total_open_count";
	public static final String LAST_OPEN_TIME = "last_open_time";

	/**
	 * Passes the given name to the base DAO, while the SQL in this class names app_detect
	 * directly.
	 */
	public DetectAppOpenDaoImpl(Context context, String table_name) {
		super(context, table_name);
	}
	
	public DetectAppOpenDaoImpl(Context context) {
		super(context, DETECT_TABLE_NAME);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// IF NOT EXISTS lets onUpdate call this again whether or not it dropped the table.
		String detect_sql = "CREATE TABLE IF NOT EXISTS app_detect " 
			+ "(id integer primary key autoincrement, "
			+ "package_name string, " 
			+ "total_open_time long, " 
			+ "total_open_count int, "
			+ "last_open_time long)";
		database.execSQL(detect_sql);
	}
	
	@Override
	public void onUpdate(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Runs before the drop check, so the monitoring start time is reset on every upgrade, even
		// when the existing rows are kept.
		ServiceConfigManager.getInstanse(
			MoSecurityApplication.getInstance().getApplicationContext())
			.setMonitorAppUsedStatusStartTime(System.currentTimeMillis());
        if (needDrop(database)) {
            String sql = "DROP TABLE IF EXISTS " + DETECT_TABLE_NAME;
			database.execSQL(sql);
        }
		onCreate(database);
	}
	
    /**
     * 表中缺少 last_open_time 列时需要删表重建
     */
    private boolean needDrop(SQLiteDatabase database) {
        boolean result = false; 
        // A null database yields false, so onUpdate goes straight to onCreate.
        if (database != null) {
            boolean existLastColumn = true;//表中是否已存在新的列
            Cursor cursor = null;
            try {
                // At most one row is read because only the column names matter; an empty table
                // still reports its columns. If the table does not exist, the SQLException is
                // swallowed and existLastColumn stays true, so nothing is dropped and onCreate
                // builds it.
                cursor = database.rawQuery(String.format("SELECT * FROM %s LIMIT 0, 1", DETECT_TABLE_NAME), null);
                if (cursor != null) {
                    if (cursor.getColumnIndex(LAST_OPEN_TIME) == -1) {//这个方法查询的是当前数据库的表，新增的字段还未创建，所以getColumnIndex返回-1
                        existLastColumn = false;
                    }
                }
            } catch (SQLException e) {
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();         
                    }
                }
            }
            result = !existLastColumn;
        }
        
        return result;
    }
	
	/**
	 * Returns the number of updated rows when the package already exists (normally 1), otherwise
	 * the row id from insert; any exception gives -1.
	 */
	public long insertOrUpdateAppOpenState(AppInfo appInfo) {
		long result = -1;
		WrapperDatabase database = getDatabase();
		ContentValues values = null;
		try {
			values = new ContentValues();
			values.put(PACKAGE_NAME, appInfo.getPackageName());
			values.put(LAST_OPEN_TIME, appInfo.getLastOpenTime());
			values.put(TOTAL_OPEN_COUNT, appInfo.getTotalOpenCount());
			values.put(TOTAL_OPEN_TIME, appInfo.getTotalOpenTime());
			result = database.update(DETECT_TABLE_NAME, values, "package_name = ?",
				new String[] {appInfo.getPackageName()});
			// Zero updated rows means this package has no row yet.
			if (result == 0) {
				result = database.insert(DETECT_TABLE_NAME, null, values);
			}
		} catch (Exception e) {
            ProbeCrash.ProbeCheckSqliteCrash(0);
            result = -1;
		}

		return result;
	}
	
	/**
	 * Returns null when no row matches or the query fails. Only total time and count are set on
	 * the result; if several rows share the package, the last one read wins.
	 */
	public AppInfo getAppOpenInfo(String pkg) {
		WrapperDatabase database = getDatabase();
		Cursor cursor = null;
		AppInfo appInfo = null;
		try {
			cursor = database.query(DETECT_TABLE_NAME, new String[] {
				TOTAL_OPEN_TIME, TOTAL_OPEN_COUNT}, PACKAGE_NAME + " = ?",
				new String[] { pkg }, null, null, null); 
			if (cursor != null && cursor.moveToFirst()) { 
				do { 
                    // Indexes 0 and 1 follow the order of the projection above.
                    long totalOpenTime = cursor.getLong(0);
					int totalOpenCount = cursor.getInt(1);

					appInfo = new AppInfo();
					appInfo.setTotalOpenCount(totalOpenCount);
					appInfo.setTotalOpenTime(totalOpenTime);
				} while (cursor.moveToNext()); 
			}
		} catch (Exception e) {
            ProbeCrash.ProbeCheckSqliteCrash(0);
            appInfo = null;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return appInfo;
	}
	
	/**
	 * Returns 0 when the package has no row or the query fails.
	 */
	public long getAppLastOpenTime(String pkg) {
		long lastOpenTime = 0;
		WrapperDatabase database = getDatabase();
		Cursor cursor = null;
		try {
			cursor = database.query(DETECT_TABLE_NAME, new String[] {
				LAST_OPEN_TIME }, PACKAGE_NAME + " = ?", new String[] { pkg }, null,
				null, null);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					lastOpenTime = cursor.getLong(0);
				}
			}
		} catch (Exception e) {
            ProbeCrash.ProbeCheckSqliteCrash(0);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return lastOpenTime;
	}
	
	/**
	 * Returns rows with last_open_time strictly greater than time, excluding this app's own
	 * package, newest first. A top of zero or less means no limit; for example, top = 3 with five
	 * matching rows gives three entries. The result is an empty list when nothing matches and null
	 * on failure.
	 */
	public List<AppInfo> getLaunchedTopList(long time, int top) {
		WrapperDatabase database = getDatabase();
		Cursor cursor = null;
		AppInfo appInfo = null;
		List<AppInfo> list = new ArrayList<AppInfo>();
		try {
			cursor = database.query(DETECT_TABLE_NAME, new String[] { PACKAGE_NAME,
				TOTAL_OPEN_TIME, TOTAL_OPEN_COUNT, LAST_OPEN_TIME }, LAST_OPEN_TIME
				+ " > ? and " + PACKAGE_NAME + " != ?", new String[] {
				time + "", MoSecurityApplication.getInstance().getPackageName() },
				null, null, LAST_OPEN_TIME + " desc");
			if (cursor != null && cursor.moveToFirst()) {
				int i = 0;
				do {
					// The check runs before a row is read, so exactly top entries are added.
					if (top > 0 && i >= top) {
						break;
					}
					
					String packageName = cursor
							.getString(cursor.getColumnIndex(PACKAGE_NAME));
					long totalTime = cursor.getLong(cursor
							.getColumnIndex(TOTAL_OPEN_TIME));
					int count = cursor.getInt(cursor.getColumnIndex(TOTAL_OPEN_COUNT));
					long lastTime = cursor.getLong(cursor
							.getColumnIndex(LAST_OPEN_TIME));

					appInfo = new AppInfo();
					appInfo.setPackageName(packageName);
					appInfo.setTotalOpenTime(totalTime);
					appInfo.setTotalOpenCount(count);
					appInfo.setLastOpenTime(lastTime);

					list.add(appInfo);
					
					i++;
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
            ProbeCrash.ProbeCheckSqliteCrash(0);
            return null;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return list;
	}
    
    /**
     * Returns every row keyed by package name, an empty map for an empty table, and null on
     * failure; a later row with a repeated package overwrites the earlier one.
     */
    public Map<String, AppInfo> getAllOpenedAppInfo() {
        WrapperDatabase database = getDatabase();
        Cursor cursor = null;
        AppInfo appInfo = null;
        Map<String, AppInfo> infoMap = new ArrayMap<String, AppInfo>();
        try {
            cursor = database.query(DETECT_TABLE_NAME, new String[] { PACKAGE_NAME,
                TOTAL_OPEN_TIME, TOTAL_OPEN_COUNT, LAST_OPEN_TIME }, null,
                null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String packageName = cursor
                            .getString(cursor.getColumnIndex(PACKAGE_NAME));
                    long totalTime = cursor.getLong(cursor
                            .getColumnIndex(TOTAL_OPEN_TIME));
                    int count = cursor.getInt(cursor.getColumnIndex(TOTAL_OPEN_COUNT));
                    long lastTime = cursor.getLong(cursor
                            .getColumnIndex(LAST_OPEN_TIME));

                    appInfo = new AppInfo();
                    appInfo.setPackageName(packageName);
                    appInfo.setTotalOpenTime(totalTime);
                    appInfo.setTotalOpenCount(count);
                    appInfo.setLastOpenTime(lastTime);

                    infoMap.put(packageName, appInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            ProbeCrash.ProbeCheckSqliteCrash(0);
            
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return infoMap;
    }
}
