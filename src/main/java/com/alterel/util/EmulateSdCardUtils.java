package com.alterel.util;

import android.os.Environment;

/** Whether the primary "sdcard" is emulated on the data partition, so the two share their space. */
public class EmulateSdCardUtils {

	public static boolean s_bSdcardDataSame = isSdcardDataSame();

	private static boolean isSdcardDataSame() {
		try {
			return Environment.isExternalStorageEmulated();
		} catch (Throwable e) {
			return false;
		}
	}
}
