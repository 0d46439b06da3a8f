package com.alterel.common;

import android.content.Context;
import android.net.Uri;

import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.settings.LanguageCountry;
import com.ixvatra.security.MoSecurityApplication;

/**
 * Builds the query parts of the app's web page URLs (help/FAQ, feedback).
 */
public class UrlParamBuilder {

    /** The app's language for web pages, e.g. "en" or "zh-TW". */
    public static String getCMLanguageParam(Context context) {
        LanguageCountry lc = ServiceConfigManager.getInstanse(context).getLanguageSelected(context);
        return lc.getLanguageWithCountry();
    }

    /** "?lang=..&ver=..&id=<faq entry>&top=1" for the help page; top: open that entry expanded at the top. */
    public static String getFAQParam(String id, boolean top) {
        Context context = MoSecurityApplication.getInstance().getApplicationContext();
        int ver = Commons.getVersionCode(context, context.getPackageName());
        return "?lang=" + Uri.encode(getCMLanguageParam(context)) + "&ver=" + ver
                + (id == null ? "" : "&id=" + Uri.encode(id)) + (top ? "&top=1" : "");
    }
}
