package com.alterel.acc.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;

import java.lang.reflect.Field;

/**
 * Android 8.0 refuses a fixed orientation to translucent activities (it throws "Only fullscreen
 * opaque activities can request orientation"): there, a translucent activity's orientation is
 * cleared before it is created.
 */
public class ActivityHook {

	public static void hookOrientation(Activity activity) {
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O || activity == null || !isTranslucent(activity)) {
			return;
		}
		try {
			Field f = Activity.class.getDeclaredField("mActivityInfo");
			f.setAccessible(true);
			ActivityInfo info = (ActivityInfo) f.get(activity);
			if (info != null) {
				info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isTranslucent(Activity activity) {
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
		try {
			return a.getBoolean(0, false);
		} finally {
			a.recycle();
		}
	}
}
