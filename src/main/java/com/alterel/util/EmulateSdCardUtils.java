package com.alterel.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * Whether the primary "sdcard" lives on the data partition (emulated, or the same file system),
 * so that the two share their space. Worked out once, when the class loads.
 */
public class EmulateSdCardUtils {

	public static boolean s_bSdcardDataSame = isSdcardDataSame();

	private static boolean isSdcardDataSame() {
		try {
			if (Environment.isExternalStorageEmulated()) {
				return true;
			}
			StatFs data = new StatFs(Environment.getDataDirectory().getPath());
			StatFs sd = new StatFs(Environment.getExternalStorageDirectory().getPath());
			return data.getTotalBytes() > 0 && data.getTotalBytes() == sd.getTotalBytes()
					&& data.getAvailableBytes() == sd.getAvailableBytes();
		} catch (Throwable e) {
			return false;
		}
	}
}
