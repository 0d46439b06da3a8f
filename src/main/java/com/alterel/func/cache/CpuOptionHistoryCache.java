/*
 * Keeps two tables in the app's database: an append-only log of handlings of CPU-abnormal apps,
 * and one ignore time per package and type. The DAO is registered under the name "cpu_opt_history"
 * only, and WrapperDatabase tracks ready tables by that name, so onCreate must make both tables
 * together. Each public method is synchronized on the single instance and goes through
 * getDatabase, which makes sure the tables exist before use. Database errors are printed and
 * swallowed, so reads then return an empty list or 0 and writes are dropped.
 */
package com.alterel.func.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alterel.dao.ProcessModelBaseDAO;
import com.alterel.dao.WrapperDatabase;
import com.alterel.func.process.AbnormalHistoryModel;
import com.alterel.func.process.CpuOptHistoryModel;
import com.alterel.watcher.AbnormalCpuApp;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * History of how abnormal (CPU hungry) apps were handled, and the apps the user chose to ignore
 * in the CPU result page; kept in the app's database.
 */
public class CpuOptionHistoryCache extends ProcessModelBaseDAO {
    /**
     * Name under which this DAO registers with WrapperDatabase.
     */
    private static final String TABLE = "cpu_opt_history";
    /**
     * Made in onCreate alongside TABLE, without its own registration.
     */
    private static final String IGNORE_TABLE = "cpu_ignore";
    private static CpuOptionHistoryCache sInstance;

    /**
     * Always tied to the application context.
     */
    private CpuOptionHistoryCache() {
        super(MoSecurityApplication.getInstance().getApplicationContext(), TABLE);
    }

    public static synchronized CpuOptionHistoryCache getInstance() {
        // Rebuilt when the current application object is not the one this instance was made for.
        if (sInstance == null || !sInstance.isFor(MoSecurityApplication.getInstance())) {
            sInstance = new CpuOptionHistoryCache();
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement id lets one package have any number of history rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "pkg_name TEXT, type INTEGER, opt_type INTEGER, opt_time INTEGER)");
        // The composite key allows at most one ignore row per package and type.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + IGNORE_TABLE + " (pkg_name TEXT, type INTEGER, "
                + "time INTEGER, PRIMARY KEY(pkg_name, type))");
    }

    @Override
    public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF NOT EXISTS leaves existing tables and rows as they are.
        onCreate(db);
    }

    /** Records one handling of a CPU-abnormal app. */
    public synchronized void insertCpuOpt(CpuOptHistoryModel model) {
        // A null model, a missing app or an empty package name records nothing.
        AbnormalCpuApp app = model == null ? null : model.getAbnoramlApp();
        if (app == null || TextUtils.isEmpty(app.pkgName)) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("pkg_name", app.pkgName);
        v.put("type", model.getType());
        v.put("opt_type", model.getLastOptType());
        v.put("opt_time", model.getLastOptTime());
        try {
            getDatabase().insert(TABLE, null, v);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The handlings of pkgName, newest first; type 0 means all types. */
    public synchronized List<AbnormalHistoryModel> getAbnormalHistoryModelListByPkgName(String pkgName, int type) {
        List<AbnormalHistoryModel> list = new ArrayList<AbnormalHistoryModel>();
        Cursor c = null;
        try {
            // Type 0 drops the type condition; type 2 selects "pkg_name = ? AND type = ?" with the
            // arguments pkgName and "2".
            String sel = type == 0 ? "pkg_name = ?" : "pkg_name = ? AND type = ?";
            String[] args = type == 0 ? new String[] {pkgName} : new String[] {pkgName, String.valueOf(type)};
            // Newest first by opt_time; the column order fixes the indexes 0, 1 and 2 read below.
            c = getDatabase().query(TABLE, new String[] {"type", "opt_type", "opt_time"}, sel, args, null, null, "opt_time DESC");
            while (c != null && c.moveToNext()) {
                AbnormalHistoryModel m = new AbnormalHistoryModel();
                m.setType(c.getInt(0));
                m.setLastOptType(c.getInt(1));
                m.setLastOptTime(c.getLong(2));
                list.add(m);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /** When pkgName was last ignored for this type, 0 if never. */
    public synchronized long getIgnoreTime(String pkgName, int type) {
        Cursor c = null;
        try {
            c = getDatabase().query(IGNORE_TABLE, new String[] {"time"}, "pkg_name = ? AND type = ?",
                    new String[] {pkgName, String.valueOf(type)}, null, null, null);
            // The key allows one row at most, so only the first row is read; no row gives 0.
            return c != null && c.moveToFirst() ? c.getLong(0) : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** Marks pkgName as ignored (for this type) from now. */
    public synchronized void insertOrUpdateIngoreInfo(String pkgName, int type) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("pkg_name", pkgName);
        v.put("type", type);
        // Wall-clock milliseconds, returned as they are by getIgnoreTime.
        v.put("time", System.currentTimeMillis());
        try {
            WrapperDatabase db = getDatabase();
            // Updates the existing row for this package and type; only when none was changed is a
            // new row inserted.
            if (db.update(IGNORE_TABLE, v, "pkg_name = ? AND type = ?", new String[] {pkgName, String.valueOf(type)}) == 0) {
                db.insert(IGNORE_TABLE, null, v);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
