/*
 * Shows the apps flagged for starting too often or using too much CPU, lets the user handle them
 * one at a time or all together, and switches to a result page once the list is empty. onCreate
 * checks the intent, resets the notification flags, builds the views and queues handler messages.
 * dataLoading builds wrapper lists on a separate thread, and dataReady moves them into the
 * adapter. Item actions go through HandleHelper, which calls back onHandle or onHandleBatch; the
 * data* removal methods then take entries out of the adapter and call showResultPage when nothing
 * is left. The flags mBtmClicked and mFreqstartBatchDone/mCPUBatchDone, together with
 * mLastClickedWrapper and mMenuClickedWrapper, carry state between these callbacks and onResume.
 */
package com.alterel.process.abnormaldetection;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alterel.autostarts.core.FreqStartApp;
import com.alterel.boost.R;
import com.alterel.cloudconfig.CloudCfgDataWrapper;
import com.alterel.common.Commons;
import com.alterel.commonactivity.GATrackedBaseActivity;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.cache.AutoRunAppLoader;
import com.alterel.func.cache.BitmapLoader;
import com.alterel.func.cache.BitmapLoader.TaskType;
import com.alterel.func.cache.CpuOptionHistoryCache;
import com.alterel.func.cache.LabelNameUtil;
import com.alterel.func.process.AbnormalHistoryModel;
import com.alterel.func.process.CpuAbnormalTotalModel;
import com.alterel.func.process.CpuOptHistoryModel;
import com.alterel.func.process.ProcessInfoHelper;
import com.alterel.notification.NotificationManagerWrapper;
import com.alterel.process.abnormaldetection.AbnormalDetectionUtils.DescHelper;
import com.alterel.process.abnormaldetection.AbnormalDetectionUtils.HandleHelper;
import com.alterel.process.shareguide.BoostShareData.AbnormalShareData;
import com.alterel.process.shareguide.BoostShareData.AbnormalShareData.DescType;
import com.alterel.process.shareguide.BoostShareData.DialogType;
import com.alterel.report.cmlite_btn_click;
import com.alterel.security.utils.Logg;
import com.alterel.synipc.IAutostartService;
import com.alterel.synipc.IProcessCpuManager;
import com.alterel.synipc.ServiceDefine;
import com.alterel.synipc.ServiceManager;
import com.alterel.ui.app.FloatGuideList;
import com.alterel.ui.dialog.DialogBuilder;
import com.alterel.ui.dialog.WindowBuilder.OnDialogDismissListener;
import com.alterel.ui.process.CpuResultPageUtils;
import com.alterel.ui.resultpage.ResultPadInfo;
import com.alterel.ui.resultpage.lite.ResultHelper;
import com.alterel.ui.resultpage.lite.ResultView;
import com.alterel.ui.widget.CmPopupWindow;
import com.alterel.ui.widget.FlatTitleLayout;
import com.alterel.ui.widget.FlatTitleLayout.ClickType;
import com.alterel.ui.widget.FlatTitleLayout.OnTitleClickListener;
import com.alterel.ui.widget.PinnedHeaderExpandableListView;
import com.alterel.util.CameraUtils;
import com.alterel.util.DimenUtils;
import com.alterel.util.TypeToastManager;
import com.alterel.watcher.AbnormalCpuApp;
import com.alterel.watcher.BackgroundThread;
import com.garvelin.check.ConflictCommons;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.main.NewMainActivity;
import com.ixvatra.security.malware.SuExec;
import com.ixvatra.security.util.HtmlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives callbacks from the adapter (item, button, menu and extra-button clicks) and from
 * HandleHelper (single and batch results). Its fields are written both on the main thread and on
 * the loading thread that dataLoading starts.
 */
