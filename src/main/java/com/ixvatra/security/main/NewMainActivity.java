/*
 * Runs the app's main screen, which holds a scoring fan, a colour background and tiles for process
 * boost, junk, and either storage or app standby. Once the title animation ends, the tiles animate
 * in, and the end of the last tile's animation starts the MainActEngineManager scan. Engine events
 * tagged "main_act_engine" come in through onEventInUiThread and are routed to handlers. These
 * feed MainScanScoreCalculate, push its score to the fan and background, and update the matching
 * tile. A one-tap clean from the fan puts the tiles into cleaning mode and asks the engine to
 * clean; a cleaning progress event of 100 ends that flow, and the fan can then open a result
 * fragment that Back slides away. The lifecycle methods pause and resume the engine and track
 * paused time for scan-time reports; APK update checks start on a background thread and reach
 * startUpdate through a handler message.
 */
package com.ixvatra.security.main;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.AppLinks;

import client.core.model.Event;
import client.core.model.TimeStamp;

import com.alterel.acc.client.AccClientUtils;
import com.alterel.acc.ui.AppStandbyActivity;
import com.alterel.acc.utils.AccReportUtils;
import com.alterel.acc.utils.DialogUtils;
import com.alterel.boost.R;
import com.alterel.boost.boostengine.junk.JunkHelper;
import com.alterel.cloudconfig.cube.CloudCommonConfig;
import com.alterel.cloudconfig.cube.CloudCubeIpc;
import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.configmanager.UIConfigManager;
import com.alterel.functionactivity.JunkManagerActivity;
import com.alterel.functionactivity.report.cmlite_main_clean;
import com.alterel.functionactivity.report.cmlite_main_click;
import com.alterel.kinfoc.FBInfocClient;
import com.alterel.processcleaner.EventBasedFragmentActivity;
import com.alterel.security.utils.Logg;
import com.alterel.ui.app.utils.MarketUtils;
import com.alterel.ui.boost.BoostCleanResult;
import com.alterel.ui.boost.BoostMainActivity;
import com.alterel.ui.boost.report.cmlite_booster_click;
import com.alterel.ui.boost.report.cmlite_booster_show;
import com.alterel.ui.dialog.RatingDialog;
import com.alterel.ui.process.BoostCloudConfig;
import com.alterel.ui.process.cmlite_main_dialog;
import com.alterel.ui.resultpage.ResultPageData;
import com.alterel.ui.space.SdcardInfoActivity;
import com.alterel.ui.widget.BaseMainItemLayout;
import com.alterel.ui.widget.ColorBackLayout;
import com.alterel.ui.widget.MainAppStandbyItemLayout;
import com.alterel.ui.widget.MainCircleFan;
import com.alterel.ui.widget.MainCoverCircleLayout;
import com.alterel.ui.widget.MainJunkItemLayout;
import com.alterel.ui.widget.MainPageTitleLayout;
import com.alterel.ui.widget.MainProcessItemLayout;
import com.alterel.ui.widget.MainStorageItemLayout;
import com.alterel.util.CMLog;
import com.alterel.util.TypeToastManager;
import com.alterel.watcher.BackgroundThread;
import com.cm.base.infoc.InfocSDK;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.MyCrashHandler;
import com.ixvatra.security.cmbase.InfoCSdkClient;
import com.ixvatra.security.main.engine.MainActEngineManager;
import com.ixvatra.security.main.engine.event.MEAppStandByEvent;
import com.ixvatra.security.main.engine.event.MEBoostCleanAllFinishEvent;
import com.ixvatra.security.main.engine.event.MEBoostCleanEvent;
import com.ixvatra.security.main.engine.event.MEBoostScanEvent;
import com.ixvatra.security.main.engine.event.MEBoostStartEvent;
import com.ixvatra.security.main.engine.event.MEJunkCleanEvent;
import com.ixvatra.security.main.engine.event.MEJunkPath;
import com.ixvatra.security.main.engine.event.MEJunkScanEvent;
import com.ixvatra.security.main.engine.event.MEProgressEvent;
import com.ixvatra.security.main.engine.event.MESpaceEvent;
import com.ixvatra.security.update.UpdateLog;
import com.ixvatra.security.update.UpdateManager;
import com.ixvatra.security.update.UpdateUIHelper;
import com.ixvatra.security.util.MainScanScoreCalculate;
import com.ixvatra.security.util.MyAlertDialog;
import com.ixvatra.security.util.NetworkUtil;
import com.ixvatra.security.util.PermissionUtils;
import com.nineoldandroids.animation.Animator;

import java.util.Random;

