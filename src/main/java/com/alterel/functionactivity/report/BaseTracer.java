/*
 * Collects one report row as ordered key/value strings under a table name, then hands the row,
 * flattened into a query-like string, to KInfocClientAssist. Subclasses add typed setters for
 * their table's columns.
 */
package com.alterel.functionactivity.report;

import android.os.Build;

import com.alterel.kinfoc.KInfocClientAssist;

import java.util.LinkedHashMap;
import java.util.Map;

/** One report row: a table name and its key/values, sent by report(). */
public class BaseTracer {
    private final String mTable;
    /**
     * LinkedHashMap keeps keys in insertion order, so toInfocString writes columns in the order
     * they were first set. Setting a key again replaces its value in place.
     */
    private final Map<String, String> mData = new LinkedHashMap<>();

    public BaseTracer(String table) {
        mTable = table;
    }

    public String getTableName() {
        return mTable;
    }

    public BaseTracer set(String key, Object value) {
        // String.valueOf turns a null value into the text "null" and a boolean into "true" or
        // "false".
        mData.put(key, String.valueOf(value));
        return this;
    }

    public String get(String key) {
        return mData.get(key);
    }

    /** Copies the values of another row of the same table. */
    protected void copyFrom(BaseTracer other) {
        mData.clear();
        mData.putAll(other.mData);
    }

    /** The values as "k1=v1&k2=v2". */
    public String toInfocString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : mData.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    public void report() {
        KInfocClientAssist.getInstance().reportData(mTable, toInfocString());
    }

    public static String brand() {
        return Build.BRAND;
    }

    public static String model() {
        return Build.MODEL;
    }

    public static String SERIAL() {
        return Build.SERIAL;
    }
}
