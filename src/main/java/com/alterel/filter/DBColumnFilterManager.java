/*
 * Answers whether a table and key pair is switched off by looking it up in a set of "table,key"
 * strings. The set is read from the rule file on the first isFilter call and kept for the rest of
 * the process; this class never reloads it. A missing or unreadable file means nothing is
 * filtered.
 */
package com.alterel.filter;

import com.ixvatra.security.MoSecurityApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashSet;
import java.util.Set;

/**
 * Cloud column filter: table/key pairs whose cloud rules are switched off, read from the rule
 * file "column_filter" (lines "table,key") in the app's files folder.
 */
public class DBColumnFilterManager {

    private static final DBColumnFilterManager sInstance = new DBColumnFilterManager();
    /**
     * Null until the first isFilter call loads it.
     */
    private Set<String> mFilters;

    public static DBColumnFilterManager getInstance() {
        return sInstance;
    }

    static File getFilterFile() {
        return new File(MoSecurityApplication.getInstance().getFilesDir(), "column_filter");
    }

    public synchronized boolean isFilter(String table, String key) {
        if (mFilters == null) {
            mFilters = load();
        }
        // Exact string match: table "a" and key "b" become "a,b"; file lines are trimmed only at
        // their ends, so a space next to the comma prevents a match.
        return mFilters.contains(table + "," + key);
    }

    private static Set<String> load() {
        Set<String> set = new HashSet<String>();
        File f = getFilterFile();
        // An absent or unreadable file yields an empty set.
        if (!f.canRead()) {
            return set;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(f));
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped.
                if (line.trim().length() > 0) {
                    set.add(line.trim());
                }
            }
        } catch (Exception e) {
            // unreadable: nothing filtered
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
        }
        return set;
    }
}
