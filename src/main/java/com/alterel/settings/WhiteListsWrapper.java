/*
 * Stores several ignore lists in one SQLite table, one row per list type and package name or path,
 * and reads them back as ProcessModel objects. Every read and write goes through the static
 * synchronized put, remove and get helpers. These helpers open the database through a lazily built
 * Dao tied to the application context. put is an upsert: it updates the row with the same list and
 * name, and inserts only when no row changed. The two process lists use mark bits to tell a user's
 * ignore choice from a user's uncheck, and setChecked turns a checkbox change into an insert or a
 * delete.
 */
package com.alterel.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alterel.dao.ProcessModelBaseDAO;
import com.alterel.dao.TaskWhiteListMetaData;
import com.alterel.dao.TaskWhiteListMetaData.MarkHelper;
import com.alterel.dao.WrapperDatabase;
import com.alterel.func.process.ProcessModel;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.List;

import static com.alterel.dao.TaskWhiteListMetaData.*;

/**
 * The ignore lists: processes that memory boost (bCpu false) or the CPU cooler (bCpu true) leave
 * alone, and the junk that scans skip: caches ("pkg" or "pkg:path"), residual folders and APK
 * folders. Kept in the white_list table; entries come back as ProcessModel (package, title, mark).
 */
public class WhiteListsWrapper {
    /**
     * Shared table helper, read and replaced only inside db(). Every access runs under the class
     * lock because all the helpers are static synchronized.
     */
    private static Dao sDao;

    /**
     * Supplies the schema to ProcessModelBaseDAO for TABLE_NAME and lets the outer class reach
     * getDatabase() through db().
     */
    private static class Dao extends ProcessModelBaseDAO {
        Dao(Context context) {
            super(context, TABLE_NAME);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            database.execSQL(CREATE_SQL);
        }

        @Override
        public void onUpdate(SQLiteDatabase database, int oldVersion, int newVersion) {
            // Any version change only runs CREATE_SQL again; no rows are moved or rewritten here.
            onCreate(database);
        }

        WrapperDatabase db() {
            return getDatabase();
        }
    }

    private static synchronized WrapperDatabase db() {
        Context app = MoSecurityApplication.getInstance().getApplicationContext();
        // The Dao is reused across calls and replaced only when it is missing or isFor says it was
        // built for another context.
        if (sDao == null || !sDao.isFor(app)) {
            sDao = new Dao(app);
        }
        return sDao.db();
    }

