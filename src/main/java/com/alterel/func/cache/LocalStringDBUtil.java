/*
 * Lazily creates one shared instance under the class lock; closeAllDB looks up the WrapperDatabase
 * for the application context and closes it.
 */
package com.alterel.func.cache;

import com.alterel.dao.WrapperDatabase;
import com.ixvatra.security.MoSecurityApplication;

/**
 * Closes the app's local databases when the application terminates.
 */
public class LocalStringDBUtil {
    private static LocalStringDBUtil sInstance;

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized LocalStringDBUtil getInstance() {
        if (sInstance == null) {
            sInstance = new LocalStringDBUtil();
        }
        return sInstance;
    }

    public void closeAllDB() {
        WrapperDatabase.getInstance(MoSecurityApplication.getInstance().getApplicationContext()).close();
    }
}
