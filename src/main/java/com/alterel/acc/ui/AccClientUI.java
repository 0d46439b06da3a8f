/*
 * Drives an accessibility-service flow for an activity. It connects an AccClient, guides the user
 * to authorize it through a dialog and the system settings page, then force-stops a list of
 * processes while a cover window shows progress. guideAccService starts the connection. On a
 * successful connect, initCallBack routes service events to CoverManager and the stored clean
 * callback, and accAuthority either reports readiness or shows the dialog. startDealAsync runs
 * forcestop_all_async on its own thread and funnels every finish through onEndCallBack, so the
 * caller's onCleanFinish fires at most once per run; quitAccService resets the state for reuse.
 */
package com.alterel.acc.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import client.core.Core;
import client.core.model.Event;

import com.alterel.acc.client.AccClient;
import com.alterel.acc.client.AccOptCallbackImpl;
import com.alterel.acc.client.IAccConnectServerCallBack;
import com.alterel.acc.client.IAccOptCallback;
import com.alterel.acc.service.AccService;
import com.alterel.acc.service.LifeRingReceiver;
import com.alterel.acc.service.LifeRingReceiver.ILifeguard;
import com.alterel.acc.utils.DialogUtils;
import com.alterel.acc.utils.DialogUtils.IDialogCallBack;
import com.alterel.boost.R;
import com.alterel.boost.boostengine.clean.BoostCleanEngine;
import com.alterel.boost.boostengine.clean.BoostCleanEngine.ICleanEngineCallback;
import com.alterel.boost.powerengine.process.clond.ProcCloudDefine;
import com.alterel.func.process.ProcessModel;
import com.alterel.service.LocalService;
import com.alterel.util.OpLog;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.util.MyAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 辅助功能服务UI
 */
public class AccClientUI {	
	/**
	 * Callbacks the host UI receives during authorization; onAccReady is given the force-stop flag
	 * set through setCfg.
	 */
	public interface IAccServiceUI {
		/**
		 * 辅助功能就绪.
		 */
		public void onAccReady(boolean bKillMode);
		
		/**
		 * Called from the dialog's onShow when the authorization prompt appears.
		 */
		public void onAuthorizeShow();
		/**
		 * Called when the dialog's positive button is pressed, before the settings page is opened.
		 */
		public void onAuthorizeStart();
		/**
		 * Called from accAuthority only when authorization is found while an authorization dialog
		 * is still held, so a user who was authorized before any dialog does not get it.
		 */
		public void onAuthorizedSuccess();
		/**
		 * Called after the dialog is cancelled or dismissed any other way; guiding has already
		 * been switched off by then.
		 */
		public void onAuthorizedCancel();
	}
	
	/**
	 * 清理回调(异步)
	 */
	public interface IAccStopCallBack extends ICleanEngineCallback {
		/**
		 * 在此时显示覆盖窗口
		 */
		public void onShowWindow();
	}
		
	/**
	 * Host activity; it supplies dialogs, strings and the main looper, and while it is finishing,
	 * guiding and dialogs are skipped.
	 */
	private Activity mAct = null;
	/**
	 * Created lazily by getAccClient and set back to null by quitAccService, which unbinds it
	 * first.
	 */
	private AccClient mAccClient = null;
	
	/**
	 * 清理流程是否已启动了?
	 * true-已启动
	 * false-未启动
	 */
	private boolean mbDoing = false;
	
    /**
     * 辅助功能强停数据结束回调
     */
    private AccOptCallbackImpl mAccCallback = null;
	
    /**
     * Clean callback stored by forcestop_all_async; service progress and onEnd report through it,
     * and in a startDealAsync run it is the wrapper that routes finishes to onEndCallBack.
     */
    private ICleanEngineCallback mCleanCb;
	//启动清理线程后，清理完成时的回调
	private IAccStopCallBack miCleanCallBack = null;		
	
    /**
     * Highest guide stage reached; updateGuideProgress only lets it grow, and guideAccService can
     * reset it to 0.
     */
    private int mnGuideProgress = 0;
    /**
     * Handed to onAccReady; setCfg sets it together with mbAccessGuide, so cancelling the dialog
     * clears both.
     */
    private boolean mbForceStop = false;
    /**
     * Gate for guideAccService, which returns false at once while this is false.
     */
    private boolean mbAccessGuide = false;
    
    //ui callback
    private IAccServiceUI miCallBack = null;

    private String mReturnActName = null;
    
