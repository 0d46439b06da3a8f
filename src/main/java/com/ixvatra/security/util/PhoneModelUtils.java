package com.ixvatra.security.util;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.ixvatra.security.MoSecurityApplication;

import java.lang.reflect.Method;

/** Phone ROM checks (MIUI and its versions) from the system properties. */
public class PhoneModelUtils {

	private static String sMiuiVersion;

	private static String getSystemProperty(String key) {
		try {
			Class<?> sp = Class.forName("android.os.SystemProperties");
			Method get = sp.getMethod("get", String.class, String.class);
			return (String) get.invoke(null, key, "");
		} catch (Exception e) {
			return "";
		}
	}

	/** The MIUI version name ("V5", "V6"...), "" on other ROMs. */
	private static synchronized String miuiVersion() {
		if (sMiuiVersion == null) {
			String v = getSystemProperty("ro.miui.ui.version.name");
			sMiuiVersion = v == null ? "" : v.trim();
		}
		return sMiuiVersion;
	}

	public static boolean isMiui() {
		return !TextUtils.isEmpty(miuiVersion());
	}

	public static boolean isMiuiV5() {
		return "V5".equalsIgnoreCase(miuiVersion());
	}

	public static boolean isSingleMiuiV6() {
		return "V6".equalsIgnoreCase(miuiVersion());
	}

	/** MIUI V5 turns floating windows off per app: true when this app's are off there. */
	public static boolean isWindowAlterCloseByMIUIV5() {
		if (!isMiuiV5()) {
			return false;
		}
		MoSecurityApplication app = MoSecurityApplication.getInstance();
		return app != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& !Settings.canDrawOverlays(app);
	}
}
