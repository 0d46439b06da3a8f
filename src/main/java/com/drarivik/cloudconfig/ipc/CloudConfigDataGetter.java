package com.drarivik.cloudconfig.ipc;

import com.alterel.cloudconfig.CloudCfgManager;

/**
 * Reads cloud config values for a function (funcType: the config group's id). There is no cloud
 * server here: values come from the local cloud store, else the caller's default.
 */
public class CloudConfigDataGetter {

    public static int getIntValue(int funcType, String section, String key, int defValue) {
        String v = CloudCfgManager.getInstance().getCloudCfgStringValue(funcType + "_" + section, key, null);
        if (v == null) {
            v = CloudCfgManager.getInstance().getCloudCfgStringValue(section, key, null);
        }
        try {
            return v == null ? defValue : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
