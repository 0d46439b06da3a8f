/*
 * Builds, one call per shown app, the recommendation list for the CPU result page and hands out
 * copies of it. Calls only ever append, so clearData has to run between result pages or earlier
 * apps stay in the list.
 */
package com.alterel.process.abnormaldetection;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.alterel.cloudconfig.CloudCfgDataWrapper;
import com.alterel.func.cache.CpuOptionHistoryCache;
import com.alterel.func.process.CpuAbnormalTotalModel;
import com.alterel.watcher.AbnormalCpuApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks what the CPU result page recommends for each CPU-abnormal app shown: stop it (guide type
 * 3) or, for a system app that can't be stopped for good, ignore it (type 4). An app the user
 * ignored there gets none while that ignore lasts.
 */
public class AbnormalDetetionCpuRecommend {
    public static final int GUIDE_FORCESTOP = 3;
    public static final int GUIDE_IGNORE = 4;

    public static class CpuResultRecommendModel {
        public int guideType;
        public CpuAbnormalTotalModel appModel;
    }

    private final Context mContext;
    private final List<CpuResultRecommendModel> mList = new ArrayList<CpuResultRecommendModel>();

    public AbnormalDetetionCpuRecommend(Context context) {
        mContext = context;
    }

    public synchronized void initCpuResultRecommType(CpuAbnormalTotalModel model) {
        AbnormalCpuApp app = model == null ? null : model.getAbnoramlApp();
        if (app == null || app.pkgName == null) {
            return;
        }
        // The cloud value is in hours, 36 by default, giving 36 × 3,600,000 = 129,600,000 ms; the
        // long literal makes the product long, so large hour values don't overflow int.
        long ignoreMs = CloudCfgDataWrapper.getCloudCfgIntValue("cpu_setting", "cpu_ingore_time", 36) * 3600000L;
        // An app ignored 10 hours ago is still within the 36-hour default, so it gets no
        // recommendation and is not added.
        if (System.currentTimeMillis() - CpuOptionHistoryCache.getInstance().getIgnoreTime(app.pkgName, 1) < ignoreMs) {
            return;
        }
        CpuResultRecommendModel r = new CpuResultRecommendModel();
        r.appModel = model;
        // A package that can't be found counts as non-system and gets the force-stop guide.
        r.guideType = isSystemApp(app.pkgName) ? GUIDE_IGNORE : GUIDE_FORCESTOP;
        // No duplicate check: calling twice with the same app lists it twice.
        mList.add(r);
    }

    public synchronized List<CpuResultRecommendModel> getRecommendResult() {
        // Returns a copy, so callers can iterate while other threads add or clear.
        return new ArrayList<CpuResultRecommendModel>(mList);
    }

    public synchronized void clearData() {
        mList.clear();
    }

    private boolean isSystemApp(String pkgName) {
        try {
            ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(pkgName, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