    //authorize
	private MyAlertDialog mAccAuthorityDialog;
	
    /**
     * Processes of the current run; it is filled on the worker thread and read from service
     * callbacks and the cover notifier, so every access locks the list itself.
     */
    private final List<ProcessModel> mProcessModels = new ArrayList<ProcessModel>();
    /**
     * Handler for posted and delayed work; the constructor creates it, quitAccService sets it to
     * null, and guideAccService recreates it on the main looper.
     */
    private Handler mClientHandler = null;
    /**
     * Set once onEnd has run for the session, which makes a back press close the window at once;
     * quitAccService clears it.
     */
    private boolean mIsBack = false;
    private boolean mNeedSlideAnim = false;
    
    /**
     * The Handler created here binds to the calling thread's looper, so the object must be
     * constructed on a thread that has one, normally the UI thread.
     */
    public AccClientUI(Activity act, IAccServiceUI iCallBack) {
    	mAct = act;
    	miCallBack = iCallBack;
    	mClientHandler = new Handler();
    	
    }
	
    /**
     * Read when the cover window is built in startShowWindow, so it must be set before a run
     * starts.
     */
    public void setNeedSlideAnim(boolean b) {
        mNeedSlideAnim = b;
    }
    
    /**
     * Enables or disables force-stop mode and guiding together; guideAccService does nothing until
     * this has been called with true.
     */
    public void setCfg(boolean bForceStop) {
    	mbForceStop = bForceStop;
    	mbAccessGuide = bForceStop;
    }
    
    public void setReturnActivity(String actName){
    	mReturnActName = actName;
    }
    
    /**
     * Keeps one client until quitAccService drops it.
     */
    private AccClient getAccClient() {
        if (mAccClient != null) {
        	return mAccClient;
        } else {
            mAccClient = new AccClient();
            return mAccClient;
        }
    }

    /**
     * Goes through getAccClient, so a client is created if none exists yet.
     */
    public boolean isAuthorized(){
    	return getAccClient().isAccAuthorized();
    }
	
    /**
     * CoverManager is started before the runnable is posted to it; the window is built inside that
     * runnable from the application instance rather than the activity.
     */
    private void startShowWindow() {
        CoverManager.start();
        CoverManager.post(new Runnable() {
            public void run() {
                final CoverWindow wnd = new CoverWindow(MoSecurityApplication
                        .getInstance());
                wnd.setCallback(new CoverWindow.ICallback() {

                    @Override
                    public void onBackPress() {
                    	if (ProcCloudDefine.DEBUG){
                    	    Log.d("ProcessModel_fwBackPress", "BackPress");
                    	}
                        // Stays 0 when there is no client, so in that case the back press also
                        // arms the delayed close.
                        int val = 0;
                        if (mAccClient != null) {
                        	val = mAccClient.cancel();
                        }
                        // If the optimization has already ended, the window closes right away;
                        // otherwise, when cancel returns 0, onEnd has 5 seconds before
                        // mForceCloseRunnable closes it anyway.
                        if (mIsBack){
	                        forceClose();
	                        if (ProcCloudDefine.DEBUG){
	                            Log.d("ProcessModel_wforceClose", "forceClose");
	                        }
                        } else {
	                        if (val == 0 && mClientHandler != null) {
	                            mClientHandler.postDelayed(mForceCloseRunnable, 5000);
	                        }
                        }
                    }

                    @Override
                    public void onClose() {
                        // Clears and stops CoverManager once the window reports it has closed.
                        CoverManager.clear();
                        CoverManager.quit();
                        if (ProcCloudDefine.DEBUG){
                            Log.d("ProcessModel_wonClose", "onClose");
                        }
                    }
                });
                wnd.setNeedSlideAnimation(mNeedSlideAnim);
                // Registering the window as monitor lets the monitorStart, monitorProgress and
                // monitorEnd calls made from the service callbacks drive it.
                CoverManager.setMonitor(wnd);
                wnd.show();
            }
        });
    }
	
    /**
     * Delayed close armed by a back press; quitAccService removes it if it is still pending.
     */
    private Runnable mForceCloseRunnable = new Runnable() {
        @Override
        public void run() {
            forceClose();
            if (ProcCloudDefine.DEBUG) {
                Log.d("ProcessModel_wforceClose", "delay_forceClose");
            }
        }
    };
    
