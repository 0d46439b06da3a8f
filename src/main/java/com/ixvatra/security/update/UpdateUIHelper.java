/*
 * Runs the user-facing side of an app update check and package download. startCommonCheck shows a
 * progress dialog and submits an UpdateCheck to UpdateManager. When MonitorManager reports that
 * the check has finished, the result passes through an inner handler to upDateHandler, which shows
 * a "latest version", "update available" or failure dialog. Accepting the update does one of three
 * things: it downloads with UpdateApk (progress comes through MonitorManager), it follows a
 * download already running in CmDownLoadManager (through stateChange), or it installs a package
 * already on disk. The shared fields mManualDown, mPkgPath and mDownloadAppInfo decide which
 * install path UPDATE_UPDATE_APK takes, and when updateSwitch is 1, declining or closing ends the
 * process.
 */
package com.ixvatra.security.update;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alterel.boost.R;
import com.alterel.common.Commons;
import com.alterel.kinfoc.KInfocClientAssist;
import com.alterel.ui.app.provider.CmDownLoadManager;
import com.alterel.ui.app.provider.download.DownLoadListener;
import com.alterel.ui.app.provider.download.DownloadState;
import com.alterel.ui.app.provider.download.LoadEvent;
import com.alterel.ui.common.UIUtils;
import com.alterel.util.DimenUtils;
import com.alterel.util.TypeToastManager;
import com.hoi.widget.MyProgressDlg;
import com.drarivik.cleaner.bean.DownloadAppInfo;
import com.ixvatra.security.Env;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.monitor.MonitorManager;
import com.ixvatra.security.util.MyAlertDialog;
import com.ixvatra.security.util.SizeUtil;

public class UpdateUIHelper implements DownLoadListener {

	private MyAlertDialog showAllUpdateDialog;


	public Context mContext = null;
	private MyAlertDialog progressDialogCheck;
	private MyProgressDlg progressDialogUpdata;
	private MyProgressDlg progressDialogUpApk;

	/**
	 * True when the package still has to be downloaded, and false when checkApkExisted confirmed a
	 * matching file at mPkgPath.
	 */
	private boolean mShowProgressDlg = true;
	/**
	 * Selects the download path. True means an UpdateApk task tracked through MonitorManager and
	 * installed by UpdateManager. False means a CmDownLoadManager download tracked by stateChange
	 * and installed from mPkgPath.
	 */
	private boolean mManualDown = true;

	/**
	 * Local package path reported by CmDownLoadManager, read by the install branch that is used
	 * when the message carries no UpdateApkDialog.
	 */
	private String mPkgPath = null;

	/**
	 * Latest download state known for this app's package. It is written by the positive button, by
	 * stateChange and by the cancel button of the non-manual progress dialog.
	 */
	private DownloadAppInfo mDownloadAppInfo;


	/**
	 * Message codes for upDateHandler; the inner dialogs' handlers forward their completion here.
	 */
	private static final int UPDATE_CHECK_COMPLETED = 0;
	private static final int UPDATE_UPDATE_APK = 1;

