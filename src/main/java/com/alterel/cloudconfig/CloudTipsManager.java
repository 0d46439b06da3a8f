package com.alterel.cloudconfig;

import android.text.TextUtils;

import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.cache.LabelNameUtil;
import com.alterel.func.process.ProcessModel;
import com.drarivik.cloudconfig.init.CloudConfigEnv;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-app tips of the memory boost list (section "process_tips" of the cloud store, keyed by the
 * package and language) and the refresh of app labels in that list.
 */
public class CloudTipsManager {
    private static CloudTipsManager sInstance;
    private static final Map<String, String> sTips = new ConcurrentHashMap<String, String>();

    public interface GetTipsCallback {
        void result(String pkgname, String tips);
    }

    public static synchronized CloudTipsManager getInstance() {
        if (sInstance == null) {
            sInstance = new CloudTipsManager();
        }
        return sInstance;
    }

    /** Drops the tips read so far (when the boost screen closes). */
    public static void clear() {
        sTips.clear();
    }

    /** Answers at once through callback; tips are "" when the store holds none. */
    public void getProcessCloudTips(String pkgName, GetTipsCallback callback) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        String tips = sTips.get(pkgName);
        if (tips == null) {
            String lang = CloudConfigEnv.getApplicationContext() == null ? null
                    : ServiceConfigManager.getInstanse(CloudConfigEnv.getApplicationContext())
                    .getLanguageSelected(CloudConfigEnv.getApplicationContext()).getLanguageWithCountry();
            tips = CloudCfgDataWrapper.getCloudCfgStringValue("process_tips", CloudDocEntry.getKey(pkgName, lang), null);
            if (tips == null) {
                tips = CloudCfgDataWrapper.getCloudCfgStringValue("process_tips", pkgName, "");
            }
            sTips.put(pkgName, tips);
        }
        if (callback != null) {
            callback.result(pkgName, tips);
        }
    }

    /** Sets each model's title to the app's current label; true when any title changed. */
    public boolean updateAppLabels(List<ProcessModel> models) {
        boolean changed = false;
        if (models == null) {
            return false;
        }
        for (ProcessModel model : models) {
            if (model == null || TextUtils.isEmpty(model.getPkgName())) {
                continue;
            }
            String label = LabelNameUtil.getInstance().getLabelNameOut(model.getPkgName(), null);
            if (!TextUtils.isEmpty(label) && !label.equals(model.getTitle())) {
                model.setTitle(label);
                changed = true;
            }
        }
        return changed;
    }
}