    /**
     * Ends the cover window, then pushes an event from AppStandbyActivity to the UI group through
     * Core.
     */
    private void forceClose() {
    	dismissWindow();
    	Event finishEvent = new Event();
        finishEvent.setFrom("AppStandbyActivity");
        finishEvent.setTo(LocalService.GROUP_UI);
        Core.I().push(finishEvent);
    }

    /**
     * monitorEnd runs 300 ms later; if quitAccService has already set the handler to null, nothing
     * is scheduled.
     */
    public void dismissWindow() {
        if (mClientHandler != null) {
            mClientHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    CoverManager.monitorEnd();
                }
            }, 300);
        }
    }
    
	/**
	 * Only acts when a client exists. It is called from the connect callback, so the
	 * AccOptCallbackImpl and the emergency guard are installed only after a successful connect
	 * made by guideAccService.
	 */
	private void initCallBack() {
		if (mAccClient != null) {
	        mAccCallback = new AccOptCallbackImpl(new IAccOptCallback() {

	            @Override
	            public void onBeginOptimize(List<String> listPkg, int optCode) {
	                CoverManager.monitorStart(listPkg, optCode);
	            }

	            @Override
	            public void onCurrProcess(String pkgName) {
	                // Each package currently being processed is reported to the window as step 0
	                // of 1.
	                CoverManager.monitorProgress(pkgName, 0, 1, false);
	            }

	            @Override
	            public void onOptimizeProcess(String pkg, int optCode, int nResult,
	                    boolean bVia) {
	                // Progress is reported only after a run has stored a clean callback, only for
	                // results other than RESULT_FAILED, and only for a package found in the
	                // current list; an empty or unknown name sends nothing.
	                if (mCleanCb != null) {
	                    ProcessModel curRecord = null;
		                if (nResult != AccService.RESULT_FAILED) {
		                    synchronized (mProcessModels) {
		                        for (ProcessModel record : mProcessModels) {
		                            if (!TextUtils.isEmpty(pkg)) {
		                                if (pkg.equals(record.getPkgName())) {
		                                    curRecord = record;
		                                    OpLog.d("KillTask", "forcestop:"
		                                            + record.getPkgName() + " oom:"
		                                            + record.getOOMADJ() + " uid:"
		                                            + record.getUid() + " mem:"
		                                            + record.getMemory() / 1024
		                                            + " servces:"
		                                            + record.getServicesCount() + " ipt:"
		                                            + record.getImportanceValue()
		                                            + " fgservice:"
		                                            + record.isExistForcegroundService());
		                                    // The first record with a matching package name is
		                                    // used.
		                                    break;
		                                }
		                            }
		                        }
		                    }
		                }
		                if (curRecord != null) {
		                    mCleanCb.onCleanProgress(4, curRecord);
		                }
	                }
	            }

	            @Override
	            public void onAuthorize(boolean bStatus) {
	                // Only a granted authorization is acted on, and the helper call is posted to
	                // the handler because it is given the activity.
	                if (bStatus && mClientHandler != null) {
	                    mClientHandler.post(new Runnable() {

	                        @Override
	                        public void run() {
	                            AppStandbyTimeHelper helper = AppStandbyTimeHelper.getInstance();
	                            if (helper.isAuthorizeBack()){
	                                AppStandbyTimeHelper.getInstance().authorizeSuccessBack(mAct);
	                            }
	                            
	                        }
	                    });
	                }
	            }

	            @Override
	            public void onOptimizeEnd() {
                    if (ProcCloudDefine.DEBUG){
                        Log.d("ProcessModel_onOptimizeEnd", "onOptimizeEnd");
                    }
	                // onEnd runs through the handler; if quitAccService has already set the
	                // handler to null, the end is dropped.
	                if (mClientHandler != null) {
	                    mClientHandler.post(new Runnable() {

	                        @Override
	                        public void run() {
	                            onEnd();
	                            if (ProcCloudDefine.DEBUG){
	                                Log.d("ProcessModel_onOptimizeEnd", "onEnd");
	                            }
	                        }
	                    });
	                }
	            }
	        });
	        // In an emergency the guard triggers the same end handling as a normal service end, so
	        // the cover flow still finishes.
	        LifeRingReceiver.getInst().setGuard(new ILifeguard() {
                    
                    @Override
                    public void onEmergency() {
                        try {
                            mAccCallback.onOptimizeEnd();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                });
	        // The client gets the callback only after the callback object and the guard both
	        // exist.
	        mAccClient.setAccCallBack(mAccCallback);
		}
	}
	
	/**
	 * mIsBack keeps this to one pass per session even if both the normal end and the emergency
	 * guard fire; the finish goes through mCleanCb, which in a startDealAsync run reaches
	 * onEndCallBack.
	 */
	private void onEnd(){
	    if (!mIsBack) {
            mIsBack = true;
            final AppStandbyTimeHelper helper = AppStandbyTimeHelper.getInstance();
            helper.goBackFromOptimize(mAct);
            if (mCleanCb != null) {
                mCleanCb.onCleanFinish(4, null);
            }
            if (ProcCloudDefine.DEBUG){
                Log.d("ProcessModel_onOptimizeEnd", "onEnd—x");
            }
	    }
	}
	
    /**
     * 引导用户按流程开启辅助功能服务.
     * 辅助功能就序后需要回调onAccReady()
     */   
    public boolean guideAccService(boolean bResetGuideProgress) {
    	if (mAct == null || mAct.isFinishing()){
    		return false;
    	}
    	// A handler set to null by quitAccService is recreated here on the activity's main looper.
    	if (mClientHandler == null) {
    		mClientHandler = new Handler(mAct.getMainLooper());
    	}

    	// Guiding needs setCfg(true); after a cancel or a repeated stage it stays off until setCfg
    	// is called again.
    	if (!mbAccessGuide){
    		return false;
    	}
    	
        boolean bRet = true;
        // Resetting to 0 lets the dialog appear again; without it a second prompt counts as a
        // repeated stage and turns guiding off.
        if (bResetGuideProgress){
        	mnGuideProgress = 0;
        }
        
    	mAccClient = getAccClient();
    	// When the client is already connected, authorization is checked at once, and initCallBack
    	// is not called on this path.
    	if (mAccClient.isConnectToAccServer()){
    		accAuthority();
            if (ProcCloudDefine.DEBUG){
                Log.d("ProcessModel_onAccReady", "isConnectToAccServer");
            }
    	} else {
    		mAccClient.connectToAccServer(mAct, new IAccConnectServerCallBack(){

				@Override
				public void onServiceConnected(boolean bStatus) {
					if (bStatus){
						initCallBack();
						
						// runOnUiThread moves the authorization check, which may show a dialog,
						// onto the UI thread.
						mAct.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								accAuthority();
				                if (ProcCloudDefine.DEBUG){
				                    Log.d("ProcessModel_onAccReady", "onServiceConnected");
				                }
							}
						});
					} else {
					    // fail to connect
					    onEndCallBack(4, null);
					}
				}

				@Override
				public void onServiceDeath() {
				    // A dead service ends any running clean; onEndCallBack ignores the call when
				    // no run is active.
				    onEndCallBack(4, null);
				}
    		});
    	}
    	// true only means guiding began; readiness arrives later through onAccReady.
    	return bRet;
    }
    
    /**
     * Returns true at once, and the result comes through callback. mbDoing and miCleanCallBack are
     * set on the worker thread before the run so that onEndCallBack can deliver the finish.
     */
    public boolean startDealAsync(final List<ProcessModel> listBases, final IAccStopCallBack callback) {
		new Thread("acc_deal_thread") {
	        public void run() {
	            mbDoing = true;
	            miCleanCallBack = callback;	//save
	            // The wrapper forwards start and progress unchanged but sends every finish through
	            // onEndCallBack. The several finish paths (empty list, failed opt, window failure,
	            // service end, disconnect) therefore give the caller one onCleanFinish.
	            forcestop_all_async( listBases, mAccClient, new ICleanEngineCallback() {
	                @Override
	                public void onCleanStart(int engineType) {
	                    if (callback != null) {
	                        callback.onCleanStart(engineType);
	                    }
	                }

	                @Override
	                public  void onCleanProgress(int type, Object bases) {
	                    if (callback != null) {
	                        callback.onCleanProgress(type, bases);
	                    }
	                }
	                
	                @Override
	                public void onCleanFinish(int engineType, Object bases) {
	                    onEndCallBack(engineType, bases);
	                }
	            });
	        }
        }.start();   
    	return true;
    }
    
    /**
     * After this the handler and any pending force close are gone, so later posts are skipped
     * until guideAccService creates a new handler.
     */
    public void quitAccService() {
    	if (mAccClient != null) {
    		mAccClient.unBindService();
    		mAccClient = null;
    	}
		dismissWindow();
    	miCleanCallBack = null;
    	synchronized (mProcessModels) {
    		mProcessModels.clear();
    	}
    	if (mClientHandler != null && mForceCloseRunnable != null) {
    	    mClientHandler.removeCallbacks(mForceCloseRunnable);
    	}
    	mClientHandler = null;
    	mIsBack = false;
    }
    
    /**
     * Synchronized, with mbDoing as a one-shot flag: the first finish after startDealAsync is
     * delivered and later ones are dropped. For example, if opt returns nonzero and finishes the
     * run, a following service death reaches miCleanCallBack no more.
     */
    private synchronized void onEndCallBack(int btMode, Object base) {
        if (mbDoing) {
        	mbDoing = false;
        	if (miCleanCallBack != null) {
        		miCleanCallBack.onCleanFinish(btMode, base);
        	}
    	}
    }
    
	/**
     * 辅助功能授权
     * @return false - 不处理
     */
    private boolean accAuthority() {
    	boolean bRet = false;
    	if (mAccClient == null){
    		return bRet;
    	}
    	
		// When already authorized, the dialog is closed, onAccReady fires with mbForceStop, and
		// the stage jumps to READY (4), so a later dialog request (2) counts as a repeat.
		if (isAuthorized()) {
		    if (mAccAuthorityDialog != null && miCallBack != null) {
                miCallBack.onAuthorizedSuccess();
		    }
			hideAccNeedAuthorityDialog();
			bRet = true;
            if (ProcCloudDefine.DEBUG){
                Log.d("ProcessModel_onAccReady", "onAccReady");
            }
            if (miCallBack != null) {
                miCallBack.onAccReady(mbForceStop);
            }
            
			mnGuideProgress = GUIDE_PROGRESS.READY;
    	} else {
    		// Returns whether a dialog was shown; it is false if the activity is gone or the stage
    		// could not advance.
    		bRet = createAccAuthorityDialog();
    	}
    	return bRet;
    }
	
    /**
     * 更新引导进度
     */
    private boolean updateGuideProgress(int nProgress) {
    	boolean bRet = false;
    	// Only a strict increase passes. At stage 2 a request for 3 succeeds, but a second request
    	// for 2 returns false and calls setCfg(false), which stops further guiding.
    	if (nProgress > mnGuideProgress){
    		mnGuideProgress = nProgress;
    		bRet = true;
    	} else{
			//取消授权后不再引导
    		setCfg(false);
    	}
    	return bRet;
    }
    
    /**
     * 创建对话框，该对话框有“取消”和“启动”按钮，分别触发回调
     */
	private boolean createAccAuthorityDialog() {
        boolean bRet = false;
        if (mAct != null && !mAct.isFinishing() && updateGuideProgress(GUIDE_PROGRESS.PROMPT_DIALOG)) {
            // Any older dialog is dismissed first, so at most one is held.
            hideAccNeedAuthorityDialog();
            mAccAuthorityDialog = DialogUtils.showDialog(mAct, 
                                        mAct.getString(R.string.acc_tag_accessibility_tip_title),
                                        Html.fromHtml(mAct.getString(R.string.acc_tag_accessibility_tip_content)),
                                        mAct.getString(R.string.acc_tag_cancel),
                                        mAct.getString(R.string.acc_tag_accessibility_tip_setting_btn),
                                        new IDialogCallBack(){
                
												public void onShow(){
													if (miCallBack != null){
														miCallBack.onAuthorizeShow();
													}
                                                }
                                     
												public void onDismiss(int nType){
												    switch (nType){
                                                        case IDialogCallBack.DISMISS_POSITIVE_BTN:
                                                        {
                                                            if (miCallBack != null) {
                                                                miCallBack.onAuthorizeStart();
                                                            }
                                                            // The settings page opens only if a client exists
                                                            // and the stage can advance to SYS_SETTING_PAGE; if
                                                            // it cannot, updateGuideProgress turns guiding off
                                                            // instead.
                                                            if (mAccClient != null && updateGuideProgress(GUIDE_PROGRESS.SYS_SETTING_PAGE)) {
                                                                gotoAccSettingsPage();
                                                            }
                                                            break;
                                                        }
                                                        case IDialogCallBack.DISMISS_CANCEL_BTN:
                                                        case IDialogCallBack.DISMISS_OTHER:
                                                        {
                                                            // Cancelling turns off both guiding and force-stop
                                                            // mode before the UI is told.
                                                            setCfg(false);
                                                            if (miCallBack != null) {
                                                                miCallBack.onAuthorizedCancel();
                                                            }
                                                            break;
                                                        }
												    }
												}
            });
            bRet = true;
        }
		return bRet;
	}
	
	private void hideAccNeedAuthorityDialog() {
		if (mAccAuthorityDialog != null) {
			// dismiss is skipped while the activity is finishing, but the reference is dropped
			// either way.
			if (mAct != null && !mAct.isFinishing()){
				mAccAuthorityDialog.dismiss();
			}
			mAccAuthorityDialog = null;
		}
	}
	
    /**
     * Runs on the startDealAsync worker thread. A null or empty list, or a missing or unauthorized
     * client, reports start and then finish immediately and returns false.
     */
    private boolean forcestop_all_async(final List<ProcessModel> list, final AccClient accClient, final ICleanEngineCallback callback) {
    	boolean bRet = false;
    	mCleanCb = callback;
    	if (list == null || list.size() <= 0){
    	    if (callback != null) {
                callback.onCleanStart(4);
                callback.onCleanFinish(4, null);
    	    }
    		return bRet;
    	}
    	
    	if (accClient == null || !accClient.isAccAuthorized()) {
    	    if (callback != null) {
                callback.onCleanStart(4);
                callback.onCleanFinish(4, null);
    	    }
            return bRet;
        }
        // The list is copied under the lock, so progress lookups and the notifier read this run's
        // snapshot.
        synchronized (mProcessModels) {
            mProcessModels.clear();
            mProcessModels.addAll(list);
        }
    	if (callback != null) {
    		callback.onCleanStart(4);
    	}
    	int nRet = 0;
    	
        // The notifier is set before startShowWindow, so its onReady and onFailed are in place
        // when CoverManager reports.
        CoverManager.setNotify(new CoverManager.INotify() {

            @Override
            public void onReady() {
                List<String> listPkgs = new ArrayList<String>();
                synchronized (mProcessModels) {
                    for (ProcessModel base : mProcessModels) {
                        listPkgs.add(base.getPkgName());
                    }
                }
                
                // Read into a local because quitAccService may set the field to null meanwhile.
                IAccStopCallBack accCb = miCleanCallBack;
                if (accCb != null) {
                    accCb.onShowWindow();
                }
                // A nonzero result from opt ends the run at once; on 0 the end comes later through
                // the service callbacks.
                int ret = accClient.opt(1, listPkgs);
                if (ret != 0){
                    if (callback != null){
                        callback.onCleanFinish(4, null);
                    }
                }
            }

            @Override
            public void onFailed() {
                if (callback != null) {
                    callback.onCleanFinish(4, null);
                }
            }
        });
        startShowWindow();
        if (ProcCloudDefine.DEBUG){
            Log.d("ProcessModel_startShowWindow", "startShowWindow");
        }
    	// With nRet left at 0, the window request counts as success and true is returned.
    	if (nRet != 0){
    		//回调完成函数
    		if (callback != null){
    			callback.onCleanFinish(4, null);
    		}
    	}
    	if (nRet == 0){
    	    bRet = true;
    	}
    	return bRet;
    }

    /**
     * 跳转至系统设置页面，去开启系统辅助功能服务
     */
    public void gotoAccSettingsPage() {
        // Relies on mAccClient being set; the dialog's positive path checks this before calling.
        if (mAccClient.isConnectToAccServer()) {
            AppStandbyTimeHelper helper = AppStandbyTimeHelper
                    .getInstance();
            boolean isSuccess = helper.gotoAccSettingsPage(mAct);
            // After a successful jump, a tip toast built from the application instance is shown
            // one second later.
            if (isSuccess && mClientHandler != null){
                mClientHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ToastWindow toast = new ToastWindow(
                                MoSecurityApplication.getInstance());
                        String content = MoSecurityApplication.getInstance().getString(R.string.toast_tips);
                        toast.setDesc(Html.fromHtml(content));
                        toast.show();
                    }
                }, 1000);
            }
        }
    }
    
    /**
     * 引导进度
     */
    private static final class GUIDE_PROGRESS {
        /**
         * 准备引导插件的阶段
         */
    	public static final int PREPARE_PLUGIN = 1;
    	/**
         * 弹“授权对话框”
         */
    	public static final int PROMPT_DIALOG = 2;
    	/**
         * 进入系统设置页面的 
         */
    	public static final int SYS_SETTING_PAGE = 3;
    	/**
         * 辅助功能已就绪
         */
    	public static final int READY = 4;
    }
}
