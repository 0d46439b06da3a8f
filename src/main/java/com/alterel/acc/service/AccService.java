package com.alterel.acc.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.alterel.acc.client.AccClient;
import com.alterel.acc.client.AccOptCallbackImpl;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The app's accessibility service, used by app standby: for each package of a run it opens the
 * system App Info page and, on the window events that follow, finds and clicks the force-stop
 * button and then the confirmation's OK, reporting each package's result to the client.
 */
public class AccService extends AccessibilityService {

	public static final int RESULT_STOPPED = 0;
	public static final int RESULT_ALREADY_STOPPED = -1;
	public static final int RESULT_FAILED = -2;

	private static final String SETTINGS_PKG = "com.android.settings";
	private static final String[] FORCE_STOP_IDS = {
			SETTINGS_PKG + ":id/force_stop_button", SETTINGS_PKG + ":id/right_button",
			SETTINGS_PKG + ":id/button3"};
	private static final String[] CONFIRM_IDS = {"android:id/button1"};
	private static final long STEP_TIMEOUT_MS = 8000;
	private static final long NEXT_DELAY_MS = 500;

	private static final int STEP_IDLE = 0;
	private static final int STEP_FORCE_STOP = 1;
	private static final int STEP_CONFIRM = 2;

	private static volatile AccService sInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final LinkedList<String> mQueue = new LinkedList<String>();
	private AccOptCallbackImpl mCallback;
	private int mOptCode;
	private String mCurrent;
	/** The Settings app's button texts, read once a run (the events come many a second). */
	private String mForceStopText, mOkText;
	private int mStep = STEP_IDLE;
	private boolean mRunning;
	private boolean mCancel;

	private final Runnable mTimeout = new Runnable() {
		@Override
		public void run() {
			finishPackage(RESULT_FAILED, false);
		}
	};

	private final Runnable mNext = new Runnable() {
		@Override
		public void run() {
			next();
		}
	};

