package com.alterel.util;

import java.util.Random;

/** Random numbers for the animations' jitter. */
public class MathUtils {

	private static final Random sRandom = new Random();

	/** A random int from {@code min} to {@code max}, both included. */
	public static int random(int min, int max) {
		if (max < min) {
			int t = min; min = max; max = t;
		}
		return min + sRandom.nextInt(max - min + 1);
	}
}
