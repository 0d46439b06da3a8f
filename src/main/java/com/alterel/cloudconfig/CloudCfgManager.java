package com.alterel.cloudconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivik.cloudconfig.init.CloudConfigEnv;

/**
 * The local store of cloud config values (section, key) -> text. No cloud server is contacted;
 * what the store holds wins, otherwise the caller's default is returned.
 */
public class CloudCfgManager {
    private static CloudCfgManager sInstance;
    private SharedPreferences mStore;
    private Context mStoreContext;

    public static synchronized CloudCfgManager getInstance() {
        if (sInstance == null) {
            sInstance = new CloudCfgManager();
        }
        return sInstance;
    }

    /** Opens the store; called at application start. */
    @SuppressWarnings("deprecation")
    public synchronized void initCfg() {
        Context context = CloudConfigEnv.getApplicationContext();
        if (context != null && context != mStoreContext) {
            mStore = context.getSharedPreferences("cloud_cfg", Context.MODE_MULTI_PROCESS);
            mStoreContext = context;
        }
    }

    public String getCloudCfgStringValue(String section, String key, String defValue) {
        initCfg();
        if (mStore == null || section == null || key == null) {
            return defValue;
        }
        return mStore.getString(section + "." + key, defValue);
    }

    /** Stores a value received for (section, key). */
    public void setCloudCfgStringValue(String section, String key, String value) {
        initCfg();
        if (mStore != null) {
            mStore.edit().putString(section + "." + key, value).apply();
        }
    }
}
