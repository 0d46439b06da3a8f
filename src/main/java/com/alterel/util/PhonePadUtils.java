/*
 * A lazily created shared instance caches whether the device is a tablet, judged from the size
 * bits of the application's screen layout, and both setActivityOrientation and getDialogWidthRatio
 * read that cached answer. setActivityOrientation asks for portrait on phones and sensor rotation
 * on tablets, but leaves Android 8.0 translucent activities alone.
 * transformRequestedOrientationToString turns an orientation constant into a readable name for
 * logs.
 */
package com.alterel.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;

import com.alterel.acc.utils.ActivityHook;

import com.ixvatra.security.MoSecurityApplication;

/**
 * Phone or tablet: phones keep their screens in portrait, tablets follow the sensor; dialog widths
 * follow the form factor and orientation.
 */
public class PhonePadUtils {

	private static PhonePadUtils sInstance;
	/**
	 * Stays null until isPad first succeeds; while the application instance is missing it stays
	 * null, so a later call tries again.
	 */
	private Boolean mIsPad;

	public static synchronized PhonePadUtils getInstance() {
		if (sInstance == null) {
			sInstance = new PhonePadUtils();
		}
		return sInstance;
	}

	/** A large or extra-large screen layout is a tablet. */
	public boolean isPad() {
		if (mIsPad == null) {
			MoSecurityApplication app = MoSecurityApplication.getInstance();
			if (app == null) {
				return false;
			}
			// Masks out the size bits: LARGE and XLARGE count as tablets, while SMALL and NORMAL
			// do not.
			int size = app.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			mIsPad = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		}
		return mIsPad;
	}

	public void setActivityOrientation(Activity activity) {
		// Android 8.0 throws when a translucent activity asks for a fixed orientation.
		if (activity == null || (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && ActivityHook.isTranslucent(activity))) {
			return;
		}
		int wanted = isPad() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		// setRequestedOrientation can set off a configuration change, so an equal value is not
		// requested again.
		if (activity.getRequestedOrientation() != wanted) {
			activity.setRequestedOrientation(wanted);
		}
	}

	/** Part of the screen width that a dialog takes for the activity's requested orientation. */
	public float getDialogWidthRatio(int requestedOrientation) {
		// Only the three fixed landscape constants count; sensor or unspecified requests get the
		// portrait widths, so a phone passing SCREEN_ORIENTATION_SENSOR gets 0.9.
		boolean landscape = requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				|| requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
				|| requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		if (isPad()) {
			return landscape ? 0.5f : 0.6f;
		}
		return landscape ? 0.6f : 0.9f;
	}

	public String transformRequestedOrientationToString(int orientation) {
		switch (orientation) {
			case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED: return "unspecified";
			case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE: return "landscape";
			case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT: return "portrait";
			case ActivityInfo.SCREEN_ORIENTATION_USER: return "user";
			case ActivityInfo.SCREEN_ORIENTATION_BEHIND: return "behind";
			case ActivityInfo.SCREEN_ORIENTATION_SENSOR: return "sensor";
			case ActivityInfo.SCREEN_ORIENTATION_NOSENSOR: return "nosensor";
			case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE: return "sensorLandscape";
			case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT: return "sensorPortrait";
			case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE: return "reverseLandscape";
			case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT: return "reversePortrait";
			case ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR: return "fullSensor";
			// Constants not listed, such as SCREEN_ORIENTATION_LOCKED, come back as their decimal
			// number.
			default: return String.valueOf(orientation);
		}
	}
}
