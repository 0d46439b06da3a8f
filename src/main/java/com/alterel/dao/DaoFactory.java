/*
 * Caches one DAO of each kind for the current application context. A getter builds a new DAO when
 * none exists yet or when the cached one's isFor check fails for the given context. Both getters
 * synchronize on the class, so concurrent callers receive the same instance.
 */
package com.alterel.dao;

import android.content.Context;

/**
 * Hands out the one instance of each DAO of the app's database.
 */
public class DaoFactory {
    private static AppInfoCacheDaoImp sAppInfoCacheDao;
    private static DetectAppOpenDaoImpl sDetectAppOpenDao;

    public static synchronized AppInfoCacheDaoImp getAppInfoCacheDao(Context context) {
        if (sAppInfoCacheDao == null || !sAppInfoCacheDao.isFor(context)) {
            sAppInfoCacheDao = new AppInfoCacheDaoImp(context);
        }
        return sAppInfoCacheDao;
    }

    public static synchronized DetectAppOpenDaoImpl getDetectAppOpenDao(Context context) {
        if (sDetectAppOpenDao == null || !sDetectAppOpenDao.isFor(context)) {
            sDetectAppOpenDao = new DetectAppOpenDaoImpl(context);
        }
        return sDetectAppOpenDao;
    }
}
