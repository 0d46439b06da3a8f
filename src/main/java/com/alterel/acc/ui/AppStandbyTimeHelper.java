package com.alterel.acc.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.alterel.common.Commons;
import com.ixvatra.security.MoSecurityApplication;

/**
 * App standby's state between screens: the time of the last boost (AppStandbyActivity skips a
 * boost within 2 minutes of it), the trip to the accessibility settings for the authorization and
 * the way back to the standby screen from there and from the App Info pages.
 */
public class AppStandbyTimeHelper {

	private static final String PREFS = "app_standby";
	private static final String KEY_LAST_TIME = "last_app_standby_time";
	private static AppStandbyTimeHelper sInstance;

	private volatile boolean mPreOnDestroy;
	private volatile boolean mAuthorizeBack;

	public static synchronized AppStandbyTimeHelper getInstance() {
		if (sInstance == null) {
			sInstance = new AppStandbyTimeHelper();
		}
		return sInstance;
	}

	private static SharedPreferences prefs() {
		return MoSecurityApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public long getLastAppStandbySysTime() {
		return prefs().getLong(KEY_LAST_TIME, 0);
	}

	public void setAppStandbySysTime(long time) {
		prefs().edit().putLong(KEY_LAST_TIME, time).apply();
	}

	/** True once a run has ended and its screen is only coming back to close. */
	public boolean isPreOnDestroy() {
		return mPreOnDestroy;
	}

	public void setPreOnDestroy(boolean b) {
		mPreOnDestroy = b;
	}

	/** Opens the system accessibility settings, where the user turns the service on. */
	public boolean gotoAccSettingsPage(Activity act) {
		if (act == null) {
			return false;
		}
		Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
		boolean ok = Commons.startActivity(act, intent);
		mAuthorizeBack = ok;
		return ok;
	}

	/** The user went to the settings from our authorization step and is to be brought back. */
	public boolean isAuthorizeBack() {
		return mAuthorizeBack;
	}

	public void authorizeSuccessBack(Activity act) {
		mAuthorizeBack = false;
		bringToFront(act);
	}

	/** The run is over: the standby screen comes back over the App Info pages, only to close. */
	public void goBackFromOptimize(Activity act) {
		mPreOnDestroy = true;
		bringToFront(act);
	}

	private static void bringToFront(Activity act) {
		if (act == null || act.isFinishing()) {
			return;
		}
		Intent intent = new Intent(act, act.getClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Commons.startActivity(act, intent);
	}
}
