package com.alterel.acc.client;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import com.alterel.acc.service.AccService;
import com.ixvatra.security.MoSecurityApplication;

/** Can this phone run app standby through the accessibility service, and has the user turned it on. */
public class AccClientUtils {

	/** Finding nodes by view id from an accessibility service needs Android 4.3, and the phone needs the accessibility manager. */
	public static boolean isDeviceSupported() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return false;
		}
		MoSecurityApplication app = MoSecurityApplication.getInstance();
		return app != null && app.getSystemService(Context.ACCESSIBILITY_SERVICE) instanceof AccessibilityManager;
	}

	/** The app's service is listed among the enabled accessibility services (or is running). */
	public static boolean isAccServiceEnabled(Context context) {
		if (AccService.getInstance() != null) {
			return true;
		}
		if (context == null) {
			return false;
		}
		String enabled = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
		if (TextUtils.isEmpty(enabled)) {
			return false;
		}
		ComponentName me = new ComponentName(context, AccService.class);
		for (String s : enabled.split(":")) {
			ComponentName cn = ComponentName.unflattenFromString(s.trim());
			if (me.equals(cn)) {
				return true;
			}
		}
		return false;
	}
}
