package com.alterel.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ixvatra.security.MoSecurityApplication;

/**
 * Screen sizes and dp/sp conversions from the device's display metrics, and small layout-param
 * updates. A size of -3 passed to the update methods keeps that value as it is.
 */
public class DimenUtils {

	/** Screen height in dp that the "scaled by height" sizes were designed for. */
	private static final float DESIGN_HEIGHT_DP = 640f;
	private static final int KEEP = -3;

	private static Context context() {
		return MoSecurityApplication.getInstance();
	}

	private static DisplayMetrics metrics() {
		Context ctx = context();
		return ctx != null ? ctx.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
	}

	/** The whole display, system bars included. */
	private static DisplayMetrics realMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		Context ctx = context();
		WindowManager wm = ctx == null ? null : (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		if (wm == null) {
			return metrics();
		}
		wm.getDefaultDisplay().getRealMetrics(dm);
		return dm;
	}

	public static int dp2px(float dp) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics()) + 0.5f);
	}

	public static int sp2px(float sp) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics()) + 0.5f);
	}

	private static float heightScale() {
		DisplayMetrics dm = metrics();
		float heightDp = Math.max(dm.widthPixels, dm.heightPixels) / dm.density;
		return heightDp / DESIGN_HEIGHT_DP;
	}

	/** A dp value scaled by the screen height against the design height (still in dp). */
	public static int dpScaleH(float dp) {
		return Math.round(dp * heightScale());
	}

	/** {@link #dpScaleH} in pixels. */
	public static int dp2pxScaleH(float dp) {
		return dp2px(dp * heightScale());
	}

	public static int getScreenWidth() {
		return realMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return realMetrics().heightPixels;
	}

	/** The size that the app's windows get. */
	public static int getWindowWidth() {
		return metrics().widthPixels;
	}

	public static int getWindowHeight() {
		return metrics().heightPixels;
	}

	public static int getStatusBarHeight2() {
		Resources res = context() != null ? context().getResources() : Resources.getSystem();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		int h = id > 0 ? res.getDimensionPixelSize(id) : 0;
		return h > 0 ? h : dp2px(25);
	}

	/** The screen's diagonal in inches. */
	public static double getDiagonalInch() {
		DisplayMetrics dm = realMetrics();
		double w = dm.widthPixels / (double) dm.xdpi;
		double h = dm.heightPixels / (double) dm.ydpi;
		return Math.sqrt(w * w + h * h);
	}

	public static boolean isLowDensity() {
		return metrics().densityDpi <= DisplayMetrics.DENSITY_MEDIUM;
	}

	/** Screens shorter than 480dp. */
	public static boolean isSmallSize() {
		DisplayMetrics dm = metrics();
		return Math.max(dm.widthPixels, dm.heightPixels) / dm.density < 480;
	}

	/** Screens shorter than 400dp. */
	public static boolean isSmallXSize() {
		DisplayMetrics dm = metrics();
		return Math.max(dm.widthPixels, dm.heightPixels) / dm.density < 400;
	}

	public static void updateLayout(View view, int width, int height) {
		ViewGroup.LayoutParams lp = view == null ? null : view.getLayoutParams();
		if (lp == null) {
			return;
		}
		int w = width != KEEP ? width : lp.width, h = height != KEEP ? height : lp.height;
		// unchanged params are not set again: setting them asks for a new layout pass, and callers
		// run this from layout listeners
		if (w != lp.width || h != lp.height) {
			lp.width = w;
			lp.height = h;
			view.setLayoutParams(lp);
		}
	}

	public static void updateLayoutMargin(View view, int left, int top, int right, int bottom) {
		ViewGroup.LayoutParams p = view == null ? null : view.getLayoutParams();
		if (!(p instanceof ViewGroup.MarginLayoutParams)) {
			return;
		}
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) p;
		if (left != KEEP) {
			lp.leftMargin = left;
		}
		if (top != KEEP) {
			lp.topMargin = top;
		}
		if (right != KEEP) {
			lp.rightMargin = right;
		}
		if (bottom != KEEP) {
			lp.bottomMargin = bottom;
		}
		view.setLayoutParams(lp);
	}
}
