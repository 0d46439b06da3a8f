package com.alterel.ui.powersaver;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvatra.security.MoSecurityApplication;

/**
 * When a power scene dialog (1 GPS, 2 CPU, 3 battery charging) may show: one scene dialog at a
 * time, and for each type not again within its interval, which doubles with each time the user
 * turned it down in a row (up to 8 times). Kept in preferences shared by the app's processes.
 */
public class PowerSaverSceneDialogManager {

	public static final int TYPE_GPS = 1;
	public static final int TYPE_CPU = 2;
	public static final int TYPE_BATTERY_CHARGING = 3;

	private static final String PREFS = "power_scene_dialog";
	private static final String KEY_SHOWING_TYPE = "showing_type";
	private static final String KEY_SHOWING_SINCE = "showing_since";
	private static final long BASE_INTERVAL_MS = 6 * 60 * 60 * 1000L;
	private static final int MAX_BACKOFF = 3;
	/** A "showing" mark older than this is left over from a dialog that never closed properly. */
	private static final long SHOWING_STALE_MS = 10 * 60 * 1000L;

	private final int mType;

	public PowerSaverSceneDialogManager(int type) {
		mType = type;
	}

	@SuppressWarnings("deprecation")
	private static SharedPreferences prefs() {
		return MoSecurityApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
	}

	private String key(String name) {
		return name + "_" + mType;
	}

	/** May this type's dialog show now; {@code checkInterval} false skips the time rule. */
	public boolean canShowDialog(boolean checkInterval) {
		SharedPreferences sp = prefs();
		long now = System.currentTimeMillis();
		int showing = sp.getInt(KEY_SHOWING_TYPE, 0);
		if (showing != 0 && now - sp.getLong(KEY_SHOWING_SINCE, 0) < SHOWING_STALE_MS) {
			return false;
		}
		if (!checkInterval) {
			return true;
		}
		long last = sp.getLong(key("last_show"), 0);
		int ignores = Math.min(sp.getInt(key("ignore_count"), 0), MAX_BACKOFF);
		long interval = BASE_INTERVAL_MS << ignores;
		return last <= 0 || now - last >= interval || now < last;
	}

	/** The dialog is on screen: keeps the time and marks this type as showing. */
	public void saveShowTime() {
		long now = System.currentTimeMillis();
		prefs().edit().putLong(key("last_show"), now)
				.putInt(KEY_SHOWING_TYPE, mType).putLong(KEY_SHOWING_SINCE, now).commit();
	}

	/** The dialog has closed. */
	public void resetShowType() {
		SharedPreferences sp = prefs();
		if (sp.getInt(KEY_SHOWING_TYPE, 0) == mType) {
			sp.edit().remove(KEY_SHOWING_TYPE).remove(KEY_SHOWING_SINCE).commit();
		}
	}

	/** OK clears the count of refusals in a row; anything else adds one. */
	public void setIgnoreCount(boolean clickedOk) {
		SharedPreferences sp = prefs();
		int count = clickedOk ? 0 : sp.getInt(key("ignore_count"), 0) + 1;
		sp.edit().putInt(key("ignore_count"), count).commit();
	}
}
