package com.alterel.scanengin;

import java.util.Locale;

/**
 * Helpers of the cloud scan: the language code the cloud expects ("en", "zh-cn").
 */
public class CleanCloudScanHelper {

    public static String getCurrentLanguage() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage().toLowerCase(Locale.US);
        String country = locale.getCountry().toLowerCase(Locale.US);
        return country.length() > 0 ? lang + "-" + country : lang;
    }
}
