/*
 * The typed getters ask for the raw text with a null default, so a missing key can be told apart
 * from a stored one. They then parse that text and fall back to the caller's default when there is
 * no value or the value cannot be parsed. The language lookup tries several keys in turn before
 * formatting the text it finds.
 */
package com.alterel.cloudconfig;

import android.text.TextUtils;

import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.settings.LanguageCountry;
import com.drarivik.cloudconfig.init.CloudConfigEnv;

/**
 * Typed access to the cloud config values (CloudCfgManager's store), with the caller's default
 * where no value (or no valid value) is held.
 */
public class CloudCfgDataWrapper {

    public static String getCloudCfgStringValue(String section, String key, String defValue) {
        return CloudCfgManager.getInstance().getCloudCfgStringValue(section, key, defValue);
    }

    public static int getCloudCfgIntValue(String section, String key, int defValue) {
        try {
            String v = getCloudCfgStringValue(section, key, null);
            // The value is trimmed so " 30 " parses as 30. Text such as "12abc", or a number
            // outside the int range, throws NumberFormatException and gives defValue.
            return v == null ? defValue : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static long getCloudCfgLongValue(String section, String key, long defValue) {
        try {
            String v = getCloudCfgStringValue(section, key, null);
            // This follows the same rules as the int getter, but within the long range.
            return v == null ? defValue : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static boolean getCloudCfgBooleanValue(String section, String key, boolean defValue) {
        String v = getCloudCfgStringValue(section, key, null);
        if (v == null) {
            return defValue;
        }
        v = v.trim();
        // Only "true"/"false" (in any letter case) and "1"/"0" are understood. Any other text,
        // such as "yes", gives defValue.
        if ("true".equalsIgnoreCase(v) || "1".equals(v)) {
            return true;
        }
        if ("false".equalsIgnoreCase(v) || "0".equals(v)) {
            return false;
        }
        return defValue;
    }

    /**
     * The text of key in the app's language (key_lang-country, then key_lang, then key_en when
     * fallbackToEn), else defValue; formatted with args when given.
     */
    public static String getCloudStringOfLocalLanguage(String section, String key, String defValue,
                                                       boolean fallbackToEn, Object... args) {
        String text = null;
        // Without an application context the language keys are skipped, and only the English key
        // or defValue can answer.
        if (CloudConfigEnv.getApplicationContext() != null) {
            LanguageCountry lc = ServiceConfigManager.getInstanse(CloudConfigEnv.getApplicationContext())
                    .getLanguageSelected(CloudConfigEnv.getApplicationContext());
            // For key "title" and "zh-TW" the key read is "title_zh-TW". If that gives nothing,
            // the key with the language alone is tried next.
            text = getCloudCfgStringValue(section, CloudDocEntry.getKey(key, lc.getLanguageWithCountry()), null);
            // isEmpty also treats a stored empty string as missing, so the next key is tried.
            if (TextUtils.isEmpty(text)) {
                text = getCloudCfgStringValue(section, CloudDocEntry.getKey(key, lc.getLanguage()), null);
            }
        }
        if (TextUtils.isEmpty(text) && fallbackToEn) {
            text = getCloudCfgStringValue(section, CloudDocEntry.getKey(key, LanguageCountry.LANGUAGE_OPTION_EN), null);
        }
        if (TextUtils.isEmpty(text)) {
            text = defValue;
        }
        // When defValue is null the method returns null and does no formatting.
        if (text != null && args != null && args.length > 0) {
            try {
                // A mismatch such as "%d" given a String argument throws, and the text is then
                // returned unformatted.
                text = String.format(text, args);
            } catch (Exception e) {
                // text without matching placeholders stays as it is
            }
        }
        return text;
    }
}
