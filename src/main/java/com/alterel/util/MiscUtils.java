package com.alterel.util;

/** Small screen helpers used by the floating windows and guide screens. */
public class MiscUtils {

	/** The whole screen's width in pixels. */
	public static int getScreenWidth() {
		return DimenUtils.getScreenWidth();
	}

	/** The whole screen's height in pixels. */
	public static int getScreenHeight() {
		return DimenUtils.getScreenHeight();
	}
}
