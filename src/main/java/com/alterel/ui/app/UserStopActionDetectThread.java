package com.alterel.ui.app;

import android.os.Handler;
import android.os.Looper;

/**
 * Waits, off the main thread, for the user to come back from the system App Info page (where he
 * was sent to force-stop or disable an app) to the activity {@code clsAct}; then the tips are
 * taken down and the callback's onUserLeave runs on the main thread. Gives up after ten minutes.
 */
public class UserStopActionDetectThread extends Thread {

	public interface UserStopActionDetectThreadCallback {
		void onUserLeave();
	}

	private static final long POLL_MS = 300;
	private static final long LEAVE_WAIT_MS = 10 * 1000;
	private static final long MAX_WAIT_MS = 10 * 60 * 1000;

	private final Class<?> mClsAct;
	private final UserStopActionDetectThreadCallback mCallback;
	private final UserStopActionDetectWatcher mWatcher;
	private volatile boolean mCanceled;

	UserStopActionDetectThread(UserStopActionDetectWatcher watcher, Class<?> clsAct,
			UserStopActionDetectThreadCallback callback) {
		super("UserStopActionDetect");
		mWatcher = watcher;
		mClsAct = clsAct;
		mCallback = callback;
	}

	public void cancel() {
		mCanceled = true;
		interrupt();
	}

	@Override
	public void run() {
		long start = System.currentTimeMillis();
		try {
			// First the App Info page comes over our screen (our activity is paused)...
			boolean left = false;
			while (!mCanceled && System.currentTimeMillis() - start < LEAVE_WAIT_MS) {
				if (!mWatcher.isResumed(mClsAct)) {
					left = true;
					break;
				}
				Thread.sleep(POLL_MS);
			}
			// ...then the user comes back to it.
			while (!mCanceled && left && System.currentTimeMillis() - start < MAX_WAIT_MS) {
				if (mWatcher.isResumed(mClsAct)) {
					notifyUserLeave();
					break;
				}
				Thread.sleep(POLL_MS);
			}
		} catch (InterruptedException ignored) {
		} finally {
			mWatcher.onThreadEnd(this);
		}
	}

	private void notifyUserLeave() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				FloatGuideList.getInstance().dismiss();
				FloatGuide.getInstance().dismiss();
				if (mCallback != null) {
					mCallback.onUserLeave();
				}
			}
		});
	}
}
