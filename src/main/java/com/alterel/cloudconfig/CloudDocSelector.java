package com.alterel.cloudconfig;

import android.text.TextUtils;

import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.settings.LanguageCountry;
import com.drarivik.cloudconfig.init.CloudConfigEnv;

/**
 * Picks the cloud notification texts. An entry of section "notify_doc" is held as
 * "id|title|text|ticker" under key_language; %s in its texts takes the value (e.g. "85%").
 */
public class CloudDocSelector {
    private static CloudDocSelector sInst;

    public static synchronized CloudDocSelector getInst() {
        if (sInst == null) {
            sInst = new CloudDocSelector();
        }
        return sInst;
    }

    /** The "memory over X %" text from the cloud store, null when none is held. */
    public CloudDocEntry getNotifyEntryOfOverMemoryThreshold(int percentage) {
        String raw = null;
        if (CloudConfigEnv.getApplicationContext() != null) {
            LanguageCountry lc = ServiceConfigManager.getInstanse(CloudConfigEnv.getApplicationContext())
                    .getLanguageSelected(CloudConfigEnv.getApplicationContext());
            raw = CloudCfgDataWrapper.getCloudCfgStringValue("notify_doc",
                    CloudDocEntry.getKey("over_memory_threshold", lc.getLanguageWithCountry()), null);
        }
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        String[] parts = raw.split("\\|", -1);
        if (parts.length < 3 || TextUtils.isEmpty(parts[2])) {
            return null;
        }
        int id;
        try {
            id = Integer.parseInt(parts[0].trim());
        } catch (NumberFormatException e) {
            return null;
        }
        String value = percentage + "%";
        return new CloudDocEntry(id, fill(parts[1], value), fill(parts[2], value),
                parts.length > 3 ? fill(parts[3], value) : "");
    }

    private static String fill(String text, String value) {
        return text.contains("%s") ? text.replace("%s", value) : text;
    }
}
