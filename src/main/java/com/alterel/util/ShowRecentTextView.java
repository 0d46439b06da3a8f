package com.alterel.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Shows the most recent of many quick text updates (e.g. scanned paths from a scan thread) in a
 * TextView, at most every 100 ms on the main thread, until {@link #stop()} shows the final text.
 */
public class ShowRecentTextView {

	private static final long INTERVAL_MS = 100;

	private final TextView mTextView;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mPending;
	private String mFinalText;
	private boolean mScheduled;
	private boolean mStopped;

	private final Runnable mRefresh = new Runnable() {
		@Override
		public void run() {
			String text;
			synchronized (ShowRecentTextView.this) {
				mScheduled = false;
				if (mStopped || mPending == null) {
					return;
				}
				text = mPending;
				mPending = null;
			}
			mTextView.setText(text);
		}
	};

	public ShowRecentTextView(TextView textView) {
		mTextView = textView;
	}

	public synchronized void setText(String text) {
		if (mStopped || mTextView == null) {
			return;
		}
		mPending = text;
		if (!mScheduled) {
			mScheduled = true;
			mHandler.postDelayed(mRefresh, INTERVAL_MS);
		}
	}

	/** The text that {@link #stop()} leaves in the view (null keeps the last one shown). */
	public synchronized void setFinalText(String text) {
		mFinalText = text;
	}

	public void stop() {
		final String text;
		synchronized (this) {
			mStopped = true;
			mPending = null;
			text = mFinalText;
		}
		mHandler.removeCallbacks(mRefresh);
		if (text != null && mTextView != null) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				mTextView.setText(text);
			} else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mTextView.setText(text);
					}
				});
			}
		}
	}
}
