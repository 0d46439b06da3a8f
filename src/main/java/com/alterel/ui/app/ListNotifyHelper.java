package com.alterel.ui.app;

import android.content.Context;
import android.os.Handler;

/**
 * Merges many "the data changed" requests into few {@link #onNeedNotify()} calls on the main
 * thread: an urgent request notifies at once, the others within a short delay.
 */
public abstract class ListNotifyHelper {

	private static final long DELAY_MS = 200;

	private final Handler mHandler;
	private boolean mPending;

	private final Runnable mNotify = new Runnable() {
		@Override
		public void run() {
			synchronized (ListNotifyHelper.this) {
				mPending = false;
			}
			onNeedNotify();
		}
	};

	public ListNotifyHelper(Context context) {
		mHandler = new Handler(context.getMainLooper());
	}

	protected abstract void onNeedNotify();

	/** Asks for a notify; {@code immediately} skips the merge delay. */
	public synchronized void add(boolean immediately) {
		if (immediately) {
			mHandler.removeCallbacks(mNotify);
			mPending = true;
			mHandler.postAtFrontOfQueue(mNotify);
		} else if (!mPending) {
			mPending = true;
			mHandler.postDelayed(mNotify, DELAY_MS);
		}
	}
}
