package com.ixvatra.security.util;

import java.util.Locale;

/** Formats byte counts as B / KB / MB / GB text for the screens. */
public class SizeUtil {

	private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

	/** Size with two decimals, e.g. "12.34MB". */
	public static String formatSize(long size) {
		return formatSize(size, 2);
	}

	/** Size with {@code decimals} decimals in the largest unit that keeps the value below 1024. */
	public static String formatSize(long size, int decimals) {
		if (size < 0) {
			size = 0;
		}
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		if (unit == 0) {
			return size + UNITS[0];
		}
		return String.format(Locale.US, "%." + Math.max(0, decimals) + "f", value) + UNITS[unit];
	}

	/** Size with at most three significant digits, e.g. "1.23GB", "45.6MB", "789KB". */
	public static String formatSize3(long size) {
		if (size < 0) {
			size = 0;
		}
		double value = size;
		int unit = 0;
		while (value >= 1000 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		int decimals = unit == 0 || value >= 100 ? 0 : (value >= 10 ? 1 : 2);
		return String.format(Locale.US, "%." + decimals + "f", value) + UNITS[unit];
	}

	/** {@link #formatSize3} wrapped in an html font tag of the given colour ("#rrggbb"). */
	public static String formatSize3Color(long size, String color) {
		return "<font color='" + color + "'>" + formatSize3(size) + "</font>";
	}
}
