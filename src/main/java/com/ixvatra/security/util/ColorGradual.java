package com.ixvatra.security.util;

import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Fades a screen's background between the four level colours (1 blue, 2 green, 3 orange, 4 red):
 * each step's colour goes to the bound {@link RefreshColorCallBack}, from a worker thread.
 */
public class ColorGradual {

	public static final int BG_LEVEL_PERFECT_BLUE = 1;
	public static final int BG_LEVEL_GOOD_GREEN = 2;
	public static final int BG_LEVEL_ABNORMAL_YELLOW = 3;
	public static final int BG_LEVEL_EXTREME_ABNORMAL_RED = 4;

	private static final int DEFAULT_STEPS = 40;
	private static final long STEP_MS = 25;

	public interface RefreshColorCallBack {
		void refreshColor(int color);
	}

	private static Handler sHandler;

	private static synchronized Handler handler() {
		if (sHandler == null) {
			HandlerThread t = new HandlerThread("ColorGradual");
			t.start();
			sHandler = new Handler(t.getLooper());
		}
		return sHandler;
	}

	private final int[][] mLevelColors = {
			{0x2c, 0x64, 0xd9}, {0x1d, 0xb2, 0x6b}, {0xec, 0x70, 0x2e}, {0xdc, 0x41, 0x37}};
	private int[] mStartColor = mLevelColors[0].clone();
	private final int[] mCurrent = mLevelColors[0].clone();
	private int[] mTarget = mLevelColors[0].clone();
	private RefreshColorCallBack mCallBack;
	private Runnable mRunning;

	public void bindCallBack(RefreshColorCallBack callBack) {
		mCallBack = callBack;
	}

	public void setStartColor(int[] rgb) {
		mStartColor = rgb.clone();
	}

	/** Replaces the colours of levels 1 to 4. */
	public void setStandardFourColor(int[] c1, int[] c2, int[] c3, int[] c4) {
		synchronized (this) {
			mLevelColors[0] = c1.clone();
			mLevelColors[1] = c2.clone();
			mLevelColors[2] = c3.clone();
			mLevelColors[3] = c4.clone();
		}
	}

	/** Shows the start colour at once. */
	public void setColor() {
		jumpTo(mStartColor);
	}

	/** Shows {@code rgb} at once, taken as the colour of {@code level}, so later fades start from it. */
	public void setColor(int[] rgb, int level) {
		synchronized (this) {
			mLevelColors[clamp(level) - 1] = rgb.clone();
		}
		jumpTo(rgb);
	}

	/** Shows the colour of {@code level} at once. */
	public void setColorByLevel(int level) {
		jumpTo(mLevelColors[clamp(level) - 1]);
	}

	/** Stops any fade and goes back to the start colour. */
	public void resetColor() {
		jumpTo(mStartColor);
	}

	public void gradual(int level) {
		gradual(level, DEFAULT_STEPS);
	}

	/** Fades from the current colour to the colour of {@code level} in {@code steps} steps. */
	public void gradual(int level, int steps) {
		final int[] from;
		final int[] to;
		synchronized (this) {
			cancel();
			from = mCurrent.clone();
			to = mLevelColors[clamp(level) - 1].clone();
			mTarget = to;
		}
		final int n = Math.max(1, steps);
		Runnable r = new Runnable() {
			int step = 0;

			@Override
			public void run() {
				int color;
				synchronized (ColorGradual.this) {
					if (mRunning != this) {
						return;
					}
					step++;
					for (int i = 0; i < 3; i++) {
						mCurrent[i] = from[i] + (to[i] - from[i]) * step / n;
					}
					color = toColor(mCurrent);
					if (step < n) {
						handler().postDelayed(this, STEP_MS);
					} else {
						mRunning = null;
					}
				}
				notifyColor(color);
			}
		};
		synchronized (this) {
			mRunning = r;
		}
		handler().post(r);
	}

	/** The colour that the last fade ends on (or the colour shown when none was asked). */
	public synchronized int getResultColor() {
		return toColor(mTarget);
	}

	public synchronized void destroy() {
		cancel();
		mCallBack = null;
	}

	private void jumpTo(int[] rgb) {
		int color;
		synchronized (this) {
			cancel();
			System.arraycopy(rgb, 0, mCurrent, 0, 3);
			mTarget = rgb.clone();
			color = toColor(rgb);
		}
		notifyColor(color);
	}

	private void cancel() {
		if (mRunning != null) {
			handler().removeCallbacks(mRunning);
			mRunning = null;
		}
	}

	private void notifyColor(int color) {
		RefreshColorCallBack cb = mCallBack;
		if (cb != null) {
			cb.refreshColor(color);
		}
	}

	private static int clamp(int level) {
		return Math.max(BG_LEVEL_PERFECT_BLUE, Math.min(BG_LEVEL_EXTREME_ABNORMAL_RED, level));
	}

	private static int toColor(int[] rgb) {
		return Color.rgb(rgb[0], rgb[1], rgb[2]);
	}
}
