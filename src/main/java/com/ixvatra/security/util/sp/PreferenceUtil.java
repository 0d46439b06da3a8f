package com.ixvatra.security.util.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens a SharedPreferences file that all the app's processes see.
 */
public class PreferenceUtil {

    @SuppressWarnings("deprecation")
    public static SharedPreferences getSharedPreference(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }
}
