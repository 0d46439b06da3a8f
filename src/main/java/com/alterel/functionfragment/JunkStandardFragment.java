/*
 * Runs a junk scan and then a clean on one screen. On resume it shows a scanning list with one
 * status row per scan type, runs the scan engine, and counts finished tasks until it posts
 * MSG_SCAN_END. onScanEnd swaps in ListDataAdapter and slides the header up; the clean button then
 * builds a task bitmask, slides the header down and runs the clean engine. Engine callbacks, swipe
 * dismissals and ignore-list actions all post to mMsgHander, which updates mTotalSize and
 * mCleanedSize, removes rows and finally switches to the result page. Flags such as
 * mIsDeleteOneItem, isCleaning and isScanEnd decide how each message is handled.
 */
package com.alterel.functionfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MotionEventCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alterel.boost.R;
import com.alterel.boost.boostengine.clean.BoostCleanEngine;
import com.alterel.boost.boostengine.data.BoostDataManager;
import com.alterel.boost.boostengine.junk.ApkResult;
import com.alterel.boost.boostengine.junk.JunkHelper;
import com.alterel.boost.boostengine.scan.BoostScanEngine;
import com.alterel.common.CleanedInfo;
import com.alterel.common.Commons;
import com.alterel.common.StorageInsufficientCheckHelp;
import com.alterel.commonactivity.JunkRecommendLayout;
import com.alterel.commonactivity.ScanPathAndTipsShowLayout;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.eventstrategy.CMPopupListWindow;
import com.alterel.eventstrategy.OnClickListenerCallFileBrowser;
import com.alterel.filter.FilterUpdate;
import com.alterel.func.cache.BitmapLoader;
import com.alterel.func.process.MemoryLastCleanHelper;
import com.alterel.func.process.ProcessModel;
import com.alterel.functionactivity.JunkCacheDetailActivity;
import com.alterel.functionactivity.JunkManagerActivity;
import com.alterel.model.APKModel;
import com.alterel.model.SizeModel;
import com.alterel.model.ViewFileEntry;
import com.alterel.report.cmlite_junk_btn_click;
import com.alterel.security.utils.Logg;
import com.alterel.settings.WhiteListsWrapper;
import com.alterel.ui.app.FloatGuideList;
import com.alterel.ui.app.UserStopActionDetectThread;
import com.alterel.ui.app.UserStopActionDetectWatcher;
import com.alterel.ui.boost.BoostCleanResult;
import com.alterel.ui.dialog.DialogBuilder;
import com.alterel.ui.dialog.WindowBuilder;
import com.alterel.ui.junk.JunkListViewListener;
import com.alterel.ui.junk.JunkWrapLayout;
import com.alterel.ui.process.ProcessDialogUtils;
import com.alterel.ui.resultpage.ResultPadInfo;
import com.alterel.ui.resultpage.ResultPageData;
import com.alterel.ui.resultpage.item.BottomItem;
import com.alterel.ui.resultpage.lite.ResultHelper;
import com.alterel.ui.resultpage.lite.ResultView;
import com.alterel.ui.widget.AnimListener;
import com.alterel.ui.widget.ColorPointMoveLoadingView;
import com.alterel.ui.widget.LiteHeaderDrawView;
import com.alterel.ui.widget.PinnedHeaderExpandableListView;
import com.alterel.util.CMLog;
import com.alterel.util.DimenUtils;
import com.alterel.util.EnableCacheListDir;
import com.alterel.util.MD5PathConvert;
import com.alterel.util.OpLog;
import com.alterel.util.PackageUtil;
import com.alterel.util.ShareHelper;
import com.alterel.util.TypeToastManager;
import com.drarivik.cleaner.bean.CacheInfo;
import com.drarivik.cleaner.bean.JunkInfoBase;
import com.drarivik.cleaner.bean.SDcardRubbishResult;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.RuntimeCheck;
import com.ixvatra.security.main.NewMainActivity;
import com.ixvatra.security.util.ColorGradual;
import com.ixvatra.security.util.HtmlUtil;
import com.ixvatra.security.util.MyAlertDialog;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class JunkStandardFragment extends BaseFragment implements
        ExpandableListView.OnGroupClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Bottom-button states kept in mBtnState and applied by setButtonStatus; the button click
     * listener switches on the same values. CANCEL also hides the button and its background.
     */
    public static final int CANCEL = 0;
    public static final int CLEAN = 1;
    public static final int FINISH = 2;
    public static final int CLEANING = 3;
    public static final int CLEANFILE_CALLBACK_PERIODE = 100;
    public final int RESULT_ANDVANCE_FRAGMENT = 100;
    public final int inValidItemNum = 0;
    public static final String EXTRA_MEDIA_LIST_KEY = "extra_media_list_key";
    /**
     * 10485760 bytes is 10 × 1024 × 1024, that is 10 MiB.
     */
    private static final long RESULT_RECOMMEND_BEST_THRESHOLD = 10485760L;

    /**
     * Status values held by each ScanStatus in mScanStatus. ListScanningAdapter.getGroupView shows
     * the loading dots for SCANNING, the check image for FINISH and the status text for COUNT, and
     * hides all three for NONE.
     */
    private static final int SCAN_STATUS_NONE = 1;
    private static final int SCAN_STATUS_SCANNING = 2;
    private static final int SCAN_STATUS_FINISH = 3;
    private static final int SCAN_STATUS_COUNT = 4;

    private PinnedHeaderExpandableListView mListView;
    private ListDataAdapter mAdapter = null;

    private JunkFragmentContainer mView;
    private RelativeLayout mListHeaderView;
    private LiteHeaderDrawView mLiteHeaderView;
    private TextView mTotalFoundView;
    private ProgressBar mProgressBar;
    private ImageView mListBgView;
    private View mTitleBack;
    private ScanPathAndTipsShowLayout mScanningPath;
    private ListScanningAdapter mScanningAdapter = null;
    /**
     * Header height in pixels. It starts as 232dp, scaled for small screens, and is the start
     * value of SlideVerticalAnimator. A downward slide swaps it for junk_flipper_showed_height so
     * that the slide runs from the collapsed height back to the full one.
     */
    private int mFlipperHeight = 0;
    /**
     * Zero-height header row added to the list. Its height is changed by the drag listener and the
     * slide animator to open or close space above the first junk row.
     */
    private View traslateHeaderView;
    private int mTouchSlop;
    private SlideVerticalAnimator mSlideAnimator;
    private static final int CLEAN_PROGRESS_MAX = 100;
    private ColorGradual cg = null;
    private View mColorGradualView;

    private Button mOperBtn = null;
    /**
     * Last state passed to setButtonStatus; the button's click listener reads it to decide between
     * stopping, cleaning and finishing.
     */
    private int mBtnState = 0;
    private View mOperBtnBg = null;
    private ResultView publicRoot = null;
    private JunkManagerActivity mActivity;
    private ResultHelper resultHelper;

    private PackageManager mPm;

    private static final int START_LIST_BG_ANIM = 1;
    private static final int START_LIST_SCANNING_ANIM = 2;
    private static final int PUSH_UP_ANIM_END = 111;
    private PopupWindow mProcessCleanTip = null;
    private WindowBuilder mIgnoreDialogDbBuilder = null;
    private boolean mbProcessAllClean = false;
    /**
     * True while a single row is deleted or ignored rather than a full clean. The handler,
     * cleanSize and the dismiss code check it so that per-item deletes don't update the header
     * count or jump to the result page.
     */
    private boolean mIsDeleteOneItem = false;
    private boolean isCleaning = false;
    private boolean mbStopByBackKeyDown = false;
    private boolean mbScanProcess = true;
    /**
     * Shared by all instances. startClean sets it to the current time when every listed group went
     * to the engine, and zero otherwise; onResume clears NewMainActivity.smQuited when it is
     * nonzero and then resets it.
     */
    private static volatile long smAllCleanedTime = 0;
    private JunkRecommendLayout mJunkRecommendLayout;

    private JunkListViewListener mSwipeDismissListViewTouchListener;
    private ProcessDialogUtils mDetailUtils;

    /**
     * Set once by onScanEnd. Later calls return early, and the drag and long-click handlers act
     * only after it is set.
     */
    private boolean isScanEnd = false;
    private final SimpleDateFormat formatter = new SimpleDateFormat(
            "yyyy-MM-dd");
    /**
     * Running sum of item sizes reported during scanning, shown in the header; MSG_ON_SCAN_ITEM
     * caps it at getScanAllSize().
     */
    private long mScanningSize = 0L;
    /**
     * Total shown in the header. Set from JunkHelper after scanning, replaced by the checked size
     * when cleaning starts, and reduced by cleanSize as items go; it never goes below zero.
     */
    private long mTotalSize = 0L;
    /**
     * Position of the row being deleted alone; DismissItemRunnable reads both values. A child
     * position of -1 means the whole group.
     */
    private int mDeleteOneGroupPos = 0;
    private int mDeleteOneChildPos = -1;
    /**
     * Counts cache scan-finish messages; the cache row is marked finished only when this reaches
     * 2.
     */
    private int mCacheTypeScanCompleted = 0;
    private int mSectionHeight = 0;
    /**
     * Group whose process dialog was last opened, or -1. onResume uses it in checkProcessStop to
     * see whether the user force-stopped that process while away.
     */
    private int mProcessClickPos = -1;
    /**
     * Checked size at the moment cleaning starts, clamped by getMaxShowSize. It is the denominator
     * for the clean progress bar, and zero means no progress is computed.
     */
    private long mCleanCheckSize = 0L;

    /**
     * Cleared when a cache detail page is opened, so clean-progress and clean-end messages are
     * skipped while it is away; onResume sets it again.
     */
    private boolean isShowAnimation = true;
    /**
     * When false, onScanEnd jumps straight to the collapsed header instead of animating it.
     * onResume clears it when the junk data is already valid.
     */
    private boolean isShowScaleAnimation = true;

    /**
     * Bitmask built by startClean from checked categories: 0x80 cache, 0x40 rubbish, 0x20 APK, 1
     * memory.
     */
    private int mCleanTaskType = 0;

    /**
     * Animation durations in milliseconds for the scanning background, list entry, progress
     * widgets, list fly-in and header slide.
     */
    private int listBgAnimDuration = 50;
    private int listUpAnimDuration = 50;
    private int scanningEnterAnimDuration = 20;
    private int listLeftInAnimDuration = 250;
    private int pushAnimDuration = 200;
	/**
	 * Set once switchToResultPage has shown the result view. It also stops color messages from
	 * repainting the background.
	 */
	private boolean isCleanResultShowed=false;
	/**
	 * Upper bound for any displayed size, computed lazily in getMaxShowSize as 95% of phone
	 * storage.
	 */
	private long maxSize=0;
	boolean isSwitchResultPaged = false;

	private final int[] RgbBlue = new int[]{0x2c,0x64,0xd9};
	/**
	 * Records the last major handler event, using the message constants as values; 43 marks a scan
	 * that found nothing.
	 */
	private int mStandardState = -1;

    private boolean isAlreadyClean;
    private boolean isFirstListAnimation;

    /**
     * Message codes handled by mMsgHander. START_LIST_BG_ANIM, START_LIST_SCANNING_ANIM and
     * PUSH_UP_ANIM_END are separate values, and none of the codes coincide.
     */
    private static final int MSG_ON_SCAN_PROGRESS = 0;
    private static final int MSG_ON_SCAN_FINISH = 3;
    private static final int MSG_ON_CACHE_FINISH = 4;
    private static final int MSG_ON_CACHE_SECOND_FINISH = 5;
    private static final int MSG_JUNK_CLEAN_END = 13;
    private static final int MSG_JUNK_CLEAN_BUTTON_TEXT = 14;
    private static final int MSG_JUNK_CLEAN_ONE_END = 16;
    private static final int MSG_JUNK_CLEAN_SINGLE_END = 17;
    private static final int MSG_JUNK_CLEAN_END_AFTER_SWITCH = 18;
    private static final int MSG_ON_APK_FINISH = 25;
    private static final int MSG_JUNK_CLEAN_FILE_PROGRESS = 38;
    private static final int MSG_EXPAND_GROUP = 41;
    private static final int MSG_SCAN_END = 42;
    private static final int MSG_START_COLOR_ANIM = 44;
    private static final int MSG_JUNK_DISMISS = 49;
    private static final int MSG_PROCESS_STOP = 51;
    private static final int MSG_STOPPROCESS_DONE = 53;
    private static final int MSG_JUNK_DELETEONT_END = 57;
    private static final int MSG_ON_SCAN_ITEM = 500;
    /**
     * Keys into mScanStatus and entries of scanningDataList, one per scanning row.
     */
    private static final int SCAN_MEMORY_TYPE = 2;
    private static final int SCAN_CACHE_TYPE = 3;
    private static final int SCAN_APK_TYPE = 5;

    /**
     * Resets the header total to the checked size so the count falls only by what is cleaned. The
     * slide's onStop then starts cleanAllJunk.
     */
    private void startCleanAnimator() {
    	mTotalSize = mCleanCheckSize;
        mSlideAnimator.start(SlideVerticalAnimator.SLIDE_TYPE_DOWN);
    }

    /**
     * Runs the clean engine over every category in mCleanTaskType with no single model. Callbacks
     * only post messages: each progress item becomes MSG_JUNK_CLEAN_ONE_END and completion becomes
     * MSG_JUNK_CLEAN_END, so all view changes run in handleMessage.
     */
    private void cleanAllJunk() {
        BoostCleanEngine junkEngine = JunkHelper.createJunkCleanEngine(
                false, mCleanTaskType, null);
        junkEngine
                .clean(new BoostCleanEngine.ICleanEngineCallback() {

                    @Override
                    public void onCleanStart(int type) {

                    }

                    @Override
                    public void onCleanProgress(int type, Object data) {
                        mMsgHander.sendMessage(mMsgHander.obtainMessage(MSG_JUNK_CLEAN_ONE_END, 0, 0, data));
                    }

                    @Override
                    public void onCleanFinish(int type, Object result) {
                        mMsgHander.sendMessage(mMsgHander.obtainMessage(
                                MSG_JUNK_CLEAN_END, 0, 0, null));
                    }
                });
    }

    /**
     * Cleans just one model, with task type 0. Progress is ignored; on finish it posts the model's
     * cache, APK or process info, taken in that order of preference, as MSG_JUNK_CLEAN_ONE_END. A
     * null model does nothing.
     */
    private void cleanOneJunk(final JunkModel model) {
        if (model != null) {
            BoostCleanEngine junkEngine = JunkHelper
                    .createJunkCleanEngine(false, 0, model);
            junkEngine
                    .clean(new BoostCleanEngine.ICleanEngineCallback() {

                        @Override
                        public void onCleanStart(int type) {
                        }

                        @Override
                        public void onCleanProgress(int type, Object data) {

                        }

                        @Override
                        public void onCleanFinish(int type, Object result) {
                            JunkInfoBase info = null;
                            if (model.getCacheInfo() != null)
                                info = model.getCacheInfo();
                            else if (model.getApkModel() != null)
                                info = model.getApkModel();
                            else if (model.getProcessModel() != null)
                                info = model.getProcessModel();
                            mMsgHander.sendMessage(mMsgHander.obtainMessage(
                                    MSG_JUNK_CLEAN_ONE_END, 0, 0, info));
                        }
                    });
        }
    }

    /**
     * Central dispatcher for scan, clean, dismiss and animation events. The anonymous fields keep
     * per-handler state: a time stamp for throttling file names, flags that dismiss the
     * system-cache and process rows only once per full clean, and lazily loaded title strings.
     */
    private Handler mMsgHander = new Handler() {
        long lastFileNameTime = 0L;
        boolean hasCleanedProcess = false;
        boolean hasCleanedSysCache = false;
        String mCleanTitle;
        String mScanTitle;

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            // First step of the entry chain: show the list background and slide it up. Its end
            // posts START_LIST_SCANNING_ANIM.
            case START_LIST_BG_ANIM:
            {
                mListBgView.setVisibility(View.VISIBLE);
                buildListBgLayoutAnimation();
                break;
            }
            // Fades in the progress widgets and reveals the scanning list with a layout animation.
            // Scanning starts only when that animation ends, after scrolling and clicks have been
            // switched off.
            case START_LIST_SCANNING_ANIM: {
                mProgressBar.startAnimation(buildProgressAnimation(true));
                mScanningPath.startAnimation(buildProgressAnimation(true));
                mOperBtnBg.startAnimation(buildProgressAnimation(true));
                mOperBtn.startAnimation(buildProgressAnimation(true));

                // The flag lets onAnimationStart clear the header animation only for the first
                // animated child.
                isFirstListAnimation = true;
                mListView.setVisibility(View.VISIBLE);
                mListView.setLayoutAnimation(buildListShowLayoutAnimation());
                mListView.setLayoutAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (isFirstListAnimation) {
                            mListHeaderView.clearAnimation();
                            isFirstListAnimation = false;
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    	disableAllOperation();
                        startScan();
                    }
                });

                mListView.startLayoutAnimation();

                break;
            }
            // Scan path updates are ignored once cleaning has begun, so the cleaning text is not
            // overwritten.
            case MSG_ON_SCAN_PROGRESS: {
                if (!isCleaning) {
                	if(mScanTitle==null){
                		mScanTitle=(mActivity.getString(R.string.junk_scanning_title));
                	}
                    mScanningPath.setText(mScanTitle,
                            (String) msg.obj);
                }
                break;
            }
            case MSG_ON_APK_FINISH: {
            	if(mScanStatus.get(SCAN_APK_TYPE)!=null){
            		mScanStatus.get(SCAN_APK_TYPE).mStatus = SCAN_STATUS_FINISH;
            	}
                if (mScanningAdapter != null) {
                    mScanningAdapter.notifyDataSetChanged();
                }
                break;
            }
            // Both cache message codes share one counter, and the row turns finished on the second
            // message of either code: after the first the count is 1 and nothing changes, after
            // the second it is 2.
            case MSG_ON_CACHE_FINISH:
            case MSG_ON_CACHE_SECOND_FINISH: {
                mCacheTypeScanCompleted++;
                if (mCacheTypeScanCompleted>=2 ) {
                	if(mScanStatus.get(SCAN_CACHE_TYPE)!=null){
                		mScanStatus.get(SCAN_CACHE_TYPE).mStatus = SCAN_STATUS_FINISH;
                	}
                    if (mScanningAdapter != null) {
                        mScanningAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case MSG_ON_SCAN_FINISH: {
            	if(mScanStatus.get(SCAN_MEMORY_TYPE)!=null){
            		mScanStatus.get(SCAN_MEMORY_TYPE).mStatus = SCAN_STATUS_FINISH;
            	}
            	if (mScanningAdapter != null) {
                    mScanningAdapter.notifyDataSetChanged();
                }
                break;
            }
            // Per-item clean progress. The item's size is added to mCleanedSize and taken from the
            // header total, a title is chosen for the path line, and a row dismissal is requested.
            case MSG_JUNK_CLEAN_ONE_END: {
                if (isShowAnimation) {
                	String removingTitle="";
                    if (msg.obj instanceof CacheInfo) {
                        CacheInfo cacheItem = (CacheInfo) msg.obj;
                        long deleteSize = cacheItem.getSize();
                        mCleanedSize += deleteSize;
                        cleanSize(deleteSize);
                        // System cache (info type 1) is dismissed once per full clean; in
                        // single-delete mode the flag stays false so later single deletes can
                        // dismiss again.
                        if (!hasCleanedSysCache && cacheItem.getInfoType() == 1) {
                        	if (!mIsDeleteOneItem) {
                        		hasCleanedSysCache = true;
                        	}
                        	removingTitle = getStringInFragment(R.string.system_cache);
                        	notifyDismiss();
                        } else if (cacheItem.getInfoType() == 4) {
                        	removingTitle = getStringInFragment(R.string.system_fixed_cache);
                        	notifyDismiss();
                        } else {
                        	removingTitle = cacheItem.loadAppLabel(mPm);
                        	notifyDismiss();
                        }
                    } else if (msg.obj instanceof APKModel) {
                        long deleteSize = ((APKModel) msg.obj).getSize();
                        mCleanedSize += deleteSize;
                        cleanSize(deleteSize);
                        removingTitle = ((APKModel) msg.obj).getFileName();
                        notifyDismiss();
                    } else if (msg.obj instanceof ProcessModel) {
                        long deleteSize = ((ProcessModel) msg.obj).getMemory();
                        mCleanedSize += deleteSize;
                        cleanSize(deleteSize);
                        removingTitle = ((ProcessModel) msg.obj).getTitle();
                        if (!hasCleanedProcess) {
                            notifyDismiss();
                            if (!mIsDeleteOneItem) {
                            	hasCleanedProcess = true;
                            }
                        }
                    }
                    // Clamped after each addition so the shown amount never exceeds 95% of
                    // storage.
                    mCleanedSize = getMaxShowSize(mCleanedSize);
                    if(!TextUtils.isEmpty(removingTitle)){
                    	if(mCleanTitle==null){
                    		mCleanTitle = mActivity.getString(R.string.junk_cleaning_title);
                    	}
                        mScanningPath.setText(mCleanTitle, removingTitle);
                    }
                }
                break;
            }
            // Shows the file being cleaned at most once per 100 ms: after showing at time t, a
            // message at t+50 is skipped and one at t+120 is shown.
            case MSG_JUNK_CLEAN_FILE_PROGRESS:
            {
            	if(mCleanTitle==null){
            		mCleanTitle = mActivity.getString(R.string.junk_cleaning_title);
            	}
            	long curTime = System.currentTimeMillis();
        		if(curTime-lastFileNameTime > 100){
        			lastFileNameTime = curTime;
        			mScanningPath.setText(mCleanTitle, (String) msg.obj);
        		}
            	break;
            }
            // Background color steps from ColorGradual; skipped once the result page owns the
            // background.
            case MSG_START_COLOR_ANIM:
            {
                if(!isCleanResultShowed){
                    mColorGradualView.setBackgroundColor(msg.arg1);
                }
            	break;
            }
            // Engine finished. Clearing mbCleaning lets the dismiss chain in onDismiss continue,
            // and notifyDismiss restarts it for a full clean.
            case MSG_JUNK_CLEAN_END: {
                if (isShowAnimation) {
                    mbCleaning = false;
                    if (!mIsDeleteOneItem) {
                        notifyDismiss();
                    }
                    mScanningPath.notifyPathScanEnd();
                }
                break;
            }
            case MSG_JUNK_CLEAN_BUTTON_TEXT:
                mOperBtn.setText(Html.fromHtml(HtmlUtil
                        .fmtB(getStringInFragment(R.string.btn_junk_clean))));
                break;
            // arg1 and arg2 are the group and child to dismiss; onDismiss reads -1/-1 as remove
            // all, a child of -1 as remove the group, and anything else as remove the child.
            case MSG_JUNK_DISMISS:
            	mSwipeDismissListViewTouchListener.smoothDismissListViewItem(msg.arg1, msg.arg2);
            	break;
            case MSG_STOPPROCESS_DONE:
                FloatGuideList.getInstance().dismiss();
                break;
            case MSG_EXPAND_GROUP:
                mListView.expandGroup(msg.arg1);
                break;
            case MSG_JUNK_DELETEONT_END:
            	{
            		mStandardState = MSG_JUNK_DELETEONT_END;
            		long deleteOneItemSize = (Long)msg.obj;
            		mAdapter.notifyDataSetChanged();
            		cleanSize(deleteOneItemSize);
            		mScanningPath.turnOffTipShow();
            		break;
            	}
            // Removes an ignored or force-stopped row. arg2 == -1 removes the whole group and
            // takes its size from the adapter before removal, because removal shifts positions.
            // Otherwise the size comes from msg.obj as a Long and only that child is removed.
            case MSG_JUNK_CLEAN_SINGLE_END:
            	{
            		mStandardState = MSG_JUNK_CLEAN_ONE_END;
            		long deleteSize;
            		if(msg.arg2 == -1)
            		{
            			deleteSize = mAdapter.getGroupSize(msg.arg1);
            			mAdapter.removeGroup(msg.arg1);
            		}
            		else
            		{
            			deleteSize = (Long)msg.obj;
            			mAdapter.removeChild(msg.arg1, msg.arg2);
            		}

            		mAdapter.notifyDataSetChanged();
            		cleanSize(deleteSize);
            		mScanningPath.turnOffTipShow();
            		break;
            	}
            // Final step for a full clean, a single delete (arg1 1) or an ignore (arg1 2). Only
            // the increase since the last report goes to CleanedInfo: if mCleanedSize is 30 MB and
            // 10 MB were already recorded, 20 MB is added and 30 MB becomes the recorded value.
            case MSG_JUNK_CLEAN_END_AFTER_SWITCH: {
            	mStandardState = MSG_JUNK_CLEAN_END;
                CleanedInfo.getInstance().addCleanedSize(mCleanedSize-mRecordedCleanedSize);
                mRecordedCleanedSize = mCleanedSize;
                setButtonStatus(FINISH);
                // arg1 == 2: an item was added to the ignore list
                if(2 == msg.arg1)
                {
                	// A null obj comes from ignoreApkFromFolder and gets the generic APK-ignore
                	// toast; other types name the ignored item.
                	if(msg.obj == null)
                	{
                    Toast toast = Toast.makeText(getActivity(),
                                           getStringInFragment(R.string.apk_junk_ignore_toast), Toast.LENGTH_SHORT);
                    TypeToastManager.showToast(toast);
                }
                	else if(msg.obj instanceof JunkInfoBase)
                	{
                		Toast toast = Toast.makeText(MoSecurityApplication.getInstance(),
                                getStringInFragment(R.string.pm_ignore_tip, ((JunkInfoBase)msg.obj).getName()), Toast.LENGTH_SHORT);
                		TypeToastManager.showToast(toast);
                	}
                	else if(msg.obj instanceof ProcessModel)
                	{
                		Toast toast = Toast.makeText(MoSecurityApplication.getInstance(),
                                getStringInFragment(R.string.pm_ignore_tip, ((ProcessModel)msg.obj).getTitle()), Toast.LENGTH_SHORT);
                		TypeToastManager.showToast(toast);
                	}
                	else if(msg.obj instanceof String)
                	{
                		Toast toast = Toast.makeText(MoSecurityApplication.getInstance(),
                                getStringInFragment(R.string.pm_ignore_tip, (String)msg.obj), Toast.LENGTH_SHORT);
                		TypeToastManager.showToast(toast);
                	}
                }
                // An empty list always ends on the result page. Otherwise a single delete or
                // ignore returns to the CLEAN state, and only arg1 == 0, a full clean end, hides
                // the path line and shows results.
                if (mAdapter.getGroupCount() <= 0) {
                    switchToResultPage();
                } else {
                    if (msg.arg1 != 0) {
                    	if(mAdapter.getGroupCount()>0){
                    		setButtonStatus(CLEAN);
                		}
                    } else {
                        mScanningPath.notifyStopShowRecentText();
                        mScanningPath.setVisibility(View.INVISIBLE);
                        mListView.enableScroll(true);
                        OpLog.d("Fragm_std", "Clean End");
                        if (!mIsDeleteOneItem) {
                        	switchToResultPage();
                        }
                        mIsDeleteOneItem = false;
                    }
                }
                break;
            }
            // Scan complete, or data already valid on resume: the progress bar is filled and
            // onScanEnd builds the result list.
            case MSG_SCAN_END:
            {
            	mStandardState = MSG_SCAN_END;
            	mProgressBar.setProgress(mProgressBar.getMax());
            	onScanEnd();
            	break;
            }
            // Runs after the header has slid up. The data adapter replaces the scanning adapter, a
            // pinned header is attached when showAlterTypeStandard is nonzero, and rows fly in;
            // when they finish, the list is unlocked and the clean button appears.
            case PUSH_UP_ANIM_END: {
                if (mAdapter == null) {
                    mAdapter = new ListDataAdapter();
                }
                mListView.enableScroll(false);
                if (mActivity.showAlterTypeStandard != 0) {
                    View headerView = LayoutInflater.from(mActivity).inflate(
                            R.layout.junk_item_group_header, mListView, false);
                    headerView.setTag(Integer.valueOf(R.layout.junk_item_group_header));
                    mListView.setPinnedHeaderView(headerView);
                }
                mListView.setAdapter(mAdapter);
                isFirstListAnimation = true;
                mListView.setLayoutAnimation(buildListFlyinLayoutAnimation());
                mListView.setLayoutAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (isFirstListAnimation) {
                            mListHeaderView.clearAnimation();
                            isFirstListAnimation = false;
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        onListViewShowed();
                        setButtonStatus(CLEAN);
                    }
                });
                mListView.startLayoutAnimation();
                break;
            }
            // Adds each scanned item's size to the header count, capped at the scan total: with a
            // 50 MB total, 48 MB plus a 5 MB item shows 50 MB.
            case MSG_ON_SCAN_ITEM: {
                if (isShowAnimation && msg.obj != null && msg.obj instanceof JunkInfoBase) {
                    JunkInfoBase info = (JunkInfoBase) msg.obj;
                    mScanningSize += info.getSize();
                    if (mScanningSize > getScanAllSize()) {
                        mScanningSize = getScanAllSize();
                    }
                    mLiteHeaderView.DirectSetSize(mScanningSize);
                }
                break;
            }
            default:
                break;
            }
        }

    };

    /**
     * True from the start of a clean until MSG_JUNK_CLEAN_END. While it is set, onDismiss does not
     * chain further dismissals.
     */
    private boolean mbCleaning = false;
    /**
     * Set by DismissItemRunnable and cleared in onDismiss, so only one swipe dismissal runs at a
     * time.
     */
    private boolean mbDismissing = false;
    /**
     * Ensures at most one MSG_JUNK_CLEAN_END_AFTER_SWITCH per full clean; it is reset whenever a
     * new clean or single delete starts.
     */
    private boolean isCleanFinisheMsgSended = false;
    /**
     * Checked memory size captured by handleAdapterForCleanEngine before unchecked rows are
     * dropped; it becomes the size of the merged process row.
     */
    private long mProcessCheckedSize = 0;
    /**
     * Bytes cleaned in this screen. mRecordedCleanedSize is the part already passed to
     * CleanedInfo, so only the difference is added each time.
     */
    private long mCleanedSize = 0;
	private long mRecordedCleanedSize = 0;

    /**
     * One reusable runnable; notifyDismiss runs it, and mbDismissing keeps repeated calls from
     * stacking dismissals.
     */
    private DismissItemRunnable mDismissRunnable = new DismissItemRunnable();

    /**
     * Status per scan type; ListScanningAdapter fills it and reports its size as the row count.
     */
    private Map<Integer, ScanStatus> mScanStatus = new HashMap<Integer, ScanStatus>();

	/**
	 * Row order of the scanning list; group position i shows the type at index i.
	 */
	private List<Integer> scanningDataList = new ArrayList<Integer>();

    private boolean isItemCanClicked = true;

    /**
     * Called as the header number changes. Sizes map to color type 4 at 80 MiB or more, 3 at 20
     * MiB or more, 2 above zero and 1 at zero, and the gradient runs only when the type changes.
     * While cleaning, progress is 100 − 100 × size / checked size: a 40 MB clean with 10 MB left
     * shows 75, and the bar never moves back.
     */
    private LiteHeaderDrawView.SizeChangedCallBack mSizeCallBack = new LiteHeaderDrawView.SizeChangedCallBack() {

		int lastColorType = 0;

        @Override
        public void onSizeChanged(float fSize) {
            long size = (long) fSize;
            if (null != cg) {
                int curColorType = (size >= 80 * 1024 * 1024) ? 4
                        : (size >= 20 * 1024 * 1024) ? 3
                                : (size > 0) ? 2
                                        : 1;
                if (curColorType != lastColorType) {
                    cg.gradual(curColorType);
                    lastColorType = curColorType;
                }

                if ( isCleaning && mCleanCheckSize != 0  ) {
                    int progress = CLEAN_PROGRESS_MAX - (int) (CLEAN_PROGRESS_MAX * size / mCleanCheckSize);
                    if ( progress > mProgressBar.getProgress() ) {
                        mProgressBar.setProgress(progress);
                    }
                }
            }
        }
    };

    /**
     * Slides the list background up from one parent height below while fading it in. Its end posts
     * START_LIST_SCANNING_ANIM, the next step of the entry chain.
     */
    private void buildListBgLayoutAnimation() {
        if (mListBgView != null) {
            AnimationSet aniSet = new AnimationSet(true);

            AlphaAnimation alpha;
            alpha = new AlphaAnimation(0.0f, 1.0f);
            alpha.setDuration(listBgAnimDuration);

            TranslateAnimation transAnim = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                    0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);
            transAnim.setDuration(listBgAnimDuration);
            transAnim.setFillAfter(true);

            transAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                            if (mMsgHander != null)
                                mMsgHander.sendEmptyMessage(START_LIST_SCANNING_ANIM);
                        }
            });

            aniSet.setInterpolator(new AccelerateDecelerateInterpolator());
            aniSet.addAnimation(alpha);
            aniSet.addAnimation(transAnim);
            mListBgView.setVisibility(View.VISIBLE);
            mListBgView.startAnimation(aniSet);
        }
    }

    /**
     * Each row rises from 10% of the parent height with a slight overshoot; the 0.5 delay staggers
     * rows by half an animation length.
     */
    private LayoutAnimationController buildListShowLayoutAnimation() {
        AnimationSet aniSet = new AnimationSet(true);
        AlphaAnimation alpha;
        alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(listUpAnimDuration);

        TranslateAnimation transAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.1f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        transAnim.setDuration(listUpAnimDuration);

        aniSet.setInterpolator(new OvershootInterpolator(1.5f));
        aniSet.addAnimation(alpha);
        aniSet.addAnimation(transAnim);

        LayoutAnimationController controller = new LayoutAnimationController(aniSet, 0.5f);

        return controller;
    }

	/**
	 * Rows slide in from half the parent width to the right while fading in, staggered by 0.3 of
	 * the duration.
	 */
	private LayoutAnimationController buildListFlyinLayoutAnimation() {
        AnimationSet aniSet = new AnimationSet(true);
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(listLeftInAnimDuration);
        aniSet.addAnimation(alpha);

        TranslateAnimation transAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        transAnim.setDuration(listLeftInAnimDuration);
        aniSet.addAnimation(transAnim);

        aniSet.setInterpolator(new DecelerateInterpolator());

        LayoutAnimationController controller = new LayoutAnimationController(aniSet, 0.3f);
        return controller;
    }

	/**
	 * Fade-in with a rise from 10% of parent height, used for the progress bar, path line and
	 * bottom button. For entry, the start makes the path and bar visible and the end clears their
	 * animations so later animations start clean.
	 */
	private AnimationSet buildProgressAnimation(final boolean isEnter) {
		AnimationSet aniSet = new AnimationSet(true);
		AlphaAnimation alpha;
		alpha = new AlphaAnimation(0.0f, 1.0f);
		alpha.setDuration(scanningEnterAnimDuration);
		aniSet.addAnimation(alpha);
		float fromVal = 0.1f;
		float toVal = 0.0f;
		if (!isEnter) {
			fromVal = 0.1f;
			toVal = 0.0f;
		}

		TranslateAnimation transAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, fromVal,
				Animation.RELATIVE_TO_PARENT, toVal);
		transAnim.setDuration(scanningEnterAnimDuration);
		aniSet.addAnimation(transAnim);
		aniSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (isEnter) {
					mScanningPath.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (isEnter) {
					mProgressBar.clearAnimation();
					mScanningPath.clearAnimation();
				}
			}

		});

		return aniSet;
	}

	/**
	 * Holds a fixed alpha through a zero-length AlphaAnimation with fillAfter; starting it
	 * replaces whatever animation the view was running.
	 */
	private void setAlpha(View view,float alpha){
		if (view != null) {
	      AlphaAnimation alphaAnim = new AlphaAnimation(alpha, alpha);
	      alphaAnim.setDuration(0);
	      alphaAnim.setFillAfter(true);
	      view.startAnimation(alphaAnim);
		}
	}

    /**
     * Builds the view tree, reports the launch source, and sizes the header, background and list
     * padding from one header height.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (JunkManagerActivity) getActivity();
        manualReport(true);
        // The launch source byte is -1 when the intent has no FROM_TYPE extra.
        if (mActivity.getIntent() != null) {
            Bundle b = new Bundle();
            byte from = mActivity.getIntent().getByteExtra(JunkManagerActivity.FROM_TYPE, (byte) -1);
            b.putByte("f", from);
            reportActive(b);
        }
        resultHelper = new ResultHelper();
        mView = (JunkFragmentContainer) inflater.inflate(R.layout.fragment_junk_standard, container, false);
        mColorGradualView = mView.findViewById(R.id.rootview);
        mListBgView = (ImageView) mView.findViewById(R.id.junk_list_bg);
        mTitleBack = mView.findViewById(R.id.title_back);
        mTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finishActivity();
            }
        });
        // Dims the back button to half alpha while pressed. Returning false lets the click
        // listener still fire.
        mTitleBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setAlpha(mTitleBack, 0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setAlpha(mTitleBack, 1.0f);
                    break;
                default:
                    break;
                }
                return false;
            }
        });
        // 232dp in pixels, reduced to two thirds on short screens: at density 1.5 that is 348 px,
        // or 232 px when the screen is 480 px tall or less.
        mFlipperHeight = Commons.dip2px(mActivity, 232);
        mFlipperHeight = scaleHeaderHeight(mFlipperHeight);
        mListHeaderView = (RelativeLayout) mView.findViewById(R.id.content_container);
        traslateHeaderView = new View(mActivity);
        traslateHeaderView.setBackgroundResource(R.color.transparent);
        // Starts at zero height, so nothing is revealed until a drag or the slide animator changes
        // it.
        traslateHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mListHeaderView.getLayoutParams();
        layoutParams.height = mFlipperHeight;
        mListHeaderView.setLayoutParams(layoutParams);
        // Keeps the background directly below the header.
        RelativeLayout.LayoutParams bgLayoutParams = (RelativeLayout.LayoutParams) mListBgView.getLayoutParams();
        bgLayoutParams.setMargins(0, mFlipperHeight, 0, 0);
        mListBgView.setLayoutParams(bgLayoutParams);
        mLiteHeaderView = (LiteHeaderDrawView) mListHeaderView.findViewById(R.id.shadow_size_viewflipper);
        mTotalFoundView = (TextView) mListHeaderView.findViewById(R.id.junk_standard_totalfound);
        mTotalFoundView.setVisibility(View.INVISIBLE);
        mProgressBar = (ProgressBar) mListHeaderView.findViewById(R.id.junk_standard_scan_progress);
        mProgressBar.setMax(CLEAN_PROGRESS_MAX);
        mScanningPath = (ScanPathAndTipsShowLayout) mListHeaderView.findViewById(R.id.junk_standard_scanning_path);
        mOperBtn = (Button) mView.findViewById(R.id.bottom_button);
        mOperBtnBg = mView.findViewById(R.id.bottom_button_bg);
        mListView = (PinnedHeaderExpandableListView) mView.findViewById(R.id.junk_listview);
        mListView.setVerticalScrollBarEnabled(false);
        // false makes the spacer row unselectable. The 300 px grey footer lets the last rows
        // scroll clear of the bottom button.
        mListView.addHeaderView(traslateHeaderView, null, false);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300);
        View footView = new View(getActivity());
        footView.setBackgroundColor(Color.parseColor("#f0f0f0"));
        footView.setLayoutParams(params);
        mListView.addFooterView(footView);
        // During scanning the header space is list padding; onScanEnd removes the padding and uses
        // the spacer row instead.
        mListView.setPadding(0, mFlipperHeight, 0, 0);
        // Pull the list down to reveal the header, snapping open or closed on release
        mListView.setOnTouchListener(new View.OnTouchListener() {
            // Drag state: preY is the last Y seen, mDownY the touch-down Y, and mToHeight the
            // fully open height of 136dp.
            float preY = 0.0f;
            float mDownY = 0.0f;
            private int mToHeight = Commons.dip2px(mActivity, 136);

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dragging works only after the scan and outside cleaning; otherwise the event
                // goes straight to the list.
                if (!isCleaning && isScanEnd) {
                    switch (MotionEventCompat.getActionMasked(event)) {
                    case MotionEvent.ACTION_DOWN:
                        preY = event.getY();
                        mDownY = preY;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        // A release with the spacer part-way open snaps it. If the finger ended at
                        // or above where it started, a move beyond touch slop closes it and a
                        // smaller one opens it; if the finger moved down, beyond slop opens and
                        // within slop closes.
                        int height = traslateHeaderView.getHeight();
                        if (height > 0 && height < mToHeight) {
                            AbsListView.LayoutParams headerParams = (AbsListView.LayoutParams) traslateHeaderView.getLayoutParams();
                            float dy = Math.abs(mDownY - event.getY());
                            if (mDownY >= event.getY()) {
                                if (dy > mTouchSlop) {
                                    headerParams.height = 0;
                                } else {
                                    headerParams.height = mToHeight;
                                }
                            } else if (dy > mTouchSlop) {
                                headerParams.height = mToHeight;
                            } else {
                                headerParams.height = 0;
                            }
                            traslateHeaderView.setLayoutParams(headerParams);
                            mListView.smoothScrollToPosition(0, 0);
                            break;
                        }
                        // Already closed at the top: the height is re-applied as 0 and the list
                        // scrolls to the start so it stays aligned.
                        if (height == 0 && mListView.getFirstVisiblePosition() == 0) {
                            AbsListView.LayoutParams headerParams = (AbsListView.LayoutParams) traslateHeaderView.getLayoutParams();
                            headerParams.height = 0;
                            traslateHeaderView.setLayoutParams(headerParams);
                            mListView.smoothScrollToPosition(0, 0);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // The spacer grows by two thirds of the finger movement, clamped between 0
                        // and 136dp: a 30 px drag adds 20 px.
                        float dis = (event.getY() - preY) / 1.5f;
                        preY = event.getY();
                        if (mListView.getFirstVisiblePosition() == 0) {
                            AbsListView.LayoutParams headerParams = (AbsListView.LayoutParams) traslateHeaderView.getLayoutParams();
                            headerParams.height = (int) (headerParams.height + dis);
                            if (headerParams.height < 0) {
                                headerParams.height = 0;
                            } else if (headerParams.height > mToHeight) {
                                headerParams.height = mToHeight;
                            }
                            traslateHeaderView.setLayoutParams(headerParams);
                            // While part-open, the list stays at row 0 so the spacer does not
                            // scroll out of view.
                            if (headerParams.height > 0 && headerParams.height < mToHeight) {
                                mListView.setSelection(0);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                    }
                }
                // Never consumes the event, so normal list scrolling and clicks still happen.
                return false;
            }
        });
        iniProcessDetailDlg();
        // Read here because ListScanningAdapter, created later in onResume, decides from it
        // whether to add the memory row.
        mbScanProcess = ServiceConfigManager.getInstanse(mActivity).getScanMemorySwitch();
        ViewConfiguration configuration = ViewConfiguration.get(MoSecurityApplication.getInstance());
        mTouchSlop = configuration.getScaledTouchSlop();
        return mView;
    }

    /**
     * Gets the screen height with Display.getSize on API 13 and later and getHeight before that,
     * and returns two thirds of the given height when the screen is 480 px tall or less.
     */
    @SuppressLint("NewApi")
    private int scaleHeaderHeight(int height) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int screenHeight;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            screenHeight = size.y;
        } else {
            screenHeight = display.getHeight();
        }
        return screenHeight <= 480 ? height * 2 / 3 : height;
    }

    /**
     * Wires the process detail dialog. Remove deletes the row through deleteOneItem, ignore adds
     * it to the whitelist, and force-stop starts a watcher that posts MSG_STOPPROCESS_DONE once
     * the user leaves, to close the floating guide.
     */
    private void iniProcessDetailDlg() {
        mDetailUtils = new ProcessDialogUtils(getActivity());
        mDetailUtils.setDialogListener(new ProcessDialogUtils.DialogListener() {

            @Override
            public void onRemoveProcess(View view, int pos) {
                    deleteOneItem(pos, -1);
            }

			@Override
			public void onLockProcess(int pos, boolean bLock) {

			}

            @Override
            public void onAddToIgnoreList(ProcessModel pm, int pos) {
                doAddToIgnoreList(pm,pos);
            }

            @Override
            public void onGotoForceStop(ProcessModel pm){
                if (pm != null) {
                    UserStopActionDetectWatcher.getInstance().startCheckForceStop(pm.getPkgName(),JunkManagerActivity.class,new UserStopActionDetectThread.UserStopActionDetectThreadCallback() {

                        @Override
                        public void onUserLeave() {
                            mMsgHander.sendEmptyMessage(MSG_STOPPROCESS_DONE);
                        }
                    });
                    FloatGuideList.getInstance().showForceStopIfPossible();
                }
            }
        });
    }

    /**
     * Whitelists the process, removes its group (arg2 -1), then posts the ignore end with arg1 2
     * and the model for the toast. The handler takes them in order, so the group is gone before
     * the empty-list check. The package is also dropped from the last-clean record when that
     * record is still valid.
     */
    private void doAddToIgnoreList(ProcessModel pm, int pos) {
        ignoreTaskItem(pm);
        pm.setResult(3, 2);
        mMsgHander.sendMessage(mMsgHander.obtainMessage(
                MSG_JUNK_CLEAN_SINGLE_END, pos, -1, null));
	        mMsgHander.sendMessage(mMsgHander
                    .obtainMessage(MSG_JUNK_CLEAN_END_AFTER_SWITCH, 2, 0,pm));
	        if (MemoryLastCleanHelper.getInst().isLastCleanResultValidForJunk()) {
	            MemoryLastCleanHelper.getInst().removePkg(pm.getPkgName());
	        }
    }

    /**
     * Marks recent data invalid with flag 1 only when the whitelist entry was newly added.
     */
    private void ignoreTaskItem(ProcessModel pm){
        if ( null != pm && WhiteListsWrapper.addTaskWhiteListItem(pm, false)) {
		    JunkManagerActivity.setRecentDataMgrInvalid(1);
        }
    }

    /**
     * Keeps the clicked position so checkProcessStop can see in onResume whether the process was
     * stopped.
     */
    private void showProcessDialog(View view, JunkModel junkModel, int groupPosition) {
        if (junkModel != null) {
            mProcessClickPos = groupPosition;
            ProcessModel model = junkModel.getProcessModel();
            mDetailUtils.showLiteProcessDetailDlg(view, model, groupPosition);
        }
    }

    /**
     * Runs after onCreateView, so all views used by initViews and initButton already exist; the
     * PackageManager is later used to load app labels.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initButton();
        initColorGradual();
        mPm = MoSecurityApplication.getInstance().getPackageManager();
    }

    /**
     * Sets up scrolling, header callbacks, click handling and swipe dismissal. The button starts
     * hidden in the CANCEL state.
     */
    private void initViews() {
    	mJunkRecommendLayout = new JunkRecommendLayout(getActivity());
        mListView.setOnScrollListener(new MyOnScrollListener());
        mProgressBar.setProgress(0);
        setButtonStatus(CANCEL);
        mLiteHeaderView.SetSizeChangedCallBack(mSizeCallBack);
        mLiteHeaderView.setTipsVisibly(false);
        mListView.setOnGroupClickListener(this);
		mListView.setOnItemLongClickListener(this);
        mSwipeDismissListViewTouchListener =
                new JunkListViewListener(
                        mListView);
        // onDismiss runs after a row's dismiss animation and removes the matching data.
        mSwipeDismissListViewTouchListener.setOnDismissCallback(new JunkListViewListener.OnSwipeCallback() {
            @Override
            public void onLeftSwipe(int groupPosition, int childPosition) {
            }

            @Override
            public void onRightSwipe(int groupPosition, int childPosition) {
            }

            @Override
            public void onDismiss(int groupPosition,  int childPosition) {
                // Both positions at -1 mean remove every visible group; a child of -1 removes the
                // group; otherwise one child goes.
                boolean dismissAll = (childPosition == -1 &&groupPosition == -1 );
                if ( dismissAll ){
                    mAdapter.removeAllGroup();
                }else if ( childPosition == -1 )
                    mAdapter.removeGroup(groupPosition);
                else
                    mAdapter.removeChild(groupPosition, childPosition);
                mAdapter.notifyDataSetChanged();
                mbDismissing = false;
                // During a full clean that is not waiting on the engine, another all-rows
                // dismissal is queued while groups remain. Once the list is empty, or for single
                // deletes, the header is zeroed if needed and the finish message is sent.
                if (!mIsDeleteOneItem && mAdapter.getGroupCount() > 0) {
                    if (!mIsDeleteOneItem && !mbCleaning)
                                mMsgHander.sendMessage(mMsgHander.obtainMessage(MSG_JUNK_DISMISS, -1, -1));
                }else{
                    if ( mAdapter.getGroupCount() <= 0 ) {
                        mLiteHeaderView.DirectSetSize(0);
                    }
                    sendCleanFinishMsg();
                }
            }

            // Asks the adapter whether the row is unchecked; the adapter returns false when there
            // is no row at that position.
            @Override
            public boolean alertBeforeDismiss(int groupPosition, int childPosition) {
                    if (mAdapter != null) {
                            return mAdapter.alertBeforeDismiss(groupPosition, childPosition);
                    }

                return false;
            }

            @Override
            public void onTouch() {
                mScanningPath.turnOffTipShow();
            }
        });
    }

    /**
     * Four RGB stops for color types 1 to 4 used by mSizeCallBack; each computed color is posted
     * to the handler unless the result page is showing.
     */
    private void initColorGradual() {
        cg = new ColorGradual();
        cg.bindCallBack(new ColorGradual.RefreshColorCallBack() {
            @Override
            public void refreshColor(int color) {
               if(!isCleanResultShowed){
                   mMsgHander.sendMessage(mMsgHander.obtainMessage(
                        MSG_START_COLOR_ANIM, color, 0));
               }
            }
        });
        cg.setStartColor(new int[] { 0x2c, 0x64, 0xd9 });
        cg.setStandardFourColor(new int[] { 0x2c, 0x64, 0xd9 }, new int[] { 0x1d, 0xb2, 0x6b },
                new int[] { 0xec, 0x70, 0x2e }, new int[] { 0xdc, 0x41, 0x37 });
        cg.setColor();
    }

    /**
     * Dispatches the bottom button by mBtnState.
     */
    private void initButton() {
        mOperBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mBtnState) {
                case CANCEL:
                    CMLog.d("JEW_Wrapper", "onClick CANCEL: s 0 notifyStop");
                    if (isCleaning) {
                        sendCleanFinishMsg();
                    }
                    break;
                case CLEAN:
                    // When an ignore popup was opened, a click while it is still showing only
                    // closes it; otherwise cleaning starts and the popup reference is dropped.
                    if (mIgnoreDialogDbBuilder == null) {
                        isAlreadyClean = true;
                        startClean();
                    }else{
                        if (mIgnoreDialogDbBuilder.isShow()) {
                        	 mIgnoreDialogDbBuilder.close();
                        	 mIgnoreDialogDbBuilder = null;
                        }else{
                        	isAlreadyClean = true;
                        	startClean();
                        	mIgnoreDialogDbBuilder = null;
                        }
                    }

                    break;
                case FINISH:
                    mActivity.finishActivity();
                    break;
                default:
                    break;
                }
            }
        });
    }

    /**
     * Handles the cache detail page's result; cancelled results, missing data or no adapter are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((resultCode == Activity.RESULT_CANCELED || data == null) || mAdapter == null ) {
            return;
        }
        if (10 != requestCode && JunkCacheDetailActivity.requestCode == requestCode) {
            boolean hasChange = data.getBooleanExtra(JunkCacheDetailActivity.HAS_CHANGE, false);
            if (hasChange) {
                mCleanedSize += data.getLongExtra(JunkCacheDetailActivity.CLEAN_SIZE, 0);
                mCleanedSize = getMaxShowSize(mCleanedSize);

                boolean allDelete = data.getBooleanExtra(JunkCacheDetailActivity.ALL_DELETE, false);
                int groupPos = data.getIntExtra(JunkCacheDetailActivity.EXTRA_GROUP_POSITION, -1);
                // If the detail page deleted everything, its group is removed by position.
                // Otherwise the group goes only when its child list is now empty. A position of -1
                // finds no group in getGroup, so nothing is removed.
                if (allDelete) {
                    if (groupPos > -1) {
                        mAdapter.removeGroup(groupPos);
                    }
                } else {
                   JunkModel junkModel = (JunkModel) mAdapter.getGroup(groupPos);
                   if((junkModel != null) && (junkModel.getChildList() != null) && (junkModel.getChildList().isEmpty()))
                       mAdapter.removeGroup(groupPos);
                }

                mAdapter.notifyDataSetChanged();
             	updateCleanBtnText(false);
                if (mAdapter.getGroupCount() <= 0) {
                    switchToResultPage();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (publicRoot != null) {
            publicRoot.onPause();
        }
    }

    /**
     * With data already valid, the scan is skipped and MSG_SCAN_END is posted without the slide
     * animation. Otherwise, on first entry, the scanning adapter is created and the entry
     * animation chain starts with the scan widgets hidden.
     */
    @Override
    public void onResume() {
        isShowAnimation = true;
        isShowScaleAnimation = true;
        if (JunkHelper.isDataAllVaild()) {
            isShowScaleAnimation = false;
            mMsgHander.sendEmptyMessage(MSG_SCAN_END);
        } else if (!isScanEnd && mScanningAdapter == null) {
            isScanEnd = false;
            mScanningAdapter = new ListScanningAdapter();
            mListView.setAdapter(mScanningAdapter);
            mMsgHander.sendEmptyMessage(START_LIST_BG_ANIM);
            mListView.setVisibility(View.GONE);
            mListBgView.setVisibility(View.GONE);
            mOperBtn.setVisibility(View.GONE);
            mOperBtnBg.setVisibility(View.GONE);
            mScanningPath.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
        }
        // Runs on every resume, so a process stopped from its detail dialog is counted as cleaned
        // here.
        checkProcessStop();
        if (publicRoot != null) {
            publicRoot.onResume();
        }
        if (0 != smAllCleanedTime) {
            NewMainActivity.smQuited = false;
        }
        smAllCleanedTime = 0;
        super.onResume();
    }

    /**
     * Only positions above 0 are checked, and the position is always reset to -1. A process no
     * longer alive gets result 5 if still installed and 4 if not; its memory counts as cleaned and
     * its group is removed.
     */
    private void checkProcessStop() {
        if (-1 != mProcessClickPos) {
                if (null != mAdapter && 0 < mProcessClickPos) {
                        JunkModel junkModel = (JunkModel) mAdapter.getGroup(mProcessClickPos);
                        ProcessModel procModel = null;
                        if (null != junkModel) {
                                procModel = junkModel.getProcessModel();
                        }
                        if (null != procModel
							&& !PackageUtil.isPackageAlive(procModel.getPkgName())) {
                                procModel.setResult(PackageUtil.isPkgInstalled(procModel.getPkgName()) ?
                                        5 : 4, 2);
                                // CleanedInfo gets the memory directly, and mRecordedCleanedSize
                                // moves up so the end message does not add it again.
                                mCleanedSize += procModel.getMemory();
					CleanedInfo.getInstance().addCleanedSize(procModel.getMemory());
                                mRecordedCleanedSize = mCleanedSize;
                                mMsgHander.sendMessage(mMsgHander.obtainMessage(
                                        MSG_JUNK_CLEAN_SINGLE_END, mProcessClickPos, -1, null));
                                if (MemoryLastCleanHelper.getInst().isLastCleanResultValidForJunk()) {
                                    MemoryLastCleanHelper.getInst().removePkg(procModel.getPkgName());
                                }
                        }
                }
                mProcessClickPos = -1;
        }
    }

    /**
     * Builds the clean task from checked rows. The bits match the scan-finish types used in
     * startScan: cache 0x80 (128), APK 0x20 (32) and memory 1 (1), plus 0x40 for rubbish. With
     * cache and APK checked the mask is 0xA0.
     */
    private void startClean() {
        OpLog.d("Fragm_std", "Start Clean Botton");
        if ( mAdapter == null ) {
            mAdapter = new ListDataAdapter();
        }
        long memoryCleanedSize = 0;
        long junkCleanedSize = 0;
        mCleanTaskType = 0;
		if (mAdapter.isNeedCleanTypeInCategory(JunkModel.CATEGORY_CACHE, JunkModel.TYPE_CACHE)) {
			mCleanTaskType |= 0x80;
			junkCleanedSize += mAdapter.getTypeInCategorySize(JunkModel.CATEGORY_CACHE, JunkModel.TYPE_CACHE);
		}
		if (mAdapter.isNeedCleanTypeInCategory(JunkModel.CATEGORY_CACHE, JunkModel.TYPE_RUBBISH)) {
			mCleanTaskType |= 0x40;
			junkCleanedSize += mAdapter.getTypeInCategorySize(JunkModel.CATEGORY_CACHE, JunkModel.TYPE_RUBBISH);
		}
		if (mAdapter.isNeedCleanCategory(JunkModel.CATEGORY_APK)) {
			mCleanTaskType |= 0x20;
			junkCleanedSize += mAdapter.getCategorySize(JunkModel.CATEGORY_APK);
		}
		if (mAdapter.isNeedCleanCategory(JunkModel.CATEGORY_MEMORY)) {
			mCleanTaskType |= 1;
			memoryCleanedSize = mAdapter.getCategorySize(JunkModel.CATEGORY_MEMORY);
		}
        BoostCleanResult.getInstance().mBoostedMemorySize = memoryCleanedSize;
        ResultPageData.getInstance().setJunkResult(junkCleanedSize);
		// mbProcessAllClean is set when a memory category exists and every memory group is
		// checked; onDestroy then stores the clean time.
		if(mAdapter.getCategoryModel(JunkModel.CATEGORY_MEMORY)!= null&&mAdapter.hasCategoryItemCheck(JunkModel.CATEGORY_MEMORY)){
			mbProcessAllClean=true;
		}
        MD5PathConvert.getInstance().clearSubDirMap();
        mScanningPath.turnOffTipShow();
        hideProcessCleanTip();

    	// Nothing is changed on screen when the checked size and checked item count are both zero:
    	// a toast asks the user to check items and the method returns.
    	mCleanCheckSize = mAdapter.getAllCheckedItemSize();
    	mCleanCheckSize = getMaxShowSize(mCleanCheckSize);

        	if(mCleanCheckSize == 0  && mAdapter.getAllCheckedItemNum() == 0) {
	        Toast toast = Toast.makeText(
	                MoSecurityApplication.getInstance(),
	                getStringInFragment(R.string.unlock_the_items_to_be_cleaned),
	                   Toast.LENGTH_LONG);
	        TypeToastManager.showToast(toast);
            return;
        }

        mOperBtn.setBackgroundResource(R.drawable.bottom_btn_green_pressed_bg);
        mOperBtn.setTextColor(Color.WHITE);
        mLiteHeaderView.setTipsVisibly(false);
        mTotalFoundView.setVisibility(View.INVISIBLE);

        mScanningPath.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);

        AbsListView.LayoutParams traslateHeaderViewLayoutParams = (AbsListView.LayoutParams) traslateHeaderView
					.getLayoutParams();
        // A closed spacer is opened to 136dp so the progress bar and path line are visible during
        // cleaning.
        if(traslateHeaderViewLayoutParams.height == 0)
        {
            mScanningPath.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
        	traslateHeaderViewLayoutParams.height = Commons.dip2px(getActivity(), 136);
            traslateHeaderView.setLayoutParams(traslateHeaderViewLayoutParams);
        	mListView.setSelection(0);
        }

        isCleaning = true;

        mScanningPath.setText("","");
        setButtonStatus(CANCEL);

        if (mSlideAnimator == null) {
            mSlideAnimator = new SlideVerticalAnimator();
        }

        // Re-attaching the adapter and collapsing every group leaves the flat list in a known
        // state before rows are removed.
        mListView.setAdapter(mAdapter);
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mListView.collapseGroup(i);
        }

		// True when every listed group stayed after category headers and unchecked or locked
		// groups were dropped.
		if (mAdapter.handleAdapterForCleanEngine()) {
				smAllCleanedTime = System.currentTimeMillis();
		} else {
				smAllCleanedTime = 0;
		}

		List<JunkModel> list = new ArrayList<JunkModel>();
		list.addAll(mAdapter.getAllCheckedItem());
		// Merges all process rows into one summary row for the cleaning view.
		mAdapter.handleAdapterForCleanUI();
		mListView.setSelection(0);

		// Long clicks, child clicks, group clicks and scrolling are off until cleaning ends.
		mListView.setOnItemLongClickListener(null);
		mListView.setOnChildClickListener(null);
		mListView.setOnGroupClickListener(null);
		mListView.enableScroll(false);

		// Posted rather than called, so the header slide starts after the list has handled the new
		// adapter.
		mListView.postDelayed(new Runnable() {
			public void run() {
				startCleanAnimator();
			}
		}, 0);

        mLiteHeaderView.SetSizeChangedCallBack(mSizeCallBack);

    }

    /**
     * Runs the default scan engine. Each found item is posted for the header count, and each task
     * finish marks its scanning row.
     */
    public void startScan() {
        MD5PathConvert.getInstance().clearSubDirMap();
        EnableCacheListDir.openCache();
        mCacheTypeScanCompleted = 0;
        mScanningPath.notifyPathScanStart(true);

        // Atomic because finish callbacks may arrive on different threads; the call that brings
        // the count to the task total (for example the third of 3) posts MSG_SCAN_END once.
        final AtomicInteger scanCount = new AtomicInteger(0);
        BoostScanEngine junkEngine = JunkHelper
                .createDefaultJunkScanEngine();
        Logg.d("task count = " + junkEngine.getTaskCount());
        final int taskCount = junkEngine.getTaskCount();
        junkEngine.scan(new BoostScanEngine.IScanEngineCallback() {

            @Override
            public void onScanStart(int type) {
            }

            @Override
            public void onScanProgress(int type, Object data) {

                    if (data != null && data instanceof JunkInfoBase) {
                            JunkInfoBase info = (JunkInfoBase)data;
                            mMsgHander
                                .sendMessage(mMsgHander.obtainMessage(MSG_ON_SCAN_ITEM, 0, 0,
                                        info));
                    }
            }
			@Override
			public void onScanPreFinish(int type, Object results) {
			}
            @Override
            public void onScanFinish(int type, Object results) {
                if (type == 128) {
                    mMsgHander.sendMessage(mMsgHander.obtainMessage(
                            MSG_ON_CACHE_FINISH, 0, 0, null));
                } else if (type == 32) {
                    mMsgHander.sendMessage(mMsgHander.obtainMessage(
                            MSG_ON_APK_FINISH, 0, 0, null));
                } else if (type == 1) {
                    mMsgHander.sendMessage(mMsgHander.obtainMessage(
                            MSG_ON_SCAN_FINISH, 0, 0, null));
                }
                int num = scanCount.addAndGet(1);
                if (num == taskCount) {
					mMsgHander.sendEmptyMessage(MSG_SCAN_END);
                }
            }
        });
    }

    /**
     * The first call sets the cap to 95% of phone storage: a 16,000,000,000-byte phone caps sizes
     * at 15,200,000,000. A size at or above the cap returns the cap. While the cap is 0 it is
     * computed again on each call and nothing is clamped.
     */
    private long getMaxShowSize(long size){
    	if(maxSize==0){
    		maxSize=(long)(StorageInsufficientCheckHelp.getPhoneStorageInfo().allSize*0.95);
    	}
    	if(maxSize>0 && size>=maxSize){
    		return maxSize;
    	}
    	return size;
    }

    /**
     * Does nothing once detached. The state sets the label and background; CANCEL hides the
     * button, and CLEANING makes it unclickable.
     */
    private void setButtonStatus(int state) {
        if (getActivity() == null)
            return;
        mOperBtn.setClickable(true);
        switch (state) {
        case CANCEL:
            mBtnState = state;
            break;
        case CLEAN:
            mBtnState = state;
            mOperBtn.setText(Html.fromHtml(HtmlUtil
                    .fmtB(getStringInFragment(R.string.btn_junk_clean))));
            mOperBtnBg.setBackgroundResource(R.drawable.bottom_btn_fog);
            updateCleanBtnText(false);
            break;
        case FINISH:
            mBtnState = state;
            mOperBtn.setText(Html.fromHtml(HtmlUtil
                    .fmtB(getStringInFragment(R.string.btn_done))));
            mOperBtnBg.setBackgroundDrawable(null);
            break;
        case CLEANING:
            mBtnState = state;
            mOperBtn.setText(Html.fromHtml(HtmlUtil
                    .fmtB(getStringInFragment(R.string.btn_cleaning))));
            mOperBtn.setClickable(false);
            mOperBtnBg.setBackgroundResource(R.drawable.bottom_btn_fog);
            break;
        default:
            break;
        }
        if (state == CANCEL) {
            mOperBtn.setVisibility(View.GONE);
            mOperBtnBg.setVisibility(View.GONE);
        } else {
            mOperBtn.setVisibility(View.VISIBLE);
            mOperBtnBg.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * Hides the button and, the first time only, replaces the list with the result view.
	 */
	private void switchToResultPage() {
        mOperBtn.setVisibility(View.GONE);
        mOperBtnBg.setVisibility(View.GONE);
        isSwitchResultPaged = true;
        if (!isCleanResultShowed) {
        	if ( mAdapter == null ) {
        		mAdapter = new ListDataAdapter();
        	}
            mCleanCheckSize = 0;
        	isCleanResultShowed = true;
            isCleaning = false;
            changeResultPageColor();
            mListView.setVisibility(View.GONE);

            // The stub exists only until it is inflated; the isCleanResultShowed guard keeps it
            // from being looked up again.
            ViewStub publicStub = (ViewStub) mView
                    .findViewById(R.id.public_stub);
            if (publicStub != null) {

				publicRoot = (ResultView) publicStub.inflate();
                publicRoot.attach();
            }

            ResultPadInfo info = new ResultPadInfo();
            info.mIconId = R.drawable.cm_trash_result_ico_trash_can;
            info.mTitle = MoSecurityApplication
            			  .getInstance()
            			  .getString(R.string.result_page_junk_clean_success);
			info.groups = resultHelper.forJunkResult(mActivity);

			// Sharing is offered only when the total cleaned is at least 10 MiB and there is at
			// least one share target: 5 MiB hides the share button.
			long totalSize = CleanedInfo.getInstance().getTotalCleanedSize();
			SizeModel total = Commons.formatSizeSplitUnit(totalSize);
			String shareSummary = total.sizeStr + total.unitStr;
			float totalSizeMB = Commons.formatSizeMB(totalSize);
			if(totalSize < 10 * 1024 * 1024){
				info.mShowShareButton = false;
			} else {
				if(ShareHelper.getShareCount() > 0){
					info.mShowShareButton = true;
				}else{
					info.mShowShareButton = false;
				}
			}
			info.mShareContent = shareSummary;
			info.mFromPage = 1;
			info.mShareValue = (int) totalSizeMB;
			info.mCleanSizeNew = totalSize;

            // The subtitle shows the size cleaned here when nonzero; otherwise the result uses the
            // all-clean title and subtitle.
            if (mCleanedSize > 0) {
                info.mHasUnit = true;
                SizeModel model = Commons.formatSizeSplitUnit(mCleanedSize);
                info.mNumberSubTitle = model.sizeStr;
                info.mUnitSubTitle = model.unitStr;
            } else {
                info.mHasUnit = false;
                info.mTitle = mActivity.getString(R.string.result_clean_all);
                info.mSubTitle = mActivity
                        .getString(R.string.result_clean_all_r1);
            }

			String desc = BottomItem.safeFormart(MoSecurityApplication
					.getInstance().getString(R.string.result_page_junk_clean_total), shareSummary);
			info.mDescText = desc;
			info.mButtonText = mActivity.getString(R.string.result_page_bottom_finish);
			publicRoot.initResult(info);
			publicRoot.setChildClick(resultHelper.getJunkStanderChildClick(mActivity));
			publicRoot.setShareOnClick(new View.OnClickListener() {
				public void onClick(View v) {
				publicRoot.showShareDialog(mActivity, true);
			}
		});

		publicRoot.setBottomButtonOnClick(new View.OnClickListener() {
			public void onClick(View v) {
				mActivity.finishActivity();
			}
		});

            changeResultPageColor();
        }
    }

	/**
	 * Stops the gradient and puts back the starting blue.
	 */
	private void changeResultPageColor() {
        if (null != cg) {
			cg.resetColor();
			mColorGradualView.setBackgroundColor(Color.rgb(RgbBlue[0],RgbBlue[1],RgbBlue[2]));
        }
    }

    /**
     * Resolves strings through the application context, so it works after the fragment detaches.
     */
    private String getStringInFragment(int resId, Object... formatArgs) {
        return MoSecurityApplication.getInstance().getString(resId, formatArgs);
    }

    /**
     * Finishes a scan. A second call, or a call after the user stopped the scan with back, only
     * closes the directory cache.
     */
    private void onScanEnd() {
        EnableCacheListDir.closeCache();
        if ( mbStopByBackKeyDown || isScanEnd  ) {
            return;
        }
        isScanEnd = true;

        mTotalSize = JunkHelper
                .getAllJunkSize(true);
        // The padding reserved during scanning is replaced by a spacer at full header height, so
        // the header space now scrolls with the list.
        mListView.setPadding(0, 0, 0, 0);
        traslateHeaderView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mFlipperHeight));
        mTotalSize = getMaxShowSize(mTotalSize);
        if (mAdapter == null) {
            mAdapter = new ListDataAdapter();
        }

        // An empty result preloads the result data and goes straight to the result page.
        if (mAdapter.getGroupCount() <= 0) {
			mStandardState = 43;
			if(resultHelper == null)
			{
				resultHelper = new ResultHelper();
			}
        	resultHelper.preLoad(1);
            switchToResultPage();
        } else {
            mOperBtn.setBackgroundResource(R.drawable.bottom_btn_green_pressed_bg);
            mOperBtn.setTextColor(Color.WHITE);
            mOperBtn.setVisibility(View.VISIBLE);
            mOperBtnBg.setVisibility(View.VISIBLE);
            mScanningPath.notifyStopShowRecentText();
            mScanningPath.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);

            mTotalFoundView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);
            mLiteHeaderView.setTipsVisibly(true);
            if (mSlideAnimator == null) {
                mSlideAnimator = new SlideVerticalAnimator();
            }
            updateCleanBtnText(true);
            // Animates the header up, or on a resume with valid data jumps to the final height and
            // calls onStop, which posts PUSH_UP_ANIM_END just as the animation would.
            if (isShowScaleAnimation) {
                mSlideAnimator.start(SlideVerticalAnimator.SLIDE_TYPE_UP);
            }else{
                int showedHeight = getResourcesSafe().getDimensionPixelSize(R.dimen.junk_flipper_showed_height);
                mSlideAnimator.onUpdate(showedHeight, 1.0f);
                mSlideAnimator.onStop();
            }
        }
    }

    public void hideProcessCleanTip() {
        if (mProcessCleanTip != null && mProcessCleanTip.isShowing()
                && !mActivity.isFinishing() && this.isAdded()) {
            mProcessCleanTip.dismiss();
            mProcessCleanTip = null;
        }
    }

    /**
     * Shows the process tip once ever, as a popup under the memory category header. It needs
     * attached views, a nonzero pre-installed version and a live activity.
     */
    private void showProcessCleanTip() {
        if (mListView.getChildCount() <= 0 || ServiceConfigManager.getInstanse(mActivity).getPreInstAppVersionCode() == 0
                || mActivity.isFinishing() || !this.isAdded()) {
            return;
        }

        View processGroupView = mListView.getChildAt(0);
        ViewTag vt = (ViewTag) processGroupView.getTag();
        // The memory header is found by its ViewTag flag, set in getGroupView, among the first one
        // or two visible rows.
        if ((vt == null || !vt.isProcessCategory) && mListView.getChildCount() > 1) {
            processGroupView = mListView.getChildAt(1);
            vt = (ViewTag) processGroupView.getTag();
        }
        if (vt != null && vt.isProcessCategory) {
            if ( ServiceConfigManager.getInstanse(mActivity).isFirstShowProcessCleanTip()) {
                LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
                View layout = layoutInflater.inflate(R.layout.bubble_popup_layout, null);
                TextView contentTextView = (TextView) layout.findViewById(R.id.content);
                contentTextView.setText(mActivity.getString(R.string.junk_process_clean_tip));

                mProcessCleanTip = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                ViewGroup contentLayout = (ViewGroup) layout.findViewById(com.cmcm.cmbase.push.R.id.content_layout);
                mProcessCleanTip.setTouchable(true);
                mProcessCleanTip.setOutsideTouchable(true);
                mProcessCleanTip.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                layout.setFocusableInTouchMode(true);
                // Back, any touch on the bubble or a tap on its content closes it; it also closes
                // itself after 8 seconds.
                layout.setOnKeyListener(new View.OnKeyListener() {

                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && (event.getAction() == KeyEvent.ACTION_DOWN) && mProcessCleanTip != null
                                && mProcessCleanTip.isShowing()) {
                            mProcessCleanTip.dismiss();
                            return true;
                        }
                        return false;
                    }
                });

                layout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (mProcessCleanTip != null && mProcessCleanTip.isShowing()) {
                            mProcessCleanTip.dismiss();
                        }
                        return true;
                    }
                });

                contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    	hideProcessCleanTip();
                    }
                });

                mProcessCleanTip.update();
                mProcessCleanTip.showAsDropDown(processGroupView, Commons.dip2px(mActivity, 8), -Commons.dip2px(mActivity, 12));

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    	hideProcessCleanTip();
                    }
                }, 8000);

            }
        }
    }

    /**
     * For a full clean, the end message (arg1 0) is sent only once; each single delete sends its
     * own end with arg1 1.
     */
    private void sendCleanFinishMsg() {
        if (!mIsDeleteOneItem) {
            if (!isCleanFinisheMsgSended) {
                isCleanFinisheMsgSended = true;
                mMsgHander.sendEmptyMessage(MSG_JUNK_CLEAN_END_AFTER_SWITCH);
            }
        } else
            mMsgHander.sendMessage(mMsgHander.obtainMessage(
            		MSG_JUNK_CLEAN_END_AFTER_SWITCH, 1, 0, null));
    }

    /**
     * Returns the bytes cleaned here to the caller as the "junk_clean_result" extra.
     */
    public void setCleanResult() {
        if (mCleanedSize >= 0) {
            Intent intentRes = new Intent();
            intentRes.putExtra("junk_clean_result",
                    mCleanedSize);
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.setResult(Activity.RESULT_OK, intentRes);
            }
        }
    }

    /**
     * Must run on the main thread; runOnUiThread then runs the dismiss runnable immediately
     * instead of posting it.
     */
    private void notifyDismiss() {
        RuntimeCheck.CheckMainUIThread();
        mActivity.runOnUiThread(mDismissRunnable);
    }

    /**
     * Lazily loads the scan total. A total that has fallen to 0 through cleanSize is loaded again
     * from JunkHelper on the next call.
     */
    public long getScanAllSize() {
    	 if (mTotalSize == 0) {
             mTotalSize = JunkHelper
                     .getAllJunkSize(true);
         }
    	 Logg.d("mTotalSize " + Commons
                 .formatSizeForJunkHeader(mTotalSize));
         return mTotalSize;
        }

	@Override
	public void onDestroy() {
        super.onDestroy();
        if ( publicRoot != null ) {
            publicRoot.dettach();
        }
		if(resultHelper != null) {
			resultHelper.finish();
		}
        if (mbProcessAllClean) {
            ServiceConfigManager.getInstanse(mActivity).setLastCleanJunkProcessTime(System.currentTimeMillis());
        }

        if (mJunkRecommendLayout != null) {
            mJunkRecommendLayout.onActivityDestory();
        }
        mScanningPath.notifyStopShowRecentText();

        mMsgHander.removeMessages(MSG_PROCESS_STOP);
        FilterUpdate.reportDBVersion(MoSecurityApplication.getInstance());
        ShareHelper.cleanShareInfo();

        report();
    }

    /**
     * Reports 1 if the clean button started a clean during this screen and 2 otherwise.
     */
    private void report() {
        cmlite_junk_btn_click cmliteBtnClick = new cmlite_junk_btn_click();
        cmliteBtnClick.op(isAlreadyClean ? (byte) 1 : (byte) 2);
        cmliteBtnClick.report();
    }

    /**
     * Takes a cleaned size from the header total, flooring at zero: 10 MB minus 12 MB gives 0.
     * Negative sizes are ignored, and the header is left alone during single deletes.
     */
    private void cleanSize(long nSize) {
        if (nSize >= 0) {
            if (mTotalSize - nSize < 0) {
                mTotalSize = 0;
            } else {
                mTotalSize -= nSize;
            }
            if (!mIsDeleteOneItem)
                mLiteHeaderView.DirectSetSize(mTotalSize);
        }
    }

    /**
     * Handles taps only when idle after the list is shown. Category rows toggle their members,
     * cache rows open the detail page, and APK or process rows open their dialogs. Returning true
     * keeps the list from expanding groups itself.
     */
    @Override
    public boolean onGroupClick(ExpandableListView listView, View convertView, int position, long id) {
        if ( mAdapter != null && !isCleaning && isItemCanClicked) {
            JunkModel junkModel = (JunkModel) mAdapter.getGroup(position);
            if (junkModel == null) return false;
            if (junkModel.getType() == JunkModel.TYPE_CATEGORY) {
                if (junkModel.isCategoryHidden()) {
                    mAdapter.expandCategory(junkModel.getCategoryType());
                } else {
                    mAdapter.collapseCategory(junkModel.getCategoryType());
				}
				junkModel.setCategoryHidden(junkModel.isCategoryHidden()?false:true);
            } else if (junkModel.getType() == JunkModel.TYPE_CACHE) {
            	// If the detail page starts, clean messages are skipped until onResume turns
            	// animation back on.
            	isShowAnimation = !JunkCacheDetailActivity.start(mActivity, JunkCacheDetailActivity.requestCode, junkModel, position);
            } else if(junkModel.getSdcardRubbishResult() == null ){
                if (junkModel.getApkModel() != null ) {
                    showAPKDialog(junkModel, position);
                } else if (junkModel.getProcessModel() != null) {
                	showProcessDialog(convertView, junkModel, position);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * A group position deletes that group's model. A child position wraps the one CacheInfo in a
     * new cache-category model, typed as cache when its info type is 1. The flags are set before
     * cleaning so the messages follow the single-delete path.
     */
    private void deleteOneItem(int groupPosition, int childPosition) {
        OpLog.d("Fragm_std", "DeleteOneItem");
        JunkModel model;
        if (childPosition == -1) {
            model = (JunkModel) mAdapter.getGroup(groupPosition);
        } else {
        	CacheInfo cacheInfo = (CacheInfo)mAdapter.getChild(groupPosition, childPosition);
        	if (cacheInfo == null) return;

        	model = new JunkModel();
        	if (cacheInfo.getInfoType() == 1) {
            	model.setType(JunkModel.TYPE_CACHE);
        	}
            model.setCategoryType(JunkModel.CATEGORY_CACHE);
            ArrayList<CacheInfo> cacheList = new ArrayList<CacheInfo>(1);
            cacheList.add(cacheInfo);
            model.setChildList(cacheList);
        }
        mIsDeleteOneItem = true;
        mDeleteOneGroupPos = groupPosition;
        mDeleteOneChildPos = childPosition;

        mbCleaning = true;
        mbDismissing = false;
        isCleanFinisheMsgSended = false;
        cleanOneJunk(model);
    }

    /**
     * Builds the APK detail dialog with icon, size, version, date, install state and parent
     * folder; the folder line opens a file browser.
     */
    private void showAPKDialog(final JunkModel junkModel,
            final int groupPosition) {
        if ( junkModel == null || getActivity() == null){
            return;
        }
        final APKModel apkModel = junkModel.getApkModel();
        final Date d = new Date(apkModel.getModifyTime());
       String str_time = formatter.format(d);
       String version = apkModel.getVersion();
       if(version == null) {
    	   version = getStringInFragment(R.string.unknown_app_version);
       }
       final DialogBuilder db = new DialogBuilder(mActivity);
       View localDialogBuilderRootView = db.getRootView();

       if(localDialogBuilderRootView != null)  {
    	   localDialogBuilderRootView.setBackgroundDrawable(null);
       }
       LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

       LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
       final View view = layoutInflater.inflate(R.layout.dialog_standard_apk_detail, null);
       view.setLayoutParams(layoutParams);

       TextView appNameTextView = (TextView) view.findViewById(R.id.dialog_standard_detail_apk_appname);
       TextView sizeTextView = (TextView) view.findViewById(R.id.dialog_standard_detail_apk_size);
       TextView installTextView = (TextView) view.findViewById(R.id.dialog_standard_detail_apk_install);
       TextView versionTextView = (TextView) view.findViewById(R.id.dialog_standard_detail_apk_version);
       TextView dateTextView = (TextView) view.findViewById(R.id.dialog_standard_detail_apk_date);
       TextView pathTextView = (TextView) view.findViewById(R.id.dialog_standard_detail_apk_location);
       final TextView ignoreTextView = (TextView) view.findViewById(R.id.dialog_standard_detail_apk_addwhite);
       final Button cancelButton = (Button) view.findViewById(R.id.dialog_standard_detail_apk_negbtn);
       final Button cleanButton = (Button) view.findViewById(R.id.dialog_standard_detail_apk_posbtn);
       final ImageView appImageView = (ImageView) view.findViewById(R.id.dialog_standard_detail_apk_icon);
	   if (apkModel.isBroken()) {
		   appImageView.setImageResource(R.drawable.broken_file_icon);
       } else if (apkModel.type == APKModel.TYPE_NOT_INSTALLED) {
            BitmapLoader.getInstance().loadDrawable(appImageView,apkModel.getPath(), BitmapLoader.TaskType.UNINSTLLED_APK);
       } else {
            BitmapLoader.getInstance().loadDrawable(appImageView, apkModel.getPackageName(), BitmapLoader.TaskType.INSTALLED_APK);
       }

       sizeTextView.setText(Commons.formatSizeForJunkHeader(apkModel.getSize()));
       versionTextView.setText(version);
       dateTextView.setText(str_time);

       appNameTextView.setText(apkModel.getName());
       installTextView.setText(apkModel.isInstalled() ?
    		   getStringInFragment(R.string.fm_list_apk_type_installed) :
    				getStringInFragment(R.string.fm_list_apk_type_not_installed) );
       pathTextView.setText(Html.fromHtml(getStringInFragment(R.string.detail_path, Commons.getParentFolderPath(apkModel.getPath()))));

       ViewFileEntry entry = new ViewFileEntry(apkModel.getName(), apkModel.getSize(),
    		   								   apkModel.getName(), apkModel.getPath(),
    		   								   JunkManagerActivity.class.getName() );
       pathTextView.setOnClickListener(new OnClickListenerCallFileBrowser(mActivity, entry));

       cancelButton.setOnClickListener(new View.OnClickListener() {

           @Override
           public void onClick(View v) {
             db.close();
           }

       });

       cleanButton.setOnClickListener(new View.OnClickListener() {

           @Override
           public void onClick(View v) {
                // A checked APK is deleted at once; an unchecked one asks for confirmation first.
                if (apkModel.isChecked()) {
				    deleteOneItem(groupPosition, -1);
				    db.close();
                } else {
				 MyAlertDialog.Builder dialogBuild = new MyAlertDialog.Builder(mActivity);
                    if (apkModel.getFileName() != null) {
				 dialogBuild.setTitle(apkModel.getFileName());
                    }
				 dialogBuild.setMessage(R.string.clean_locked_item_tips);
				 dialogBuild.setPositiveButton(R.string.btn_clean,
				     new DialogInterface.OnClickListener() {
				         public void onClick(DialogInterface dialog,
				                 int which) {
				           deleteOneItem(groupPosition, -1);
				           db.close();
				         }
									});
				 dialogBuild.setNegativeButton(R.string.btn_cancel, null);
				 MyAlertDialog dialog_alert=dialogBuild.show();
				   dialog_alert.setCanceledOnTouchOutside(true);
                }

           }

       });

       ignoreTextView.setOnClickListener(new View.OnClickListener() {

           @Override
           public void onClick(View v) {
                db.close();
                ignoreApkFromFolder(Commons.getParentFolderPath(apkModel.getPath()), groupPosition);
           }

       });

       db.appendView(view);
       db.show();
	}

	    /**
	     * Whitelists the whole parent folder, using the package-name field to carry the path. Only
	     * when that succeeds are all APK rows under the folder removed, the checked part of their
	     * size taken from the header, and the generic ignore toast posted.
	     */
	    private void ignoreApkFromFolder(String path, int groupPosition){
	        if ( null == path ) {
	            return;
	        }
	        ProcessModel processModel = new ProcessModel();
	        processModel.setPkgName(path);
	        boolean bIgnored = WhiteListsWrapper.addJunkApkWhiteListItem( processModel );
	        if( bIgnored ){
	            JunkManagerActivity.setRecentDataMgrInvalid(32);
	            long size = mAdapter.removeApkFromPath(path);
	            cleanSize(size);
	            mAdapter.notifyDataSetChanged();
	            mScanningPath.turnOffTipShow();
	            updateCleanBtnText(false);
	            mMsgHander.sendMessage(mMsgHander
                        .obtainMessage(MSG_JUNK_CLEAN_END_AFTER_SWITCH, 2, 0));
	            // 32 is the APK result type, matching the APK bit; the folder is also dropped from
	            // the cached result.
	            ApkResult result = (ApkResult) BoostDataManager.getInstance().getResult(32);
	            if(null != result){
	                result.removeData(path);
	            }
	        }
	    }

    /**
     * Shows the process tip and unlocks the list, then preloads result data after 500 ms.
     */
    public void onListViewShowed() {
        showProcessCleanTip();
        enableAllOperation();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                List<ProcessModel> procList = JunkHelper
                        .getAllProcess();
                if (procList != null && procList.size() > 0) {
                    Map<String, Long> memMap = new HashMap<String, Long>();
                    for (ProcessModel pm : procList) {
                        if (!TextUtils.isEmpty(pm.getPkgName())) {
                            memMap.put(pm.getPkgName(), pm.getMemory());
                        }
                    }
                }
                if(resultHelper == null)
                {
                	resultHelper = new ResultHelper();
                }
            	resultHelper.preLoad(1);
            }
        }, 500);
    }

    /**
     * Locks the list during the scanning animation; enableAllOperation unlocks it once rows are
     * shown.
     */
    private void disableAllOperation() {
        mListView.enableScroll(false);
        isItemCanClicked = false;
    }

    private void enableAllOperation() {
        mOperBtn.setEnabled(true);
        mListView.enableScroll(true);
        isItemCanClicked = true;
    }

    /**
     * Long-press menus, available only after the scan and outside cleaning. The row's ViewTag from
     * getGroupView decides the menu; category headers have no object, so nothing happens for them.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean res = false;
        if (view != null && !isCleaning && isScanEnd) {

            Object obj = view.getTag();
            if (obj != null && obj instanceof ViewTag) {
                final ViewTag vt = (ViewTag) obj;

                if (vt.obj instanceof JunkModel) {
                	final JunkModel model = (JunkModel)vt.obj;
                	final CacheInfo cacheInfo = model.getCacheInfo();
                	// Cache groups with app info whitelist every child as "package:path". The
                	// group is removed (arg2 -1, so the Integer payload is not read as a size) and
                	// the toast names the cache.
                	if ( cacheInfo != null && cacheInfo.getAppInfo() != null) {
                		res = true;
						final String junkName = cacheInfo.loadAppLabel(mPm)
								+ " "
								+ getStringInFragment(R.string.junk_cahce_postfix);
						View.OnClickListener ignoreListener = new View.OnClickListener() {
                public void onClick(View v) {
                						List<CacheInfo> childList = model.getChildList();
                							if (childList != null && !childList.isEmpty()) {
                								ProcessModel processModel = new ProcessModel();
                					boolean bAddedWhiteList = false;
                								for (CacheInfo info : childList ) {
                    processModel.setTitle(info.getAppName());
						processModel.setPkgName(info.getPackageName()
								+ ":"
								+ info.getFilePath());
                    if (WhiteListsWrapper.addCacheWhiteListItem(processModel)) {
                    	bAddedWhiteList = true;
                    }
                }
                						if (bAddedWhiteList) {
                							JunkManagerActivity
									.setRecentDataMgrInvalid(1);
                                                }

                							mMsgHander.sendMessage(mMsgHander.obtainMessage(MSG_JUNK_CLEAN_SINGLE_END,
								vt.groupPosition, -1, Integer.valueOf(0)));
                							mMsgHander.sendMessage(mMsgHander.obtainMessage(
                							MSG_JUNK_CLEAN_END_AFTER_SWITCH, 2, 0, junkName));

                    						}
                				}
                				};
                		String btnLabel = getStringInFragment(R.string.pm_longclick_ignore);
                			 mIgnoreDialogDbBuilder = CMPopupListWindow
									.showAddIngoreListWindow(mActivity, junkName,
								cacheInfo.getPackageName(),
								btnLabel,
								ignoreListener);
                	}
            	} else if (vt.obj instanceof CacheInfo) {
            		final CacheInfo item = (CacheInfo)vt.obj;
					// Cache rows other than info type 1. Type 0 is whitelisted by package name
					// with type 2000, others by "package:path". The row is removed and toasted
					// only if the entry was newly added.
					if (1 != item.getInfoType()) {
            			View.OnClickListener ignoreListener = new View.OnClickListener() {
								public void onClick(View v) {
                             				ProcessModel model = new ProcessModel();
                               				model.setTitle(item.getAppName());
								if (item.getInfoType() == 0) {
									model.setPkgName(item.getPackageName());
                                    				model.type = 2000;
                                } else {
									model.setPkgName(item.getPackageName()
											+ ":"
											+ item.getFilePath());
                                    			}
                                			if (WhiteListsWrapper.addCacheWhiteListItem(model)) {
                                    				JunkManagerActivity.setRecentDataMgrInvalid(1);
                                    	mMsgHander.sendMessage(mMsgHander.obtainMessage(MSG_JUNK_CLEAN_SINGLE_END,
										vt.groupPosition, vt.childPosition, Long.valueOf(item.getSize())));
                                    	mMsgHander.sendMessage(mMsgHander.obtainMessage(
                                    	MSG_JUNK_CLEAN_END_AFTER_SWITCH, 2, 0, item));
                                			}
                            				}
                            				};
                    			String btnLabel = getStringInFragment(R.string.pm_longclick_ignore);
						mIgnoreDialogDbBuilder = CMPopupListWindow
								.showAddIngoreListWindow(mActivity, item.getAppName(),
                    item.getPackageName(),
                    btnLabel,
                    ignoreListener);
                    			res = true;
                		}
            	} else if (vt.obj instanceof APKModel) {
            		// APK rows offer only opening the file browser at the file.
            		APKModel apkModel = (APKModel)vt.obj;
            		ViewFileEntry entry = new ViewFileEntry(null,
            												apkModel.getSize(),
            												apkModel.getTitle(),
            												apkModel.getPath(),
                                                          JunkStandardFragment.class.getName());
            		mIgnoreDialogDbBuilder = CMPopupListWindow
            								.popupListWindow2Items(mActivity,
            														apkModel.getTitle(),
                                                                   getStringInFragment(R.string.open_file_browser),
            														new OnClickListenerCallFileBrowser(
            															mActivity,
            															entry),
                                                                null, null);
            		res = true;
            	} else if (vt.obj instanceof ProcessModel) {
            		// Process rows offer ignore, which goes through doAddToIgnoreList like the
            		// dialog.
            		final ProcessModel model = (ProcessModel)vt.obj;
            		final int pos = vt.groupPosition;
            		View.OnClickListener listener = new View.OnClickListener() {
								public void onClick(View v) {
            				doAddToIgnoreList(model, pos);
                                    }
                                };

                           mIgnoreDialogDbBuilder = CMPopupListWindow.popupListWindow2Items(mActivity, model.getTitle(),
								getStringInFragment(R.string.pm_longclick_ignore), listener, null, null);
                    	res = true;
            	}
            }
        }
        return res;
    }

    /**
     * Toggles a row and refreshes the list, the path tip and the size on the button.
     */
    protected void handleItemCheck(JunkModel junkModel) {
        if (mAdapter != null && junkModel != null) {
            junkModel.handleItemCheck();
            mAdapter.notifyDataSetChanged();
            mScanningPath.turnOffTipShow();
            updateCleanBtnText(false);
        }
    }

	/**
	 * Only works while the data list is visible. The button label and header show the checked
	 * size, and the header line shows the scan total, both clamped. isColorCallBack chooses
	 * whether the header update also fires mSizeCallBack, and so the color change.
	 */
	public void updateCleanBtnText(boolean isColorCallBack) {
		if (getActivity() == null || mAdapter == null || mListView.getVisibility() != View.VISIBLE)
			return;
		long checkSize = mAdapter.getAllCheckedItemSize();
		long allSize = getScanAllSize();
		checkSize = getMaxShowSize(checkSize);
		allSize = getMaxShowSize(allSize);
		mTotalFoundView.setText(getStringInFragment(R.string.junk_total_found_size,
                    Commons.formatSizeForJunkHeader(allSize)));
		mOperBtn.setText(Html.fromHtml(HtmlUtil.fmtB(
				getStringInFragment(R.string.btn_junk_clean).toUpperCase()
				+ HtmlUtil.fmtColor("  "
						+ Commons.formatSizeForJunkHeader(checkSize) + " ",
						HtmlUtil.Color.White))));

		if (isColorCallBack) {
			mLiteHeaderView.DirectSetSize(checkSize);
		} else {
			mLiteHeaderView.DirectSetSizeWithOutCallBack(checkSize);
		}
	}

    public void junkStdUncheckTotast(){
        Toast toast = Toast.makeText(mActivity, R.string.stdJunkUncheckToast, Toast.LENGTH_LONG);
        TypeToastManager.showToast(toast);
    }

    /**
     * Flat list of JunkModel rows in which category headers are rows too. Collapsing hides a
     * category's members, and every position counts visible rows only. Groups never have children,
     * so each row is a group.
     */
    private class ListDataAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.PinnedHeaderAdapter {
        private final static int GROUP_NORMAL = 1;
        private final static int GROUP_TYPE_NUM = GROUP_NORMAL + 1;
        private JunkModel mPinnedHeaderModel;
        private Bitmap arrowBitmap = null;

        /**
         * Row check click. The first uncheck of a checked row that is not the merged process row
         * (type 12) shows a toast once and stores that it was shown.
         */
        View.OnClickListener checkClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                Object obj = v.getTag();
    			if (obj != null && obj instanceof JunkModel) {
    				JunkModel junkModel = (JunkModel) obj;
    				Boolean isChecked = junkModel.hasItemChecked();
    				if (junkModel.getType() != 12 &&
    					!ServiceConfigManager.getInstanse(mActivity).isJunkStandardUnchecked() &&
    					isChecked) {
    					ServiceConfigManager.getInstanse(mActivity).setJunkStandardUnchecked(true);
    					junkStdUncheckTotast();
    				}
    				handleItemCheck(junkModel);
                }
            }
        };

        /**
         * Loaded once when the adapter is built; cleaning and removals then edit this list in
         * place.
         */
        private List<JunkModel> mJunkList = JunkHelper.getJunkModelList(false, true);

        public ListDataAdapter() {
        }

        @Override
        public int getGroupTypeCount() {
            return GROUP_TYPE_NUM;
        }

        @Override
        public int getGroupType(int pos) {
            return GROUP_NORMAL;
        }

        /**
         * Swipe dismissal asks first when the row is unchecked; rows that don't exist never ask.
         */
        public boolean alertBeforeDismiss(int pos, int child) {
        	if (child == -1) {
        		JunkModel gm = (JunkModel) getGroup(pos);
        		if (gm != null) {
        			return !gm.hasItemChecked();
        		}
        	} else {
        		CacheInfo cm = (CacheInfo) getChild(pos, child);
        		if (cm != null) {
        			return !cm.isCheck();
        		}
        	}
        	return false;
        }

        /**
         * Counts rows not hidden, walking the whole list each call.
         */
        @Override
        public int getGroupCount() {
            int count = 0;
            for (JunkModel model : mJunkList) {
                if (!model.isHidden()) {
                    count ++;
                }
            }
            return count;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 0;
        }

        /**
         * Prepares the list for the clean engine by dropping category headers and groups whose
         * locks leave nothing to clean, and shows every remaining group. The memory size is read
         * first, while all memory rows are still present.
         */
        public boolean handleAdapterForCleanEngine() {
        	boolean bAllSelected = true;
            Iterator<JunkModel> iter=mJunkList.iterator();
            mProcessCheckedSize = mAdapter.getCategorySize(JunkModel.CATEGORY_MEMORY);
            while(iter.hasNext()) {
            	 JunkModel junkModel = iter.next();
            	if(junkModel.getType() == JunkModel.TYPE_CATEGORY) {
            		iter.remove();
            	}else {
            		if(junkModel.isGroupLockandRemoveUnCheckChild()) {
            			bAllSelected = false;
                		iter.remove();
            	}else
            			junkModel.setHidden(false);
            }
            }
            return bAllSelected;
        }

        // Collapse all checked process items into a single combined entry for the clean UI
        public void handleAdapterForCleanUI() {
            // Keeps the index of the first process row and removes the later ones, then puts a
            // type-12 summary row with mProcessCheckedSize at that index: [cache, procA, procB]
            // becomes [cache, summary].
            int i = 0;
            int firstProcessIdx = 0;
            boolean isAnyProcessModelChecked = false;
            Iterator<JunkModel> iter = mJunkList.iterator();
            while (iter.hasNext()) {
                JunkModel junkModel = iter.next();
                if (junkModel.getProcessModel() != null) {
                	if(!isAnyProcessModelChecked) {
                		isAnyProcessModelChecked = true;
                		firstProcessIdx = i;
                	}else
                		iter.remove();
                }
             	i++;
            }

            if(isAnyProcessModelChecked) {
            	JunkModel allProcJunkModel = new JunkModel();
            	allProcJunkModel.setType(12);
            	ProcessModel procModel = new ProcessModel();
            	String categoryName = getStringInFragment(R.string.group_name_onekey_memory) ;
            	procModel.setTitle(categoryName);
            	procModel.setPkgName(categoryName);
            	procModel.setMemory(mProcessCheckedSize);
            	allProcJunkModel.setProcessModel(procModel);
            	allProcJunkModel.setHidden(false);
            	mJunkList.set(firstProcessIdx, allProcJunkModel);
            }

            notifyDataSetChanged();

        }

        /**
         * Removing the last child also removes its group.
         */
        public void removeChild(int groupPosition, int position) {
            JunkModel junkModel = (JunkModel) getGroup(groupPosition);
            if (junkModel != null) {
            	junkModel.removeChild(position);
            	if (junkModel.getChildSize() == 0) {
                    removeGroup(groupPosition);
                }
            }
        }

        /**
         * True when every non-header row of the category is group-checked; a category with no rows
         * also counts as checked.
         */
        public boolean hasCategoryItemCheck(int category) {
            for (JunkModel model : mJunkList) {
                if (model.getType() == JunkModel.TYPE_CATEGORY) {
                	continue;
                }
                if(model.getCategoryType() == category) {
                	if(!model.isStdGroupCheck()) {
                		return false;
                	}
                }
            }

            return true;
        }

        /**
         * True as soon as any row of the category, header included, has something checked.
         */
        private boolean hasCategoryAnySubItemChecked(int category) {
        	for (JunkModel model : mJunkList) {
        		if (model == null)
        			continue;
        		if (model.getCategoryType() == category) {
        			if (model.hasItemChecked()) {
        				return true;
        			}
        		}
        	}
        	return false;
        }

        private boolean hasCategoryAnyTypeSubItemChecked(int category, int type) {
        	for (JunkModel model : mJunkList) {
        		if (model == null)
        			continue;
                if(model.getCategoryType() == category) {
                	if (model.getType() == type) {
                		if (model.hasItemChecked()) {
                			return true;
                		}
                	}
                }
            }
        	return false;
        }

        /**
         * Applies one check state to all rows of the category, then refreshes the button size and
         * the list.
         */
        protected void setCategoryCheck(boolean isChecked, int category) {
            for (JunkModel model : mJunkList) {
                if (model.getType() == JunkModel.TYPE_CATEGORY) {
                	continue;
                }
                if(model.getCategoryType() == category) {
                    model.handleItemCheck(isChecked);
                }
            }
            mScanningPath.turnOffTipShow();
            updateCleanBtnText(false);
            notifyDataSetChanged();
        }

        /**
         * Size of the visible row at the position, or 0 when there is none.
         */
        public long getGroupSize(int groupPosition) {
            JunkModel junkModel = (JunkModel) getGroup(groupPosition);
            return junkModel == null ? 0 : junkModel.getFileSize();
        }

        /**
         * Checked counts and sizes are summed over every row, hidden ones included.
         */
        public int getAllCheckedItemNum() {
            int num = 0;
            for (JunkModel model : mJunkList) {
                num += model.getItemNumForCheck(true);
            }
            return num;
        }

        public long getAllCheckedItemSize() {
        	long checked = 0;
        	for (JunkModel model : mJunkList) {
        		checked += model.getItemSizeForCheck(true);
        	}
        	return checked;
        }

        public List<JunkModel> getAllCheckedItem() {
            List<JunkModel> checkedList = new ArrayList<JunkModel>();
            for (JunkModel model : mJunkList) {
            	if(model.hasItemChecked()) {
            		checkedList.add(model);
            	}
            }
            return checkedList;
        }

        /**
         * Maps a visible position to its row by skipping hidden rows: for [header, a (hidden), b],
         * position 1 gives b. A position that is negative or out of range gives null.
         */
        @Override
        public Object getGroup(int pos) {
        	int index = 0;
            for (JunkModel model : mJunkList) {
                if (model.isHidden()) {
                    continue;
                }
                if (index++ == pos) {
                    return model;
                }
            }
            return null;
        }

        /**
         * Finds the category's header row only; getValidCategoryModel returns the first row of any
         * type in the category.
         */
        public JunkModel getCategoryModel(int category) {
            for (JunkModel model : mJunkList) {
                if (model.getType() == JunkModel.TYPE_CATEGORY &&
                	model.getCategoryType() == category) {
                    return model;
                }
            }
            return null;
        }

        private JunkModel getValidCategoryModel(int category) {
            for (JunkModel model : mJunkList) {
                if(model.getCategoryType() == category) {
                    return model;
                }
            }
            return null;
        }

        /**
         * Counts entries in a category without its header. A row with a non-empty child list
         * counts as its child count, otherwise as 1: a cache row with 3 children plus an APK row
         * gives 3 and 1.
         */
        private int getCategoryCount(int category) {
            int count = 0;
            for (JunkModel model : mJunkList) {
                if (model.getType() == JunkModel.TYPE_CATEGORY) {
                	continue;
                }
                if(model.getCategoryType() == category) {
                	if (model.getChildList() != null) {
                		count += model.getChildList().size() > 0 ? model.getChildList().size() : 1;
                	} else {
                		count += 1;
                	}
                }
            }
            return count;
        }

        /**
         * Sums member sizes of a category and formats them for the header text.
         */
        private String getCategorySizeString(int category) {
        	long size = 0;
        	for (JunkModel model : mJunkList) {
                if (model.getType() == JunkModel.TYPE_CATEGORY) {
                	continue;
                }
                if(model.getCategoryType() == category) {
                	size += model.getFileSize();
                }
            }

            return Commons.formatSizeForJunkHeader(size);
        }

        private long getCategorySize(int category) {
           long size = 0;
        	for (JunkModel model : mJunkList) {
                if (model.getType() == JunkModel.TYPE_CATEGORY) {
                	continue;
                }
                if(model.getCategoryType() == category) {
                	size += model.getFileSize();
                }
            }

            return size;
        }

        private long getTypeInCategorySize(int category, int type) {
            long size = 0;
             for (JunkModel model : mJunkList) {
                 if (model.getType() == JunkModel.TYPE_CATEGORY) {
                 	continue;
                 }
                 if(model.getType() == type && model.getCategoryType() == category) {
                	 size += model.getFileSize();
                 }
             }

             return size;
         }

        /**
         * Removes the row at a visible position, and the category header too once the category has
         * no member rows left.
         */
        public void removeGroup(int pos) {
        	int position = 0;
            Iterator<JunkModel> iter = mJunkList.iterator();
            while (iter.hasNext()) {
                JunkModel junkModel = iter.next();
                if (junkModel.isHidden()) {
                    continue;
                }
                if (position++ == pos) {
                    iter.remove();
                    if (getCategoryCount(junkModel.getCategoryType()) == 0) {
                     removeCategory(junkModel.getCategoryType());
                    }
                    break;
                }
            }
        }

        /**
         * Removes every visible row; collapsed members stay in the list.
         */
        public void removeAllGroup() {
            Iterator<JunkModel> iter = mJunkList.iterator();
            while (iter.hasNext()) {
                JunkModel junkModel = iter.next();
                if (!junkModel.isHidden()) {
                	iter.remove();
                }
            }
        }

        public void removeCategory(int category) {
            Iterator<JunkModel> iter = mJunkList.iterator();
            while (iter.hasNext()) {
                JunkModel junkModel = iter.next();
                if(junkModel.getType() == JunkModel.TYPE_CATEGORY &&
                	junkModel.getCategoryType() == category) {
                	iter.remove();
                	break;
                }
            }
        }

        /**
         * Builds the down arrow once by rotating the up-arrow bitmap 180 degrees, and rebuilds it
         * if it was recycled.
         */
        private Bitmap getArrowBitmap() {
            if (arrowBitmap == null || arrowBitmap.isRecycled()) {
                Matrix matrix = new Matrix();
                matrix.postRotate(180);
                Bitmap bitmap = ((BitmapDrawable) getResourcesSafe().getDrawable(R.drawable.cm_trash_list_arrow_up)).getBitmap();
                arrowBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            }
            return arrowBitmap;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            JunkModel junkModel = (JunkModel) getGroup(groupPosition);
            return (junkModel == null) ? null : junkModel.getChild(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Binds one row as a category header, cache, APK, rubbish or process row. The holder is
         * stored under a keyed tag, so the plain tag stays free for the ViewTag that long clicks
         * and the process tip read.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final JunkModel junkModel = (JunkModel) getGroup(groupPosition);
            if (junkModel == null) return convertView;

            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(MoSecurityApplication.getInstance()).inflate(R.layout.junk_standard_item_group, null);
                JunkWrapLayout moveableView = (JunkWrapLayout)convertView;

                holder = new ViewHolder();
                holder.iv = (ImageView) moveableView.findViewById(R.id.junk_icon);
                holder.labelTv = (TextView) moveableView.findViewById(R.id.junk_label);
                holder.sizeTv = (TextView) moveableView.findViewById(R.id.junk_size);
                holder.attrTv = (TextView) moveableView.findViewById(R.id.junk_attr);
                holder.fileSizeTv = (TextView) moveableView.findViewById(R.id.file_size);
                holder.headerLayout = moveableView.findViewById(R.id.header_layout);
                holder.mainLayout = moveableView.findViewById(R.id.main_layout);
                holder.advancedLayout = moveableView.findViewById(R.id.advanced_layout_for_group);
                holder.cb = (CheckBox) convertView.findViewById(R.id.image_sdcard_check);
                holder.checkParentLayout = (RelativeLayout) convertView.findViewById(R.id.right_icon_layout);
                holder.frontView = moveableView.findViewById(R.id.front_layout);
                holder.imgArrow = moveableView.findViewById(R.id.arrow_icon);
                convertView.setTag(R.id.junk_standard_id, holder);
            }else {
                holder = (ViewHolder) convertView.getTag(R.id.junk_standard_id);
            }
            if(convertView instanceof JunkWrapLayout) {
                JunkWrapLayout moveableView = (JunkWrapLayout)convertView;
                if (holder != null) {
					// Rows are reset first because recycled views may carry the previous row's
					// state.
					moveableView.setMoveable(false);
					holder.imgArrow.setVisibility(View.GONE);
					holder.attrTv.setText("");
					holder.attrTv.setVisibility(View.GONE);

					if (getChildrenCount(groupPosition) == 0) {
						holder.frontView.setBackgroundResource(R.drawable.list_group_child_selector);
					} else {
						holder.frontView.setBackgroundResource(R.drawable.list_expand_group_selector);
					}

                    // Check boxes are hidden while cleaning so rows can't be checked or unchecked
                    // mid-clean.
                    if (isCleaning) {
                    	holder.checkParentLayout.setVisibility(View.INVISIBLE);
                	} else {
                		holder.checkParentLayout.setVisibility(View.VISIBLE);
                	}

					holder.cb.setClickable(false);
					holder.cb.setChecked(junkModel.hasItemChecked());
					holder.checkParentLayout.setTag(junkModel);
					holder.checkParentLayout.setOnClickListener(checkClickListener);

					CacheInfo cacheInfo = junkModel.getCacheInfo();
					SDcardRubbishResult rubbishItemInfo = junkModel.getSdcardRubbishResult();
					APKModel apkModel = junkModel.getApkModel();
					ProcessModel procModel = junkModel.getProcessModel();

					// Category header row. Only the memory header gets a ViewTag, flagged so
					// showProcessCleanTip can find it, and category 7 hides its header layout.
					if (junkModel.getType() == JunkModel.TYPE_CATEGORY) {
                		convertView.setTag(null);

						holder.headerLayout.setVisibility(View.VISIBLE);
						holder.mainLayout.setVisibility(View.GONE);
						holder.advancedLayout.setVisibility(View.GONE);

						ImageView headerImageView = (ImageView) holder.headerLayout.findViewById(R.id.header_icon);
						ImageView arrowImageView = (ImageView) holder.headerLayout.findViewById(R.id.arrow_iocn);
						TextView headerNameView = (TextView) holder.headerLayout.findViewById(R.id.header_name);
						TextView headerCountView = (TextView) holder.headerLayout.findViewById(R.id.header_count);
						final CheckBox headerCheckView = (CheckBox) holder.headerLayout.findViewById(R.id.header_check);
						RelativeLayout headerCheckViewParent = (RelativeLayout) holder.headerLayout.findViewById(R.id.header_check_layout);
						ImageView headerSeperator = (ImageView) holder.headerLayout.findViewById(R.id.header_seperator_line);
						String categoryName = null;
						int resId = 0;
						String categorySize = getCategorySizeString(junkModel.getCategoryType());
						headerCountView.setText(categorySize);
						headerCountView.setVisibility(View.VISIBLE);

						if (junkModel.getCategoryType() == JunkModel.CATEGORY_CACHE) {
							resId = R.drawable.cm_trash_ico_item_temp;
							categoryName = getStringInFragment(R.string.group_name_cache_stand);
						} else if (junkModel.getCategoryType() == JunkModel.CATEGORY_APK) {
							resId = R.drawable.cm_trash_ico_item_apk;
							categoryName = getStringInFragment(R.string.group_item_apk_name);
						} else if (junkModel.getCategoryType() == JunkModel.CATEGORY_MEMORY) {
							ViewTag vt = new ViewTag();
							vt.groupPosition = groupPosition;
							vt.childPosition = -1;
							vt.isProcessCategory = true;

							convertView.setTag(vt);

							resId = R.drawable.cm_trash_ico_item_memo;
							categoryName = getStringInFragment(R.string.group_name_onekey_memory);
						} else if(junkModel.getCategoryType() == 7) {
							holder.headerLayout.setVisibility(View.GONE);
						}

						RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) headerSeperator.getLayoutParams();
						// Expanded categories show the down arrow and a full-width separator;
						// collapsed ones show the up arrow and an inset separator.
						if (!junkModel.isCategoryHidden()) {
							arrowImageView.setImageBitmap(getArrowBitmap());
							p.setMargins(0, 0, 0, 0);
						} else {
							arrowImageView.setImageResource(R.drawable.cm_trash_list_arrow_up);
							int margin = getActivity().getResources().getDimensionPixelSize(R.dimen.junk_list_item_separator_margin);
							p.setMargins(margin, 0, margin, 0);
						}
						headerSeperator.setLayoutParams(p);
						headerSeperator.setVisibility(View.VISIBLE);

						headerNameView.setText(categoryName);
						if (resId != 0)
							headerImageView.setImageResource(resId);

						if(junkModel.getCategoryType() != 7) {
							// The top separator is hidden when the previous row is a header or
							// this is position 1; at position 0 getGroup(-1) returns null and the
							// separator is left as it was.
							if (getGroup(groupPosition - 1) != null) {
							if (((JunkModel) getGroup(groupPosition - 1)).getType() == JunkModel.TYPE_CATEGORY ||
									groupPosition == 1) {
								holder.headerLayout.findViewById(R.id.header_seperator_line_top).setVisibility(View.GONE);
							} else {
								holder.headerLayout.findViewById(R.id.header_seperator_line_top).setVisibility(View.VISIBLE);
							}
							}

							headerCheckViewParent.setVisibility(View.VISIBLE);
							headerCheckView.setChecked(hasCategoryItemCheck(junkModel.getCategoryType()));
							headerCheckView.setClickable(false);
							headerCheckViewParent.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The check reflects whether all members are checked, and its
									// state at click time is passed to setCategoryCheck.
									// Unchecking a non-memory category shows the toast the first
									// time.
									if ( junkModel.getCategoryType() != JunkModel.CATEGORY_MEMORY &&
										 !ServiceConfigManager.getInstanse(mActivity).isJunkStandardUnchecked() &&
										 headerCheckView.isChecked() ) {
										ServiceConfigManager.getInstanse(mActivity).setJunkStandardUnchecked(true);
										junkStdUncheckTotast();
									}
									final boolean lock = headerCheckView.isChecked();
									mAdapter.setCategoryCheck(lock, junkModel.getCategoryType());

								}
                        });
						} else {
							headerCheckViewParent.setVisibility(View.GONE);
						}
                } else if (cacheInfo != null) {
                        ViewTag vt = new ViewTag();
                        vt.groupPosition = groupPosition;
                        vt.childPosition = -1;
                        vt.obj = junkModel;
                    convertView.setTag(vt);

						holder.headerLayout.setVisibility(View.GONE);
						holder.mainLayout.setVisibility(View.VISIBLE);
						holder.advancedLayout.setVisibility(View.GONE);

						ApplicationInfo appInfo = cacheInfo.getAppInfo();
					if(appInfo != null){
                        BitmapLoader.getInstance().loadDrawable(holder.iv, appInfo.packageName, BitmapLoader.TaskType.INSTALLED_APK);
					}else{
						if(cacheInfo.getInfoType() == 0){
							holder.iv.setImageResource(R.drawable.system_cache_icon);
						}else if(cacheInfo.getInfoType() == 3){
							holder.iv.setImageResource(R.drawable.big_file_default);
						}
					}
                    if (cacheInfo.getInfoType() == 0) {
                    	holder.labelTv.setText(cacheInfo.getAppName());
					} else if (cacheInfo.getInfoType() == 3) {
						holder.labelTv.setText(cacheInfo.getAppName());
					} else {
						String postFix = getStringInFragment(R.string.junk_cahce_postfix);
						holder.labelTv.setText(cacheInfo.loadAppLabel(mPm) + " " + postFix);
					}

                    String sizeInfo;
                        sizeInfo = Commons
                                .formatSizeForJunkHeader(junkModel.getFileSize());

                    holder.fileSizeTv.setVisibility(View.VISIBLE);
                    holder.fileSizeTv.setText(sizeInfo);

                    String text = junkModel.getAdviceStr();
                    if (TextUtils.isEmpty(text))
                        text = getActivity().getString(R.string.junk_clean_advice);
                    holder.sizeTv.setText(text);
                    holder.sizeTv.setVisibility(View.VISIBLE);
                } else if (apkModel != null) {
                        ViewTag vt = new ViewTag();
                        vt.groupPosition = groupPosition;
                        vt.childPosition = -1;
                        vt.obj = apkModel;
                    convertView.setTag(vt);

						holder.headerLayout.setVisibility(View.GONE);
						holder.mainLayout.setVisibility(View.VISIBLE);
						holder.advancedLayout.setVisibility(View.GONE);

                    if ( apkModel.isBroken() ) {
							holder.iv.setImageResource(R.drawable.broken_file_icon);
                    } else if (apkModel.type == APKModel.TYPE_NOT_INSTALLED) {
                    	 BitmapLoader.getInstance().loadDrawable(holder.iv, apkModel.getPath(), BitmapLoader.TaskType.UNINSTLLED_APK);
                    } else {
                    	BitmapLoader.getInstance().loadDrawable(holder.iv, apkModel.getPackageName(), BitmapLoader.TaskType.INSTALLED_APK);
                    }

                    // Backups get blue text and the backup label; other APKs show installed or not
                    // installed in dark text.
                    int nAttrStrID = 0;
                    if(apkModel.isBackup()) {
                    	nAttrStrID = R.string.fm_list_apk_type_backup;
                    	holder.attrTv.setTextColor(Color.rgb(0x35, 0x9a, 0xff));
                    }else if (APKModel.TYPE_NOT_INSTALLED == apkModel.type ) {
                        nAttrStrID = R.string.fm_list_apk_type_not_installed;
                        holder.attrTv.setTextColor(Color.parseColor("#273238"));
                    } else if (APKModel.TYPE_INSTALLED == apkModel.type ) {
                        nAttrStrID = R.string.fm_list_apk_type_installed;
                        holder.attrTv.setTextColor(Color.parseColor("#273238"));
                    }
                    if(nAttrStrID != 0) {
                    	holder.attrTv.setText(getActivity()
                                .getString(nAttrStrID));
                    	holder.attrTv.setVisibility(View.VISIBLE);
                    }

                    holder.fileSizeTv.setVisibility(View.VISIBLE);
                    holder.fileSizeTv.setText(Commons
                            .formatSizeForJunkHeader(apkModel.getSize()));
                    holder.sizeTv.setVisibility(View.VISIBLE);
                    holder.sizeTv.setText("(" + apkModel.getVersion() + ")");
                    holder.labelTv.setText(apkModel.getTitle());
                } else if (rubbishItemInfo != null) {
						holder.headerLayout.setVisibility(View.GONE);
						holder.mainLayout.setVisibility(View.VISIBLE);
						holder.advancedLayout.setVisibility(View.GONE);
                    ViewTag vt = new ViewTag();
                    vt.groupPosition = groupPosition;
                    vt.childPosition = -1;
                    vt.obj = rubbishItemInfo;
                    convertView.setTag(vt);
                    holder.iv.setImageResource(R.drawable.big_file_folder);

                    holder.labelTv.setText(rubbishItemInfo.getChineseName());

                    holder.fileSizeTv.setVisibility(View.VISIBLE);
                    holder.fileSizeTv.setText(Commons
                            .formatSizeForJunkHeader(rubbishItemInfo.getSize()));
                    holder.sizeTv.setVisibility(View.VISIBLE);
                    holder.sizeTv.setText(R.string.junk_clean_advice);
                } else if (procModel != null) {
						holder.headerLayout.setVisibility(View.GONE);
						holder.mainLayout.setVisibility(View.VISIBLE);
						holder.advancedLayout.setVisibility(View.GONE);
                    ViewTag vt = new ViewTag();
                    vt.groupPosition = groupPosition;
                    vt.childPosition = -1;
                    vt.obj = procModel;
                    convertView.setTag(vt);

                    // Process rows show a boost icon while cleaning, because the merged summary
                    // row has no real package.
                    if (isCleaning) {
                        holder.iv.setImageResource(R.drawable.junk_clean_mem_boost);
                    } else {
                        BitmapLoader.getInstance().loadDrawable(holder.iv, procModel.getPkgName(), BitmapLoader.TaskType.INSTALLED_APK);
                    }
                    holder.labelTv.setText(procModel.getTitle());

                    holder.fileSizeTv.setVisibility(View.VISIBLE);
                    holder.fileSizeTv.setText(Commons.formatSizeForJunkHeader(procModel.getMemory()));
                    holder.sizeTv.setVisibility(View.VISIBLE);
                    holder.sizeTv.setText(R.string.junk_process_clean_advice);
                }
                // Gives the swipe layout the row's name and position for dismissal.
                moveableView.setItemName(String.valueOf(holder.labelTv.getText()));
                moveableView.setGroupPosition(groupPosition);
                moveableView.setChildPosition(-1);
                moveableView.setEnableDelete(true);
            }
        }

        return convertView;
    }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * No pinned header when none is attached or it is hidden, or when the list is empty. A
         * header row under the top pushes the pinned header up; member rows keep it visible.
         */
        @Override
        public int getPinnedHeaderState(int position, int firstVisibleItemPosition) {
            if (mListView.getPinnedHeaderView() == null || !mListView.getPinnedHeaderVisible()) {
                return PINNED_HEADER_GONE;
            }

            JunkModel junkModel = (JunkModel) getGroup(position);
            if (junkModel == null) {
                return PINNED_HEADER_VISIBLE;
            }

            return (mAdapter.getGroupCount() == 0 ? PINNED_HEADER_GONE : (junkModel.getType() == JunkModel.TYPE_CATEGORY) ? PINNED_HEADER_PUSHED_UP
                    : PINNED_HEADER_VISIBLE);

        }

        /**
         * Fills the pinned header from the category of the top row and keeps that header row in
         * mPinnedHeaderModel for header clicks.
         */
        @Override
        public void configurePinnedHeader(View header, int groupPosition ) {
            if (header == null) return;
            JunkModel junkModel = (JunkModel) getGroup(groupPosition);
            JunkModel categoryModel = null;
			if (junkModel != null) {
				categoryModel = mAdapter.getCategoryModel(junkModel.getCategoryType());
			}

            if (categoryModel == null) {
                return;
            }
           	mPinnedHeaderModel = categoryModel;

            ImageView headerImageView = (ImageView) header.findViewById(R.id.header_icon);
            ImageView arrowImageView = (ImageView) header.findViewById(R.id.arrow_iocn);
            TextView headerNameView = (TextView) header.findViewById(R.id.header_name);
            TextView headerCountView = (TextView) header.findViewById(R.id.header_count);
            header.findViewById(R.id.header_seperator_line).setVisibility(View.VISIBLE);
            CheckBox headerCheckView = (CheckBox) header.findViewById(R.id.header_check);
            RelativeLayout headerCheckViewParent = (RelativeLayout) header.findViewById(R.id.header_check_layout);

            String categoryName = null;
            int resId = 0;
            String categorySize = getCategorySizeString(junkModel.getCategoryType());

            if (categoryModel.getCategoryType() == JunkModel.CATEGORY_CACHE) {
				resId = R.drawable.cm_trash_ico_item_temp;
				categoryName = getStringInFragment(R.string.group_name_cache_stand);
			} else if (categoryModel.getCategoryType() == JunkModel.CATEGORY_APK) {
				resId = R.drawable.cm_trash_ico_item_apk;
				categoryName = getStringInFragment(R.string.group_item_apk_name);
			} else if (categoryModel.getCategoryType() == JunkModel.CATEGORY_MEMORY) {
				resId = R.drawable.cm_trash_ico_item_memo;
				categoryName = getStringInFragment(R.string.group_name_onekey_memory);
			}

            if (resId != 0)
                headerImageView.setImageResource(resId);

            headerNameView.setText(categoryName);

            if (!categoryModel.isCategoryHidden()) {
                arrowImageView.setImageBitmap(getArrowBitmap());
            } else {
                arrowImageView.setImageResource(R.drawable.cm_trash_list_arrow_up);
			}

			headerCountView.setVisibility(View.VISIBLE);
			headerCountView.setText(categorySize);

			headerCheckViewParent.setVisibility(View.VISIBLE);
			headerCheckView.setClickable(false);
            headerCheckView.setChecked(mAdapter.hasCategoryItemCheck(junkModel.getCategoryType()));
        }

        /**
         * Handles taps on the pinned header. The check area is extended up to the top edge, and y
         * is offset by mSectionHeight. A hit toggles the category's check; any other tap expands
         * or collapses the category.
         */
        @Override
        public void configureheaderBtn(View headerView, float x, float y) {
            JunkModel junkModel = mPinnedHeaderModel;

            Integer layoutResId = (Integer) headerView.getTag();
            switch (layoutResId) {
            case R.layout.junk_item_group_header:
                    RelativeLayout checkParentLayout = (RelativeLayout)headerView.findViewById(R.id.header_check_layout);
                Rect checkBoxRect = new Rect();
                if (checkParentLayout != null) {
                    checkParentLayout.getHitRect(checkBoxRect);
                    checkBoxRect.top = 0;
                    if (checkBoxRect.contains((int)x, (int)(y - mSectionHeight))) {
                        CheckBox headerCheckView = (CheckBox)headerView.findViewById(R.id.header_check);
                        headerCheckView.setChecked(!headerCheckView.isChecked());

                        boolean lock = !headerCheckView.isChecked();
						if (junkModel.getCategoryType() != JunkModel.CATEGORY_MEMORY &&
							!ServiceConfigManager.getInstanse(mActivity).isJunkStandardUnchecked() &&
							!headerCheckView.isChecked()) {
							ServiceConfigManager.getInstanse(mActivity).setJunkStandardUnchecked(true);
							junkStdUncheckTotast();
						}

                        mAdapter.setCategoryCheck(lock, junkModel.getCategoryType());
						break;
					} else {
                        if (junkModel != null && junkModel.getType() == JunkModel.TYPE_CATEGORY) {
							if (junkModel.isCategoryHidden()) {
								mAdapter.expandCategory(junkModel.getCategoryType());
                            } else {
								mAdapter.collapseCategory(junkModel.getCategoryType());
                            }
							junkModel.setCategoryHidden(!junkModel.isCategoryHidden());
						}
                    }
                }
                break;
            default:
                break;
        }
    }

        @Override
        public boolean getIsHaveHeader(int group) {
            return false;
        }

        /**
         * Showing a category un-hides all its rows, header included; collapsing skips the header
         * so it stays visible.
         */
        public void expandCategory(int category) {
            for (JunkModel model : mJunkList) {
                if (model.getCategoryType() == category) {
                    model.setHidden(false);
                }
            }
            notifyDataSetChanged();
        }

        public void collapseCategory(int category) {
            for (JunkModel model : mJunkList) {
                if (model.getType() == JunkModel.TYPE_CATEGORY) {
                	continue;
                }
                if(model.getCategoryType() == category) {
                	model.setHidden(true);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Removes every APK row whose path starts with the prefix and returns the size of those
         * that were checked: ignoring /sdcard/dl removes /sdcard/dl/a.apk. The APK header goes
         * when no APK rows remain.
         */
        public long removeApkFromPath(String pkgPath) {
        	long removeSize = 0;
        	if (TextUtils.isEmpty(pkgPath)) return removeSize;
            Iterator<JunkModel> iter = mJunkList.iterator();
            while (iter.hasNext()) {
                JunkModel junkModel = iter.next();
                if (junkModel == null || junkModel.getApkModel() == null) continue;
                APKModel apkModel = junkModel.getApkModel();
                String path = apkModel.getPath();
                if (path != null && path.startsWith(pkgPath)) {
                    if (apkModel.isCheck()) {
                        removeSize += apkModel.getSize();
                    }
                    iter.remove();
                }
            }
            if (getCategoryCount(JunkModel.CATEGORY_APK) == 0) {
            	removeCategory(JunkModel.CATEGORY_APK);
            }

            return removeSize;
        }

        /**
         * Both checks need at least one row of the category and at least one checked row, of the
         * given type for the second check.
         */
        public boolean isNeedCleanCategory(int category) {
        	JunkModel categoryModel = getValidCategoryModel(category);
        	if (categoryModel == null)
        		return false;
        	if (hasCategoryAnySubItemChecked(category))
        		return true;
        	return false;
        }

        public boolean isNeedCleanTypeInCategory(int category, int type) {

        	JunkModel categoryModel = getValidCategoryModel(category);
        	if (categoryModel == null)
        		return false;
        	if (hasCategoryAnyTypeSubItemChecked(category, type))
        		return true;
        	return false;
        }
    }

    /**
     * Cached sub-views of a row, stored under R.id.junk_standard_id.
     */
    private static class ViewHolder {
        View advancedLayout;
        TextView attrTv;
        CheckBox cb;
        RelativeLayout checkParentLayout;
        TextView fileSizeTv;
        View frontView;
        View headerLayout;
        View imgArrow;
        ImageView iv;
        TextView labelTv;
        View mainLayout;
        TextView sizeTv;
    }

	/**
	 * Row data attached as the plain view tag: position, the bound model, and whether the row is
	 * the memory category header.
	 */
	private class ViewTag {
		int groupPosition;
		int childPosition;
		Object obj;
		boolean isProcessCategory = false;
    }

    private class ScanViewHolder {
        public ImageView icon;
        public TextView label;
        public TextView statusTv;
        public ImageView statusImageView;
        public ColorPointMoveLoadingView progressBar;
    }

    /**
     * Adapter for the scanning list. The constructor appends types to the shared scanningDataList
     * and marks each one SCANNING; onResume builds it only when none exists.
     */
    private class ListScanningAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.PinnedHeaderAdapter {
        public ListScanningAdapter() {
            scanningDataList.add(SCAN_CACHE_TYPE);
            scanningDataList.add(SCAN_APK_TYPE);
            if (mbScanProcess) {
                scanningDataList.add(SCAN_MEMORY_TYPE);
            }
            for (Integer i : scanningDataList) {
                ScanStatus status = new ScanStatus();
                status.mStatus = SCAN_STATUS_SCANNING;
                mScanStatus.put(i, status);
            }
        }

        @Override
        public int getGroupCount() {
            return mScanStatus.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            ScanViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(MoSecurityApplication.getInstance()).inflate(
                        R.layout.adapter_junk_sort_item, null);
                holder = new ScanViewHolder();
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.junk_sort_icon);
                holder.label = (TextView) convertView
                        .findViewById(R.id.junk_sort_label);
                holder.statusTv = (TextView) convertView
                        .findViewById(R.id.junk_sort_status);
                holder.statusImageView = (ImageView) convertView
                        .findViewById(R.id.junk_status_image);
                holder.progressBar = (ColorPointMoveLoadingView) convertView
                        .findViewById(R.id.junk_progress);
                convertView.setTag(holder);
            }else {
                holder = (ScanViewHolder) convertView.getTag();
            }
            if (holder != null) {

                View divider = convertView.findViewById(R.id.header_seperator_line);
                View divider_last = convertView.findViewById(R.id.header_seperator_line_last);

				// The last row shows no divider.
				if (groupPosition == this.getGroupCount() - 1) {
					divider.setVisibility(View.GONE);
					divider_last.setVisibility(View.GONE);
                } else {
					divider.setVisibility(View.VISIBLE);
					divider_last.setVisibility(View.GONE);
                }

                // The type at this position picks the icon, label and status.
                int status = 0;
                switch (scanningDataList.get(groupPosition)) {
                case SCAN_MEMORY_TYPE:
                    status = mScanStatus.get(SCAN_MEMORY_TYPE).mStatus;
                    holder.icon.setImageResource(R.drawable.cm_trash_ico_item_memo);
                    holder.label.setText(getStringInFragment(R.string.group_name_onekey_memory));
                    break;
                case SCAN_CACHE_TYPE:
                    status = mScanStatus.get(SCAN_CACHE_TYPE).mStatus;
                    holder.icon.setImageResource(R.drawable.cm_trash_ico_item_temp);
                    holder.label.setText(R.string.group_name_cache_stand);
                    break;
                case SCAN_APK_TYPE:
                    status = mScanStatus.get(SCAN_APK_TYPE).mStatus;
                    holder.icon.setImageResource(R.drawable.cm_trash_ico_item_apk);
                    holder.label.setText(R.string.group_item_apk_name);
                    break;
                default:
                    break;
                }
                if (status == SCAN_STATUS_NONE) {
                    holder.statusTv.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.statusImageView.setVisibility(View.GONE);
                } else if (status == SCAN_STATUS_SCANNING) {
                    holder.statusTv.setVisibility(View.GONE);
                    holder.statusImageView.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else if (status == SCAN_STATUS_FINISH) {
                    // The finished check image takes the loading view's width so the row keeps its
                    // layout when they swap.
                    int width = holder.progressBar.getWidth();
                    DimenUtils.updateLayout(holder.statusImageView, width, -3);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.statusTv.setVisibility(View.GONE);
                    holder.statusImageView.setVisibility(View.VISIBLE);
                } else if (status == SCAN_STATUS_COUNT) {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.statusImageView.setVisibility(View.GONE);
                    holder.statusTv.setVisibility(View.VISIBLE);
                } else {
                    holder.statusTv.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.statusImageView.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public int getPinnedHeaderState(int groupPosition, int firstVisibleItemPosition) {
            return PINNED_HEADER_GONE;
        }

        @Override
        public void configurePinnedHeader(View header, int groupPosition) {
        }

        @Override
		public void configureheaderBtn(View headerView, float x, float y) {
		}

        @Override
        public boolean getIsHaveHeader(int group) {
            return false;
        }
    }

    /**
     * Scan state of one row; it starts as NONE, and the scanning adapter sets it to SCANNING.
     */
    private class ScanStatus {
        public int mStatus = SCAN_STATUS_NONE;
    }

    /**
     * Starts one swipe dismissal unless one is running. A single delete dismisses its own row; a
     * full clean dismisses group 0 as a whole group.
     */
    private class DismissItemRunnable implements Runnable {
        @Override
        public void run() {
            if (!mbDismissing) {
            	mbDismissing = true;
                if (mIsDeleteOneItem)
                    mMsgHander
                            .sendMessage(mMsgHander.obtainMessage(
                            		MSG_JUNK_DISMISS,
                                    mDeleteOneGroupPos, mDeleteOneChildPos));
                else
                    mMsgHander.sendMessage(mMsgHander.obtainMessage(
                    		MSG_JUNK_DISMISS,
                            0, -1));
            }
        }
    }

	/**
	 * Shows the pinned header once the list scrolls past the first row. At the top, it hides that
	 * header and fades the header number by how far the first row has scrolled.
	 */
	class MyOnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        	// On idle, some devices chosen by Commons get a relayout.
        	switch (scrollState) {
        	case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
        		if (Commons.isMeizu_MX2() || Commons.isMeizu_MX3()) {
        			mListView.requestLayout();
        		}
        		break;
        	default:
        		break;
        	}
        }

        @Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// The pinned header view is created on first need and tagged with its layout id, which
			// configureheaderBtn switches on.
			if (firstVisibleItem != 0) {
				if (mListView.getPinnedHeaderView() == null) {
					View headerView = LayoutInflater.from(mActivity).inflate( R.layout.junk_item_group_header, mListView, false);
					headerView.setTag(Integer.valueOf(R.layout.junk_item_group_header));
					mListView.setPinnedHeaderView(headerView );
				}
				mListView.setEnableHeaderClick(true);
				mListView.setPinnedHeaderVisible(true);
				mListView.setVerticalScrollBarEnabled(true);
			} else if (firstVisibleItem == 0) {
				if (mListView.getPinnedHeaderView() != null) {
					mListView.setEnableHeaderClick(false);
					mListView.setPinnedHeaderVisible(false);

				}
				mListView.setVerticalScrollBarEnabled(false);

				// Alpha is the first row's bottom over 136dp: a bottom at 68dp gives 0.5.
				if (view.getChildAt(0) != null) {
					float alpha = ((float) view.getChildAt(firstVisibleItem).getBottom() / (float) Commons
											.dip2px(JunkStandardFragment.this
											.getActivity(), 136));
					setAlpha(mLiteHeaderView, alpha);
				}
			}

			mListView.configureHeaderView(firstVisibleItem);
        }

    }

  /**
   * Animates the header height between full and collapsed. UP collapses it after the scan, and
   * DOWN expands it before cleaning. onUpdate resizes the spacer, the header and the background
   * margin together, and onStop starts the next step.
   */
  private class SlideVerticalAnimator implements Runnable{

      public static final int SLIDE_TYPE_UP = 1;
      public static final int SLIDE_TYPE_DOWN = 2;

      private int mToHeight = 150;
      private int mDirection = SLIDE_TYPE_UP;

      /**
       * Sets the target before posting, so run reads the heights chosen in onStart.
       */
      public void start(int direction) {
          mDirection = direction;
          onStart();
          mListHeaderView.post(this);
      }

      public void onStart() {
          if (mDirection == SLIDE_TYPE_UP) {
              mToHeight = getResourcesSafe().getDimensionPixelSize(R.dimen.junk_flipper_showed_height);
          } else if (mDirection == SLIDE_TYPE_DOWN) {
              mToHeight = mFlipperHeight;
              mFlipperHeight = getResourcesSafe().getDimensionPixelSize(R.dimen.junk_flipper_showed_height);
              mLiteHeaderView.invalidate();
          }
      }

      /**
       * Applies one frame. The number font is 90 − 26 × frac: 90 at frac 0, 77 at 0.5 and 64 at 1.
       */
      public void onUpdate(int height, float frac) {

      	AbsListView.LayoutParams traslateHeaderViewLayoutParams = (AbsListView.LayoutParams)(traslateHeaderView.getLayoutParams());
      	traslateHeaderViewLayoutParams.height = height;
        traslateHeaderView.setLayoutParams(traslateHeaderViewLayoutParams);

          RelativeLayout.LayoutParams listHeaderViewLayoutParams = (RelativeLayout.LayoutParams) mListHeaderView.getLayoutParams();

          listHeaderViewLayoutParams.height = height;
          mListHeaderView.setLayoutParams(listHeaderViewLayoutParams);

          RelativeLayout.LayoutParams listBgViewLayoutParams = (RelativeLayout.LayoutParams) mListBgView.getLayoutParams();
          listBgViewLayoutParams.setMargins(0, height, 0, 0);
          mListBgView.setLayoutParams(listBgViewLayoutParams);

          mLiteHeaderView.setNumFontSize(90 - (int)(26 * frac));
      }

      /**
       * UP hands off to PUSH_UP_ANIM_END. DOWN resets progress and, on the next loop, clears the
       * clean flags and starts cleanAllJunk.
       */
      public void onStop() {
          if (mDirection == SLIDE_TYPE_UP) {
              mMsgHander.sendEmptyMessage(PUSH_UP_ANIM_END);
          } else if (mDirection == SLIDE_TYPE_DOWN) {
              mProgressBar.setMax(CLEAN_PROGRESS_MAX);
              mProgressBar.setProgress(0);

              mListView.postDelayed(new Runnable() {
                  public void run() {
                  	mbCleaning = true;
                  	mbDismissing = false;
                      isCleanFinisheMsgSended = false;
                      mScanningPath.turnOffTipShow();
                      mScanningPath.notifyPathScanStart(true);
                      mScanningPath.setText(mActivity.getString(R.string.junk_cleaning_title), "");
                      mListView.setSelection(0);
                      mIsDeleteOneItem = false;

                      if (!isCleanFinisheMsgSended) {
						cleanAllJunk();
                     }
                  }
              }, 0);

          }
      }

      /**
       * Animates from mFlipperHeight to mToHeight with deceleration over pushAnimDuration.
       */
      public void run() {
          ValueAnimator animator = ValueAnimator.ofInt(
          		mFlipperHeight, mToHeight).setDuration(pushAnimDuration);
          animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

              public void onAnimationUpdate(ValueAnimator valueAnimator) {
		float frac = valueAnimator.getAnimatedFraction();
					// For DOWN the fraction is reversed, so the font grows as the header opens.
					if (mDirection == SLIDE_TYPE_DOWN)
						frac = 1 - frac;

		onUpdate((Integer) valueAnimator.getAnimatedValue(), frac);

                  }
              });

          animator.addListener(new AnimListener(){
              @Override
              public void onAnimationStart(Animator arg0) {
                  super.onAnimationStart(arg0);
              }

              @Override
              public void onAnimationEnd(Animator arg0) {
                	         onStop();

              }

              @Override
              public void onAnimationCancel(Animator arg0) {
                  // A cancelled slide still runs onStop, so the next step always starts.
                  onAnimationEnd(arg0);
              }

          } );

          animator.setInterpolator(new DecelerateInterpolator());
          animator.start();
      }
  }
}
