package com.alterel.util;

import android.os.Environment;

import java.io.File;

/** Paths in the shared storage's Android/data area. */
public class CmBoxUtils {

	/** The package's folder under Android/data on external storage, created when missing. */
	public static File getAndroidDataFile(String pkgName) {
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + pkgName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
