package com.ixvatra.security.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.alterel.common.Commons;

/** Network state and the system's network settings screen. */
public class NetworkUtil {

	@SuppressWarnings("deprecation")
	public static boolean IsNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Opens the wireless settings, or the general settings where that screen is missing. */
	public static void startNetworkSettting(Context context) {
		if (context == null) {
			return;
		}
		if (!Commons.startActivity(context, new Intent(Settings.ACTION_WIRELESS_SETTINGS))) {
			Commons.startActivity(context, new Intent(Settings.ACTION_SETTINGS));
		}
	}
}
