package com.alterel.acc.ui;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Runs the cover window that hides the App Info pages during a force-stop run: window work is
 * posted to the main thread, the window (IMonitor) gets the run's start, progress and end, and
 * the run's owner (INotify) hears when the window is up or could not be shown.
 */
public final class CoverManager {

	public interface IMonitor {
		void onStart(List<String> listPkg, int optCode);

		void onProgress(String pkg, int optCode, int result, boolean isEnd);

		void onEnd();
	}

	public interface INotify {
		void onReady();

		void onFailed();
	}

	private static Handler sHandler;
	private static IMonitor sMonitor;
	private static INotify sNotify;

	private CoverManager() {
	}

	public static synchronized void start() {
		if (sHandler == null) {
			sHandler = new Handler(Looper.getMainLooper());
		}
	}

	/** Drops the pending work and stops taking more. */
	public static synchronized void quit() {
		if (sHandler != null) {
			sHandler.removeCallbacksAndMessages(null);
			sHandler = null;
		}
	}

	/** Forgets the window and the run's owner. */
	public static synchronized void clear() {
		sMonitor = null;
		sNotify = null;
	}

	public static synchronized boolean post(Runnable r) {
		return sHandler != null && sHandler.post(r);
	}

	public static synchronized boolean postDelayed(Runnable r, long delayMs) {
		return sHandler != null && sHandler.postDelayed(r, delayMs);
	}

	public static synchronized void setMonitor(IMonitor monitor) {
		sMonitor = monitor;
	}

	public static synchronized void setNotify(INotify notify) {
		sNotify = notify;
	}

	public static void notifyReady() {
		INotify n;
		synchronized (CoverManager.class) {
			n = sNotify;
		}
		if (n != null) {
			n.onReady();
		}
	}

	public static void notifyFailed() {
		INotify n;
		synchronized (CoverManager.class) {
			n = sNotify;
		}
		if (n != null) {
			n.onFailed();
		}
	}

	public static void monitorStart(final List<String> listPkg, final int optCode) {
		post(new Runnable() {
			@Override
			public void run() {
				IMonitor m = monitor();
				if (m != null) {
					m.onStart(listPkg, optCode);
				}
			}
		});
	}

	public static void monitorProgress(final String pkg, final int optCode, final int result, final boolean isEnd) {
		post(new Runnable() {
			@Override
			public void run() {
				IMonitor m = monitor();
				if (m != null) {
					m.onProgress(pkg, optCode, result, isEnd);
				}
			}
		});
	}

	public static void monitorEnd() {
		post(new Runnable() {
			@Override
			public void run() {
				IMonitor m = monitor();
				if (m != null) {
					m.onEnd();
				}
			}
		});
	}

	private static synchronized IMonitor monitor() {
		return sMonitor;
	}
}