	public static AccService getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
	}

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		sInstance = this;
		AccClient.dispatchAuthorize(true);
	}

	@Override
	public void onInterrupt() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mRunning) {
					endRun();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		if (mRunning) {
			endRun();
		}
		if (sInstance == this) {
			sInstance = null;
		}
		AccClient.dispatchServiceDeath();
		super.onDestroy();
	}

	/** Starts a run over {@code pkgs}; false when one is already going. */
	public boolean startOptimize(final int optCode, final List<String> pkgs, final AccOptCallbackImpl callback) {
		synchronized (this) {
			if (mRunning) {
				return false;
			}
			mRunning = true;
			mCancel = false;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mOptCode = optCode;
				mCallback = callback;
				mQueue.clear();
				mQueue.addAll(pkgs);
				mForceStopText = settingsText("force_stop", "Force stop");
				mOkText = settingsText("dlg_ok", "OK");
				LifeRingReceiver.getInst().setArmed(true);
				try {
					if (mCallback != null) {
						mCallback.onBeginOptimize(new ArrayList<String>(pkgs), optCode);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				next();
			}
		});
		return true;
	}

	/** The run stops after the current package and ends normally; false when none is going. */
	public synchronized boolean cancelOptimize() {
		if (!mRunning) {
			return false;
		}
		mCancel = true;
		return true;
	}

	/** The run stops at once, without reporting its end (the caller ends it itself). */
	public void abortOptimize() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mHandler.removeCallbacks(mTimeout);
				mHandler.removeCallbacks(mNext);
				mQueue.clear();
				mStep = STEP_IDLE;
				mCurrent = null;
				mCallback = null;
				LifeRingReceiver.getInst().setArmed(false);
				synchronized (AccService.this) {
					mRunning = false;
				}
			}
		});
	}

	private void next() {
		if (!mRunning) {
			return;
		}
		if (mCancel || mQueue.isEmpty()) {
			endRun();
			return;
		}
		mCurrent = mQueue.poll();
		mStep = STEP_FORCE_STOP;
		try {
			if (mCallback != null) {
				mCallback.onCurrProcess(mCurrent);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + mCurrent));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		mHandler.postDelayed(mTimeout, STEP_TIMEOUT_MS);
		try {
			startActivity(intent);
		} catch (RuntimeException e) {
			finishPackage(RESULT_FAILED, false);
		}
	}

	private void finishPackage(int result, boolean via) {
		mHandler.removeCallbacks(mTimeout);
		if (mStep == STEP_IDLE || mCurrent == null) {
			return;
		}
		String pkg = mCurrent;
		mCurrent = null;
		mStep = STEP_IDLE;
		try {
			if (mCallback != null) {
				mCallback.onOptimizeProcess(pkg, mOptCode, result, via);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		mHandler.postDelayed(mNext, NEXT_DELAY_MS);
	}

	private void endRun() {
		mHandler.removeCallbacks(mTimeout);
		mHandler.removeCallbacks(mNext);
		AccOptCallbackImpl cb = mCallback;
		mCallback = null;
		mQueue.clear();
		mStep = STEP_IDLE;
		LifeRingReceiver.getInst().setArmed(false);
		synchronized (this) {
			mRunning = false;
		}
		try {
			if (cb != null) {
				cb.onOptimizeEnd();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		if (event == null || mStep == STEP_IDLE) {
			return;
		}
		int type = event.getEventType();
		if (type != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
				&& type != AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
			return;
		}
		AccessibilityNodeInfo root = null;
		try {
			root = getRootInActiveWindow();
		} catch (RuntimeException ignored) {
			// no window connection yet: the event's own node is used
		}
		if (root == null) {
			root = event.getSource();
		}
		if (root == null) {
			return;
		}
		if (mStep == STEP_FORCE_STOP) {
			AccessibilityNodeInfo button = findNode(root, FORCE_STOP_IDS, mForceStopText);
			if (button == null) {
				return;
			}
			if (!button.isEnabled()) {
				// The button is greyed out: the app is not running any more.
				finishPackage(RESULT_ALREADY_STOPPED, false);
			} else if (click(button)) {
				mStep = STEP_CONFIRM;
			}
		} else if (mStep == STEP_CONFIRM) {
			AccessibilityNodeInfo ok = findNode(root, CONFIRM_IDS, mOkText);
			if (ok != null && ok.isEnabled() && click(ok)) {
				finishPackage(RESULT_STOPPED, true);
			}
		}
	}

	/** The Settings app's own text for {@code name} (its language), else {@code fallback}. */
	private String settingsText(String name, String fallback) {
		try {
			Resources res = getPackageManager().getResourcesForApplication(SETTINGS_PKG);
			int id = res.getIdentifier(name, "string", SETTINGS_PKG);
			if (id != 0) {
				return res.getString(id);
			}
		} catch (PackageManager.NameNotFoundException | Resources.NotFoundException ignored) {
		}
		return fallback;
	}

	/** First node (depth first) with one of the view ids, else whose text equals {@code text} (any case). */
	private static AccessibilityNodeInfo findNode(AccessibilityNodeInfo root, String[] ids, String text) {
		AccessibilityNodeInfo byText = null;
		LinkedList<AccessibilityNodeInfo> stack = new LinkedList<AccessibilityNodeInfo>();
		stack.push(root);
		while (!stack.isEmpty()) {
			AccessibilityNodeInfo n = stack.pop();
			String id = n.getViewIdResourceName();
			for (String want : ids) {
				if (want.equals(id)) {
					return n;
				}
			}
			CharSequence t = n.getText();
			if (byText == null && t != null && t.toString().trim().equalsIgnoreCase(text.trim())) {
				byText = n;
			}
			for (int i = n.getChildCount() - 1; i >= 0; i--) {
				AccessibilityNodeInfo c = n.getChild(i);
				if (c != null) {
					stack.push(c);
				}
			}
		}
		return byText;
	}

	/** Clicks the node, or its nearest clickable parent. */
	private static boolean click(AccessibilityNodeInfo node) {
		for (AccessibilityNodeInfo n = node; n != null; n = n.getParent()) {
			if (n.isClickable()) {
				return n.performAction(AccessibilityNodeInfo.ACTION_CLICK);
			}
		}
		return false;
	}
}
