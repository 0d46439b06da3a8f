package com.alterel.toolboost.quickcamera;

import android.app.KeyguardManager;
import android.content.Context;

/** The lock screen's kind: is it secured by a PIN, pattern or password. */
public class KeyguardUtils {

	public static boolean isPasswordLocked(Context context) {
		KeyguardManager km = context == null ? null : (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return km != null && km.isKeyguardSecure();
	}
}
