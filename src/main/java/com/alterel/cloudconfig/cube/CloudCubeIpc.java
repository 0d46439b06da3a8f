package com.alterel.cloudconfig.cube;

import com.alterel.cloudconfig.CloudCfgDataWrapper;

/**
 * Reads cube config values (kept in the local cloud store), with the caller's default.
 */
public class CloudCubeIpc {
    private static CloudCubeIpc sInst;

    public static synchronized CloudCubeIpc getInst() {
        if (sInst == null) {
            sInst = new CloudCubeIpc();
        }
        return sInst;
    }

    public long getLongValue(String section, String key, long defValue) {
        return CloudCfgDataWrapper.getCloudCfgLongValue(section, key, defValue);
    }

    public boolean getBooleanValue(String section, String key, boolean defValue) {
        return CloudCfgDataWrapper.getCloudCfgBooleanValue(section, key, defValue);
    }
}