public final class AbnormalNotifyActivity extends GATrackedBaseActivity implements OnClickListener, OnTitleClickListener, AbnormalDetectionAdapter.ICallback,
                                                                                   HandleHelper.IHandleCallback {
    /**
     * The adapter holds the CPU and freqstart groups shown in the list. dataLoading clears it
     * before reloading, and its cached checked lists feed the batch action.
     */
    protected AbnormalDetectionAdapter mAdapter;         
    /**
     * Staging lists that dataLoadFreqstart and dataLoadCPU fill on the loading thread; dataReady
     * copies them into the adapter, then clears and nulls them.
     */
    private List<AbnormalFreqstartWrapper> mListFreqstart; 
    private List<AbnormalCPUWrapper> mListCPU; 

	/**
	 * Fetched lazily in dataLoadFreqstart and null until the first load. dataRemove and
	 * showResultPage skip their service calls while it is still null.
	 */
	private IAutostartService mAutostartService; 

    private View mRootView; 
    private View mMainView; 
    private ImageView mLogoIv; 
    private TextView mDescTv; 
    private PinnedHeaderExpandableListView mListView; 
    private Button mBtmBtn; 
    private View mBtmBtnLayout; 
    private View mLoadingLayout; 
    
    /**
     * mFreqstartBatchDone and mCPUBatchDone are each set by onHandleBatch for their type. Message
     * 6 is sent only when both are true, and onClick and dataRemoveBatch reset them.
     */
    private boolean mFreqstartBatchDone; 
    private boolean mCPUBatchDone; 
    /**
     * True from a bottom-button press until dataRemoveBatch runs. While it is set, onItemClicked
     * does nothing and onHandleBatch accepts results.
     */
    private boolean mBtmClicked; 
    /**
     * Stops dataLoading from starting a second thread while one is running; dataReady clears it.
     */
    private boolean mDataLoading; 
    /**
     * Tracks whether the loading layout is visible, so hideLoading() only hides it when
     * showLoading() has shown it.
     */
    private boolean mLoading; 
    
    private AbnormalNotifyHandler mHandler = new AbnormalNotifyHandler(this);
    /**
     * Checked once when the activity is constructed; it chooses between the root and non-root
     * paths in onCreate, the handling calls and the adapter setup.
     */
    private boolean mRoot = SuExec.getInstance().checkRoot(); 
    /**
     * Computed on the loading thread by comparing total memory in MB with a cloud threshold. When
     * it is false on a non-root device, freqstart handling is tracked through mLastClickedWrapper
     * and finished in onResume.
     */
    private boolean mFreqstartKillBackground; 
    
    /**
     * Set only on non-root devices with kill-background off, when a freqstart item is handled;
     * onResume inspects it once and clears it.
     */
    private Object mLastClickedWrapper; 
    
    /**
     * mDialogCPUApp and mDialogCPUTimeTv are non-null only while the CPU detail dialog is open;
     * the dismiss listener nulls both.
     */
    protected AbnormalCpuApp mDialogCPUApp; 
    protected TextView mDialogCPUTimeTv; 
    
    /**
     * Created on the first menu click and reused for later ones.
     */
    private CmPopupWindow mCardMenu;       
    /**
     * The item whose card menu was opened last. The uninstall and ignore menu handlers read it,
     * and onResume uses it to notice that the package has been uninstalled.
     */
    private Object mMenuClickedWrapper; 
    
    /**
     * Source taken from the intent and overridden by the notification style. It decides which
     * freqstart list is loaded, whether push reports are sent and whether leaving the page opens
     * the main activity.
     */
    private int mSource; 
    private String mForeground; 
    /**
     * Validated in parseIntent; an invalid scene finishes the activity before any view is built.
     */
    private short mScene; 
    
    /**
     * Sent by report() in onDestroy: op 1 if the bottom button was pressed at some point,
     * otherwise 2.
     */
    private boolean isAlreadyClickBottomBtn;
    
    private IProcessCpuManager mCPUManager; 
    private CpuResultPageUtils mResultUtils; 
    
    private ResultView mViewFinish;  
    /**
     * Passed to the result page as the share value; nothing in this class changes it from 10.
     */
    private int mCpuBoostedPercent = 10; 
    private boolean mIsResultShow = false; 
    
    /**
     * Built by dataLoadFreqstart, or by dataLoadCPU only if the freqstart loader built none.
     * showReslutLayoutView uses it and then clears and nulls it.
     */
    private ShareGuideDialogData mShareGuideDialogData;
    private boolean mShareGuideDialogShowed; 
    
    /**
     * When true, onDestroy deletes share picture 1003 on the background thread.
     */
    private boolean mHasPicSnap = false; 
    /**
     * One push report per abnormal type. parseIntent fills the shared fields when the page comes
     * from a notification, and the matching loader completes and sends each one.
     */
    private cmlite_lag_push mReportLagPushFreqstart = new cmlite_lag_push(); 
    private cmlite_lag_push mReportLagPushCPU = new cmlite_lag_push(); 
    
    /**
     * Receives every CPU model during loading, is passed to the result page builder, and has its
     * data cleared in onDestroy.
     */
    private AbnormalDetetionCpuRecommend mResultCpuRecommend; 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_abnormal_detection);
        
        // The abnormal notification is cancelled before the intent is checked, so it goes away
        // even if the page then finishes.
        AbnormalNotificationManager.NotifyUtils.cancelAbnormalNotification();
        
        // parseIntent fails on a null intent or an invalid scene; the activity finishes and
        // returns before any view or helper is created.
        if (!parseIntent()) {
            finish();
            return;
        }
        
        ServiceConfigManager servCfgMgr = ServiceConfigManager.getInstanse(this);
        
        // Root devices use the general abnormal notify flag, and other devices use the
        // freqstart-only flag. Each flag is cleared here, so this branch runs only on the first
        // opening after the flag was set.
        if (mRoot) {
            if (servCfgMgr.getAbnormalDetectionNotifyFlag()) { 
                servCfgMgr.setAbnormalDetectionNotifyFlag(false); 
                // Opening from the notification resets its unclicked count to zero; any other
                // entry schedules the delayed extend check instead.
                if (AbnormalDetectionUtils.JumpHelper.isFromNotification(mSource)) { 
                    servCfgMgr.setAbnormalDetectionNotifyUnclickCount(0); // clear UnclickCount
                } else {
                    AbnormalNotificationManager.NotifyUtils.notifyDelayExtendCheck(); 
                }
            }
        } else {
            if (servCfgMgr.getAbnormalDetectionNotifyFreqstartFlag()) { 
                servCfgMgr.setAbnormalDetectionNotifyFreqstartFlag(false); 
                if (AbnormalDetectionUtils.JumpHelper.isFromNotification(mSource)) { 
                    servCfgMgr.setAbnormalDetectionNotifyFreqstartUnclickCount(0); // clear UnclickCount
                } else {
                    AbnormalNotificationManager.NotifyUtils.notifyDelayFreqstartUnrootExtendCheck(); 
                }
            }
        }
        
        // initView must run before updateView, because updateView writes to mDescTv, which
        // initView looks up.
        initView();
        updateView();

        // The result-page helper is given the same handler that the item flows post to.
        mResultUtils = new CpuResultPageUtils(this);
        mResultUtils.setHandler(mHandler);
        
        // Created before the messages below are queued, because dataLoadCPU calls
        // initCpuResultRecommType on it for every CPU model.
        mResultCpuRecommend = new AbnormalDetetionCpuRecommend(this);

        mHandler.sendEmptyMessage(1);
        mHandler.sendEmptyMessage(3);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        if (null != mViewFinish) {
            mViewFinish.onPause();
        }
    }

	@Override
	protected void onResume() {
		super.onResume();

		// While the result page is showing, only that page is resumed, and the pending item and
		// menu checks below are skipped.
		if (null != mViewFinish && mViewFinish.getVisibility() == View.VISIBLE) {
            mResultUtils.resumeResultPage(mViewFinish);
        } else {
	        // On non-root devices the user leaves to handle a freqstart item elsewhere. On return
	        // the float guide is dismissed and the wrapper's own isHandled() decides whether that
	        // handling succeeded.
	        if (!mRoot && mLastClickedWrapper != null) { 
	            FloatGuideList.getInstance().dismiss(); 
	            
	            boolean handled = false;
	            
	            if (mLastClickedWrapper instanceof AbnormalFreqstartWrapper) {
	                AbnormalFreqstartWrapper wrapper = (AbnormalFreqstartWrapper)mLastClickedWrapper;
	                handled = wrapper.isHandled();
	                if (handled) {
	                    Toast toast = new Toast(this);
	                    View contentView = LayoutInflater.from(this).inflate(R.layout.freeze_success_toast_view, null);
	                    TextView tv = (TextView)contentView;
	                    tv.setText(this.getString(R.string.abnormal_detection_act_toast_forcestop_success, wrapper.appName));
	                    toast.setGravity(Gravity.CENTER, 0, 0);
	                    toast.setView(contentView);
	                    toast.setDuration(Toast.LENGTH_SHORT);
	                    TypeToastManager.showToast(toast);
	                    
	                    // A confirmed stop is recorded as op 2 and sent as message 5, the same
	                    // message onHandle sends on SUCCESS.
	                    wrapper.mReport.setOP((byte)2);
	                    mHandler.sendMessage(mHandler.obtainMessage(5, wrapper));
	                }
	            }
	            
	            // If the stop did not happen, only the item's spinner is cleared and the item
	            // stays in the list.
	            if (!handled) {
	                hideLoading(mLastClickedWrapper);
	            }
	            
	            // Cleared so that a later resume does not inspect the same item again.
	            mLastClickedWrapper = null;
	        }
	        
	        // Detects an uninstall started from the card menu: if the package is no longer
	        // installed, message 7 is posted. An empty package name skips the check.
	        if (mMenuClickedWrapper != null) {
	            String pkgName = null;
	            if (mMenuClickedWrapper instanceof AbnormalFreqstartWrapper) {
	                AbnormalFreqstartWrapper wrapper = (AbnormalFreqstartWrapper)mMenuClickedWrapper;
	                if (wrapper.mRef != null) {
	                    pkgName = wrapper.mRef.pkgName;
	                }
	            } else if (mMenuClickedWrapper instanceof AbnormalCPUWrapper) {
	                AbnormalCPUWrapper wrapper = (AbnormalCPUWrapper)mMenuClickedWrapper;
	                if (wrapper.mRef != null) {
	                    AbnormalCpuApp app = wrapper.mRef.getAbnoramlApp();
	                    if (app != null) {
	                        pkgName = app.pkgName;
	                    }
	                }
	            }
	            if (!TextUtils.isEmpty(pkgName) && !Commons.isHasPackage(this, pkgName)) {
	                mHandler.sendMessage(mHandler.obtainMessage(7, mMenuClickedWrapper));
	            }
	        }
        }
        
        if (null != mViewFinish) {
            mViewFinish.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // The adapter reports with the source before it is detached, and the page-level click
        // report follows.
        if (null != mAdapter) {
            mAdapter.report(mSource); 
            mAdapter.detach();
        }
        
        report();
        
        if (null != mViewFinish) {
            mViewFinish.dettach();
        }
        
        if (null != mResultCpuRecommend) {
        	mResultCpuRecommend.clearData();
        }

        // The share picture is deleted on the background thread, so onDestroy does not wait on
        // file work.
        BackgroundThread.getHandler().post(
                new Runnable() {
                    public void run() {
                        if (mHasPicSnap) {
                            CameraUtils.deleteSharePic(1003);
                        }
                    }
                }
        );

        super.onDestroy();
    }
    
    private void report() {
        
    	cmlite_btn_click cmliteBtnClick = new cmlite_btn_click();
        // Page id 4 matches the pageid that reportAbnormalActive puts in its bundle.
        cmliteBtnClick.setPageId((byte)4);
        cmliteBtnClick.op(isAlreadyClickBottomBtn ? (byte)1 : (byte)2);// opType
        cmliteBtnClick.report();
    }

    @Override
    public void onBackPressed() {
        // gotoMainActivity starts the main activity only for some sources; the default back
        // handling then finishes this page.
        gotoMainActivity(); 
        super.onBackPressed();
    }

    @Override
    public void onTitleClick(ClickType type) {
        switch (type) {
            case BACK:
                // The title back arrow behaves like the back key: it may open the main activity,
                // then finishes this one.
                gotoMainActivity(); 
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch ( v.getId() ) {
        	case R.id.data_clean_click_button:
        	    // The button is disabled and mBtmClicked set before the batch starts, so a second
        	    // press and item-detail dialogs are blocked until dataRemoveBatch re-enables them.
        	    mBtmBtn.setEnabled(false); 
        	    isAlreadyClickBottomBtn = true;
        	    mBtmClicked = true; 
                // Both done flags start false, so message 6 waits until onHandleBatch has reported
                // both types.
                mFreqstartBatchDone = false; 
                mCPUBatchDone = false; 
                mAdapter.setLoading(true); 
                mAdapter.notifyDataSetChanged(); 
                
                // The adapter caches the checked items of each group here, and dataRemoveBatch
                // later takes that cache back with clearCacheList.
                HandleHelper.handleAbnormalBatch(null, this, this,
                                                 mAdapter.getAndCacheCheckedList(AbnormalBaseGroup.Type.FREQSTART),
                                                 mAdapter.getAndCacheCheckedList(AbnormalBaseGroup.Type.CPU),
                                                 mRoot, mFreqstartKillBackground);
                break;
            default:    
        }
    }

    @Override
    public void onItemClicked(Object obj) {
        // Item taps are ignored while a batch is running.
        if (mBtmClicked) { 
            return;
        }
        if (obj == null || (!(obj instanceof AbnormalFreqstartWrapper) && !(obj instanceof AbnormalCPUWrapper))) {
            return;
        }
        
        final DialogBuilder dialog = new DialogBuilder(this);
        View convertView = getLayoutInflater().inflate(R.layout.abnormal_detection_item_detail_dialog, null);
        ImageView iconIv = (ImageView)convertView.findViewById(R.id.iconIv);
        TextView titleTv = (TextView)convertView.findViewById(R.id.titleTv);
        LinearLayout contentLayout = (LinearLayout)convertView.findViewById(R.id.contentLayout);
        TextView ignoreTv = (TextView)convertView.findViewById(R.id.ignoreTv);
        // The ignore text is wrapped in underline and blue-colour tags so it looks like a link.
        ignoreTv.setText(Html.fromHtml(DescHelper.wrapHtmlBlueColorTag(String.format("<u>%1$s</u>", this.getString(R.string.abnormal_detection_button_ignore3day)))));

        String packageName = null;
        String appName = null;

        if (obj instanceof AbnormalFreqstartWrapper) {
            AbnormalFreqstartWrapper wrapper = (AbnormalFreqstartWrapper)obj;
            FreqStartApp app = wrapper.mRef;
            if (app == null) {
                return; 
            }
            
            packageName = app.pkgName;
            appName = wrapper.appName;
            
            TextView line1Tv = createDialogContentTextView(false);
            // The first line combines the start count with the span lastTime − firstTime; for
            // example firstTime 1000 and lastTime 61000 give a span of 60000 in the app's time
            // units.
            line1Tv.setText(DescHelper.getFreqstartTimeDesc(this, app.totalCount, app.lastTime - app.firstTime));
            contentLayout.addView(line1Tv);
            
            String actionDesc = DescHelper.getFreqstartDetailDesc(this, app.envId);
            CharSequence detailDesc;
            // Four texts are possible: stubborn or not, each with the action description or a
            // default. Only the non-stubborn default is used as plain text without HTML parsing.
            if (wrapper.isStubborn) {
                if (TextUtils.isEmpty(actionDesc)) {
                    detailDesc = Html.fromHtml(this.getString(R.string.abnormal_detection_list_child_freqstart_ex_detail_stubborn_desc_default));
                } else {
                    detailDesc = Html.fromHtml(this.getString(R.string.abnormal_detection_list_child_freqstart_ex_detail_stubborn_desc, actionDesc));
                }
            } else {
                if (TextUtils.isEmpty(actionDesc)) {
                    detailDesc = this.getString(R.string.abnormal_detection_list_child_freqstart_ex_detail_desc_default);
                } else {
                    detailDesc = Html.fromHtml(this.getString(R.string.abnormal_detection_list_child_freqstart_ex_detail_desc, DescHelper.wrapHtmlBlueColorTag(actionDesc)));
                }
            }
            // The second line is added only when the chosen text is non-empty.
            if (!TextUtils.isEmpty(detailDesc)) {
                TextView line2Tv = createDialogContentTextView(true);
                line2Tv.setText(detailDesc);
                contentLayout.addView(line2Tv);
            }
        } else if (obj instanceof AbnormalCPUWrapper) {
            AbnormalCPUWrapper wrapper = (AbnormalCPUWrapper)obj;
            CpuAbnormalTotalModel model = wrapper.mRef;
            if (model == null) {
                return; 
            }
            
            AbnormalCpuApp app = model.getAbnoramlApp();
            if (app == null) {
                return; 
            }
            
            packageName = app.pkgName;
            appName = wrapper.appName;
            
            TextView line1Tv = createDialogContentTextView(false);
            // The CPU usage number is wrapped in red tags; for example a cpuUsage of 35 shows "35"
            // in red inside the description.
            line1Tv.setText(Html.fromHtml(this.getString(R.string.abnormal_detection_list_child_cpu_desc, DescHelper.wrapHtmlRedColorTag(String.valueOf(app.cpuUsage)))));
            contentLayout.addView(line1Tv);
            
            TextView line2Tv = createDialogContentTextView(true);
            // The CPU time line is added only when getCPUTimeDesc returns true, but the view is
            // still kept in mDialogCPUTimeTv below.
            if (DescHelper.getCPUTimeDesc(this, line2Tv, app)) {
                contentLayout.addView(line2Tv);
            }
            
            TextView line3Tv = createDialogContentTextView(true);
            DescHelper.setCpuAbnormalDetailText(this, null, line3Tv, model, mScene);
            contentLayout.addView(line3Tv);
            
            // These keep the app and time view for the update that message 11 triggers one second
            // later; the dismiss listener clears them.
            mDialogCPUApp = app; 
            mDialogCPUTimeTv = line2Tv;
            mHandler.sendEmptyMessageDelayed(11, 1000);
        } else {
            return;
        }

        BitmapLoader.getInstance().loadDrawable(iconIv, packageName, TaskType.INSTALLED_APK);
        titleTv.setText(appName);
        
        convertView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        
        // The close codes tell the dismiss listener which control closed the dialog: 1111 for
        // ignore, 1234 for the left button and 4321 for the right button. 1234 leads to no further
        // action.
        ignoreTv.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.close(1111);
            }
        });
        Button leftBtn = (Button)convertView.findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.close(1234);
            }
        });
        Button rightBtn = (Button)convertView.findViewById(R.id.rightBtn);
        rightBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.close(4321);
            }
        });

        dialog.setOnDismissListener(new OnDialogDismissListener() {
            @Override
            public boolean onDismiss(int closeReason) {
                // The CPU fields are cleared on every kind of close, so delayed updates stop
                // pointing at a dialog that is gone.
                mDialogCPUApp = null; 
                mDialogCPUTimeTv = null;
                // The right button runs the same path as the item's list button, with the type
                // taken from the wrapper class.
                if (4321 == closeReason) { 
                    if (obj instanceof AbnormalFreqstartWrapper) {
                        onButtonClicked(AbnormalBaseGroup.Type.FREQSTART, obj);
                    } else if (obj instanceof AbnormalCPUWrapper) {
                        onButtonClicked(AbnormalBaseGroup.Type.CPU, obj);
                    }
                } else if (1111 == closeReason) {
                    // Ignore posts message 8 with the item, the same message the card menu's
                    // ignore entry posts.
                    mHandler.sendMessage(mHandler.obtainMessage(8, obj));
                }
                return true;
            }
        });
        dialog.appendView(convertView);
        dialog.show();
    }

    @Override
    public void onButtonClicked(AbnormalBaseGroup.Type type, Object obj) {
        if (type == null || obj == null) {
            return;
        }
        
        switch (type) {
            case FREQSTART:
                // Only in the non-root, kill-background-off mode is the item remembered for
                // onResume, where the outcome is checked after the user returns.
                if (!mRoot && !mFreqstartKillBackground) { 
                    mLastClickedWrapper = obj; 
                }
                if (obj instanceof AbnormalFreqstartWrapper) {
                    AbnormalFreqstartWrapper wrapper = (AbnormalFreqstartWrapper)obj;
                    wrapper.mReport.setOP((byte)1);
                    // isLoading is set before HandleHelper is called, and the adapter is refreshed
                    // at the end so the item's spinner shows.
                    wrapper.isLoading = true;
                    HandleHelper.handleFreqstartAbnormal(this, this, wrapper, mRoot, mFreqstartKillBackground);
                }
                break;
            case CPU:
                if (obj instanceof AbnormalCPUWrapper) {
                    AbnormalCPUWrapper wrapper = (AbnormalCPUWrapper)obj;
                    wrapper.mReport.setOP((byte)1);
                    wrapper.isLoading = true;
                    HandleHelper.handleCPUAbnormal(this, this, wrapper, mRoot);
                    // A CPU handling is also recorded in the service config.
                    ServiceConfigManager.getInstanse(this).setCpuAbnormalOp();
                }
                break;
            default:
                // An unknown type returns without refreshing the adapter.
                return;
        }
        
        mAdapter.notifyDataSetChanged(); 
    }

    @Override
    public void onMenuClicked(View anchor, Object obj) {
        if (obj == null || (!(obj instanceof AbnormalFreqstartWrapper) && !(obj instanceof AbnormalCPUWrapper))) {
            return;
        }
        
        // Stored before the toggle, because toggleCardMenu clears it when the menu was already
        // showing.
        mMenuClickedWrapper = obj;
        
        if (mCardMenu == null) {
            mCardMenu = this.onCreateCardMenu();
        }
        
        toggleCardMenu(anchor);
    }

    /**
     * Takes the same handling path as onButtonClicked, but sets no loading state and does not
     * refresh the adapter.
     */
    @Override
    public void onExButtonClicked(Object obj) {
        if (obj == null) {
            return;
        }
        
        if (obj instanceof AbnormalFreqstartWrapper) {
            if (!mRoot && !mFreqstartKillBackground) { 
                mLastClickedWrapper = obj; 
            }
            
            AbnormalFreqstartWrapper wrapper = (AbnormalFreqstartWrapper)obj;
            wrapper.mReport.setOP((byte)1);
            HandleHelper.handleFreqstartAbnormal(this, this, wrapper, mRoot, mFreqstartKillBackground);
        } else if (obj instanceof AbnormalCPUWrapper) {
            AbnormalCPUWrapper wrapper = (AbnormalCPUWrapper)obj;
            wrapper.mReport.setOP((byte)1);
            HandleHelper.handleCPUAbnormal(this, this, wrapper, mRoot);
        }
    }

    @Override
    public void onHandle(Object obj, HandleHelper.Result result) {
        if (obj == null || result == null) {
            return;
        }
        
        // Message 12 is sent for every result; message 5 is added only for SUCCESS.
        mHandler.sendMessage(mHandler.obtainMessage(12, obj));

        switch (result) {
            case SUCCESS:
                mHandler.sendMessage(mHandler.obtainMessage(5, obj));
                break;
            default:
        }
    }

    @Override
    public void onHandleBatch(HandleHelper.Type type, HandleHelper.Result result) {
        // Results that arrive when no bottom-button batch is running are dropped.
        if (!mBtmClicked || type == null) {
            return;
        }
        
        switch (type) {
            case FREQSTART:
                mFreqstartBatchDone = true;
                break;
            case CPU:
                mCPUBatchDone = true;
                break;
            default:
                return;
        }
        
        // For example, if the FREQSTART result comes first, only mFreqstartBatchDone is true; the
        // CPU result then makes both true and message 6 is sent once.
        if (mFreqstartBatchDone && mCPUBatchDone) {
            mHandler.sendEmptyMessage(6);
        }
    }

    @Override
    public void onSystemDetailLeave(Object obj) {
        // Leaving a system detail screen sends message 13 and passes nothing from obj.
        mHandler.sendEmptyMessage(13);
    }
    
    private boolean parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        // The source defaults to unknown, and a locker or header-view notification style replaces
        // it with the locker or toast source.
        mSource = intent.getIntExtra(AbnormalDetectionUtils.JumpHelper.KEY_SOURCE, AbnormalDetectionUtils.JumpHelper.SOURCE_UNKONWN);
        byte styleType = intent.getByteExtra(NotificationManagerWrapper.NOTIFY_STYLE_TYPE, NotificationManagerWrapper.NOTIFY_STYLE_DEFAULT);
        if (styleType == NotificationManagerWrapper.NOTIFY_STYLE_LOCKER) { 
            mSource = AbnormalDetectionUtils.JumpHelper.SOURCE_LOCKER;
        } else if  (styleType == NotificationManagerWrapper.NOTIFY_STYLE_HEADERVIEW) { 
            mSource = AbnormalDetectionUtils.JumpHelper.SOURCE_TOAST;
        }
        Logg.d("mSource = " + mSource);
        // Scene and level default to DEFAULT and unknown; txtid defaults to -1 and is copied into
        // the push reports.
        mScene = intent.getShortExtra(AbnormalDetectionUtils.JumpHelper.KEY_SCENE, AbnormalNotificationManager.NotifyScene.DEFAULT);
        short level = intent.getShortExtra(AbnormalDetectionUtils.JumpHelper.KEY_LEVEL, AbnormalDetectionUtils.JumpHelper.LEVEL_UNKONWN);
        int txtid = intent.getIntExtra(AbnormalDetectionUtils.JumpHelper.KEY_TEXTID, -1);
        
        // An invalid scene makes parseIntent return false before anything is reported.
        if (!AbnormalNotificationManager.NotifyScene.isValid(mScene)) {
            return false;
        }
        // The foreground extra is read only for the FOREGROUND scene, otherwise mForeground stays
        // null.
        if (AbnormalNotificationManager.NotifyScene.FOREGROUND == mScene) { 
            mForeground = intent.getStringExtra(AbnormalDetectionUtils.JumpHelper.KEY_FOREGROUND);
        }
        
        // For notification sources both push reports get op 2, the scene and the text id; the
        // loaders add the app details later.
        if (AbnormalDetectionUtils.JumpHelper.isFromNotification(mSource)) {
            mReportLagPushFreqstart.setOP((byte)2);
            mReportLagPushFreqstart.setScene(mScene);
            mReportLagPushFreqstart.setTxtId(txtid);
            mReportLagPushCPU.setOP((byte)2);
            mReportLagPushCPU.setScene(mScene);
            mReportLagPushCPU.setTxtId(txtid);
            
            // The toast source gets the toast push type. Otherwise NORMAL level maps to type 2 and
            // DANGER to type 1, and any other level leaves the type unset.
            if (AbnormalDetectionUtils.JumpHelper.SOURCE_TOAST == mSource) {
                mReportLagPushFreqstart.setPushType(cmlite_lag_push.PUSH_TYPE_TOAST);
                mReportLagPushCPU.setPushType(cmlite_lag_push.PUSH_TYPE_TOAST);
            } else {
                if (AbnormalDetectionUtils.JumpHelper.LEVEL_NORMAL == level) { 
                    mReportLagPushFreqstart.setPushType((byte)2);
                    mReportLagPushCPU.setPushType((byte)2);
                } else if (AbnormalDetectionUtils.JumpHelper.LEVEL_DANGER == level) { 
                    mReportLagPushFreqstart.setPushType((byte)1);
                    mReportLagPushCPU.setPushType((byte)1);
                }
            }
        }
        
        // The activation report is sent only once the intent has passed validation.
        reportAbnormalActive();
        
        return true;
    }
    
    private void reportAbnormalActive() {
        manualReport(true);
        Bundle b = new Bundle();
        // The source is cast to a byte, so only its low 8 bits are sent under key "f".
        b.putByte("f", (byte)mSource);
        b.putByte("network", (byte)1); 
        b.putByte("pageid", (byte)4);
        reportActive(b);
    }
    
    
    private void initView() {
        mRootView = findViewById(R.id.rootLayout);
        mMainView = findViewById(R.id.mainLayout);
        // The orange background belongs to the list state; showResultPage replaces it with blue.
        mRootView.setBackgroundColor(Color.parseColor("#ffec702e"));

        FlatTitleLayout titleTv = (FlatTitleLayout)findViewById(R.id.abnormal_title);
        titleTv.setMenuVisibility(View.GONE);
        titleTv.setTitle(getResources().getString(R.string.abnormal_detection_act_title));
        titleTv.setOnTitleClickListener(this);
        
        mLogoIv = (ImageView)findViewById(R.id.logoIv);
        mLogoIv.setImageDrawable(getResources().getDrawable(R.drawable.process_abnormal_logo));
        mDescTv = (TextView)findViewById(R.id.descTv);
        
        mListView = (PinnedHeaderExpandableListView)findViewById(R.id.listView);
        View headerView = getLayoutInflater().inflate(R.layout.abnormal_detection_list_group_pinned_header_layout, mListView, false);
        mListView.setPinnedHeaderView(headerView); 
        // On every scroll the pinned group header is repositioned for the first visible row.
        mListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { 
                if (view != null && view instanceof PinnedHeaderExpandableListView) {
                    ((PinnedHeaderExpandableListView)view).configureHeaderView(firstVisibleItem); 
                }
            }
        });
        // The adapter gets this activity as its callback and the same header view the list pins,
        // so the header can show group content.
        mAdapter = new AbnormalDetectionAdapter(this);
        mAdapter.setCallback(this);
        mAdapter.setPinnedHeaderView(headerView);
        mListView.setAdapter(mAdapter);
        
        mBtmBtn = (Button)findViewById(R.id.data_clean_click_button);
        mBtmBtn.setBackgroundResource(R.drawable.bottom_btn_green_pressed_bg);
        mBtmBtn.setTextColor(Color.WHITE);
        // The button label is made bold through HtmlUtil before it is set as HTML.
        String str = HtmlUtil.fmtB(getString(R.string.abnormal_detection_button_speed));

        mBtmBtn.setText(HtmlUtil.fromHtml(str));
        mBtmBtn.setOnClickListener(this);
        mBtmBtnLayout = findViewById(R.id.btmBtnLayout);
        mLoadingLayout = findViewById(R.id.loadingLayout);
    }
    
    private void updateView() {
        // the description always uses the default scene
        short scene = AbnormalNotificationManager.NotifyScene.DEFAULT;
        switch (scene) {
            case AbnormalNotificationManager.NotifyScene.DEFAULT:
                mDescTv.setText(this.getString(R.string.abnormal_detection_act_scene_desc_default));
                break;
            case AbnormalNotificationManager.NotifyScene.UNLOCK:
                mDescTv.setText(this.getString(R.string.abnormal_detection_act_scene_desc_unlock));
                break;
            case AbnormalNotificationManager.NotifyScene.PHONE:
                mDescTv.setText(this.getString(R.string.abnormal_detection_act_scene_desc_phone));
                break;
            case AbnormalNotificationManager.NotifyScene.FOREGROUND:
                mDescTv.setText(this.getString(R.string.abnormal_detection_act_scene_desc_foreground, mForeground));
                break;
            case AbnormalNotificationManager.NotifyScene.CPU:
            case AbnormalNotificationManager.NotifyScene.CPU_UNLOCK:
            case AbnormalNotificationManager.NotifyScene.CPU_PHONE:
            case AbnormalNotificationManager.NotifyScene.CPU_FOREGROUND:
            case AbnormalNotificationManager.NotifyScene.CPU_HIGH_TEMPERATURE:
                mDescTv.setText(this.getString(R.string.abnormal_detection_act_scene_desc_cpu));
                break;
            default:
                finish();
                break;
        }
    }
    
    protected void showLoading() {
        mLoading = true;
        // showLoading and hideLoading are paired through mLoading; hideLoading does nothing if the
        // layout was never shown.
        mLoadingLayout.setVisibility(View.VISIBLE);
    }
    
    protected void hideLoading() {
        if (mLoading) {
            mLoading = false;
            mLoadingLayout.setVisibility(View.GONE);
        }
    }
    
    protected void dataLoading() {
        // While a load is in progress, further calls return immediately.
        if (!mDataLoading) {
            mDataLoading = true; 
            // The adapter is emptied on the main thread before the loading thread starts filling
            // the staging lists.
            mAdapter.clear(); 
            
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Total memory is turned from bytes into MB; for example 3,221,225,472 bytes
                    // gives 3072 MB, which is at least the default threshold of 1000, so
                    // kill-background is on.
                    int totalMemory = (int)(ProcessInfoHelper.getTotalMemoryByte()/1024/1024);
                    mFreqstartKillBackground = totalMemory >= CloudCfgDataWrapper.getCloudCfgIntValue(
                                    "abnormal_detection_notify_key", "abnormal_detection_notify_freqstart_killbackground_threshold", 1000);
                    
                    // Freqstart data is loaded first, so its share data takes priority over the
                    // CPU list's.
                    dataLoadFreqstart();
                    dataLoadCPU();

                    // Messages 4 and 2 are sent only after both staging lists and
                    // mFreqstartKillBackground have been written on this thread.
                    mHandler.sendEmptyMessage(4);
                    mHandler.sendEmptyMessage(2);
                }
            }).start();
        }
    }    
    
    private void dataLoadFreqstart() {
        // The autostart service is fetched once; dataRemove and showResultPage later reuse it.
        if (mAutostartService == null) {
            mAutostartService = (IAutostartService)ServiceManager.getInstance().getService(ServiceDefine.AUTO_START_SERVICE);
        }
        
        // The data manager is told whether the page came from a notification when the freqstart
        // list is chosen.
        final List<FreqStartApp> list = AbnormalDetectionDataManager.getInstance().getFreqstartList(AbnormalDetectionUtils.JumpHelper.isFromNotification(mSource));

        boolean autostartGuide = false; 
        boolean autostartStubborn = false; 

        AbnormalDetectionDataManager.getInstance().clearAppNameListForAutostartTips();

        if (list != null && !list.isEmpty()) {
            if (AbnormalDetectionUtils.JumpHelper.isFromNotification(mSource)) {
                // The push report describes the first non-null app and the total list size,
                // including null entries.
                mReportLagPushFreqstart.setAppType(false); 
                mReportLagPushFreqstart.setLagType((byte)1);
                mReportLagPushFreqstart.setAppNum(list.size());
                FreqStartApp headerApp = null;
                for (FreqStartApp app : list) {
                    if (app != null) {
                        headerApp = app;
                        break;
                    }
                }
                if (headerApp != null) {
                    mReportLagPushFreqstart.setPkgName(headerApp.pkgName);
                    mReportLagPushFreqstart.setEnvID(headerApp.envId);
                }
                mReportLagPushFreqstart.initExtraData();
                mReportLagPushFreqstart.report();
            }
            
            // Root status for reports: 1 when mRoot, 2 when SuExec reports a rooted phone,
            // otherwise 3.
            byte isroot;
            if (mRoot) {
                isroot = 1;
            } else if (SuExec.getInstance().isMobileRoot()) {
                isroot = 2;
            } else {
                isroot = 3;
            }

            mListFreqstart = new ArrayList<AbnormalFreqstartWrapper>();
            for (FreqStartApp app : list) {
                if (app == null) {
                    continue;
                }
                
                AbnormalFreqstartWrapper wrapper = new AbnormalFreqstartWrapper(app);
                // In the non-root, kill-background-off mode, entries that isHandled() already
                // marks as handled are taken out of the autostart service and the data manager and
                // left out of the list. A RemoteException from the service is ignored.
                if (!mFreqstartKillBackground && !mRoot) { 
                    if (wrapper.isHandled()) {
                        try { 
                            mAutostartService.removeAutoStartApps(app.pkgName);
                        } catch (RemoteException e) {
                        }
                        AbnormalDetectionDataManager.getInstance().remove(app.pkgName);
                        continue;
                    }
                }

                // The display name falls back to the package name when no label is found.
                wrapper.appName = LabelNameUtil.getInstance().getLabelNameOut(app.pkgName, null); 
                if (TextUtils.isEmpty(wrapper.appName)) {
                    wrapper.appName = app.pkgName;
                }
                wrapper.version = Commons.getVersionCode(this, app.pkgName);
                PackageInfo packageInfo = Commons.getPackageInfo(this, app.pkgName);
                if (packageInfo != null && packageInfo.applicationInfo != null) {
                    // isSystemUpdate is set only when package info and its application info are
                    // present; otherwise it keeps its default.
                    wrapper.isSystemUpdate = Commons.isSystemUpdateApp(packageInfo.applicationInfo);
                }
                
                // Each wrapper's own report is filled here and sent later, when the item is
                // removed or ignored.
                wrapper.mReport.setSource(mSource);
                wrapper.mReport.setPkgName(app.pkgName);
                wrapper.mReport.setAppType(false); 
                wrapper.mReport.setLagType((byte)1);
                wrapper.mReport.setScene(mScene);
                wrapper.mReport.setEnvID(app.envId);
                wrapper.mReport.setFreqstartCount(app.totalCount);
                wrapper.mReport.setRoot(isroot);
                mListFreqstart.add(wrapper);
            }
            
            // The share guide uses the first wrapper's name and is marked multiple when there are
            // at least two wrappers.
            if (!mListFreqstart.isEmpty()) {
                mShareGuideDialogData = new ShareGuideDialogData();
                mShareGuideDialogData.descType = DescType.FREQSTART;
                mShareGuideDialogData.appName = mListFreqstart.get(0).appName;
                mShareGuideDialogData.multiple = (mListFreqstart.size() > 1);
            }
        }

        mAdapter.setAutostartGuide(mRoot && autostartGuide);
        mAdapter.setAutostartStubborn(autostartStubborn);
    }
    private void dataLoadCPU() {
        // The CPU manager is fetched once; dataRemove later uses it on the background thread.
        if(mCPUManager == null) {
            mCPUManager = (IProcessCpuManager)ServiceManager.getInstance().getService(ServiceDefine.PROCESS_CPU_MANAGER);
        }
        
        final List<CpuAbnormalTotalModel> list = AbnormalDetectionDataManager.getCPUList();

        if (list != null && !list.isEmpty()) {
            // Loads the auto-run package list before the CPU wrappers are built.
            AutoRunAppLoader.getInstance().getAutoRunPackages(this.getPackageManager(), true); // init

            if (AbnormalDetectionUtils.JumpHelper.isFromNotification(mSource)) {
                mReportLagPushCPU.setLagType((byte)2);
                mReportLagPushCPU.setAppNum(list.size());
                // The push report takes its package, app type and env id from the first model with
                // a non-null app, then the loop stops.
                for (CpuAbnormalTotalModel model : list) {
                    if (model == null) {
                        continue;
                    }
                    AbnormalCpuApp app = model.getAbnoramlApp();
                    if (app== null) {
                        continue;
                    }
                    mReportLagPushCPU.setPkgName(app.pkgName);
                    PackageInfo obj = Commons.getPackageInfo(this, app.pkgName);
                    if(obj != null) {
                        mReportLagPushCPU.setAppType(Commons.isSystemApp(obj.applicationInfo));
                    }
                    mReportLagPushCPU.setEnvID(app.envId);
                    break;
                }
                mReportLagPushCPU.initExtraData();
                mReportLagPushCPU.report();
            }
            
            byte isroot;
            if (mRoot) {
                isroot = 1;
            } else if (SuExec.getInstance().isMobileRoot()) {
                isroot = 2;
            } else {
                isroot = 3;
            }
            
            mListCPU = new ArrayList<AbnormalCPUWrapper>();
            // Models without an abnormal app are skipped, so the list can be shorter than the
            // appNum already reported.
            for (CpuAbnormalTotalModel model : list) {
                if (model == null) {
                    continue;
                }
                
                AbnormalCpuApp app = model.getAbnoramlApp();
                if (app== null) {
                    continue;
                }
                
                AbnormalCPUWrapper wrapper = new AbnormalCPUWrapper(model);
                wrapper.appName = LabelNameUtil.getInstance().getLabelNameOut(app.pkgName, null); 
                if (TextUtils.isEmpty(wrapper.appName)) {
                    wrapper.appName = app.pkgName;
                }
                wrapper.version = Commons.getVersionCode(this, app.pkgName);
                PackageInfo packageInfo = Commons.getPackageInfo(this, app.pkgName);
                if (packageInfo != null && packageInfo.applicationInfo != null) {
                    wrapper.isSystemUpdate = Commons.isSystemUpdateApp(packageInfo.applicationInfo);
                }
                
                wrapper.mReport.setSource(mSource);
                wrapper.mReport.setPkgName(app.pkgName);
                // The app type is set only when package info exists.
                if (packageInfo != null) {
                    wrapper.mReport.setAppType(Commons.isSystemApp(packageInfo.applicationInfo));
                }
                wrapper.mReport.setLagType((byte)2);
                wrapper.mReport.setScene(mScene);
                wrapper.mReport.setEnvID(app.envId);
                wrapper.mReport.setAppCPU(app.cpuUsage);
                wrapper.mReport.setRoot(isroot);
                mListCPU.add(wrapper);
                
                // cpu recommend
                mResultCpuRecommend.initCpuResultRecommType(model);
            }
            
            if (!mListCPU.isEmpty()) {
            }
            
            // CPU share data is built only if the freqstart loader built none.
            if (mShareGuideDialogData == null && !mListCPU.isEmpty()) {
                mShareGuideDialogData = new ShareGuideDialogData();
                mShareGuideDialogData.descType = DescType.CPU;
                mShareGuideDialogData.appName = mListCPU.get(0).appName;
                mShareGuideDialogData.multiple = (mListCPU.size() > 1);
            }
        }
    }
    
    /** 数据加载完成 */
    protected void dataReady() {
        // Clearing the flag lets a later dataLoading call start again.
        mDataLoading = false;

        // The CPU group is added before the freqstart group, and message 10 is sent one second
        // later only when CPU items were added.
        if (mListCPU != null && !mListCPU.isEmpty()) {
            mAdapter.prepareGroup(AbnormalBaseGroup.Type.CPU);
            mAdapter.appendCPU(mListCPU);
            mListCPU.clear();
            mHandler.sendEmptyMessageDelayed(10, 1000);
        }
        mListCPU = null;
        
        if (mListFreqstart != null && !mListFreqstart.isEmpty()) {
            mAdapter.prepareGroup(AbnormalBaseGroup.Type.FREQSTART);
            mAdapter.appendFreqstart(mListFreqstart);
            mListFreqstart.clear();
        }
        mListFreqstart = null;
        
        // The adapter is told the root, kill-background and scene settings before the refresh, and
        // all groups are then expanded.
        mAdapter.notifyDataReady();
        mAdapter.setRootSurface(mRoot);
        mAdapter.setCheckBoxSurface(mFreqstartKillBackground);
        mAdapter.setScene(mScene);
        mAdapter.notifyDataSetChanged();
        mAdapter.expandAll(mListView);
        
        // The batch button shows only on root devices or with kill-background on; otherwise items
        // are handled one at a time.
        mBtmBtnLayout.setVisibility((mRoot || mFreqstartKillBackground) ? View.VISIBLE : View.GONE);
        
        // With no items at all the result page shows straight away.
        boolean isEmptyData = mAdapter.isEmpty();
        if (isEmptyData) {
            showResultPage();
        }
    }

    /** 从界面列表中移除 */
    protected void dataRemove(Object obj) {
        if (obj == null) {
            return;
        }
        
        boolean changed;
        if (obj instanceof AbnormalFreqstartWrapper) {
            final AbnormalFreqstartWrapper wrapper = (AbnormalFreqstartWrapper)obj;
            // prepareGroup is called with the wrapper's group type before each remove.
            mAdapter.prepareGroup(AbnormalBaseGroup.Type.FREQSTART);
            changed = mAdapter.remove(wrapper);
            
            FreqStartApp app = wrapper.mRef;
            if (app != null) {
                final String pkgName = app.pkgName;
                if (!TextUtils.isEmpty(pkgName)) {
                    // The autostart service call runs on the background thread, while the data
                    // manager entry is removed at once on the caller's thread.
                    BackgroundThread.getHandler().post(new Runnable() {
                        public void run() {
                            if (mAutostartService != null) {
                                try { 
                                    mAutostartService.removeAutoStartApps(pkgName);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    AbnormalDetectionDataManager.getInstance().remove(pkgName);
                }
            }

            // The item's report is sent as fixed even when remove() found no change.
            wrapper.mReport.setFixed(true);
            wrapper.mReport.report();
        } else if (obj instanceof AbnormalCPUWrapper) {
            AbnormalCPUWrapper wrapper = (AbnormalCPUWrapper)obj;
            mAdapter.prepareGroup(AbnormalBaseGroup.Type.CPU);
            changed = mAdapter.remove(wrapper);

            CpuAbnormalTotalModel model = wrapper.mRef;
            if (model != null) {
                AbnormalCpuApp app = model.getAbnoramlApp();
                if (app != null) {
                    // Records the CPU app in the option history with opt type 0 before the manager
                    // removal is posted.
                    recordCpuOptCache(app, 0);
                    
                    final String pkg = app.pkgName;
                    if (!TextUtils.isEmpty(pkg)) {
                        BackgroundThread.getHandler().post(new Runnable() {                                    
                            public void run() {
                                if (mCPUManager != null) {
                                    try {
                                        mCPUManager.removeAbnormalCpuApp(pkg);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                }
            }

            wrapper.mReport.setFixed(true);
            wrapper.mReport.report();
        } else {
            return;
        }
        
        // The adapter is refreshed and checked for emptiness only when remove() reports a change.
        if (changed) {
            mAdapter.notifyDataSetChanged();
            if (mAdapter.isEmpty()) {
                showResultPage();
            }
        }
    }
    
    /** 批处理-移除界面列表中的项 */
    protected void dataRemoveBatch() {
        // clearCacheList returns the raw apps cached by getAndCacheCheckedList; they are
        // FreqStartApp or AbnormalCpuApp objects, not wrappers.
        final List<Object> apps = mAdapter.clearCacheList();
        if (!apps.isEmpty()) {
	        BackgroundThread.getHandler().post(new Runnable() {
	            @Override
	            public void run() {
	                for (Object obj: apps) {
	                    // Each app gets a history model with opt type 0 and type 2 for a
	                    // FreqStartApp or 1 for an AbnormalCpuApp; CPU apps are also recorded in
	                    // the option history.
	                    AbnormalHistoryModel am = new AbnormalHistoryModel();
	                    am.setObj(obj);
	                    am.setLastOptType(0);
	                    
	                    if (obj instanceof FreqStartApp) {
	                        am.setType(2);
	                    } else if (obj instanceof AbnormalCpuApp) {
	                        am.setType(1);
	                        recordCpuOptCache((AbnormalCpuApp) obj, 0);
	                    }
	                }
	                apps.clear();
	            }
	        });
        }
        
        // The adapter's loading state ends and the list is refreshed before the emptiness check.
        mAdapter.setLoading(false);
        mAdapter.notifyDataSetChanged();
        
        boolean isEmptyData = mAdapter.isEmpty();
        if (isEmptyData) {
            showResultPage();
        }
        
        // Resetting these lets another batch run and makes item taps and the button work again.
        mBtmClicked = false; 
        mFreqstartBatchDone = false; 
        mCPUBatchDone = false; 
        mBtmBtn.setEnabled(true); 
    }

    /** 从界面列表中移除-已卸载应用 */
    protected void dataRemoveUninstall(Object obj) {
        // Unlike dataRemove, an uninstalled item does not touch the autostart service, the CPU
        // manager or the option history; it is only removed and reported as fixed.
        if (obj == null) {
            return;
        }
        
        boolean changed;
        if (obj instanceof AbnormalFreqstartWrapper) {
            AbnormalFreqstartWrapper wrapper = (AbnormalFreqstartWrapper)obj;
            mAdapter.prepareGroup(AbnormalBaseGroup.Type.FREQSTART);
            changed = mAdapter.remove(wrapper);
            
            wrapper.mReport.setFixed(true);
            wrapper.mReport.report();
        } else if (obj instanceof AbnormalCPUWrapper) {
            AbnormalCPUWrapper wrapper = (AbnormalCPUWrapper)obj;
            mAdapter.prepareGroup(AbnormalBaseGroup.Type.CPU);
            changed = mAdapter.remove(wrapper);
            
            wrapper.mReport.setFixed(true);
            wrapper.mReport.report();
        } else {
            return;
        }
        
        if (changed) {
            mAdapter.notifyDataSetChanged();
            if (mAdapter.isEmpty()) {
                showResultPage();
            }
        }
    }

    /** 从界面列表中移除-忽略3天   */
    protected void dataRemoveIgnore(Object obj) {
        if (obj == null) {
            return;
        }
        
        boolean changed;
        if (obj instanceof AbnormalFreqstartWrapper) {
            final AbnormalFreqstartWrapper wrapper = (AbnormalFreqstartWrapper)obj;
            // An ignored item is added to the ignore manager on the background thread, with the
            // freqstart or CPU type, and reported with op 3.
            mAdapter.prepareGroup(AbnormalBaseGroup.Type.FREQSTART);
            changed = mAdapter.remove(wrapper);
            
            FreqStartApp app = wrapper.mRef;
            if (app != null) {
                final String pkg = app.pkgName;
                if (!TextUtils.isEmpty(pkg)) {
                    BackgroundThread.getHandler().post(new Runnable() {
                        public void run() {
                            AbnormalIgnoreManager.operation(AbnormalIgnoreManager.OP_ADD, AbnormalIgnoreManager.TYPE_FREQSTART, pkg);
                        }
                    });
                }
            }

            wrapper.mReport.setOP((byte)3);
            wrapper.mReport.report();
        } else if (obj instanceof AbnormalCPUWrapper) {
            AbnormalCPUWrapper wrapper = (AbnormalCPUWrapper)obj;
            mAdapter.prepareGroup(AbnormalBaseGroup.Type.CPU);
            changed = mAdapter.remove(wrapper);

            CpuAbnormalTotalModel model = wrapper.mRef;
            if (model != null) {
                AbnormalCpuApp app = model.getAbnoramlApp();
                if (app != null) {
                    final String pkg = app.pkgName;
                    if (!TextUtils.isEmpty(pkg)) {
                        BackgroundThread.getHandler().post(new Runnable() {                                    
                            public void run() {
                                AbnormalIgnoreManager.operation(AbnormalIgnoreManager.OP_ADD, AbnormalIgnoreManager.TYPE_CPU, pkg);
                            }
                        });
                    }
                }
            }
            
            wrapper.mReport.setOP((byte)3);
            wrapper.mReport.report();
        } else {
            return;
        }
        
        if (changed) {
            mAdapter.notifyDataSetChanged();
            if (mAdapter.isEmpty()) {
                showResultPage();
            }
        }
    }
    
    /** 取消单个项的处理状态显示 */
    protected void hideLoading(Object obj) {
        if (obj == null) {
            return;
        }
        
        // Only the two wrapper types carry a loading state; any other object returns without
        // refreshing the adapter.
        if (obj instanceof AbnormalFreqstartWrapper) {
            AbnormalFreqstartWrapper wrapper = (AbnormalFreqstartWrapper)obj;
            wrapper.isLoading = false;
        } else if (obj instanceof AbnormalCPUWrapper) {
            AbnormalCPUWrapper wrapper = (AbnormalCPUWrapper)obj;
            wrapper.isLoading = false;
        } else {
            return;
        }
        
        mAdapter.notifyDataSetChanged(); 
    }
    
    /**
     * The first dialog line gets no layout params, and later lines get fill-width params with an 8
     * dp top margin.
     */
    private TextView createDialogContentTextView(boolean topMargin) {
        TextView tv = new TextView(this);
        tv.setTextColor(Color.parseColor("#8a263237"));
        tv.setTextSize(14);
        
        if (topMargin) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            lp.topMargin = DimenUtils.dp2px(8f);
            tv.setLayoutParams(lp);
        }
        return tv;
    }

    /**
     * Menu items are 35 dp tall and at least 60 dp wide, with 5 dp side padding; long text is cut
     * to one line with an ellipsis.
     */
    private Button createMenuItem(String text) {
        Button btn = new Button(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DimenUtils.dp2px(35f));
        lp.gravity = Gravity.CENTER;
        btn.setLayoutParams(lp);
        btn.setBackgroundResource(R.layout.menu_radio_bg_btn);
        btn.setEllipsize(TruncateAt.END);
        btn.setGravity(Gravity.CENTER);
        btn.setMinWidth(DimenUtils.dp2px(60f));
        int pHorizontal = DimenUtils.dp2px(5f);
        btn.setPadding(pHorizontal, 0, pHorizontal, 0);
        btn.setSingleLine(true);
        btn.setText(text);
        btn.setTextColor(this.getResources().getColor(R.layout.menu_radiotext_color));
        btn.setTextSize(14);
        return btn;
    }
    
    private CmPopupWindow onCreateCardMenu() {
        View convertView = getLayoutInflater().inflate(R.layout.abnormal_detection_list_child_ex_menu_layout, null);
        LinearLayout contentLayout = (LinearLayout)convertView.findViewById(R.id.contentLayout);
        // The menu background depends on whether the device has a smart bar.
        if (MoSecurityApplication.getInstance().hasSmartBar()) {
            contentLayout.setBackgroundResource(R.drawable.shape_round_corner);
        } else {
            contentLayout.setBackgroundResource(R.drawable.menuicon_bkg);
        }

        boolean needSplitLine = false;
        // The uninstall entry and the split line under it are added only when isCNVersion() is
        // true; the ignore entry is added in every case.
        if (ConflictCommons.isCNVersion()) {
            Button btnUninstall = createMenuItem(getString(R.string.abnormal_detection_button_uninstall));
            contentLayout.addView(btnUninstall);
            needSplitLine = true;
            btnUninstall.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu is dismissed before the wrapper is checked, so it closes even when
                    // no item is recorded.
                    if (mCardMenu != null) {
                        mCardMenu.dismiss();
                    }
                    
                    if (mMenuClickedWrapper == null) {
                        return;
                    }
                    
                    String pkgName = null;
                    if (mMenuClickedWrapper instanceof AbnormalFreqstartWrapper) {
                        AbnormalFreqstartWrapper wrapper = (AbnormalFreqstartWrapper)mMenuClickedWrapper;
                        if (wrapper.mRef != null) {
                            pkgName = wrapper.mRef.pkgName;
                        }
                        // Op 4 is recorded on the wrapper before the uninstall starts; onResume
                        // later sees that the package is gone and posts message 7.
                        wrapper.mReport.setOP((byte)4);
                    } else if (mMenuClickedWrapper instanceof AbnormalCPUWrapper) {
                        AbnormalCPUWrapper wrapper = (AbnormalCPUWrapper)mMenuClickedWrapper;
                        if (wrapper.mRef != null) {
                            AbnormalCpuApp app = wrapper.mRef.getAbnoramlApp();
                            if (app != null) {
                                pkgName = app.pkgName;
                            }
                        }
                        wrapper.mReport.setOP((byte)4);
                    }
                    
                    if (!TextUtils.isEmpty(pkgName)) {
                        Commons.uninstall(AbnormalNotifyActivity.this, pkgName);
                    }
                }
            });
        }
        
        if (needSplitLine) {
            View splitView = new View(this);
            // A 0.5 dp light-gray line separates the uninstall and ignore entries.
            splitView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, DimenUtils.dp2px(0.5f)));
            splitView.setBackgroundResource(R.color.light_gray);
            contentLayout.addView(splitView);
        }

        Button btnIgnore = createMenuItem(getString(R.string.abnormal_detection_button_ignore3day));
        contentLayout.addView(btnIgnore);
        btnIgnore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCardMenu != null) {
                    mCardMenu.dismiss();
                }
                // mMenuClickedWrapper is passed as it is, so message 8 carries whichever item
                // opened the menu last.
                mHandler.sendMessage(mHandler.obtainMessage(8, mMenuClickedWrapper));
            }
        });
        
        // The popup is built with a true final flag and sizes itself to its content.
        CmPopupWindow menu = new CmPopupWindow(convertView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        return menu;
    }
    
    private void toggleCardMenu(View anchor) {
        if (mCardMenu == null) {
            return;
        }

        // A second click on a menu button closes the open menu and forgets the item.
        if (mCardMenu.isShowing()) {
            mCardMenu.dismiss();
            mMenuClickedWrapper = null;
        } else {
            mCardMenu.showAsDropDown(anchor, 0, 0);
        }
    }
    
    private void recordCpuOptCache(AbnormalCpuApp cpu, int lastOptType) {
        // A null app is ignored; otherwise one history entry with the given opt type is inserted.
        if(cpu != null) {
            CpuOptHistoryModel model = new CpuOptHistoryModel();
            model.setAbnormalCpuApp(cpu);
            model.setLastOptType(lastOptType);
            CpuOptionHistoryCache.getInstance().insertCpuOpt(model);
        }
    }
    
    private void showResultPage() {
        // Expired auto-start apps are cleared on the background thread, and the UI switches
        // without waiting for it.
        BackgroundThread.getHandler().post(new Runnable() {
            public void run() {
                if (mAutostartService != null) {
                    try {
                        mAutostartService.clearExpiredAutoStartApps();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        mListView.setVisibility(View.GONE);
        mBtmBtnLayout.setVisibility(View.GONE);

        // Blue replaces the list's orange background, and the logo and description switch to their
        // finished versions.
        mRootView.setBackgroundColor(Color.parseColor("#ff2c64d9"));

        mLogoIv.setImageDrawable(getResources().getDrawable(R.drawable.process_abnormal_logo_finish));
        mDescTv.setText(this.getString(R.string.abnormal_detection_act_scene_desc_finish));
        
        // finishScan is true only when mAdapter is null.
        showReslutLayoutView(mAdapter == null);
    }

    private void showReslutLayoutView(boolean finishScan) {
        // inflateResultLayout runs first, so mViewFinish is normally set by the time of the null
        // check below.
        inflateResultLayout();
        
        if ((mViewFinish == null) || (mResultUtils == null)) {
            return;
        }

        String shareContent = null;
        // Share text is built only when the share data has both a type and a non-empty app name,
        // and it is then passed to the result utils and the page info.
        if (mShareGuideDialogData != null && mShareGuideDialogData.isValid()) {
            AbnormalShareData shareData = new AbnormalShareData(DialogType.ABNORMAL1);
            shareData.setDescType(mShareGuideDialogData.descType);
            shareData.setAppName(mShareGuideDialogData.appName);
            if (mShareGuideDialogData.multiple) {
                shareData.setMultiple();
            }
            shareContent = String.valueOf(shareData.getShareText());
            mResultUtils.setAbnormalShareContent(String.valueOf(shareData.getShareText()));
        }
        
        // The result pad uses page 5 and a share button, and shows the share value without a unit.
        ResultPadInfo info = new ResultPadInfo(); 
        info.mIconId = R.drawable.cm_boost_result_ico_rocket;
        info.mFromPage = 5;
        info.mButtonText = this.getString(R.string.result_page_bottom_finish);
        info.mShowShareButton = true;
        info.mShareValue = mCpuBoostedPercent;
        info.mTitle = this.getResources().getString(R.string.result_page_abnormal_title);
        info.mHasUnit = false;
        info.mSubTitle = this.getResources().getString(R.string.result_page_abnormal_subtitle);
        if (!TextUtils.isEmpty(shareContent)) {
            info.mShareContent = shareContent;
        }
        
        ResultHelper header = new ResultHelper();
        // The result groups are built from the adapter's autostart-guide state and the CPU
        // recommendations collected during loading.
        info.groups = header.forAbnormalDetectionResult(mResultUtils, mAdapter.getAutostartGuide(), mResultCpuRecommend);
        
        mViewFinish.initResult(info);

        mViewFinish.setShareOnClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewFinish.showShareDialog(AbnormalNotifyActivity.this, true);
            }
        });
        
        mViewFinish.setChildClick(mResultUtils.getAbnormalResultChildClick(mViewFinish, this));
        
        // The bottom button of the result page finishes the activity directly, without going
        // through gotoMainActivity.
        mViewFinish.setBottomButtonOnClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // The share data is cleared after use, so a later call of this method builds no share
        // text.
        if (mShareGuideDialogData != null) {
            mShareGuideDialogData.clear();
            mShareGuideDialogData = null;
        }
    }
    
    private void inflateResultLayout() {
        // The ViewStub is inflated on the first call only; later calls make the existing result
        // view visible again. Either way the main view is hidden.
        mIsResultShow = true;
        if (null == mViewFinish) {
            ViewStub vsFinishResult = (ViewStub)findViewById(R.id.public_stub);
            mViewFinish = (ResultView)vsFinishResult.inflate();
        } else {
            mViewFinish.setVisibility(View.VISIBLE);
        }
        
        if (null != mMainView) {
            mMainView.setVisibility(View.GONE);
        }
    }
    
    private void gotoMainActivity() {
        // The main activity opens only for the notification, toast and result-float sources; other
        // sources just leave the page.
        if (AbnormalDetectionUtils.JumpHelper.SOURCE_NOTIFICATION == mSource ||
            AbnormalDetectionUtils.JumpHelper.SOURCE_TOAST == mSource ||
            AbnormalDetectionUtils.JumpHelper.SOURCE_RESULT_FLOAT == mSource) {
            NewMainActivity.startDefualt(this);
        }
    }
    
    /**
     * Holds what the share text needs: the abnormal type, the first app's name and whether more
     * than one app was listed.
     */
    private final class ShareGuideDialogData {
        DescType descType;
        String appName;
        boolean multiple;
        
        boolean isValid() {
            // Valid only with a type and a non-empty app name; clear() makes it invalid.
            return descType != null && !TextUtils.isEmpty(appName);
        }
        
        void clear() {
            descType = null;
            appName = null;
        }
    }
}
