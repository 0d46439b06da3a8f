package com.ixvatra.security.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects runtime permissions and asks the user for those not yet granted; the answer comes back
 * to the activity's onRequestPermissionsResult with the request code {@link #key}.
 */
public class PermissionUtils {

	/** The request code of the last request built. */
	public static int key;

	private final Activity mActivity;
	private final List<String> mPermissions = new ArrayList<String>();

	public PermissionUtils(Activity activity, int requestCode) {
		mActivity = activity;
		key = requestCode;
	}

	public PermissionUtils add(String permission) {
		if (permission != null && !mPermissions.contains(permission)) {
			mPermissions.add(permission);
		}
		return this;
	}

	/** Requests the permissions not yet granted; returns false when there was nothing to ask. */
	public boolean setPermission() {
		if (mActivity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		}
		List<String> missing = new ArrayList<String>();
		for (String p : mPermissions) {
			if (mActivity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
				missing.add(p);
			}
		}
		if (missing.isEmpty()) {
			return false;
		}
		mActivity.requestPermissions(missing.toArray(new String[0]), key);
		return true;
	}
}
