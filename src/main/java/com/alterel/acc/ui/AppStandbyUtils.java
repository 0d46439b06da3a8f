package com.alterel.acc.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alterel.boost.boostengine.process.ProcessResult;
import com.alterel.boost.boostengine.scan.BoostScanEngine;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.process.ProcessModel;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app-standby boost behind AppStandbyActivity: gets the accessibility service ready (through
 * AccClientUI's authorization step), scans the running apps (or takes the ones it was given),
 * and once the scan and its animation are done has the service force-stop them, then reports
 * how many were stopped.
 */
public class AppStandbyUtils {

	/** Key under which ServiceConfigManager keeps the count that getLastAppStandByAppCount reads. */
	private static final String KEY_LAST_COUNT = "last_app_standby_count";

	public interface IAccBoostCallBack {
		/** isNeedBoost: apps were stopped; bUpdateCleanTime: start the cooldown anyway. */
		void onFinished(boolean isNeedBoost, boolean bUpdateCleanTime);

		void onAuthorizeCancel();

		void onStart();

		void onAuthorizeStart();

		void onStartScanning();

		void onShowWindow();
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private IAccBoostCallBack mCallBack;
	private AccClientUI mAccClientUI;
	private String[] mAppointPkgs;
	private boolean mWentToSettings;
	private boolean mScanStarted;
	private boolean mScanDone;
	private boolean mAnimEnd;
	private boolean mBoostRequested;
	private boolean mBoostStarted;
	private final List<ProcessModel> mToStop = new ArrayList<ProcessModel>();
	private int mStoppedCount;

	public void setBoostCallBack(IAccBoostCallBack callBack) {
		mCallBack = callBack;
	}

	/**
	 * Called each time the standby screen shows: the first time it starts the service and its
	 * authorization; on the way back from the settings it goes on, or ends when the user did not
	 * turn the service on. Once the scan has started it does nothing.
	 */
	public void initAppStandby(Activity act, String returnActName, int from, String[] pkgs) {
		if (mScanStarted) {
			return;
		}
		mAppointPkgs = pkgs;
		if (mAccClientUI == null) {
			mAccClientUI = new AccClientUI(act, mUiCallBack);
			mAccClientUI.setCfg(true);
			mAccClientUI.setReturnActivity(returnActName);
			if (!mAccClientUI.guideAccService(true) && mCallBack != null) {
				mCallBack.onAuthorizeCancel();
			}
		} else if (mWentToSettings) {
			mWentToSettings = false;
			if (mAccClientUI.isAuthorized()) {
				mAccClientUI.guideAccService(false);
			} else if (mCallBack != null) {
				mCallBack.onAuthorizeCancel();
			}
		}
	}

	public void uninitAppStandby() {
		if (mAccClientUI != null) {
			mAccClientUI.quitAccService();
			mAccClientUI = null;
		}
		mHandler.removeCallbacksAndMessages(null);
	}

	public boolean isAuthorized() {
		return mAccClientUI != null && mAccClientUI.isAuthorized();
	}

	public void setScanAnimEnd(boolean end) {
		mAnimEnd = end;
		maybeBoost();
	}

	/** Scans the running apps; those given to initAppStandby are taken from the scan when given. */
	public void startScanApp() {
		BoostScanEngine.scanProcesses(MoSecurityApplication.getInstance(), false, false, new BoostScanEngine.IProcessScanListener() {
			@Override
			public void onProcessScanned(ProcessResult result) {
				final List<ProcessModel> found = new ArrayList<ProcessModel>();
				Set<String> appoint = mAppointPkgs == null ? null : new HashSet<String>(Arrays.asList(mAppointPkgs));
				for (ProcessModel pm : result.getData()) {
					boolean take = appoint != null ? appoint.contains(pm.getPkgName()) : (!pm.mIsHide && pm.isChecked());
					if (take && !MoSecurityApplication.getInstance().getPackageName().equals(pm.getPkgName())) {
						found.add(pm);
					}
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mToStop.clear();
						mToStop.addAll(found);
						mScanDone = true;
						maybeBoost();
					}
				});
			}
		});
	}

	/** The scan animation has ended: the boost starts as soon as the scan is done too. */
	public void startBoost() {
		mBoostRequested = true;
		maybeBoost();
	}

	private void maybeBoost() {
		if (!mScanDone || !mBoostRequested || !mAnimEnd || mBoostStarted) {
			return;
		}
		mBoostStarted = true;
		if (mToStop.isEmpty() || mAccClientUI == null) {
			saveCount(0);
			if (mCallBack != null) {
				mCallBack.onFinished(false, true);
			}
			return;
		}
		if (mCallBack != null) {
			mCallBack.onStart();
		}
		mStoppedCount = 0;
		mAccClientUI.startDealAsync(new ArrayList<ProcessModel>(mToStop), new AccClientUI.IAccStopCallBack() {
			@Override
			public void onShowWindow() {
				if (mCallBack != null) {
					mCallBack.onShowWindow();
				}
			}

			@Override
			public void onCleanStart(int type) {
			}

			@Override
			public void onCleanProgress(int type, Object data) {
				synchronized (AppStandbyUtils.this) {
					mStoppedCount++;
				}
			}

			@Override
			public void onCleanFinish(int type, Object data) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						int count;
						synchronized (AppStandbyUtils.this) {
							count = mStoppedCount;
						}
						saveCount(count);
						if (mCallBack != null) {
							mCallBack.onFinished(count > 0, false);
						}
					}
				});
			}
		});
	}

	private static void saveCount(int count) {
		ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setIntValue(KEY_LAST_COUNT, count);
	}

	private final AccClientUI.IAccServiceUI mUiCallBack = new AccClientUI.IAccServiceUI() {
		@Override
		public void onAccReady(boolean bKillMode) {
			if (!mScanStarted && bKillMode) {
				mScanStarted = true;
				if (mCallBack != null) {
					mCallBack.onStartScanning();
				}
			}
		}

		@Override
		public void onAuthorizeShow() {
			mWentToSettings = false;
		}

		@Override
		public void onAuthorizeStart() {
			mWentToSettings = true;
			if (mCallBack != null) {
				mCallBack.onAuthorizeStart();
			}
		}

		@Override
		public void onAuthorizedSuccess() {
			mWentToSettings = false;
		}

		@Override
		public void onAuthorizedCancel() {
			if (mCallBack != null) {
				mCallBack.onAuthorizeCancel();
			}
		}
	};
}
