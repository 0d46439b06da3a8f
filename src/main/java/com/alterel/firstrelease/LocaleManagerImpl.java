/*
 * Builds a single instance on the first get call. Its constructor reads the selected language from
 * ServiceConfigManager and, only when a non-empty "language_selected" value is stored, makes that
 * language and country the JVM default locale and the locale of the application's resources. This
 * runs once per process, so a later change of the stored choice is not applied here.
 */
package com.alterel.firstrelease;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.settings.LanguageCountry;
import com.ixvatra.security.MoSecurityApplication;

import java.util.Locale;

/**
 * Applies the language chosen in the app (if one was chosen) to the UI process's resources.
 */
public class LocaleManagerImpl {
    private static LocaleManagerImpl sInstance;
    private final LanguageCountry mLanguage;

    private LocaleManagerImpl() {
        Context context = MoSecurityApplication.getInstance().getApplicationContext();
        ServiceConfigManager cfg = ServiceConfigManager.getInstanse(context);
        // Read even when no choice is stored, so getLanguage returns this value in every case.
        mLanguage = cfg.getLanguageSelected(context);
        // With no stored choice the system locale is left untouched.
        if (!TextUtils.isEmpty(cfg.getStringValue("language_selected", null))) {
            Locale locale = new Locale(mLanguage.getLanguage(), mLanguage.getCountry());
            Locale.setDefault(locale);
            Resources res = context.getResources();
            // Changes a copy of the current configuration and then applies it with
            // updateConfiguration.
            Configuration config = new Configuration(res.getConfiguration());
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    public static synchronized LocaleManagerImpl get() {
        if (sInstance == null) {
            sInstance = new LocaleManagerImpl();
        }
        return sInstance;
    }

    public LanguageCountry getLanguage() {
        return mLanguage;
    }
}
