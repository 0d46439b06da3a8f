package com.alterel.ui.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ixvatra.security.MoSecurityApplication;

/**
 * Knows which of the app's activities is in front (from the activity lifecycle) and runs one
 * {@link UserStopActionDetectThread} at a time: a new check replaces the one running.
 */
public class UserStopActionDetectWatcher implements Application.ActivityLifecycleCallbacks {

	private static UserStopActionDetectWatcher sInstance;

	private volatile Class<?> mResumedClass;
	private UserStopActionDetectThread mThread;

	public static synchronized UserStopActionDetectWatcher getInstance() {
		if (sInstance == null) {
			sInstance = new UserStopActionDetectWatcher();
			MoSecurityApplication.getInstance().registerActivityLifecycleCallbacks(sInstance);
		}
		return sInstance;
	}

	/**
	 * Watches for the user's return from {@code pkgName}'s App Info page to {@code clsAct}. The
	 * activity asking is in front now, so it counts as resumed until it is paused.
	 */
	public synchronized void startCheckForceStop(String pkgName, Class<?> clsAct,
			UserStopActionDetectThread.UserStopActionDetectThreadCallback callback) {
		if (mThread != null) {
			mThread.cancel();
		}
		if (mResumedClass == null) {
			mResumedClass = clsAct;
		}
		mThread = new UserStopActionDetectThread(this, clsAct, callback);
		mThread.start();
	}

	boolean isResumed(Class<?> cls) {
		Class<?> c = mResumedClass;
		return c != null && (cls == null || cls.isAssignableFrom(c));
	}

	synchronized void onThreadEnd(UserStopActionDetectThread t) {
		if (mThread == t) {
			mThread = null;
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		mResumedClass = activity.getClass();
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if (mResumedClass == activity.getClass()) {
			mResumedClass = null;
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

	@Override
	public void onActivityStarted(Activity activity) { }

	@Override
	public void onActivityStopped(Activity activity) { }

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

	@Override
	public void onActivityDestroyed(Activity activity) { }
}
