package com.alterel.util;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * Shows the app's toasts and floating windows. Toasts are shown on the main thread whatever thread
 * asks; the system window types that callers set (phone, system alert, toast) are turned into the
 * overlay type that Android 8 and later accept from apps.
 */
public class TypeToastManager {

	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	public static void showToast(final Toast toast) {
		if (toast == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			toast.show();
		} else {
			sMainHandler.post(new Runnable() {
				@Override
				public void run() {
					toast.show();
				}
			});
		}
	}

	/** Adds {@code view} to {@code wm}; the add's own exceptions go to the caller. */
	public static void showWindow(WindowManager wm, View view, WindowManager.LayoutParams lp) {
		if (wm == null || view == null || lp == null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isSystemType(lp.type)) {
			lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}
		wm.addView(view, lp);
	}

	@SuppressWarnings("deprecation")
	private static boolean isSystemType(int type) {
		return type == WindowManager.LayoutParams.TYPE_PHONE
				|| type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
				|| type == WindowManager.LayoutParams.TYPE_TOAST
				|| type == WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY
				|| type == WindowManager.LayoutParams.TYPE_PRIORITY_PHONE
				|| type == WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
	}
}
