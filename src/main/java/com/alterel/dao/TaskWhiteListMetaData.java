package com.alterel.dao;

/**
 * The ignore-list table (white_list) of the app's database: one row per ignored process, cache,
 * residual folder or APK folder, with the ignore mark of processes (MarkHelper).
 */
public class TaskWhiteListMetaData {
    public static final String TABLE_NAME = "white_list";
    public static final String LIST_TYPE = "list_type";
    public static final String PKG_NAME = "pkg_name";
    public static final String TITLE = "title";
    public static final String MARK = "mark";
    public static final String MODEL_TYPE = "model_type";

    public static final int LIST_TASK = 0;
    public static final int LIST_TASK_CPU = 1;
    public static final int LIST_CACHE = 2;
    public static final int LIST_RF = 3;
    public static final int LIST_APK = 4;

    public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + " (id INTEGER PRIMARY KEY AUTOINCREMENT, " + LIST_TYPE + " INTEGER, " + PKG_NAME + " TEXT, "
            + TITLE + " TEXT, " + MARK + " INTEGER, " + MODEL_TYPE + " INTEGER, UNIQUE(" + LIST_TYPE + ", "
            + PKG_NAME + "))";

    /** Bits of a process's ignore mark. */
    public static class MarkHelper {
        /** Added to the ignore list by the user. */
        public static final int MARK_USER_WHITE = 0x1;
        /** Left alone by default (the app's own advice). */
        public static final int MARK_DEFAULT_IGNORE = 0x2;
        /** Unchecked by the user in the memory boost list. */
        public static final int MARK_USER_UNCHECKED = 0x4;

        public static boolean isUserWhiteList(int mark) {
            return (mark & MARK_USER_WHITE) != 0;
        }

        public static boolean isDefaultIgnore(int mark) {
            return (mark & MARK_DEFAULT_IGNORE) != 0;
        }

        /** Whether a process with this mark is on the ignore list (and so not boosted). */
        public static boolean isIgnored(int mark) {
            return (mark & (MARK_USER_WHITE | MARK_USER_UNCHECKED)) != 0;
        }
    }
}