	public UpdateUIHelper(Context ctx) {
		mDownloadAppInfo = new DownloadAppInfo();
		mContext = ctx;
	}

	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * constructs this helper, and the final dialogs and installs run on that thread.
	 */
	private Handler upDateHandler = new Handler() {

		private void disptachCheckComplete(UpdateCheckDialog pUpdateCheckDlg) {
			pUpdateCheckDlg.stopCheck();

			UpdateCheck updateCheck = pUpdateCheckDlg.updateCheck;

			disptachCheckResultUI(updateCheck);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_CHECK_COMPLETED: {
				final UpdateCheckDialog pUpdateCheckDlg = (UpdateCheckDialog) msg.obj;
				disptachCheckComplete(pUpdateCheckDlg);
			}
				break;

			// A non-null obj is the UpdateApkDialog whose task just finished; with mManualDown
			// set, it installs on error code 0 and otherwise shows the failure dialog. A null obj
			// is sent when the package already exists or when stateChange sees FINISHED, and leads
			// to an install from mPkgPath.
			case UPDATE_UPDATE_APK:

				if (mManualDown && null != msg.obj) {
					UpdateLog.getLogInstance().logapk("UPDATE_UPDATE_APK, mManualDown");
					UpdateApkDialog pUpdateApkDlg = (UpdateApkDialog) msg.obj;
					pUpdateApkDlg.stopUpdate();

					UpdateApk updateApk = pUpdateApkDlg.updateApk;

					if (updateApk.getLastError() == 0) {
						UpdateManager updateMgr = UpdateManager.getInstance();
						updateMgr.installApk();
					} else {
						showUpdateFailedDialog(updateApk.getLastError());
					}
				} else {

					UpdateLog.getLogInstance().logapk("UPDATE_UPDATE_APK, !!mManualDown");
					UpdateManager updateMgr = UpdateManager.getInstance();
					updateMgr.installApk(mPkgPath);
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only stores the mode and opens the check dialog; the result arrives later through
	 * upDateHandler and disptachCheckResultUI.
	 */
	public void startCommonCheck(boolean manualDown) {
		mManualDown = manualDown;
		final UpdateCheckDialog pUpdateCheckDlg = new UpdateCheckDialog();
		pUpdateCheckDlg.startCheck(mContext);
	}

	private void showNewestVersionInfo() {
		UpdateManager updateMgr = UpdateManager.getInstance();
		String apkVersion = updateMgr.getApkVersion();
		// Falls back to the installed version name from Env when UpdateManager has no version to
		// show.
		if(apkVersion == null) {
			apkVersion = Env.getVersionNameL (mContext);
		}

		// The two strings are joined with an HTML break because the dialog renders the message
		// through Html.fromHtml.
		String message = mContext.getString(R.string.update_result_failed_current_ver_latest)+
				"<br>"+mContext.getString(R.string.update_result_current_ver_is_latest,
						apkVersion);

		String title = mContext.getString(R.string.update_dlg_title_tip);

		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(
				mContext);
		builder.setTitle(title);
		builder.setPositiveButton(R.string.btn_ok, null);
		builder.setMessage(Html.fromHtml(message));
		builder.enableShowWithSuitableHeight(true);
		builder.show();

	}

	/**
	 * Shows a failure dialog for any non-zero error. On success, it reports "latest version" only
	 * when both apkSize and dataSize are zero. A data-only result (apkSize 0, dataSize non-zero)
	 * shows no dialog at all.
	 */
	public void disptachCheckResultUI(UpdateCheck updateCheck) {
		if (updateCheck.getLastError() == 0) {
			UpdateCheck.Result result = updateCheck.getResult();
			if (result.apkSize == 0 && result.dataSize == 0) {
				showNewestVersionInfo();
			} else {
				if (result.apkSize != 0) {
					showApkUpdateDialog(result, updateCheck);
				}
			}
		} else {
			showUpdateFailedDialog(updateCheck.getLastError());
		}
	}

	/**
	 * Sends one row in query-string form, for example isForce true with clicktype 2 gives
	 * "isforeceupdate=1&clicktype=2&updateversion=" followed by the version. Click type 1 is the
	 * positive button, 2 the negative button and 3 a dialog cancel. Nothing is reported unless
	 * hasAccess is true.
	 */
	private void reportPopupDialogUpgrade(boolean isForce,byte clicktype,String updateversion){
		String sTable = "cmlite_dialog_update";
		byte eForceUpdate = (byte) (isForce == false ? 0 : 1);

		String sData = "isforeceupdate="+eForceUpdate+
			"&clicktype="+clicktype+
			"&updateversion="+updateversion;

		if (MoSecurityApplication.getInstance().hasAccess.get()) {
			KInfocClientAssist.getInstance().reportData(sTable, sData);
		}
	}

	private void showApkUpdateDialog(final UpdateCheck.Result result,
			final UpdateCheck updateCheck) {
		{
			String apkDescription = result.apkDescription;
			String apkNewVersion = result.apkVersion;

			UpdateManager updateManger = UpdateManager.getInstance();
			String apkOldVersion = updateManger.getApkVersion();

			// The message lists the old version, the new version and the formatted apkSize, then
			// the server-supplied description after an HTML break.
			String message = mContext
					.getString(
							R.string.update_dlg_ctent_query_download_inst_new_package,
							apkOldVersion, apkNewVersion,
							SizeUtil.formatSize(result.apkSize))
					+ "<br>" + apkDescription;

			MyAlertDialog.Builder builder = new MyAlertDialog.Builder(mContext);
			builder.setTitle(mContext.getString(R.string.update_dlg_title_tip));
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
			View textView = inflater.inflate(R.layout.update_info_layout,
					null);

			TextView infoView = (TextView) textView.findViewById(R.id.update_info);
			infoView.setText(Html.fromHtml(message));

			final ScrollView scroll = (ScrollView) textView.findViewById(R.id.scroll);
			UIUtils.setOverScrollMode(scroll);
			scroll.setVerticalFadingEdgeEnabled(true);
			scroll.setFadingEdgeLength(5);
			// After layout, the scroll view's height is limited to the content height but no more
			// than 60% of the window minus 140 dp. For example, with a 2000 px window and 140 dp
			// equal to 420 px, the cap is 1200 - 420 = 780 px, so 1000 px of content scrolls
			// inside 780 px and 500 px of content stays at 500 px.
			scroll.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					View view = scroll.getChildAt(0);
					if(view != null) {
						int originHeight = view.getHeight();
						int maxHeight = (int)(DimenUtils.getWindowHeight() * 0.6f - DimenUtils.dp2px(140.0F));
						int height = originHeight > maxHeight ? maxHeight : originHeight;

						DimenUtils.updateLayout(scroll, -3, height);
					}
				}
			});

			builder.setView(textView);

			// With updateSwitch 1 the update is treated as forced, so the button reads quit and
			// pressing it ends the process.
			builder.setNegativeButton(mContext.getString(
					result.updateSwitch == 1 ?
							R.string.btn_quit :
								R.string.main_menu_exit),
								new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							if (result.updateSwitch == 1) {
								Commons.killMyself();
							}

							if (result.updateSwitch == 1) {
								reportPopupDialogUpgrade(true, (byte) 2, result.apkVersion);
							} else {
								reportPopupDialogUpgrade(false, (byte)2, result.apkVersion);
							}
						}
					});