public class NewMainActivity extends EventBasedFragmentActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Message id that checkApkUpdate sends to mHandler from the background thread; onMessage turns
     * it into a startUpdate call on the handler's thread.
     */
    private static final int MSG_ID_NEED_UPDATE_APK = 1;
    /**
     * Request codes for screens opened from here; onActivityResult refreshes boost and junk data
     * after the boost, settings and junk codes, but not after the app standby code.
     */
    public static final int START_RESULT_FROM_BOOST = 101;
    public static final int START_RESULT_FROM_SETTING = 104;
    public static final int START_RESULT_FROM_JUNK = 103;
    public static final int START_RESULT_FROM_APP_STANDBY = 105;
    public static boolean smQuited = false;

    // =================================
    // 控件
    // =====================================
    private MainCoverCircleLayout mCoverLayout;
    private MainJunkItemLayout mToJunk;
    private MainProcessItemLayout mToProcess;
    /**
     * The storage tile and the app standby tile are alternatives chosen by mShowAppStandbyItem,
     * and most methods below touch only the one that is shown.
     */
    private MainStorageItemLayout mToStorages;
    private MainAppStandbyItemLayout mToAppStandby;
    private ColorBackLayout mColorBack;
    private MainCircleFan mFan;
    private MainPageTitleLayout mTitle;
    private LinearLayout mItemBottomLayout;
    /**
     * Non-null from addResultPage until the exit animation started by hideResult ends;
     * addResultPage checks it to avoid stacking a second result page.
     */
    private MainResultFragment mResultFragment;
    private FrameLayout mResultFrame;
    /**
     * Also acts as a guard: while it is non-null, an exit animation is in progress and hideResult
     * will not start another one.
     */
    private Animation mResultExitAnim;
    /**
     * Decided once in initView; when true, the app standby tile replaces storage and the engine is
     * told to skip the space scan.
     */
    private boolean mShowAppStandbyItem = false;
    /**
     * Gates dumping the scan timeline when the scan finishes.
     */
    private static boolean sIsDebug = true;
    /**
     * The space-insufficient dialog while it is shown; showSpaceInsufficientDialog returns early
     * if it is still showing, so only one is open at a time.
     */
    private MyAlertDialog mMyAlertDialog;

    // ======================================
    // 数据
    // =====================================
    private MainScanScoreCalculate mMainScanScoreCalculate;

    // =====================================
    // 统计
    // ====================================
    TimeStamp mTimeLine = null;
    /**
     * Click report reused by the fan's one-tap clean callback, preset to type1 1 there and here.
     */
    cmlite_main_click _cmlite_main_click = new cmlite_main_click().type1(1);
    /**
     * Clean report built up over the activity's life with oppath letters and scan figures, and
     * sent once from onDestroy.
     */
    cmlite_main_clean _cmlite_main_clean = new cmlite_main_clean();

    private volatile boolean mIsFirst = false;
    /**
     * Becomes true when a non-cleaning progress event reaches 100; every click report includes it.
     */
    private volatile boolean mIsScanFinished = false; // 标记扫描完成

    /**
     * mPauseStart is the time of the last onPause (0 before any pause); mPauseTime adds up the
     * gaps between each onPause and the next onResume, and this total is taken out of the reported
     * scan time.
     */
    private long mPauseTime = 0, mPauseStart = 0;
    /**
     * Time of the last Back press that showed the exit toast; a second Back within 2000 ms of it
     * actually leaves.
     */
    private long mlExitTime = 0;
    private long mCleanStart = 0;
    /**
     * Set once the entry animation has called the engine's start; onDestroy destroys the engine
     * only when this is true.
     */
    private boolean mIsStartEnging = false;
    /**
     * Set by the one-tap clean and passed to BoostMainActivity when the process tile is opened.
     */
    private boolean mIsTotalCleanedBefore = false;
    /**
     * True from a one-tap clean until a non-cleaning progress event arrives; together with a
     * cleaning progress of 100 it triggers oneKeyCleanAllFinish.
     */
    private boolean mIsTotalCleaning = false;
    /**
     * Gate for onEventInUiThread: set true in initView and false in onDestroy, so engine events
     * that arrive after destruction are dropped.
     */
    private boolean mIsMainEngineEventAvai = false; // 主Engine Event可用标记

    /**
     * Created lazily by startUpdate and released in onDestroy.
     */
    private UpdateUIHelper mCheckUiHelper = null;

    /**
     * Scan start time; the progress handler subtracts it and the paused time to report the scan
     * duration.
     */
    private long mScanTime = 0;

    /**
     * Chooses whether updateReduceState shows per-tile deductions or resets them; every onResume
     * clears it.
     */
    private boolean mIsShowReduceScore = false; // 标记是否要显示减分
    /**
     * The rating prompt in checkRate is offered only after the user has used the one-tap clean in
     * this activity.
     */
    private boolean mbClickedOneTapBoost = false;

    private PermissionUtils permissionUtils;

    /**
     * Static flag set when the storage permission is granted and the scan is restarted.
     */
    public static boolean isNeedReScan = false;

    /**
     * Shared by all tiles; setEnableItems attaches or removes it. Clicks are debounced by
     * isClickValid, and each accepted click builds a new report that carries the time since the
     * last onResume and whether the scan had finished.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isClickValid()) {
                cmlite_main_click clickReport = new cmlite_main_click().clicktime(getDisplayTime()).scancompleted(mIsScanFinished);
                Intent intent = null;
                // type1 codes: 2 for boost, 3 for junk, 7 for app standby, 4 for storage; any
                // other id is still reported, with no type1 set.
                switch (view.getId()) {
                    case R.id.to_process:
                        // Started with START_RESULT_FROM_BOOST, so on return onActivityResult
                        // restarts the boost engine and refreshes the junk figures.
                        BoostMainActivity.intentTo(NewMainActivity.this, BoostMainActivity.FROM_MAIN_COMMON, START_RESULT_FROM_BOOST, mIsTotalCleanedBefore);
                        _cmlite_main_clean.oppath("b");
                        clickReport.type1(2);
                        break;
                    case R.id.to_junk:
                        // Opened for a result, so the junk tile and the score are refreshed in
                        // onActivityResult when the junk screen closes.
                        intent = JunkManagerActivity.getLauncherIntent(NewMainActivity.this, true, (byte) 3);
                        startActivityForResult(intent, START_RESULT_FROM_JUNK);

                        _cmlite_main_clean.oppath("c");
                        clickReport.type1(3);

                        InfoCSdkClient.reportJunk(getApplicationContext());
                        break;
                    case R.id.to_app_standby:
                        AppStandbyActivity.gotoAppStandbyActivity(NewMainActivity.this,
                                AppStandbyActivity.FROM_MAIN_LIST_ITEM, true, START_RESULT_FROM_APP_STANDBY);
                        clickReport.type1(7);
                        break;
                    case R.id.to_storage:
                        SdcardInfoActivity.intent(NewMainActivity.this,
                                null, SdcardInfoActivity.SOURCE_SAVE_SPACE);

                        _cmlite_main_clean.oppath("d");
                        clickReport.type1(4);
                        // Records that the storage insight screen has been shown.
                        UIConfigManager.getInstanse(getApplicationContext()).setShowedSDinsight();
                        break;
                    default:
                        break;
                }
                // Sent after the switch, so every accepted click produces exactly one report.
                clickReport.report();
            }
        }
    };
    /**
     * Set in each onResume; getDisplayTime measures from it.
     */
    private long mDisplayTime = 0;
    /**
     * elapsedRealtime of the last accepted click; a rejected click leaves it unchanged.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setAutoDetachOnPauseEnabled(false);

        manualReport(true);

        setContentView(R.layout.new_main_activity);

        // Runs before initView, so a deep link can open another screen while this one is still
        // being built.
        distributeDeeplink();
        initView();
        // Created after initView; its first uses are in onResume's updateReduceState and in the
        // engine event handlers, both of which run after onCreate returns.
        mMainScanScoreCalculate = new MainScanScoreCalculate();


        // 创建快捷方式
        BackgroundThread.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // 创建极速扫描快捷方式
                CreateOneTapShortCut();


                // Both tasks run on the shared background handler five seconds after onCreate, off
                // the UI thread; checkApkUpdate only posts a message, and the update UI opens back
                // through mHandler.
                checkApkUpdate();
            }
        }, 5000);

        FBInfocClient.getInst().logEvent("active_main");

        // The active report is sent only when the application's hasAccess flag is set, and any
        // exception from it is swallowed so onCreate still completes.
        if (MoSecurityApplication.getInstance().hasAccess.get()) {
            try {
                InfocSDK.reportActive();
            } catch (Exception ex) {
            }
        }

        // Collects the storage permissions requested below under code 10010.
        permissionUtils = new PermissionUtils(this, 10010);

        // Runtime permission requests exist only from API 23; on older systems nothing is
        // requested and the grant branch in onRequestPermissionsResult does not run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionUtils.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionUtils.add(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionUtils.setPermission();
        }
    }

    /**
     * 按云端配置的概率制造崩溃
     */
    private void makeConfiguredCrash() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    makeConfiguredCrashInternal();
                } catch (NullPointerException e) {
                    MyCrashHandler.getInstance().throwOne(e, true);
                }
            }
        }, 4000);
    }

    private void makeConfiguredCrashInternal() throws NullPointerException {
        long crash = CloudCubeIpc.getInst().getLongValue(
                "section_crash_setting", "key_crash", 0);
        if (crash > 24) {
            Random rand = new Random();
            int number = rand.nextInt(10000) + 1;
            if (number <= (crash - 24)) {
                throw new NullPointerException("View can't be null");
            }
        }
    }

    /**
     * 按云端配置的概率制造anr
     */
    private void makeConfiguredAnr() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                makeConfiguredAnrInternal();
            }
        }, 4000);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 4100);
    }

    private void makeConfiguredAnrInternal() throws NullPointerException {
        long anr = CloudCubeIpc.getInst().getLongValue(
                "section_crash_setting", "key_anr", 0);
        if (anr > 29) {
            Random rand = new Random();
            int number = rand.nextInt(10000) + 1;
            if (number <= (anr - 29)) {
                try {
                    synchronized (this) {
                        this.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets the top area to full width and half the height left below the visible frame's top.
     * For example, screen 1920 with rect.top 72 gives (1920 - 72) / 2 = 924 px.
     */
    private void initTopHeight(RelativeLayout top) {
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (Commons.getScreenHeight(this) - rect.top) / 2);
        top.setLayoutParams(l);
    }

    private boolean isScanFinished() {
        return mIsScanFinished;
    }

    /**
     * Binds the views and sets their starting state: the fan stays invisible and in its
     * calculating state until the title animation finishes and playAnimationIn runs.
     */
    private void initView() {
        // 如果ACC可用，并且有拓展项控制开关
        if (AccClientUtils.isDeviceSupported()
                && BoostCloudConfig.AccessibilityFeatures.isShowResultPageEntry()) {
            // App standby replaces storage only when the device supports the accessibility client
            // and the cloud switch for the result page entry is on.
            mShowAppStandbyItem = true;
        }

        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.main_top);
        // Sizes the top area before the child views are looked up.
        initTopHeight(topLayout);
        mCoverLayout = (MainCoverCircleLayout) findViewById(R.id.main_cover_layout);
        mToJunk = (MainJunkItemLayout) findViewById(R.id.to_junk);
        mToProcess = (MainProcessItemLayout) findViewById(R.id.to_process);
        mToStorages = (MainStorageItemLayout) findViewById(R.id.to_storage);
        mToAppStandby = (MainAppStandbyItemLayout) findViewById(R.id.to_app_standby);
        mColorBack = (ColorBackLayout) findViewById(R.id.color_back);
        mFan = (MainCircleFan) findViewById(R.id.fan);
        mTitle = (MainPageTitleLayout) findViewById(R.id.main_title);
        mItemBottomLayout = (LinearLayout) findViewById(R.id.bottom_items);
        mResultFrame = (FrameLayout) findViewById(R.id.main_result_frame);

        // All four tiles get the listener, even though only one of storage and app standby is
        // shown.
        mToJunk.setOnClickListener(mOnClickListener);
        mToProcess.setOnClickListener(mOnClickListener);
        mToStorages.setOnClickListener(mOnClickListener);
        mToAppStandby.setOnClickListener(mOnClickListener);

        // 初始化相关状态
        mColorBack.setGoal(100, false);
        // Both the fan and the background start at 100 with no animation, and later scan events
        // lower that goal from there.
        mFan.setGoal(100, false);

        // Events are accepted from here on; the scan itself starts only after the entry animation.
        mIsMainEngineEventAvai = true; // engine 事件可用了

        // Hidden until playAnimationIn scales the fan in.
        mFan.setVisibility(View.INVISIBLE);
        mFan.setShowTeaching(true);
        mFan.setCalculatingStat();

        // Connects the fan's controls to the activity: the clean button, disabling the tiles,
        // showing the result page, and the cover animation.
        mFan.setOnClickCleanListener(new MainCircleFan.OnClickCleanListener() {

            @Override
            public void onClickToClean() { // 点一键清理
                // Reuses the field report, setting type1 to 1 and stamping it with the display
                // time and the scan state.
                _cmlite_main_click.type1(1).clicktime(getDisplayTime())
                        .scancompleted(isScanFinished()).report();
                _cmlite_main_clean.oppath("a");
                LOG("onClickToClean");
                // The tiles switch to cleaning mode before the engine's clean is called, so clean
                // events that follow update tiles that are already in that state.
                setToCleanMode();
                MainActEngineManager.getInstance().clean();
                _cmlite_main_clean.cleancompleted(2);
                mCleanStart = System.currentTimeMillis();
                // Both flags are set together: the first changes how BoostMainActivity is opened,
                // and the second lets a cleaning progress of 100 run oneKeyCleanAllFinish.
                mIsTotalCleanedBefore = true;
                mIsTotalCleaning = true;
                // Keeps the screen on while cleaning; the progress handler clears the flag once
                // progress reaches 100.
                if (getWindow() != null) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                mbClickedOneTapBoost = true;
                ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setUsedOneTapMainPage();
                FBInfocClient.getInst().logEvent("click_main_clean");
            }

            @Override
            public void onClickToStop() {
            }

            @Override
            public void onUnEnableItems() {
                // Tiles stay disabled until onResume, the junk tile's finish animation, or the end
                // of the result page's exit animation enables them again.
                setEnableItems(false);
            }

            @Override
            public void onShowResultPage() {
                addResultPage();
            }

            @Override
            public void onClickSpaceInsufficient() {
                _cmlite_main_clean.oppath("g");
            }

            @Override
            public void onLeftGoalClicked() {
                // Same effect as onShowReducedPercent, plus a type1 6 click report and the oppath
                // letter "f".
                mIsShowReduceScore = true;
                updateReduceState();
                new cmlite_main_click().type1(6).scancompleted(mIsScanFinished).isfirst(mIsFirst).report();
                _cmlite_main_clean.oppath("f");
            }

            @Override
            public void onShowBigBo() {
                // The big cover animation ends by sliding the tiles back in and, for storage,
                // possibly opening the space dialog.
                startCoverAnimation();
            }

            @Override
            public void onShowReducedPercent() {
                // 减分文案
                mIsShowReduceScore = true;
                updateReduceState();
            }
        });

        mColorBack.setOnColorChangeListener(new ColorBackLayout.OnColorChangeListener() {
            @Override
            public void onColorChanged(int[] rgb, int i, int currentColorGoal) {
                // Each colour step of the background is passed to the fan, so the two always show
                // the same colour.
                mFan.onChangeColor(rgb, i, currentColorGoal);
            }

            // The small-phone adjustment goes to the junk and process tiles, the fan and the
            // title, and to whichever of storage or app standby is shown.
            @Override
            public void onNeedAdpatToSmallPhone(int i) {
                if (mToJunk != null) {
                    mToJunk.needAdaptToSmallPhone(i);
                }
                if (mToProcess != null) {
                    mToProcess.needAdaptToSmallPhone(i);
                }
                if (!mShowAppStandbyItem) {
                    if (mToStorages != null) {
                        mToStorages.needAdaptToSmallPhone(i);
                    }
                } else {
                    if (mToAppStandby != null) {
                        mToAppStandby.needAdaptToSmallPhone(i);
                    }
                }
                if (mFan != null) {
                    mFan.needAdaptToSmallPhone(i);
                }
                if (mTitle != null) {
                    mTitle.needAdaptToSmallPhone(i);
                }
            }
        });

        mTitle.setOnTitleAnimFinished(new MainPageTitleLayout.OnTitleAnimFinished() {
            @Override
            public void onFinished() {
                // The entry animation starts only if the activity is not finishing, since it ends
                // by starting the engine.
                if (!MarketUtils.checkIsFinishing(NewMainActivity.this)) {
                    playAnimationIn();
                }
            }
        });
    }

    /**
     * Adds a result page only when none is visible. Using replace keeps a single fragment in the
     * frame, and commitAllowingStateLoss lets this run after the state has been saved; an
     * IllegalStateException is caught and the page is not shown.
     */
    private void addResultPage() {
        if (mResultFragment == null || !mResultFragment.isVisible()) {
            mResultFragment = MainResultFragment.newInstance();
            try {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main_result_frame, mResultFragment).commitAllowingStateLoss();
                mResultFrame.setAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(),
                        R.anim.main_result_move_in));
                mResultFrame.setVisibility(View.VISIBLE);
            } catch (IllegalStateException e) {
                // if the fragment is not currently added to its activity or
                // its activity is already saved.
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the junk and process tiles show cleaning; storage and app standby keep their state.
     */
    private void setToCleanMode() {
        mToJunk.setStat(BaseMainItemLayout.STAT.CLEANING);
        mToProcess.setStat(BaseMainItemLayout.STAT.CLEANING);
    }

    /**
     * When enabled, each tile with a positive deduction shows it negated, for example a boost
     * deduction of 7 shows "-7" with a gradient animation; tiles with zero keep their text. When
     * disabled, the icon text of every shown tile is reset. App standby has no deduction to show.
     */
    private void updateReduceState() {
        if (mIsShowReduceScore) {
            if (mMainScanScoreCalculate.getBoostReduceScore() > 0) {
                mToProcess.setIconTxt(Integer.toString(mMainScanScoreCalculate.getBoostReduceScore() * -1));
                mToProcess.startLeftIconGradientAnimation();
            }

            if (mMainScanScoreCalculate.getJunkReduceScore() > 0) {
                mToJunk.setIconTxt(Integer.toString(mMainScanScoreCalculate.getJunkReduceScore() * -1));
                mToJunk.startLeftIconGradientAnimation();
            }

            if (!mShowAppStandbyItem && mMainScanScoreCalculate.getSpaceReduceScore() > 0) {
                mToStorages.setIconTxt(Integer.toString(mMainScanScoreCalculate.getSpaceReduceScore() * -1));
                mToStorages.startLeftIconGradientAnimation();
            }
        } else {
            mToProcess.resetIconTxt();
            mToJunk.resetIconTxt();
            if (!mShowAppStandbyItem) {
                mToStorages.resetIconTxt();
            } else {
                mToAppStandby.resetIconTxt();
            }
        }

    }

    /**
     * The fan fades in and scales up from zero with an overshoot over 500 ms. The process, junk
     * and third tile slide in at offsets of 100, 300 and 500 ms, and the end of the third tile's
     * animation starts the engine.
     */
    private void playAnimationIn() {
        final int itemAnimDuration = 500;

        AlphaAnimation alp = new AlphaAnimation(0, 1);

        ScaleAnimation sac = new ScaleAnimation(0, 1, 0, 1
                , Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        sac.setInterpolator(new OvershootInterpolator(2));

        AnimationSet sp = new AnimationSet(false);
        sp.addAnimation(sac);
        sp.addAnimation(alp);
        sp.setInterpolator(new DecelerateInterpolator());
        sp.setDuration(itemAnimDuration);
        mFan.setAnimation(sp);
        mFan.setVisibility(View.VISIBLE);

        // Every tile loads its own Animation instance, because each one needs its own start offset
        // and listener.
        Animation PrcAnim = AnimationUtils.loadAnimation(this, R.anim.main_item_in);
        PrcAnim.setStartOffset(100);
        PrcAnim.setInterpolator(new DecelerateInterpolator(2));
        mToProcess.setAnimation(PrcAnim);

        Animation JunkAnim = AnimationUtils.loadAnimation(this, R.anim.main_item_in);
        JunkAnim.setStartOffset(300);
        JunkAnim.setInterpolator(new DecelerateInterpolator());
        mToJunk.setAnimation(JunkAnim);

        Animation SpsAnim = AnimationUtils.loadAnimation(this, R.anim.main_item_in);
        SpsAnim.setStartOffset(500);
        SpsAnim.setInterpolator(new DecelerateInterpolator(2));
        if (!mShowAppStandbyItem) {
            mToStorages.setAnimation(SpsAnim);
        } else {
            mToAppStandby.setAnimation(SpsAnim);
        }
        // The listener is on the animation of whichever third tile is shown, so the engine starts
        // in either layout.
        SpsAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!MarketUtils.checkIsFinishing(NewMainActivity.this) && mToJunk != null) {
                    // The engine starts 100 ms after the last tile lands, and the finishing state
                    // is checked again at that point because the activity may have closed in
                    // between.
                    mToJunk.postDelayed(new Runnable() {
                        public void run() {
                            if (!MarketUtils.checkIsFinishing(NewMainActivity.this)) {
                                // 启动扫描的Engine
                                mIsStartEnging = true;
                                mScanTime = System.currentTimeMillis();
                                // The shared result data is reset before starting, so no earlier
                                // run's figures carry over into this scan.
                                ResultPageData.getInstance().reset();
                                // The space scan is requested only when the storage tile is shown.
                                MainActEngineManager.getInstance().setNeedScanSpace(!mShowAppStandbyItem);
                                MainActEngineManager.getInstance().start();
                                if (getWindow() != null) {
                                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                }
                                mTimeLine = new TimeStamp("NewMainActivity");
                                mTimeLine.put("MainActEngineManager start");
                            }
                        }
                    }, 100);
                }

            }
        });

        // The bottom background animates in together with the tiles.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.main_items_bg_in);
        mItemBottomLayout.setAnimation(anim);
        mItemBottomLayout.setVisibility(View.VISIBLE);

        mToJunk.setVisibility(View.VISIBLE);
        mToProcess.setVisibility(View.VISIBLE);
        if (mShowAppStandbyItem) {
            mToAppStandby.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Blocks further engine events, releases the update helper, and destroys the engine only if
     * this activity started it. It then sends the clean report once, with whether the scan
     * finished, and dismisses any accessibility guide dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        mIsMainEngineEventAvai = false;

        if (mCheckUiHelper != null) {
            mCheckUiHelper.onDestroy();
            mCheckUiHelper = null;
        }

        if (mIsStartEnging) {
            MainActEngineManager.getInstance().destroy();
        }

        _cmlite_main_clean.scancompleted(mIsScanFinished).report();

        if (null != mAccOpenDialog) {
            mAccOpenDialog.dismiss();
            mAccOpenDialog = null;
        }

    }

    @Override
    public void finish() {
        super.finish();
        if (mIsTotalCleanedBefore) {
        }
    }

    @Override
    protected void onPause() {
        // The pause start is recorded before super.onPause so the gap added in onResume covers the
        // whole pause.
        mPauseStart = System.currentTimeMillis();
        super.onPause();
       CMLog.d("JEW_NewMainActivity", "onPause: s 0 pause");
        // The engine and the fan animation are paused for as long as the activity is in the
        // background.
        MainActEngineManager.getInstance().pause();
        mFan.onPause();
    }

    @Override
    protected void onResume() {
        // Adds the length of the last pause, for example paused at 10 000 ms and resumed at 13 500
        // ms adds 3 500; on the first onResume mPauseStart is 0 and nothing is added.
        mPauseTime += updatePauseTime();
        super.onResume();
       CMLog.d("JEW_NewMainActivity", "onResume: s 0 resume");
        MainActEngineManager.getInstance().resume();
        mFan.onResume();

        // Tiles are enabled again whenever the user comes back from another screen.
        setEnableItems(true);

        // 显示时间
        mDisplayTime = System.currentTimeMillis();
        // The letter "z" is added to the clean report on each resume.
        _cmlite_main_clean.oppath("z");

        // 是否要显示减分
        mIsShowReduceScore = false;
        updateReduceState();
    }

    /**
     * Checked on the background thread. It returns when the cloud switch (default true) is off or
     * the user has already rated, and otherwise shows the dialog on the UI thread only after a
     * one-tap clean and when Commons.isGPAvailable is true.
     */
    private void checkRate() {
        BackgroundThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!CloudCubeIpc.getInst().getBooleanValue(CloudCommonConfig.SECTION_COMMON, CloudCommonConfig.GP_INVITE_RATE_SCENE_1, true))
                    return;
                if (UIConfigManager.getInstanse(getApplicationContext()).getIsRatedUs())
                    return;

                if (mbClickedOneTapBoost && Commons.isGPAvailable(getApplicationContext())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showRateDialog();
                        }
                    });
                }
            }
        });
    }

    /**
     * Reports the dialog with show code 3. The negative button reports click 2, and the positive
     * button opens the rating flow and reports click 1. Any dismissal marks the user as rated and
     * reports click 3, so checkRate does not offer it again.
     */
    private void showRateDialog() {
        final cmlite_booster_click cbc = new cmlite_booster_click();
        cbc.show((byte) 3);
        RatingDialog d = new RatingDialog(this);
        d.setTitle(getString(R.string.rate_dialog_market_title));
        d.setContent(getString(R.string.rate_dialog_market_subtitle));
        d.setNegativeButton(getString(R.string.rate_us_dialog_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbc.click((byte) 2);
                cbc.doReportOnce();
            }
        });
        d.setPositiveButton(getString(R.string.rate_dialog_go_market), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Commons.doRateUs(NewMainActivity.this);
                cbc.click((byte) 1);
                cbc.doReportOnce();
            }
        });
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                UIConfigManager.getInstanse(getApplicationContext()).setRatedUs();
                cbc.click((byte) 3);
                cbc.doReportOnce();
            }
        });
        d.showDialog(this);
        new cmlite_booster_show().show((byte) 3);
    }

    /**
     * Returns the milliseconds since the last onPause, or 0 when there has been no pause or the
     * clock difference is not positive.
     */
    private long updatePauseTime() {
        long t = 0;
        if (mPauseStart != 0 && (t = System.currentTimeMillis() - mPauseStart) <= 0) {
            t = 0;
        }
        return t;
    }

    /**
     * Narrows the accumulated pause to int for the scan-time subtraction.
     */
    private int getPauseTime() {
        return (int) mPauseTime;
    }

    /**
     * Returns 0 for non-positive or oversized gaps; before the first onResume, mDisplayTime is 0,
     * so the gap is the full epoch time, which is above Integer.MAX_VALUE and gives 0.
     */
    public int getDisplayTime() {
        long t = System.currentTimeMillis() - mDisplayTime;
        return t > 0 && t < Integer.MAX_VALUE ? (int) t : 0;
    }

    private void LOG(String text) {
    }

    @Override
    protected void onEventInUiThread(Event event) {
        // Ignores null events, events that arrive before initView or after onDestroy, and events
        // from any source other than the main engine.
        if (event == null || !mIsMainEngineEventAvai ||
                !"main_act_engine".equalsIgnoreCase(event.getFrom())) {
            return;
        }

        // Dispatch by event class; a type that is not listed is ignored.
        if (event instanceof MEJunkCleanEvent) {
            onHandleJunkClean((MEJunkCleanEvent) event);
        } else if (event instanceof MEJunkScanEvent) {
            onHandleJunkScan((MEJunkScanEvent) event);
        } else if (event instanceof MESpaceEvent) {
            onHandleSpaceScan((MESpaceEvent) event);
        } else if (event instanceof MEJunkPath) {
            onHandleJunkPathScan((MEJunkPath) event);
        } else if (event instanceof MEBoostCleanEvent) {
            onHandleBoostCleanEvent((MEBoostCleanEvent) event);
        } else if (event instanceof MEBoostScanEvent) {
            onHandleBoostScanEvent((MEBoostScanEvent) event);
        } else if (event instanceof MEBoostStartEvent) {
            onHandleBoostScanStartEvent((MEBoostStartEvent) event);
        } else if (event instanceof MEBoostCleanAllFinishEvent) {
            onHandleBoostCleanAllFinishEvent((MEBoostCleanAllFinishEvent) event);
        } else if (event instanceof MEProgressEvent) {
            onHandleMEProgressEvent((MEProgressEvent) event);
        } else if (event instanceof MEAppStandByEvent) {
            onHandleAppStandbyEvent((MEAppStandByEvent) event);
        }
    }

    /**
     * Handles overall progress. At 100 it refreshes the deductions and drops the keep-screen-on
     * flag. A non-cleaning 100 marks the scan as finished and fills the report. Every event moves
     * the fan and the junk clean animation, and a cleaning 100 during a one-tap clean finishes
     * that clean.
     */
    private void onHandleMEProgressEvent(MEProgressEvent event) {
        if (event != null) {
            if (event.getProgress() == 100) {
                updateReduceState();
                if (!isFinishing()) {
                    if (getWindow() != null) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            }

            if (!event.isCleaning()) {
                // Any scan-phase event ends the one-tap cleaning state, so only cleaning events
                // can reach oneKeyCleanAllFinish.
                mIsTotalCleaning = false;
            }

            if (mFan != null) {
                if (!event.isCleaning() && event.getProgress() == 100) {
                    if (sIsDebug && mTimeLine != null) {
                        mTimeLine.put("扫描完成");
                        mTimeLine.dump("tracer");
                    }

                    mIsScanFinished = true;
                    // Scan time is the wall time minus paused time, for example start 1 000, now 9
                    // 000 and 2 000 paused gives 6 000 ms; a result of zero or less is recorded as
                    // 0.
                    int scantime = (int) (System.currentTimeMillis() - mScanTime - getPauseTime());
                    if (scantime <= 0) {
                        scantime = 0;
                    }
                    _cmlite_main_click.scantime(scantime);
                    _cmlite_main_clean.scantime(scantime);
                    _cmlite_main_clean.sspace(MainActEngineManager.getInstance().getSpaceStatusPercentage());
                    // Records the text the tiles show at this moment, so the report holds what the
                    // user saw when the scan finished.
                    _cmlite_main_clean.boosttxt(mToProcess.getLeftTextView(false).getText());
                    if (!mShowAppStandbyItem) {
                        _cmlite_main_clean.slimingtxt(mToStorages.getLeftTextView(false).getText());
                    } else {
                        _cmlite_main_clean.slimingtxt(mToAppStandby.getLeftTextView(false).getText());
                    }
                    _cmlite_main_clean.onScanFinished(mMainScanScoreCalculate);
                }

                // The fan's progress is set after the completion bookkeeping, for every event.
                mFan.setCurrentProgress(event.getProgress());


            }

            if (mToJunk != null) {
                // The junk tile follows progress during both the scan and the clean.
                mToJunk.playCleanAnim(event.getProgress());
            }

            // Requires a cleaning event at 100 while the one-tap flag is still set.
            if (mIsTotalCleaning && event.isCleaning()
                    && event.getProgress() == 100) {
                oneKeyCleanAllFinish();
            }
        }
    }

    /**
     * Only boost type 1 is handled. It refreshes result item 4009 while the result page is
     * visible, and otherwise updates the app standby tile when that tile is shown.
     */
    private void onHandleAppStandbyEvent(MEAppStandByEvent event) {
        if (event != null) {
            int resultType = event.getBoostType();
            if (resultType == 1) {
                // 结果页，并且结果页可见的时候，刷新
                if (mResultFragment != null && mResultFragment.isVisible()) {
                    mResultFragment.refreshListItem(4009);
                } else if (mShowAppStandbyItem) {
                    // 其它情况下
                    mToAppStandby.updateItem(true);
                }
            }
        }
    }

    /**
     * Shows the fan's space warning if the calculator reports a serious space problem. The finish
     * icons, and for storage a refreshed status, appear only when the score is back to exactly
     * 100.
     */
    private void oneKeyCleanAllFinish() {
        mFan.setShowSpaceInsufficient(mMainScanScoreCalculate.isSpaceSeriousProblem());
        if (mMainScanScoreCalculate.getCurrentScore() == 100) {
            mToProcess.startCleanFinishIconAnimation();
            mToJunk.startCleanFinishIconAnimation();

            if (!mShowAppStandbyItem) {
                int percent = MainActEngineManager.getInstance().getSpaceStatusPercentage();
                mToStorages.updateStatus(percent, true, false);
            }

        }
    }

    private void onHandleJunkPathScan(MEJunkPath event) {
        if (event != null) {
            // The fan shows the path currently being scanned; a finished junk scan clears it with
            // an empty string.
            mFan.setShowCurrentPath(event.getPath());
        }
    }

    private void onHandleBoostScanStartEvent(MEBoostStartEvent event) {
        if (event != null) {
            if (mToProcess != null) {
                // Start of the boost scan, passed on to the process tile.
                mToProcess.onHandleBoostScanStartEvent(event);
            }
        }
    }

    /**
     * Each boost scan event updates the score before the fan and background goals are animated.
     * When the scan finishes with a positive boost deduction, the fan's space warning is turned
     * off.
     */
    private void onHandleBoostScanEvent(MEBoostScanEvent event) {
        if (event != null) {
            if (mToProcess != null) {
                mMainScanScoreCalculate.updateScoreWithBoostScan(event);
                mColorBack.setGoal(mMainScanScoreCalculate.getCurrentScore(), true);
                mFan.setGoal(mMainScanScoreCalculate.getCurrentScore(), true);

                mToProcess.onHandleBoostScanEvent(event);
                if (event.isFinish()) {
                    // 扫描完成
                    // 使用加速减可以免费减分
                    if (mMainScanScoreCalculate.getBoostReduceScore() > 0) {
                        mFan.setShowSpaceInsufficient(false);
                    }
                }
            }
        }
    }

    private void onHandleBoostCleanEvent(MEBoostCleanEvent event) {
        if (event != null) {
            if (mToProcess != null) {
                // Per-item boost clean progress goes only to the process tile and does not change
                // the score.
                mToProcess.onHandleBoostCleanEvent(event);
            }
        }
    }

    /**
     * Applies the boost clean to the score, and stores the global boost result for the result page
     * before the tile is told about it.
     */
    private void onHandleBoostCleanAllFinishEvent(MEBoostCleanAllFinishEvent event) {
        if (event != null) {
            mMainScanScoreCalculate.updateScoreWithBoostClean(event);
            mColorBack.setGoal(mMainScanScoreCalculate.getCurrentScore(), true);
            mFan.setGoal(mMainScanScoreCalculate.getCurrentScore(), true);

            ResultPageData.getInstance().setBoostResult(BoostCleanResult.getInstance());

            if (mToProcess != null) {
                mToProcess.onHandleBoostAllFinishEvent(event);
            }
        }
    }

    /**
     * Ignored when app standby replaces storage, since in that layout the engine is not asked to
     * scan space.
     */
    private void onHandleSpaceScan(MESpaceEvent event) {
        if (!mShowAppStandbyItem && event != null) {
            if (mToStorages != null) {
                mMainScanScoreCalculate.updateScoreWithSpaceScan(event);
                mColorBack.setGoal(mMainScanScoreCalculate.getCurrentScore(), true);
                mFan.setGoal(mMainScanScoreCalculate.getCurrentScore(), true);

                // The same percentage sets both the storage tile's animated goal and its status
                // text.
                int percent = event.getPercentage();
                mToStorages.setGoal(percent, true);
                mToStorages.updateStatus(percent, false, false);

                // The space warning is hidden once the calculator no longer reports a serious
                // space problem.
                if (mFan.isShowSpaceInsufficient() && !mMainScanScoreCalculate.isSpaceSeriousProblem()) {
                    mFan.setShowSpaceInsufficient(false);
                }
            }
        }
    }

    /**
     * Also called from onActivityResult with a finished event built from the current junk total,
     * so that path runs the same score and tile updates.
     */
    private void onHandleJunkScan(MEJunkScanEvent event) {
        if (event != null) {
            if (mToJunk != null) {
                mMainScanScoreCalculate.updateScoreWithJunkScan(event);
                mColorBack.setGoal(mMainScanScoreCalculate.getCurrentScore(), true);
                mFan.setGoal(mMainScanScoreCalculate.getCurrentScore(), true);

                mToJunk.onHandleScanJunkEvent(event);

                if (event.isFinished()) {
                    mFan.setShowCurrentPath("");
                    if (mTimeLine != null) {
                        mTimeLine.put("onHandleJunkScan.垃圾扫描完成");
                    }

                    // A positive junk deduction turns off the fan's space warning when the junk
                    // scan finishes.
                    if (mMainScanScoreCalculate.getJunkReduceScore() > 0) {
                        mFan.setShowSpaceInsufficient(false);
                    }

                }
            }
        }
    }

    /**
     * fillAfter keeps the bottom background opaque once the 500 ms fade ends.
     */
    private void startBottomBgAlphaAnimation() {
        AlphaAnimation anim = new AlphaAnimation(0, 1);
        anim.setDuration(500);
        anim.setFillAfter(true);
        mItemBottomLayout.startAnimation(anim);
    }

    /**
     * The cover hands over to the colour background it is given. When it ends, the tiles slide
     * back in and the bottom fades up; for storage, the status is refreshed and, if space is still
     * a serious problem, a dialog opens 2 s later with 100 minus the engine's space percentage,
     * for example 15 becomes 85.
     */
    private void startCoverAnimation() {
        mCoverLayout.setVisibility(View.VISIBLE);
        mCoverLayout.setColorBackLayout(mColorBack);
        mCoverLayout.startShowCoverAnimation(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                startBottomTranslateAnimation();
                startBottomBgAlphaAnimation();

                if (!mShowAppStandbyItem) {
                    final int percent = MainActEngineManager.getInstance().getSpaceStatusPercentage();
                    mToStorages.updateStatus(percent, true, false);
                    if (mMainScanScoreCalculate.isSpaceSeriousProblem()) {
                        mToStorages.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showSpaceInsufficientDialog(100 - percent);
                            }
                        }, 2000);
                    }
                }

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Hides all four tiles and the cover, then shows the process, junk and third tile again at
     * offsets of 100, 300 and 500 ms with an overshoot. Process and junk play their finish icon
     * when they land, and the junk tile's end also enables the tiles again.
     */
    private void startBottomTranslateAnimation() {
        Animation.AnimationListener processsL = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mToProcess.startCleanFinishIconAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        Animation.AnimationListener junkL = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mToJunk.startCleanFinishIconAnimation();
                setEnableItems(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        mToProcess.setVisibility(View.GONE);
        mToJunk.setVisibility(View.GONE);
        mToStorages.setVisibility(View.GONE);
        mToAppStandby.setVisibility(View.GONE);
        mCoverLayout.setVisibility(View.GONE);
        Animation PrcAnim = AnimationUtils.loadAnimation(NewMainActivity.this,
                R.anim.main_clean_finish_item_in);
        PrcAnim.setStartOffset(100);
        PrcAnim.setInterpolator(new OvershootInterpolator(2));
        PrcAnim.setAnimationListener(processsL);
        mToProcess.setVisibility(View.VISIBLE);
        mToProcess.setAnimation(PrcAnim);

        Animation JunkAnim = AnimationUtils.loadAnimation(NewMainActivity.this, R.anim.main_clean_finish_item_in);
        JunkAnim.setStartOffset(300);
        JunkAnim.setInterpolator(new OvershootInterpolator(2));
        JunkAnim.setAnimationListener(junkL);
        mToJunk.setVisibility(View.VISIBLE);
        mToJunk.setAnimation(JunkAnim);

        Animation SpsAnim = AnimationUtils.loadAnimation(NewMainActivity.this, R.anim.main_clean_finish_item_in);
        SpsAnim.setStartOffset(500);
        SpsAnim.setInterpolator(new OvershootInterpolator(2));
        if (!mShowAppStandbyItem) {
            mToStorages.setVisibility(View.VISIBLE);
            mToStorages.setAnimation(SpsAnim);
        } else {
            mToAppStandby.setVisibility(View.VISIBLE);
            mToAppStandby.setAnimation(SpsAnim);
        }
    }

    /**
     * Applies each junk clean step to the score. Once the clean is finished, the junk tile is
     * marked as really cleaned and the cleaned size is stored for the result page.
     */
    private void onHandleJunkClean(MEJunkCleanEvent event) {
        if (event != null) {
            if (mToJunk != null) {
                mMainScanScoreCalculate.updateScoreWithJunkClean(event);
                mColorBack.setGoal(mMainScanScoreCalculate.getCurrentScore(), true);
                mFan.setGoal(mMainScanScoreCalculate.getCurrentScore(), true);

                if (event.isFinished()) {
                    // 设置清理完毕后
                    // 减号禁止点击
                    mToJunk.setReallyCleaned();
                    ResultPageData.getInstance().setJunkResult(event.getJunkCleanSize());
                }
            }
        }
    }


    /**
     * 启动UI
     *
     * @param context
     */
    public static void startDefualt(Context context) {
        // Opens this screen with the plain explicit intent from getLaunchIntent.
        context.startActivity(
                NewMainActivity.getLaunchIntent(context));
    }


    /**
     * An explicit intent for this class, with no flags, action or data.
     */
    public static Intent getLaunchIntent(Context context) {

        Intent intent = new Intent();

        intent.setClass(context, NewMainActivity.class);
        return intent;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // A menu key press opens the title's menu only when no result page is visible; every other
        // key falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && (mResultFragment == null || !mResultFragment.isVisible())) {
                handled = true;
                // got menu
                mTitle.onClickMenu();
            }
        }

        return handled ? handled : super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The result page is hidden first. Otherwise Back must be pressed twice within 2000 ms: a
        // press at t shows the toast, a press at t+1500 exits, and a press at t+2500 would show
        // the toast again.
        if (!hideResult()) {
            if ((System.currentTimeMillis() - mlExitTime) > 2000) {
                Toast toast = Toast.makeText(NewMainActivity.this,
                        NewMainActivity.this.
                                getString(R.string.mainActicity_exitTips), Toast.LENGTH_SHORT);
                TypeToastManager.showToast(toast);

                mlExitTime = System.currentTimeMillis();
            } else {
                super.onBackPressed();
            }
            // The letter "j" is recorded for each Back not taken by the result page.
            _cmlite_main_clean.oppath("j");
        }
    }

    /**
     * Returns true only when it starts hiding an existing result page. If none exists, or an exit
     * animation is already running, it returns false and the caller handles Back itself.
     */
    public boolean hideResult() {
        boolean isHide = false;
        if (mResultFragment != null && mResultExitAnim == null) {
            isHide = true;
            mResultFragment.reportCmLite();
            try {
                mResultExitAnim = AnimationUtils.loadAnimation(this.getApplicationContext(),
                        R.anim.main_result_move_out);
                mResultFrame.setAnimation(mResultExitAnim);
                // The frame turns invisible at once; the fragment is removed only when the
                // animation ends.
                mResultFrame.setVisibility(View.INVISIBLE);
                mResultExitAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // When the activity is not finishing, cleanup removes the fragment, checks
                        // for the rating prompt, empties the frame, enables the tiles and clears
                        // both fields, so a later hideResult can run again.
                        if (!MarketUtils.checkIsFinishing(NewMainActivity.this)) {
                            if (mResultFragment != null) {
                                getSupportFragmentManager().beginTransaction()
                                        .remove(mResultFragment).commitAllowingStateLoss();

                                checkRate();
                            }
                            mResultFrame.removeAllViews();
                            setEnableItems(true);
                            mResultFragment = null;
                            mResultExitAnim = null;
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            } catch (IllegalStateException e) {
                // if the fragment is not currently added to its activity or
                // its activity is already saved.
                e.printStackTrace();
            }
        }
        return isHide;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs after returning from the boost, settings or junk screens, whatever the result code:
        // it restarts the boost engine, replays a finished junk scan with the current total junk
        // size, and refreshes the stored boost result.
        if (START_RESULT_FROM_BOOST == requestCode ||
                START_RESULT_FROM_SETTING == requestCode ||
                START_RESULT_FROM_JUNK == requestCode) {
            MainActEngineManager.getInstance().getBoostEngine().start();
            onHandleJunkScan(new MEJunkScanEvent(true, JunkHelper.getAllJunkSize(true)));
            ResultPageData.getInstance().setBoostResult(BoostCleanResult.getInstance());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // 活跃统计
        Bundle data = new Bundle();
        // Each onStart reports activity with field "f" set to 0.
        data.putByte("f", (byte) 0);
        reportActive(data);
    }

    @Override
    protected boolean onMessage(Message msg) {
        // Only the update message is handled here; any other message returns false so the base
        // class can handle it.
        switch (msg.what) {
            case MSG_ID_NEED_UPDATE_APK:
                startUpdate();
                return true;
        }
        return false;
    }

    /**
     * Reads the stored update time. A positive value requests an update and resets it to 0. A
     * value of -1 requests an update and resets it only when the update is not forced, so a forced
     * update stays at -1 and comes back next time. Zero or other values only log.
     */
    private void checkApkUpdate() {
        boolean	update = false;
        long apkUpdateTime = ServiceConfigManager.getInstanse(this.getApplicationContext()).getCheckUpdateApkTime();
        if(apkUpdateTime > 0) {
            update = true;
            ServiceConfigManager.getInstanse(this.getApplicationContext()).setCheckUpdateApkTime(0);
        } else if(apkUpdateTime == -1L) {
            update = true;
            if(!UpdateManager.getInstance().isForceUpdate()) {
                ServiceConfigManager.getInstanse(this.getApplicationContext()).setCheckUpdateApkTime(0);
            }
            UpdateLog.getLogInstance().logapk("check update apk apk udpate time is -1");
        } else {
            UpdateLog.getLogInstance().logapk("ui process no need to update apk");
        }

        if(update) {
            // Sent to mHandler because this method runs on the background thread and startUpdate
            // shows UI.
            mHandler.sendEmptyMessage(MSG_ID_NEED_UPDATE_APK);
        }
    }


    private void startUpdate() {
        // Without a network it offers a dialog that opens network settings. With a network it
        // starts the common update check through a reused helper and stores the time of that
        // check.
        if (!NetworkUtil.IsNetworkAvailable(this)) {
            MyAlertDialog.Builder dlgBuilder = new MyAlertDialog.Builder(this);
            dlgBuilder.setTitle(getString(R.string.update_dlg_title_tip));
            dlgBuilder.setMessage(getString(R.string.update_dlg_no_available_network_msg));
            dlgBuilder.setPositiveButton(getString(R.string.update_btn_setting_net),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NetworkUtil.startNetworkSettting(NewMainActivity.this);
                        }
                    });
            dlgBuilder.enableShowWithSuitableHeight(true);
            dlgBuilder.setNegativeButton(getString(R.string.update_cancel), null);
            dlgBuilder.show();
        } else {
            if (mCheckUiHelper == null) {
                mCheckUiHelper = new UpdateUIHelper(this);
            }
            mCheckUiHelper.startCommonCheck(false);
            ServiceConfigManager configManager =
                    ServiceConfigManager.getInstanse(this);
            configManager.setUpdateDate(System.currentTimeMillis());
        }
    }


    /**
     * Enabling attaches the shared listener and the selector background; disabling removes both,
     * since background resource 0 clears the background. Only the shown one of storage and app
     * standby is changed.
     */
    private void setEnableItems(boolean isEnable) {
        if (mToProcess != null) {
            mToProcess.setOnClickListener(isEnable ? mOnClickListener : null);
            mToProcess.setBackgroundResource(isEnable ? R.drawable.btn_main_item_selector : 0);
        }

        if (mToJunk != null) {
            mToJunk.setOnClickListener(isEnable ? mOnClickListener : null);
            mToJunk.setBackgroundResource(isEnable ? R.drawable.btn_main_item_selector : 0);
        }

        if (!mShowAppStandbyItem) {
            if (mToStorages != null) {
                mToStorages.setOnClickListener(isEnable ? mOnClickListener : null);
                mToStorages.setBackgroundResource(isEnable ? R.drawable.btn_main_item_selector : 0);
            }
        } else {
            if (mToAppStandby != null) {
                mToAppStandby.setOnClickListener(isEnable ? mOnClickListener : null);
                mToAppStandby.setBackgroundResource(isEnable ? R.drawable.btn_main_item_selector : 0);
            }
        }
    }

    private void showSpaceInsufficientDialog(int percent) {
        // The dialog is skipped if the activity is finishing or a space dialog is already showing.
        if (isFinishing()) {
            return;
        }
        if (mMyAlertDialog != null && mMyAlertDialog.isShowing()) {
            return;
        }

        long lastTime = UIConfigManager.getInstanse(this).getShowMainSpaceInsufficientTime();

        // Shown at most once per 72 hours, which is 259 200 000 ms and fits in an int.
        if (System.currentTimeMillis() - lastTime < 72 * 3600 * 1000) {
            return;
        }

        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
        View root = LayoutInflater.from(MoSecurityApplication.getInstance()).inflate(R.layout.space_insufficient_dialog_layout, null);
        ((TextView) root.findViewById(R.id.space_percent)).setText(getString(R.string.main_space_dialog_used_percent, percent));
        ((TextView) root.findViewById(R.id.goal)).setText(mMainScanScoreCalculate.getCurrentScore() + getString(R.string.main_result_title_unit));
        root.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMyAlertDialog != null) {
                    mMyAlertDialog.dismiss();
                    mMyAlertDialog = null;

                    // cancel button
                    cmlite_main_dialog.createForMainSpaceDialog().setKeyClickType(3).report();
                }
            }
        });
        root.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMyAlertDialog != null) {
                    mMyAlertDialog.dismiss();
                    mMyAlertDialog = null;
                }
                Toast toast = Toast.makeText(NewMainActivity.this,
                        "ERROR! UNABLE LAUNCH SPACEMANAGERACTIVITY", Toast.LENGTH_LONG);
                TypeToastManager.showToast(toast);

                cmlite_main_dialog.createForMainSpaceDialog().setKeyClickType(2).report();
            }
        });
        builder.setCustomNoPadding(true);
        builder.setView(root);
        mMyAlertDialog = builder.show();

        cmlite_main_dialog.createForMainSpaceDialog().setKeyClickType(1).report();

        // The shown time is stored when the dialog opens, so the 72-hour window counts from
        // showing it, not from closing it.
        UIConfigManager.getInstanse(this).setMainShowSpaceInsufficientTime(System.currentTimeMillis());
    }

    /**
     * Runs MainActivityInitThread at minimum priority; its caller is already on the background
     * handler.
     */
    private void CreateOneTapShortCut() {
        MainActivityInitThread initThread = new MainActivityInitThread();
        initThread.setPriority(Thread.MIN_PRIORITY);
        initThread.start();

    }

    /**
     * Allows one tile click per 500 ms of elapsedRealtime; with the last accepted click at 10 000,
     * a click at 10 400 is rejected and one at 10 600 is accepted and recorded.
     */
    private boolean isClickValid() {
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - mLastClickTime > 500) {
            mLastClickTime = SystemClock.elapsedRealtime();
            return true;
        }
        return false;
    }

    /**
     * The accessibility guide dialog; it is dismissed before a new one is shown and again in
     * onDestroy.
     */
    private MyAlertDialog mAccOpenDialog = null;

    /**
     * Replaces any open guide dialog with a new one and reports its display. On dismissal the
     * positive button reports a launch and opens the app standby screen with code 105; cancel or
     * other reasons report a cancel, and any other reason reports op 0.
     */
    public void showAccGuideDialog() {
        if (null != mAccOpenDialog) {
            mAccOpenDialog.dismiss();
            mAccOpenDialog = null;
        }
        mAccOpenDialog = DialogUtils.showDialog(this,
                getString(R.string.acc_tag_main_guide_dialog_title),
                Html.fromHtml(getString(R.string.acc_tag_main_guide_dialog_content)),
                getString(R.string.acc_tag_main_guide_dialog_cancel_btn),
                getString(R.string.acc_tag_main_guide_dialog_ok_btn),
                new DialogUtils.IDialogCallBack() {

                    @Override
                    public void onShow() {
                        AccReportUtils.reportAccEntrance(AccReportUtils.ENTRANCE_OP_SHOW, AccReportUtils.ENTRANCE_PAGE_GUIDE_DIALOG);
                    }

                    @Override
                    public void onDismiss(int reason) {
                        int op = 0;
                        switch (reason) {
                            case DISMISS_POSITIVE_BTN:
                                op = AccReportUtils.ENTRANCE_OP_CLICK_LAUNCH;
                                break;
                            case DISMISS_CANCEL_BTN:
                            case DISMISS_OTHER:
                                op = AccReportUtils.ENTRANCE_OP_CANCEL;
                                break;
                        }
                        AccReportUtils.reportAccEntrance(op, AccReportUtils.ENTRANCE_PAGE_GUIDE_DIALOG);
                        if (reason == DISMISS_POSITIVE_BTN) {
                            AppStandbyActivity.gotoAppStandbyActivity(NewMainActivity.this,
                                    AppStandbyActivity.FROM_MAIN_RESULT_GUIDE_DIALOG, true, START_RESULT_FROM_APP_STANDBY);
                        }
                    }
                });
    }

    /**
     * 分发DeepLink消息
     */
    private void distributeDeeplink() {
        Intent i = getIntent();

        if (i != null) {
            Uri uri = i.getData();
            if (uri != null) {
                String linkUrl = uri.toString();
                Logg.d("link uri = " + linkUrl);


                // 一般用来跳转网页
                Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, i);
                if (targetUrl != null) {
                    Logg.d("targetUrl: " + targetUrl.toString());
                }

                if (!TextUtils.isEmpty(linkUrl)) {
                    String id = "";
                    int index_split = linkUrl.indexOf("?");
                    // id不为空，根据类型分发到对应界面
                    if (index_split >= 0 && index_split < linkUrl.length()) {
                        id = linkUrl.substring(0, index_split);
                        id = id.replace("boostershare://story/", "");

                        if (!TextUtils.isEmpty(id)) {
                            // The id is trimmed before it is compared, so spaces around "1000"
                            // still match.
                            if (id.trim().equals("1000")) {
                                SdcardInfoActivity.intent(this, null, SdcardInfoActivity.SOURCE_DEEPLINK);
                            } else if (id.trim().equals("1001")) {
                            }
                        }
                    } else { // url不包含id字段
                        String action = i.getAction();
                        if (!TextUtils.isEmpty(action)
                                && action.equals("com.facebook.application.YOUR_FACEBOOK_APP_ID")) {
                            // 是从facebook过来的
                            new cmlite_booster_show().show((byte) 11);
                        }
                    }

                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked, which belongs to READ_EXTERNAL_STORAGE because
        // it was added first. When it is granted, the fan returns to its calculating state, the
        // result data is reset and the scan restarts with space scanning turned on whichever tile
        // is shown.
        if (requestCode == PermissionUtils.key && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            isNeedReScan = true;
            mFan.setCalculatingStat();
            mScanTime = System.currentTimeMillis();
            ResultPageData.getInstance().reset();
            MainActEngineManager.getInstance().setNeedScanSpace(true);
            MainActEngineManager.getInstance().start();
        }
    }
}