    /**
     * Upsert helper: a null or empty name returns false without opening the database; otherwise
     * the row for (list, pkg) ends up holding the given title, mark and model type.
     */
    private static synchronized boolean put(int list, String pkg, String title, int mark, int modelType) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        ContentValues v = new ContentValues();
        v.put(LIST_TYPE, list);
        v.put(PKG_NAME, pkg);
        v.put(TITLE, title);
        v.put(MARK, mark);
        v.put(MODEL_TYPE, modelType);
        try {
            WrapperDatabase db = db();
            // Update comes first and insert runs only when no row matched, so through this method
            // a name appears once per list and adding it again overwrites title, mark and type.
            // Example: re-adding a cache entry updates 1 row, the || short-circuits, and the
            // result is true with no insert.
            return db.update(TABLE_NAME, v, LIST_TYPE + " = ? AND " + PKG_NAME + " = ?",
                    new String[] {String.valueOf(list), pkg}) > 0 || db.insert(TABLE_NAME, null, v) != -1;
        } catch (Exception e) {
            // A database error is printed and reported as false, which is the same answer an empty
            // name gets.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true only when at least one row of that list and name was deleted; an absent entry,
     * an empty name or a database error all give false.
     */
    private static synchronized boolean remove(int list, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            return db().delete(TABLE_NAME, LIST_TYPE + " = ? AND " + PKG_NAME + " = ?",
                    new String[] {String.valueOf(list), pkg}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Never returns null: an error leaves whatever rows were read so far, possibly none, and the
     * cursor is closed in finally either way. Rows come back ordered by the id column.
     */
    private static synchronized List<ProcessModel> get(int list) {
        List<ProcessModel> result = new ArrayList<ProcessModel>();
        Cursor c = null;
        try {
            c = db().query(TABLE_NAME, new String[] {PKG_NAME, TITLE, MARK, MODEL_TYPE}, LIST_TYPE + " = ?",
                    new String[] {String.valueOf(list)}, null, null, "id");
            // The null check covers a query that hands back no cursor.
            while (c != null && c.moveToNext()) {
                ProcessModel m = new ProcessModel();
                m.setPkgName(c.getString(0));
                m.setTitle(c.getString(1));
                m.setIgnoreMark(c.getInt(2));
                m.type = c.getInt(3);
                // Every loaded entry starts unchecked, whatever mark was stored.
                m.setChecked(false);
                result.add(m);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    private static int taskList(boolean bCpu) {
        // bCpu chooses which of the two process lists a call works on; the junk lists never pass
        // through here.
        return bCpu ? LIST_TASK_CPU : LIST_TASK;
    }

    // ---- processes ----

    public static List<ProcessModel> getTaskWhiteList(boolean bCpu) {
        return get(taskList(bCpu));
    }

    public static int getTaskWhiteListCount(boolean bCpu) {
        // Counts by loading the whole list, so each call costs a full query.
        return get(taskList(bCpu)).size();
    }

    public static boolean addTaskWhiteListItem(ProcessModel model, boolean bCpu) {
        if (model == null) {
            return false;
        }
        // Clears the user-unchecked bit and sets the user-white bit, keeping every other bit: a
        // mark holding unchecked plus other flags is stored with those flags and white instead.
        int mark = (model.getIgnoreMark() & ~MarkHelper.MARK_USER_UNCHECKED) | MarkHelper.MARK_USER_WHITE;
        boolean ok = put(taskList(bCpu), model.getPkgName(), model.getTitle(), mark, model.type);
        // The model is changed only after the write succeeded, so its mark matches the stored row.
        if (ok) {
            model.setIgnoreMark(mark);
            model.setChecked(false);
        }
        return ok;
    }

    public static boolean addTaskWhiteListItem(String pkgName, String label, boolean bCpu) {
        // Adding by name always stores exactly MARK_USER_WHITE and model type 2.
        return put(taskList(bCpu), pkgName, label, MarkHelper.MARK_USER_WHITE, 2);
    }

    public static boolean removeTaskWhiteListItem(ProcessModel model, boolean bCpu) {
        return model != null && remove(taskList(bCpu), model.getPkgName());
    }

    /**
     * Records the user's check in the boost list and returns the model's new ignore mark:
     * unchecking puts the app on the ignore list (unless it is left alone by default anyway),
     * checking takes it off.
     */
    public static int setChecked(ProcessModel model, boolean checked, boolean bCpu) {
        // Both user bits are stripped first, so the result carries the other bits plus at most the
        // unchecked bit.
        int mark = model.getIgnoreMark() & ~(MarkHelper.MARK_USER_WHITE | MarkHelper.MARK_USER_UNCHECKED);
        // The mark is returned whatever the remove or put reports.
        if (checked || MarkHelper.isDefaultIgnore(mark)) {
            remove(taskList(bCpu), model.getPkgName());
        } else {
            // Example: unchecking an app that is not a default ignore stores the stripped mark
            // plus the unchecked bit; checking it later deletes that row and returns the stripped
            // mark.
            mark |= MarkHelper.MARK_USER_UNCHECKED;
            put(taskList(bCpu), model.getPkgName(), model.getTitle(), mark, model.type);
        }
        return mark;
    }

    // ---- junk: caches, residual files, APK folders ----

    public static int getJunkWhiteListCount() {
        // Runs three full list queries and adds their sizes.
        return getCacheWhiteListCount() + getRFWhiteListCount() + getJunkApkWhiteListCount();
    }

    public static List<ProcessModel> getCacheWhiteList() {
        return get(LIST_CACHE);
    }

    public static int getCacheWhiteListCount() {
        return get(LIST_CACHE).size();
    }

    /** model's package name is "pkg" (whole app cache) or "pkg:path". */
    public static boolean addCacheWhiteListItem(ProcessModel model) {
        // Cache entries are always stored with mark 0; a null model gives false.
        return model != null && put(LIST_CACHE, model.getPkgName(), model.getTitle(), 0, model.type);
    }

    public static boolean removeCacheWhiteListItem(String pkgName) {
        return remove(LIST_CACHE, pkgName);
    }

    public static List<ProcessModel> getRFWhiteList() {
        return get(LIST_RF);
    }

    public static int getRFWhiteListCount() {
        return get(LIST_RF).size();
    }

    public static boolean removeRFWhiteListItem(String path) {
        // The path must match the stored name exactly.
        return remove(LIST_RF, path);
    }

    public static List<ProcessModel> getJunkApkWhiteList() {
        return get(LIST_APK);
    }

    public static int getJunkApkWhiteListCount() {
        return get(LIST_APK).size();
    }

    /** model's package name is the folder whose APKs are ignored. */
    public static boolean addJunkApkWhiteListItem(ProcessModel model) {
        // A null title falls back to the folder path, so a row written here never has a null
        // title.
        return model != null && put(LIST_APK, model.getPkgName(),
                model.getTitle() != null ? model.getTitle() : model.getPkgName(), 0, model.type);
    }

    public static boolean removeJunkApkWhiteListItem(String path) {
        return remove(LIST_APK, path);
    }
}