			builder.setPositiveButton(
					mContext.getString(R.string.update_btn_yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Closes showAllUpdateDialog first if it is showing, so only the
							// progress or install flow stays on screen.
							if (showAllUpdateDialog != null && showAllUpdateDialog.isShowing()) {
								showAllUpdateDialog.dismiss();
							}

							dialog.dismiss();
							UpdateManager updateMgr = UpdateManager
									.getInstance();
							String apkVersion = updateMgr.getApkVersion();
							// Picks the section of the apk info INI that matches the current
							// version through a wildcard match, and uses that item's path2 as the
							// URL under which CmDownLoadManager keeps this package's download
							// state.
							String apkBranch = UpdateIni.matchWildcard(
									updateCheck.getApkInfoIni(),
									"alterel.apk", apkVersion);
							UpdateIni.Item pItem = new UpdateIni.Item();
							pItem.initFromIni(updateCheck.getApkInfoIni(),
									apkBranch);

							String pkgUrl = pItem.path2;
							CmDownLoadManager cmDownLoadManager = CmDownLoadManager
									.getInstance();
							DownloadState downloadState = cmDownLoadManager
									.queryState(mContext,
											mContext.getPackageName(),
											pkgUrl);
							mDownloadAppInfo
									.setDownloadState(downloadState);
							mPkgPath = downloadState.getPath();

							// Without a recorded path a download is always needed; with one, the
							// download is skipped only when checkApkExisted accepts that file for
							// the offered version.
							if ((mPkgPath == null) || mPkgPath.isEmpty()) {
								mShowProgressDlg = true;
							} else {
								mShowProgressDlg = !updateMgr
										.checkApkExisted(
												result.apkVersion,
												mPkgPath);
							}

							if (mShowProgressDlg) {
								// NONE starts this class's own UpdateApk download, and RUNNING
								// attaches to the existing CmDownLoadManager download through
								// stateChange. Any other state leaves mManualDown as
								// startCommonCheck set it.
								if (mDownloadAppInfo.getState() == DownloadState.NONE) {
									mManualDown = true;
								} else if (mDownloadAppInfo.getState() == DownloadState.RUNNING) {
									mManualDown = false;
									CmDownLoadManager
											.getInstance()
											.addListener(
													UpdateUIHelper.this);
								}

								UpdateApkDialog pUpdateApkDlg = new UpdateApkDialog();
								pUpdateApkDlg.startUpdate(updateCheck);
							} else {
								// The package is already on disk, so a null obj makes
								// upDateHandler install straight from mPkgPath.
								Message msg = Message.obtain(
										upDateHandler, UPDATE_UPDATE_APK,
										null);
								msg.sendToTarget();
							}

							if (result.updateSwitch == 1) {
								reportPopupDialogUpgrade(true,(byte) 1,result.apkVersion);
							} else {
								reportPopupDialogUpgrade(false,(byte) 1,result.apkVersion);
							}
						}
					});

			// Cancelling the dialog instead of pressing a button ends the process for a forced
			// update and reports click type 3.
			builder.setOnCancelListener( new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (result.updateSwitch == 1) {
						dialog.dismiss();
						Commons.killMyself();
					}
					if(result.updateSwitch == 1)
						reportPopupDialogUpgrade(true,(byte) 3,result.apkVersion);
					else
						reportPopupDialogUpgrade(false,(byte) 3,result.apkVersion);
				}
			});

			builder.enableShowWithSuitableHeight(true);
			builder.showIsOutsideCancelable(false);
		}
	}

	/**
	 * Error 2 shows nothing, and error 10 shows only the network message. Any other code shows the
	 * generic failure text, the code and a reason from getErrorDescription. stateChange passes 1,
	 * which falls to the unknown-exception reason.
	 */
	private void showUpdateFailedDialog(int lastError) {
		if (lastError != 2) {
			MyAlertDialog.Builder builder = new MyAlertDialog.Builder(mContext);
			builder.setTitle(mContext.getString(R.string.update_dlg_title_tip));
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
			View textView = inflater.inflate(R.layout.fail_dialog, null);
			TextView failDesTxt = (TextView) textView.findViewById(R.id.fail_description);
			builder.enableShowWithSuitableHeight(true);
			if(lastError == 10){
				failDesTxt.setText(mContext.getString(R.string.update_failed_by_network2));
			}else{
				failDesTxt.setText(mContext.getString(R.string.update_failed)
						+ mContext.getString(R.string.update_failed_code, lastError)
						+ getErrorDescription(lastError) + "\n");
			}

			builder.setView(textView);
			builder.setPositiveButton(
					mContext.getString(R.string.btn_ok), null);
			builder.show();
		}
	}

	/**
	 * Appends one category to the reason prefix: 3, 4, 9 and 10 are network errors, 5 to 7 are
	 * storage-card errors and 8 is low disk space. Anything else, such as 1, is reported as an
	 * unknown exception.
	 */
	private String getErrorDescription(int lastError) {
		String description = mContext.getString(R.string.update_failed_reason);
		switch (lastError) {
		// network errors
		case 3:
		case 4:
		case 9:
		case 10:
			description += mContext
					.getString(R.string.update_failed_by_network);
			break;

		// sdcard errors
		case 5:
		case 6:
		case 7:
			description += mContext
					.getString(R.string.update_failed_by_sdcard);
			break;

		case 8:
			description += mContext
					.getString(R.string.update_result_failed_no_enough_disk_space);
			break;

		default:
			description += mContext
					.getString(R.string.update_result_failed_unknow_exception);
			break;
		}

		return description;
	}

	/**
	 * Shows the checking dialog, registers as a TYPE_UPDATE monitor and submits the check.
	 * monitorNotify posts CHECK_COMPLETED to the local handler, which forwards to upDateHandler
	 * unless the user cancelled. The stop flag is set by either cancel path.
	 */
	private class UpdateCheckDialog implements MonitorManager.IMonitor {
		private boolean stop = false;
		public UpdateCheck updateCheck;

		private static final int CHECK_COMPLETED = 1;

		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.what != CHECK_COMPLETED){
					return;
				}

				// A check the user cancelled is dropped here, so no result dialog appears after
				// cancellation.
				if (!stop) {
					Message msg_ = Message.obtain(upDateHandler,
							UPDATE_CHECK_COMPLETED, UpdateCheckDialog.this);
					msg_.sendToTarget();
				}
			};
		};

		public void startCheck(Context context) {
			// Records the start time that monitorNotify uses to keep the dialog visible for at
			// least one second.
			mCheckUpdateTime = System.currentTimeMillis();

			MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context);
			updateCheck = new UpdateCheck(2);

			builder.setTitle(R.string.update_dlg_title_tip);

			View textView = LayoutInflater.from(mContext).inflate(R.layout.my_standard_progress, null);
			builder.setView(textView);

			builder.setNegativeButton(R.string.btn_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Stops the task and unregisters, so later finish events for this
							// check are not delivered here.
							stop = true;
							updateCheck.shutdown();
							MonitorManager.getInstance().removeMonitor(MonitorManager.TYPE_UPDATE,
									UpdateCheckDialog.this);
						}
					});

			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					stop = true;
					updateCheck.shutdown();

					MonitorManager monitorMgr = MonitorManager.getInstance();
					monitorMgr.removeMonitor(MonitorManager.TYPE_UPDATE,
							UpdateCheckDialog.this);
				}
			});

			builder.enableShowWithSuitableHeight(true);
			progressDialogCheck = builder.show();

			MonitorManager monitorMgr = MonitorManager.getInstance();
			monitorMgr.addMonitor(MonitorManager.TYPE_UPDATE, this,
					1342177279);

			UpdateManager updateMgr = UpdateManager.getInstance();
			updateMgr.submitUpdateTask(updateCheck);
		}

		/**
		 * Called only after the result has been delivered. Cancelling the dialog also triggers its
		 * cancel listener, which shuts down the check and removes this monitor.
		 */
		public void stopCheck() {
			if (progressDialogCheck != null && progressDialogCheck.isShowing()) {
				progressDialogCheck.cancel();
			}
		}

		private long mCheckUpdateTime = 0;
		private final long DELAY_FOR_CHECK_DIALOG = 1000;

		@Override
		public int monitorNotify(int type, Object param1, Object param2) {
			// Reacts only to the finished state of this dialog's own UpdateCheck.
			if (type == MonitorManager.TYPE_UPDATE && param2 == updateCheck
					&& updateCheck.getCurrentState() == UpdateCheck.STATE_FINISHED) {

				if (!stop) {
					// keep the check dialog visible for at least DELAY_FOR_CHECK_DIALOG
					long t = mCheckUpdateTime + DELAY_FOR_CHECK_DIALOG - System.currentTimeMillis();
					if(t > 0){
						handler.sendEmptyMessageDelayed(CHECK_COMPLETED, t);
					}else{
						handler.sendEmptyMessage(CHECK_COMPLETED);
					}
				}
			}

			return 1;
		}
	}

	/**
	 * Shows the download progress dialog and, in manual mode, registers as a monitor and submits
	 * UpdateApk. monitorNotify turns task states into messages for updateApkHandler, which updates
	 * the dialog and forwards completion to upDateHandler unless stopped.
	 */
	private class UpdateApkDialog implements MonitorManager.IMonitor {
		public UpdateApk updateApk = new UpdateApk();
		private boolean stop = false;

		private static final int INIT_MAX = 0;
		private static final int SET_PROGRESS = 1;
		private static final int COMPLETED = 2;

		private Handler updateApkHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case INIT_MAX: {
					// The obj is the boxed byte count that monitorNotify passed to Message.obtain.
					int max = (Integer) msg.obj;
					progressDialogUpApk.setTotal(max);
				}
					break;

				case SET_PROGRESS: {
					int p = (Integer) msg.obj;
					progressDialogUpApk.setCurrentPercent(p);
				}
					break;

				case COMPLETED: {
					if (!stop) {
						Message msg1 = Message.obtain(upDateHandler, UPDATE_UPDATE_APK,
								UpdateApkDialog.this);
						msg1.sendToTarget();
					}
				}
					break;

				default:
					break;
				}
			}
		};

		public void startUpdate(final UpdateCheck updateCheck) {
			// Stored in the outer field, so stateChange can update this same dialog during a
			// CmDownLoadManager download.
			progressDialogUpApk = MyProgressDlg.create(mContext,
					R.string.update_dlg_title_tip);

			progressDialogUpApk.setButton(DialogInterface.BUTTON_NEGATIVE,
					mContext.getString(R.string.update_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {

							// For a followed download, records a PAUSED state in mDownloadAppInfo
							// that keeps the previous uri, loaded and total values.
							if (!mManualDown) {
								DownloadState downloadState = mDownloadAppInfo
										.getDownloadState();
								mDownloadAppInfo
										.setDownloadState(
												new DownloadState(
														DownloadState.PAUSED)
														.setRunningData(
																downloadState
																		.getUri(),
																downloadState
																		.getLoad(),
																downloadState
																		.getTotal()));
							}

							stop = true;
							updateApk.shutdown();
							Toast toast = Toast.makeText(mContext,
									mContext.getString(R.string.update_user_abort),
									Toast.LENGTH_LONG);
							TypeToastManager.showToast(toast);
						}
					});
			progressDialogUpApk.show();
			progressDialogUpApk.setTitle(R.string.update_apk_wait);

			// Manual mode counts received bytes against apkSize, while the followed download
			// reports a percentage from stateChange, so its total is 100.
			if (mManualDown) {
				progressDialogUpApk.setTotal(updateCheck.getResult().apkSize);
			} else {
				progressDialogUpApk.setTotal(100);

			}
			progressDialogUpApk.setCurrentPercent(0);
			progressDialogUpApk
					.setTotalMessage(mContext.getString(R.string.update_total_file,
							SizeUtil.formatSize(updateCheck.getResult().apkSize)));

			// Runs on every dismissal, including the one from onDestroy. It stops the task,
			// detaches whichever listener the current mode registered, and for a forced update
			// ends the process.
			progressDialogUpApk
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							stop = true;
							updateApk.shutdown();
							if (mManualDown) {
								MonitorManager monitorMgr = MonitorManager
										.getInstance();
								monitorMgr.removeMonitor(
										MonitorManager.TYPE_UPDATE,
										UpdateApkDialog.this);
							} else {
								CmDownLoadManager.getInstance().removeListener(
										UpdateUIHelper.this);
							}

							if (updateCheck.getResult().updateSwitch == 1)
								Commons.killMyself();
						}
					});

			// Only the manual path starts its own download; otherwise the existing
			// CmDownLoadManager download drives the progress.
			if (mManualDown) {
				MonitorManager monitorMgr = MonitorManager.getInstance();
				monitorMgr.addMonitor(MonitorManager.TYPE_UPDATE, this,
						1342177279);

				// Begin to update

				UpdateManager updateMgr = UpdateManager.getInstance();
				updateApk.setUpdateIni(updateCheck.getApkVersionIni(),
						updateCheck.getApkInfoIni());
				updateMgr.submitUpdateTask(updateApk);
			}
		}

		public void stopUpdate() {
		}

		private class Data {
			int totalBytes;
			int recvedBytes;
		}

		@Override
		public int monitorNotify(int type, Object param1, Object param2) {
			// Events for other tasks are ignored. TOTAL sends the total bytes as INIT_MAX,
			// PROGRESS sends the received bytes as SET_PROGRESS, and FINISHED sends COMPLETED
			// unless the dialog was stopped.
			if (type == MonitorManager.TYPE_UPDATE && param2 == updateApk) {
				switch (updateApk.getCurrentState()) {
				case UpdateApk.STATE_TOTAL: {
					Data data = new Data();
					synchronized (data) {
						data.totalBytes = updateApk.getProgress().totalBytes;

						Message msg = Message.obtain(updateApkHandler, INIT_MAX,
								data.totalBytes);
						msg.sendToTarget();
					}
				}
					break;

				case UpdateApk.STATE_PROGRESS: {
					Data data = new Data();
					synchronized (data) {
						data.recvedBytes = updateApk.getProgress().recvedBytes;

						Message msg = Message.obtain(updateApkHandler,
								SET_PROGRESS, data.recvedBytes);
						msg.sendToTarget();
					}
				}
					break;

				case UpdateApk.STATE_FINISHED: {
					if (!stop) {
						updateApkHandler.sendEmptyMessage(COMPLETED);
					}
				}
					break;

				default:
					break;
				}
			}

			return 1;
		}
	}

	/**
	 * Dismisses any dialog still showing. Dismissing the download dialog also runs its dismiss
	 * listener, which stops the task and, for a forced update, ends the process.
	 */
	public void onDestroy() {
		if (progressDialogCheck != null && progressDialogCheck.isShowing()) {
			progressDialogCheck.dismiss();
			progressDialogCheck = null;
		}
		if (progressDialogUpApk != null && progressDialogUpApk.isShowing()) {
			progressDialogUpApk.dismiss();
			progressDialogUpApk = null;
		}
		if (progressDialogUpdata != null && progressDialogUpdata.isShowing()) {
			progressDialogUpdata.dismiss();
			progressDialogUpdata = null;
		}
	}

	/**
	 * Receives CmDownLoadManager events, and only for this app's package. RUNNING updates the
	 * percentage. FINISHED detaches the listener, stores the file path and posts a null
	 * UPDATE_UPDATE_APK so the install uses mPkgPath. FAILED detaches the listener and shows
	 * failure code 1.
	 */
	@Override
	public void stateChange(LoadEvent event) {
		if (null == mDownloadAppInfo
				|| !event.getPackageName().equals(mContext.getPackageName())) {
			return;
		}
		mDownloadAppInfo.setDownloadState(event.getState());
		switch (mDownloadAppInfo.getState()) {
		case DownloadState.RUNNING:
			if (null != progressDialogUpApk) {
				progressDialogUpApk.setCurrentPercent(mDownloadAppInfo
						.getIntPercent());
			}
			break;
		case DownloadState.FINISHED:
			CmDownLoadManager.getInstance().removeListener(UpdateUIHelper.this);
			mPkgPath = event.getState().getPath();
			Message msg = Message.obtain(upDateHandler, UPDATE_UPDATE_APK, null);
			msg.sendToTarget();
			break;
		case DownloadState.FAILED:
			CmDownLoadManager.getInstance().removeListener(UpdateUIHelper.this);
			showUpdateFailedDialog(1);
			break;
		default:
			break;
		}
	}
}
