/*
 * Runs a screen that checks three areas (lagging apps, memory and CPU), shows one row per area,
 * and on the bottom button cleans the checked rows one after another before showing a result page.
 * BoostScanWrapper reports through ScanCallback; the callback stores numbers in fields and posts
 * codes to BoostHandler, which updates rows on the main thread. Each row update records its
 * check-out in BoostPointChecker and queues mPointerUpdater, which recolours the background,
 * header and bottom button. Cleaning is a queue of message codes in mForCleanItemList. Each
 * finished step calls doBoost(false) to post the next code. CLEAN_ALL_END dismisses the rows and
 * inflates the result view.
 */
package com.alterel.ui.boost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.autostarts.core.FreqStartApp;
import com.alterel.boost.R;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.configmanager.UIConfigManager;
import com.alterel.func.process.CpuAbnormalTotalModel;
import com.alterel.func.process.ProcessInfoHelper;
import com.alterel.func.process.ProcessModel;
import com.alterel.functionactivity.report.cmlite_boost_op;
import com.alterel.process.abnormaldetection.AbnormalDetectionDataManager;
import com.alterel.process.abnormaldetection.AbnormalDetectionUtils;
import com.alterel.process.abnormaldetection.AbnormalDetectionUtils.BoostMainInterface;
import com.alterel.process.abnormaldetection.AbnormalNotificationManager;
import com.alterel.processcleaner.EventBasedTitleActivity;
import com.alterel.ui.boost.BoostScanWrapper.SCAN_TYPE;
import com.alterel.ui.boost.BoostScanWrapper.ScanCallback;
import com.alterel.ui.boost.BoostScanWrapper.ScanResult;
import com.alterel.ui.boost.BoostScanWrapper.ScanResultCPU;
import com.alterel.ui.boost.BoostScanWrapper.ScanResultLagging;
import com.alterel.ui.boost.BoostScanWrapper.ScanResultMemeory;
import com.alterel.ui.boost.adapter.BaseBoostItem;
import com.alterel.ui.boost.adapter.BoostMainAdapter;
import com.alterel.ui.boost.adapter.CpuBoostItem;
import com.alterel.ui.boost.adapter.MemoryBoostItem;
import com.alterel.ui.boost.adapter.NormalBoostItem;
import com.alterel.ui.boost.view.MainClockViewController;
import com.alterel.ui.common.UIUtils;
import com.alterel.ui.process.CpuCheckUtils.CpuData;
import com.alterel.ui.process.ProcessDialogUtils;
import com.alterel.ui.process.ProcessManagerSettingsActivity;
import com.alterel.ui.resultpage.ResultPadInfo;
import com.alterel.ui.resultpage.lite.ResultHelper;
import com.alterel.ui.resultpage.lite.ResultHelper.BoostResult;
import com.alterel.ui.resultpage.lite.ResultView;
import com.alterel.ui.settings.QCameraSettingActivity;
import com.alterel.ui.settings.WidgetGuideActivity;
import com.alterel.ui.widget.DismissItemFunction;
import com.alterel.ui.widget.DismissItemFunction.DismissCallbacks;
import com.alterel.ui.widget.FlatTitleLayout;
import com.alterel.ui.widget.FlatTitleLayout.ClickType;
import com.alterel.ui.widget.TouchListView;
import com.alterel.util.DimenUtils;
import com.alterel.util.MathUtils;
import com.alterel.util.ShareHelper;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.main.BaseActivity.ToggleMenuListener;
import com.ixvatra.security.malware.SuExec;
import com.ixvatra.security.util.ColorGradual;
import com.ixvatra.security.util.ColorGradual.RefreshColorCallBack;
import com.ixvatra.security.util.SizeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own button and title listener. It is driven by lifecycle calls, scan
 * callbacks, BoostHandler messages and worker threads that post back to the main thread.
 */
public class BoostMainActivity extends EventBasedTitleActivity implements View.OnClickListener,
        FlatTitleLayout.OnTitleClickListener {
    /**
     * Message codes handled by BoostHandler. They must stay distinct because one switch dispatches
     * on them. The memory, CPU and lagging start codes are also stored on each row as
     * mStartCleanMsgWhat, so the clean queue holds these numbers.
     */
    private static final int STAET_LIST_ANIM = 2;
    private static final int SHOW_RESULT_VIEW = 15;
    private static final int CHECK_POINT_TRIGGER = 14;
    private static final int START_CLEAN_MEMEORY = 4;
    private static final int START_CLEAN_CPU = 5;
    private static final int START_LIST_BG_ANIM = 1;
    private static final int UPDATE_BG = 9;
    private static final int UPDATE_MEMORY_ITEM = 10;
    private static final int UPDATE_CPU_ITEM = 11;
    private static final int UPDATE_LAGGING_ITEM = 12;
    private static final int START_CLEAN_LAGGING = 8;
    private static final int SHOW_LAGGING_ITEM = 16;
    private static final int SHOW_MEMORY_ITEM = 17;
    private static final int START_CLEAN_MEMEORY_FAKE = 24;
    private static final int SHOW_CPU_ITEM = 18;
    private static final int START_CLEAN_CPU_FAKE = 25;
    private static final int CLEAN_MEMORY_END = 21;
    private static final int CLEAN_CPU_END = 22;
    private static final int CLEAN_LAGGING_END = 26;
    private static final int CLEAN_ALL_END = 28;
    private static final int DISMISS_ITEM = 29;
    private static final int GET_REPORT_INFO = 31;
    private static final int SHOW_GAME_DIALOG = 30;
    /**
     * Intent extra flag; when true, onResume schedules SHOW_GAME_DIALOG once.
     */
    private static final String ISCLEANED_KEY = "iscleaned";
    private Context mContext = null;
    private View mRootView = null;
    private RelativeLayout mInfoContainerView = null;
    private BoostUiUtils mBoostUtils = null;
    /**
     * Row type recorded by setClickPosition, or -1 for none. onRestart uses it to rescan only the
     * row the user opened, then resets it.
     */
    private int mClickPositionType = -1;
    /**
     * Set only when the scan reports finishAll and cleared when a boost starts. onClick ignores
     * the button while it is false.
     */
    private boolean mbAllowOperate = false;
    /**
     * True from the button press until the clean queue runs empty. While true, mPointerUpdater
     * leaves the "boosting" header text in place.
     */
    private boolean mbBoostting = false;
    /**
     * Set by notifyStop in onDestroy. doBoost, doCleanMemeory and doCleanCpuData return early when
     * it is set, so no clean step starts after teardown.
     */
    private boolean mbBoostStoped = false;
    private ImageButton mMenuBtn = null;
    private PopupWindow mMenu = null;
    private ProcessDialogUtils mDialogUtils = null;
    private TouchListView mListView = null;
    private BoostMainAdapter mListItemAdapter = null;
    /**
     * Row list shared with BoostMainAdapter, so order here is the on-screen order. addItemToList
     * fills it once, and later code only changes the items inside it.
     */
    private List<BaseBoostItem> mUIItemList = new ArrayList<BaseBoostItem>();
    private NormalBoostItem mLaggingItem = null;
    private MemoryBoostItem mMemoryItem = null;
    private CpuBoostItem mCpuItem = null;
    private LinearLayout mListContainer = null;
    private ColorGradual mColorGradual = null;
    private View mCleanBtnContainer = null;
    private Button mCleanBtn = null;
    private TextView mFooterViewEmpty = null;
    /**
     * Created during field initialisation on the main thread, so every message and posted Runnable
     * runs on the main looper, including those sent from worker threads.
     */
    private BoostHandler mHandler = new BoostHandler(this);
    private MainClockViewController mClockViewController = null;
    private ResultView mViewFinish = null;
    private BoostScanWrapper mBoostEngine = null;
    private BoostCleanWrapper mCleanEngine = null;
    /**
     * Counts from the last lagging scan. Their sum drives the lagging row text, the header text
     * and the "fixed" test in initLaggingData.
     */
    private int mLaggingAutoStartCount = 0;
    private int mLaggingCPUCount = 0;
    /**
     * One of the LAGGING_* values below, chosen in the scan finish callback. LAGGING_NONE at
     * addItemToList time drops the lagging row entirely.
     */
    private int mLaggingType = LAGGING_NONE;
    private static final int LAGGING_NONE = 0;
    private static final int LAGGING_ALL = 1;
    private static final int LAGGING_AUTOSTART = 2;
    private static final int LAGGING_CPU = 3;
    private boolean mIsRoot = false;
    /**
     * Processes offered for memory cleaning, taken from the memory scan. doCleanCpuData may remove
     * part of it, and START_CLEAN_MEMEORY clears it.
     */
    private List<ProcessModel> mMemoryToCleanList = null;
    private int mMemoryPercent = 0;
    /**
     * Colour level of the memory row, recomputed from mMemoryPercent and whether there is memory
     * to clean.
     */
    private int mMemoryLevel = 1;
    private boolean mHasMemoryToClean = false;
    /**
     * Total bytes offered for cleaning. updateMemoryInfoToShow recomputes it as the sum of
     * ProcessModel.getMemory() over mMemoryToCleanList.
     */
    private long mMemoryToCleanSize = 0;
    private List<CpuData> mCpuDataList = null;
    /**
     * CPU result kind from the scan. The value 14 is also what doCleanCpuData sets after cleaning,
     * and it makes the CPU row show an arrow instead of a check.
     */
    private int mCpuResultType = 0;
    private int mCpuTemp = 0;
    private int mCpuIconBgLevel = 1;
    private boolean mHasCpuCheckOut = false;
    /**
     * Tracks which rows have something checked out. mPointerUpdater reads the count and point
     * level from it.
     */
    private BoostPointChecker mPointChecker = null;
    /**
     * Queue of start-message codes for the checked rows, in row order. doBoost pops the head each
     * time it is called.
     */
    private List<Integer> mForCleanItemList = new ArrayList<Integer>();
    /**
     * Percent shown on the result page and share text. doBoost derives it from the checked rows,
     * and mCanBoostPercent from the unchecked ones.
     */
    private int mBoostedPercent = 0;
    private int mCanBoostPercent = 0;
    private boolean mbFirstUsing = false;
    /**
     * Set on first use with root, or when started with FROM_MAIN_AUTOSTART.
     */
    private boolean mbAutoStartPrior = false;
    /**
     * Set when the result view is inflated. After that, ColorGradual callbacks stop posting
     * UPDATE_BG, so the result colour set in inflateResultView stays.
     */
    private boolean mIsResultShow = false;
    /**
     * Data for the result page groups, filled from the lagging, CPU and memory steps as they run.
     */
    private BoostResult mBoostResult = null;
    /**
     * Report object filled across the screen's life and sent in onDestroy.
     */
    private cmlite_boost_op mBoostOpReport = new cmlite_boost_op();
    /**
     * Values for the from_type extra passed to intentTo. They are reported through doReportActive
     * and setFrom.
     */
    public static final int FROM_MAIN_COMMON = 1;
    public static final int FROM_JUNK_RESULT_PAGE = 2;
    public static final int FROM_SPACE_RESULT_PAGE = 3;
    public static final int FROM_MAIN_AUTOSTART = 4;
    public static final int FROM_MAIN_COMMON_PAGE = 5;
    private static final String FROM_TYPE_KEY = "from_type";
    private int mFromType = 0;
    /**
     * Copied from the iscleaned extra and cleared after its first use in onResume.
     */
    private boolean mIsCleanedFromMain = false;
    long time = 0;
    private ResultHelper mResultHelper = new ResultHelper();
    /**
     * Row whose dismiss animation is running. dismissBoostedItem ignores a second request for the
     * same row until onDismiss clears it.
     */
    private BaseBoostItem mProcessingItem = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Uses EventBasedTitleActivity's overload that also takes a style resource.
        super.onCreate(savedInstanceState, R.style.FirewallSettingsStyle);
        manualReport(true);
        setContentView(R.layout.activity_boost_main);
        // preInit must run first: it sets mContext, which ProcessDialogUtils and the row
        // constructors below receive.
        preInit();
        mBoostResult = new BoostResult();
        // Read before doBoost(true) marks the screen cleaned. The result page and
        // addLaggingInfoToResult can therefore tell a first clean from later ones.
        mBoostResult.mIsFirstEnter = ServiceConfigManager.getInstanse(
                MoSecurityApplication.getInstance()).isBoostMainFirstClean();
        mBoostUtils = new BoostUiUtils();
        mPointChecker = new BoostPointChecker();
        mDialogUtils = new ProcessDialogUtils(mContext);
        parseIntent();
        // Rows must exist before initData, because initData calls addItemToList. initView builds
        // the adapter over the list that addItemToList filled, and prepareMenu needs the menu
        // button found in initView. CHECK_POINT_TRIGGER messages queued here are handled only
        // after onCreate returns, by which time initColorGradual has created mColorGradual.
        initItem();
        initData();
        initView();
        prepareMenu();
        initColorGradual();

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * The from type is narrowed to a byte for the active report, with the network field fixed at
     * 0.
     */
    private void doReportActive(int from) {
        Bundle b = new Bundle();
        b.putByte("f", (byte) from);
        b.putByte("network", (byte) 0);
        reportActive(b);
    }

    /**
     * Starts this screen with the from type and the cleaned flag as extras.
     */
    public static void intentTo(Context cxt, int fromType, int requestCode, boolean isCleaned) {

        Intent intent = new Intent(cxt, BoostMainActivity.class);
        intent.putExtra(FROM_TYPE_KEY, fromType);
        intent.putExtra(ISCLEANED_KEY, isCleaned);
        // Only an Activity can receive a result, so other contexts fall back to a plain
        // startActivity and requestCode is unused.
        if (cxt instanceof Activity) {
            ((Activity)cxt).startActivityForResult(intent, requestCode);
        }else {
            cxt.startActivity(intent);
        }
    }

    /**
     * Re-reads the from type, defaulting to FROM_MAIN_COMMON. It runs after preInit, so
     * FROM_MAIN_AUTOSTART forces mbAutoStartPrior on and any other type keeps preInit's value.
     */
    private void parseIntent() {

        Intent intent = getIntent();
        mFromType = intent.getIntExtra(FROM_TYPE_KEY, FROM_MAIN_COMMON);
        mIsCleanedFromMain = intent.getBooleanExtra(ISCLEANED_KEY, false);
        switch (mFromType) {
            case FROM_MAIN_AUTOSTART:
                mbAutoStartPrior = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mViewFinish != null) {
            mViewFinish.onResume();
        }

        // The 500 ms delay lets the screen finish showing first. Clearing the flag keeps later
        // resumes from posting SHOW_GAME_DIALOG again.
        if (mIsCleanedFromMain) {
            mHandler.sendEmptyMessageDelayed(SHOW_GAME_DIALOG, 500);
            mIsCleanedFromMain = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mViewFinish != null) {
            mViewFinish.onPause();
        }
    }

    /**
     * On return from another screen, reads the system memory percent again and refreshes the
     * memory row only if it changed, then asks the engine for fresh memory results. The scan
     * callback then posts the usual SHOW_MEMORY_ITEM messages.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        int memoryPercent = ProcessInfoHelper.getUsedMemoryPercentage();
        if (memoryPercent != mMemoryPercent) {
            mMemoryPercent = memoryPercent;
            mMemoryLevel = BoostUiUtils.getMemoryIconBgLevel(
                    mMemoryPercent, mHasMemoryToClean);
            mMemoryItem.setPercentDirectly(mMemoryPercent, mMemoryLevel);
            updateMemeryItemPoint(mHasMemoryToClean);
        }
        mBoostEngine.reScanMemory();
        // Only the row the user tapped before leaving is rescanned. The CPU rescan takes
        // mHasMemoryToClean.
        if (mClickPositionType == BoostMainAdapter.CPU_ITEM) {
            mBoostEngine.reScanCpu(mHasMemoryToClean);
        } else if (mClickPositionType == BoostMainAdapter.GAME_BOOST_ITEM) {
            mBoostEngine.reScanGame();
        } else if (mClickPositionType == BoostMainAdapter.LAGGING_ITEM) {
            mBoostEngine.rescanLagging();
        }
        mClickPositionType = -1;


    }

    /**
     * Captures context, root state and first-use state, then reports the screen as active with its
     * from type.
     */
    private void preInit() {
        mContext = this;
        mIsRoot = SuExec.getInstance().checkRoot();
        // The first-use flag is read, then cleared in config, so only the first launch ever sees
        // true.
        mbFirstUsing = UIConfigManager.getInstanse(this).isBoostMainFirstUsing();
        if (mbFirstUsing) {
            UIConfigManager.getInstanse(this).setBoostMainFirstUsing(false);
        }
        mbAutoStartPrior = (mbFirstUsing && mIsRoot);
        mFromType = getIntent().getIntExtra(FROM_TYPE_KEY, FROM_MAIN_COMMON);
        doReportActive(mFromType);
        mBoostOpReport.setFrom(mFromType);
    }

    /**
     * Builds the three row objects. Each row carries the message code that starts its clean, the
     * scan type handed to the clean engine, and a one-letter report code.
     */
    private void initItem() {

        mLaggingItem = new NormalBoostItem(BoostMainAdapter.LAGGING_ITEM, mContext);
        // Abnormal level breaks ties in mPointerUpdater when several rows share the red colour
        // level. Here the lagging row gets ABNORMAL_LEVEL_3.
        mLaggingItem.setAbnormalLevel(BaseBoostItem.ABNORMAL_LEVEL_3);
        mLaggingItem.setIconBmp(R.drawable.boost_lagging);
        // doBoost queues this code when the row is checked, so a checked lagging row leads to
        // doCleanLagging.
        mLaggingItem.mStartCleanMsgWhat = START_CLEAN_LAGGING;
        mLaggingItem.mItemReportType = "e";
        mLaggingItem.mScanType = SCAN_TYPE.LAGGING;
        // Starts red; updateLaggingItemUI switches the colour once the scan or the clean settles.
        mLaggingItem.setBgColorLevel(ColorGradual.BG_LEVEL_EXTREME_ABNORMAL_RED);
        if (mIsRoot) {
            mLaggingItem.setTitle(getResources().getString(R.string.boost_main_lagging_root_item_title));
        } else {
            mLaggingItem.setTitle(getResources().getString(R.string.boost_main_lagging_item_title));

        }
        mMemoryItem = new MemoryBoostItem(mContext);
        // The memory and CPU rows queue the *_FAKE codes, which run a countdown on a worker thread
        // before posting the real START_CLEAN_MEMEORY or START_CLEAN_CPU step.
        mMemoryItem.mStartCleanMsgWhat = START_CLEAN_MEMEORY_FAKE;
        mMemoryItem.mItemReportType = "a";
        mMemoryItem.mScanType = SCAN_TYPE.MEMORY;
        mMemoryItem.setTitle(getResources().getString(R.string.boost_memeory_item_title));
        mMemoryItem.setAminEndListener(new BaseBoostItem.AnimEndListener() {
            @Override
            public void end() {

            }
        });
        mCpuItem = new CpuBoostItem(BoostMainAdapter.CPU_ITEM, mContext);
        mCpuItem.mStartCleanMsgWhat = START_CLEAN_CPU_FAKE;
        mCpuItem.mScanType = SCAN_TYPE.CPU;
        mCpuItem.mItemReportType = "b";
        mCpuItem.setBgColorLevel(mCpuIconBgLevel);
        mCpuItem.setAminEndListener(new BaseBoostItem.AnimEndListener() {
            @Override
            public void end() {

            }
        });
    }

    /**
     * Fills mUIItemList from the scan state current at the time of the call. The lagging row is
     * kept only when a lagging type is set, and can be boosted for the autostart type only on
     * root. Rows are ordered by colour level.
     */
    private void addItemToList() {
        boolean canBoost = false;
        if (mLaggingType != LAGGING_NONE) {
            if (mLaggingType == LAGGING_ALL) {
                canBoost = true;
                if (mLaggingItem != null) {
                    mLaggingItem.mItemReportType = "e";
                }
            } else if (mLaggingType == LAGGING_AUTOSTART) {
                // Without root the autostart-only finding is shown but not boostable.
                canBoost = mIsRoot ? true : false;
                if (mLaggingItem != null) {
                    mLaggingItem.mItemReportType = "f";
                }
            } else if (mLaggingType == LAGGING_CPU) {
                canBoost = true;
                if (mLaggingItem != null) {
                    mLaggingItem.mItemReportType = "g";
                }
            }
            // Passes type 0 to show counts rather than a "dealed" text. The icon status is 1 (red)
            // when boostable and 0 (blue) otherwise.
            updateLaggingItemUI(mLaggingType, 0, canBoost ? 1 : 0);
        } else {
            // Nulling the row removes it from the list below and from every later
            // updateLaggingItemUI call, which check for null.
            mLaggingItem = null;
        }
        updateLaggingItemPoint(canBoost);
        mMemoryItem.setBgColorLevel(mMemoryLevel);
        mCpuItem.setBgColorLevel(mCpuIconBgLevel);
        boolean bUpdatePoint = false;
        // Result type 14 shows an arrow and counts as no check-out. Otherwise the row is checked
        // only when the scan left mHasCpuCheckOut set.
        if (mCpuResultType == 14) {
            mCpuItem.setRightIconState(BaseBoostItem.ICON_STATE_ARROW);
            bUpdatePoint = false;
        } else if (mHasCpuCheckOut == true) {
            mCpuItem.setRightIconState(BaseBoostItem.ICON_STATE_CHECKED);
            bUpdatePoint = true;
        }
        updateCpuItemPoint(bUpdatePoint);
        mCpuItem.setContent(mBoostUtils.getCpuItemText(mContext, mCpuTemp, mCpuResultType, bUpdatePoint));
        // The memory row goes in first. The CPU row jumps ahead of it only with a strictly higher
        // colour level, and the lagging row always goes to the top. Example: lagging present, CPU
        // level above memory level gives lagging, CPU, memory.
        mUIItemList.add(mMemoryItem);
        if (mCpuItem.getBgColorLevel() > mMemoryItem.getBgColorLevel()) {
            mUIItemList.add(0, mCpuItem);
        } else {
            mUIItemList.add(mCpuItem);
        }

        if (mLaggingItem != null) {
            mUIItemList.add(0, mLaggingItem);
        }


    }

    /**
     * Sends a summary to the report once scanning has finished: the concatenated report letters of
     * checked rows, the number checked, and a level taken from the highest row colour.
     */
    private void getReportLevelInfo() {
        if (mBoostOpReport == null || mUIItemList == null) {
            return;
        }

        int maxColorLevel = 1;
        StringBuffer reportString = new StringBuffer();
        int checkCount = 0;
        for (BaseBoostItem item : mUIItemList) {
            if (item != null) {
                if (item != null && item.isChecked()) {
                    reportString.append(item.mItemReportType);
                    checkCount++;
                }
                // Uses >= so that level 1 rows still update the maximum.
                if (item.getBgColorLevel() >= maxColorLevel) {
                    maxColorLevel = item.getBgColorLevel();
                }
            }
        }
        // Levels above 1 are reported one lower, for example 3 becomes 2. With nothing checked the
        // level is forced to 4 regardless of colour.
        if (maxColorLevel > 1) {
            maxColorLevel--;
        }
        mBoostOpReport.setPbLevel(checkCount > 0 ? maxColorLevel : 4);
        mBoostOpReport.setPbMid(reportString.toString());
        mBoostOpReport.setPbNum(checkCount);


    }

    /**
     * Binds views and schedules the entry animation. The adapter is not attached here;
     * STAET_LIST_ANIM attaches it so rows appear with the layout animation.
     */
    private void initView() {
        mRootView = findViewById(R.id.root_layout);
        mInfoContainerView = (RelativeLayout) findViewById(R.id.content_push_container);
        mClockViewController = new MainClockViewController(this);
        // Draws the header with the memory percent known so far, which may still be 0 before the
        // memory scan reports.
        mClockViewController.updateHeadPercentAnim(mMemoryPercent);
        FlatTitleLayout titleLayout = (FlatTitleLayout) findViewById(R.id.boost_title);
        titleLayout.setTitle(getResources().getString(R.string.boost_title));
        titleLayout.setOnTitleClickListener(this);
        mMenuBtn = titleLayout.getMenuView();
        mListItemAdapter = new BoostMainAdapter(mContext, mUIItemList);
        mListView = (TouchListView) findViewById(R.id.listView);
        UIUtils.setOverScrollMode(mListView);
        mListContainer = (LinearLayout) findViewById(R.id.listContainer);
        // After 500 ms, animListBackground slides the list in and then posts STAET_LIST_ANIM.
        mHandler.sendEmptyMessageDelayed(START_LIST_BG_ANIM, 500);
        // One-pixel footer used as a spacer under the last row. Its height is raised once the
        // bottom button has been measured.
        mFooterViewEmpty = new TextView(MoSecurityApplication.getInstance());
        mFooterViewEmpty.setHeight(1);
        mFooterViewEmpty.setBackgroundColor(getResources().getColor(R.color.gray_list_bg));
        mListView.addFooterView(mFooterViewEmpty);
        mCleanBtn = (Button) findViewById(R.id.data_clean_click_button);
        mCleanBtn.setText(R.string.boost_btn);
        mCleanBtn.setOnClickListener(this);
        mCleanBtn.setBackgroundResource(R.drawable.bottom_btn_green_pressed_bg);
        mCleanBtn.setTextColor(Color.WHITE);
        mCleanBtnContainer = findViewById(R.id.bottomBtnLayout);
        // Hidden until the list animation fades it in.
        mCleanBtnContainer.setVisibility(View.INVISIBLE);
        ViewTreeObserver observer = mCleanBtn.getViewTreeObserver();
        // Runs once: the listener removes itself on its first layout pass. The footer is then
        // sized to the button height plus 2 dp, so the last row can scroll clear of the bottom
        // button. A zero height leaves the footer at one pixel.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                mCleanBtn.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int mButtonHeight = mCleanBtn.getHeight();
                if (mButtonHeight > 0 && mFooterViewEmpty != null) {
                    LayoutParams params = (LayoutParams) mFooterViewEmpty.getLayoutParams();
                    if (params != null) {
                        params.height = mButtonHeight + DimenUtils.dp2px(2f);
                    } else {
                        params = new LayoutParams(LayoutParams.MATCH_PARENT, mButtonHeight + DimenUtils.dp2px(2f));
                    }
                    mFooterViewEmpty.setLayoutParams(params);
                }
            }
        });

    }

    /**
     * Green "boost" style when any row has a check-out, otherwise a white "done" button. onClick
     * finishes the screen in the second case.
     */
    private void refreshBottomButton(boolean canBoost) {
        if (canBoost) {
            mCleanBtn.setText(R.string.boost_btn);
            mCleanBtn.setBackgroundResource(R.drawable.bottom_btn_green_pressed_bg);
            mCleanBtn.setTextColor(Color.WHITE);
        } else {
            mCleanBtn.setText(R.string.btn_done);
            mCleanBtn.setBackgroundResource(R.drawable.bottom_btn_white_pressed_bg);
            mCleanBtn.setTextColor(mContext.getResources().getColor(R.color.result_page_bottom_button_green));
        }
    }

    /**
     * Replaces the list screen with the result page. It stores the percentages in
     * BoostCleanResult, fixes the background to the result colour, inflates the result view and
     * fills it. It then hides the bottom button and info container.
     */
    private void inflateResultView() {
        saveCleanResult();
        mIsResultShow = true;
        // mIsResultShow is already set, so later ColorGradual callbacks are dropped and this
        // UPDATE_BG is the last colour applied.
        if (mColorGradual != null) {
            findViewById(R.id.boost_main_cg).setBackgroundColor(Color.TRANSPARENT);
            mHandler.sendMessage(mHandler.obtainMessage(UPDATE_BG, mColorGradual.getResultColor(), 0));
        }
        // A ViewStub is gone from the hierarchy after inflate, so a second call finds null and
        // keeps the earlier mViewFinish.
        ViewStub publicStub = (ViewStub) findViewById(R.id.public_stub);
        if (publicStub != null) {
            mViewFinish = (ResultView) publicStub.inflate();
            mViewFinish.attach();
        }

        if (mViewFinish != null) {
            mResultHelper.preLoad(FROM_JUNK_RESULT_PAGE);
            mBoostResult.mCanBoostPercent = mCanBoostPercent;
            ResultPadInfo info = new ResultPadInfo();
            info.mIconId = R.drawable.cm_boost_result_ico_rocket;
            info.mFromPage = FROM_JUNK_RESULT_PAGE;
            info.mShareValue = mBoostedPercent;
            info.mShareSummary = String.format(getString(R.string.pm_result_share_dialog_title),
                    mBoostedPercent + "%");
            // Three outcomes. Something boosted shows the percent with a "%" unit and an optional
            // share button. Nothing boosted but unchecked rows left shows the "unclean" texts.
            // Nothing to boost shows the "cleaned" texts.
            if (mBoostedPercent > 0) {
                info.mHasUnit = true;
                info.mTitle = getResources().getString(R.string.result_page_boost_clean_title);
                info.mNumberSubTitle = String.valueOf(mBoostedPercent);
                info.mUnitSubTitle = "%";
                info.mDescText = getResources().getString(R.string.result_page_boost_clean_desc);
                // The share button appears only when ShareHelper reports at least one share
                // target.
                info.mShowShareButton = ShareHelper.getShareCount() > 0;
            } else {
                info.mHasUnit = false;
                if (mCanBoostPercent > 0) {
                    info.mTitle = getResources().getString(R.string.result_page_boost_unclean_title);
                    info.mSubTitle = getResources().getString(R.string.result_page_boost_unclean_subtitle);
                } else {
                    info.mTitle = getResources().getString(R.string.result_page_boost_cleaned_title);
                    info.mSubTitle = getResources().getString(R.string.result_page_boost_cleaned_subtitle);
                }
                info.mShowShareButton = false;
            }
            // Replaces the plain summary set above with an HTML-formatted one when sharing is
            // offered.
            if (info.mShowShareButton) {
                info.mShareSummary = Html.fromHtml(String.format(getString(
                        R.string.result_page_boost_share_dialog_summary), String.valueOf(mBoostedPercent) + "%"));
            }
            info.groups = mResultHelper.forBoostResult(mBoostResult, this);
            info.mButtonText = getString(R.string.result_page_bottom_finish);
            mViewFinish.initResult(info);
            // Finishing with RESULT_OK, the same as the back button and title back arrow.
            mViewFinish.setBottomButtonOnClick(new View.OnClickListener() {
                public void onClick(View v) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
            mViewFinish.setShareOnClick(new View.OnClickListener() {
                public void onClick(View v) {

                    mViewFinish.showShareDialog(BoostMainActivity.this, false);
                }
            });
            mViewFinish.setChildClick(mResultHelper.getBoostMainChildClick(this));
        }

        // Clearing the fill-after alpha animation is needed before GONE takes visible effect.
        mCleanBtnContainer.clearAnimation();
        mCleanBtnContainer.setVisibility(View.GONE);
        if (mInfoContainerView != null) {
            mInfoContainerView.setVisibility(View.GONE);
        }
        mHandler.sendEmptyMessage(SHOW_GAME_DIALOG);

    }

    /**
     * Copies the percentages into the BoostCleanResult singleton. doBoost(true) clears that
     * singleton at the start of each boost.
     */
    private void saveCleanResult() {
        BoostCleanResult result = BoostCleanResult.getInstance();
        result.mBoostedPercent = mBoostedPercent;
        result.mCanBoostPercent = mCanBoostPercent;
    }

    @Override
    public void onTitleClick(ClickType type) {
        if (type == ClickType.BACK) {
            setResult(RESULT_OK);
            finish();
        } else if (type == ClickType.MENU) {
            onClickMenu();
        }
    }

    /**
     * Builds the popup on first use, toggles it at the menu button, and records in config that
     * this activity was launched.
     */
    private void onClickMenu() {
        prepareMenu();
        UIUtils.toggleMenuAsLocation(mMenu, mMenuBtn);
        ServiceConfigManager.getInstanse(getApplicationContext())
                .setLaunchedProcessActivity();
    }

    /**
     * Builds the popup menu only once. On devices with a smart bar it hides the title menu button
     * and opens the same popup through the activity's toggle-menu hook instead.
     */
    private void prepareMenu() {
        if (mMenu == null) {
            if (MoSecurityApplication.getInstance().hasSmartBar()) {
                mMenuBtn.setVisibility(View.GONE);
                setNeedMenu(true);
                addToggleMenuListner(new ToggleMenuListener() {
                    public void onToggle() {
                        prepareMenu();
                        if (mMenu != null) {
                            showPopupWindowMenu(mMenu);
                        }
                        ServiceConfigManager.getInstanse(
                                getApplicationContext()).setLaunchedProcessActivity();
                    }
                });
            }
            mMenu = mDialogUtils.getBoostMainMenuPopWin();
        }
    }

    // for main menu
    public void onClickMenu_QuickCamera(View v) {
        mMenu.dismiss();
        QCameraSettingActivity.launch(this);
    }

    // for main menu
    public void onClickMenu_AddWidget(View v) {
        mMenu.dismiss();
        WidgetGuideActivity.launch(this);
    }

    // for main menu
    public void onClickMenu_AutoKillSettings(View v) {
        // Dismisses after launching, unlike the two handlers above; each handler assumes
        // prepareMenu has already built mMenu.
        ProcessManagerSettingsActivity.startDefault(this);
        mMenu.dismiss();
    }

    /**
     * Called with a BoostMainAdapter row type; onRestart reads it to choose which rescan to run.
     */
    public void setClickPosition(int pos) {
        mClickPositionType = pos;
    }

    public boolean isClickValid() {
        return mbAllowOperate;
    }

    /**
     * Configures and starts the scan, then builds the row list and takes the clean engine from the
     * scan wrapper. The callback copies scan numbers into fields and posts a SHOW_* message, so
     * row widgets are touched only in BoostHandler.
     */
    private void initData() {
        BoostEngineSetting setting = new BoostEngineSetting();
        // mCleanSource 1 and one-by-one cleaning are the settings this screen passes to the
        // engine.
        setting.mCleanSource = 1;
        setting.mIsCleanOneByOne = true;
        mBoostEngine = new BoostScanWrapper(mContext, false);
        mBoostEngine.setBoostSetting(setting);
        mBoostEngine.setCallback(new ScanCallback() {

            @Override
            public void start(SCAN_TYPE type) {
            }

            @Override
            public void quickShow(SCAN_TYPE type, ScanResult result) {
                if (type == SCAN_TYPE.MEMORY) {
                    if (result != null && result instanceof ScanResultMemeory) {
                        ScanResultMemeory memory = (ScanResultMemeory) result;
                        mHasMemoryToClean = memory.mHasMemoryToClean;
                        mMemoryPercent = memory.mMemoryPercent;
                        mMemoryLevel = memory.mLevel;
                        Message msg = mHandler.obtainMessage();
                        msg.what = SHOW_MEMORY_ITEM;
                        msg.arg1 = 1;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void finish(SCAN_TYPE type, ScanResult result) {
                if (type == SCAN_TYPE.LAGGING) {
                    if (result != null && result instanceof ScanResultLagging) {
                        ScanResultLagging lagging = (ScanResultLagging) result;
                        mLaggingAutoStartCount = lagging.mLaggingAutoStartCount;
                        mLaggingCPUCount = lagging.mLaggingCPUCount;
                        // Both problems give LAGGING_ALL. Otherwise any autostart check gives
                        // LAGGING_AUTOSTART, even without a CPU problem, and a CPU problem alone
                        // gives LAGGING_CPU. If none holds, the type keeps its previous value.
                        if (lagging.isAutoStartProblem() && lagging.isCPUProblem()) {
                            mLaggingType = LAGGING_ALL;
                        } else if (lagging.hasAutoStartCheck()) {
                            mLaggingType = LAGGING_AUTOSTART;
                        } else if ((lagging.isCPUProblem())) {
                            mLaggingType = LAGGING_CPU;
                        }
                        Message msg = mHandler.obtainMessage();
                        msg.what = SHOW_LAGGING_ITEM;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                } else if (type == SCAN_TYPE.MEMORY) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = SHOW_MEMORY_ITEM;
                    msg.arg1 = 2;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                } else if (type == SCAN_TYPE.CPU) {
                    if (result != null && result instanceof ScanResultCPU) {
                        ScanResultCPU cpu = (ScanResultCPU) result;
                        mCpuTemp = cpu.mCpuTemp;
                        mCpuDataList = cpu.mCpuList;
                        mHasCpuCheckOut = cpu.mHasCpuCheckOut;
                        // A CPU finding from running processes is not offered when there is no
                        // memory to clean. This matches doCleanCpuData, whose running-process
                        // branch needs memory to clean.
                        if (cpu.mIsRunningCheckOut && !mHasMemoryToClean) {
                            mHasCpuCheckOut = false;
                        }
                        mCpuResultType = cpu.mCpuType;
                        mCpuIconBgLevel = cpu.mLevel;
                        Message msg = mHandler.obtainMessage();
                        msg.what = SHOW_CPU_ITEM;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                }

            }

            @Override
            public void finishAll() {
                mbAllowOperate = true;
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(GET_REPORT_INFO, 500);
                }
            }

        });
        // addItemToList runs right after startScan, using whatever lagging and CPU state the
        // fields hold at that point.
        mBoostEngine.startScan();
        addItemToList();
        initCleanEngine();
    }

    private void initCleanEngine() {
        mCleanEngine = mBoostEngine.getCleanEngine();
    }

    /**
     * With start true, resets the totals and turns every checked row into a queued clean step.
     * Each call, including the doBoost(false) calls at the end of every step, then posts the next
     * queued code. When the queue is empty it posts CLEAN_ALL_END after 500 ms.
     */
    private void doBoost(boolean start) {
        if (!mbBoostStoped) {
            if (start) {
                // Marks the main boost as done in config; onCreate reads that flag into
                // mIsFirstEnter on the next visit.
                BoostCleanResult.getInstance().clearResult();
                ServiceConfigManager.getInstanse(
                        MoSecurityApplication.getInstance()).setBoostMainCleaned();
                mForCleanItemList.clear();
                mBoostedPercent = 0;
                mCanBoostPercent = 0;
                // Memory counts 10 points and the other rows 5, whether checked (boosted) or
                // unchecked (could boost). Rows in neither state add nothing.
                for (BaseBoostItem item : mUIItemList) {
                    if (item != null && item.isChecked()) {
                        mForCleanItemList.add(item.mStartCleanMsgWhat);
                        mCleanEngine.addNeedCleanType(item.mScanType);
                        mBoostedPercent += (item.type == BoostMainAdapter.MEMORY_ITEM) ? 10 : 5;
                    } else if (item != null && item.isUnChecked()) {
                        mCanBoostPercent += (item.type == BoostMainAdapter.MEMORY_ITEM) ? 10 : 5;
                    }
                }
                // Any boost is shown as at least 10 plus a random 0 to 5. Example: only CPU
                // checked gives 5, raised to 10, then 10 to 15. Memory plus CPU checked gives 15,
                // then 15 to 20.
                if (mBoostedPercent > 0) {
                    if (mBoostedPercent < 10) {
                        mBoostedPercent = 10;
                    }
                    mBoostedPercent += MathUtils.random(0, 5);
                }
            }
            // removeMessages drops a duplicate of the same step before sending it, so each step is
            // posted once. Removing the head keeps the queue in row order.
            if (mForCleanItemList.size() > 0 && mHandler != null) {
                final int firstClean = mForCleanItemList.get(0);
                mHandler.removeMessages(firstClean);
                mHandler.sendEmptyMessage(firstClean);
                mForCleanItemList.remove(0);
            } else {
                mbBoostting = false;
                mHandler.sendEmptyMessageDelayed(CLEAN_ALL_END, 500);
            }
        }
    }

    /**
     * Applies a lagging result on the main thread. On a refresh it redraws the row as fixed when
     * both counts are 0, otherwise as boostable by type. Without a refresh it cancels the abnormal
     * notification if problems remain. The result page list is rebuilt either way.
     */
    private void initLaggingData(ScanResult result) {
        if (result != null && result instanceof ScanResultLagging) {
            ScanResultLagging lagging = (ScanResultLagging) result;
            if (lagging.mRefresh) {
                boolean canBoost = false;
                boolean fixed = false;
                // Example: 0 autostart and 0 CPU apps is treated as fixed, so the row turns blue
                // and is not boostable whatever the type.
                if ((mLaggingAutoStartCount + mLaggingCPUCount) == 0) {
                    fixed = true;
                }
                if (mLaggingType == LAGGING_ALL && fixed == false) {
                    canBoost = true;
                } else if (mLaggingType == LAGGING_AUTOSTART && fixed == false) {
                    canBoost = mIsRoot ? true : false;
                } else if (mLaggingType == LAGGING_CPU && fixed == false) {
                    canBoost = true;
                }
                updateLaggingItemUI(mLaggingType, fixed ? 1 : 0, canBoost ? 1 : 0);
                updateLaggingItemPoint(canBoost);
            } else {
                if (mLaggingAutoStartCount + mLaggingCPUCount > 0) {
                    AbnormalNotificationManager.NotifyUtils.cancelAbnormalNotification();
                }
            }
            addLaggingInfoToResult();
        }
    }

    /**
     * Shows the row as in progress (type -1, icon 2), marks lagging fixed for the result page, and
     * hands two batch callbacks to the clean engine. Only the CPU callback advances the clean
     * queue.
     */
    private void doCleanLagging() {
        updateLaggingItemUI(mLaggingType, -1, 2);
        mBoostResult.mLaggingFixed = true;
        mCleanEngine.doCleanLagging(
                new AbnormalDetectionUtils.BoostMainInterface.BatchCallback() {

                    @Override
                    public void onHandled() {
                        // The queue advances once, from the CPU callback, which comes last.
                        updateLaggingItemUI(LAGGING_AUTOSTART, 1, 0);
                        updateLaggingItemPoint(false);
                    }
                },
                new AbnormalDetectionUtils.BoostMainInterface.BatchCallback() {

                    @Override
                    public void onHandled() {
                        updateLaggingItemUI(LAGGING_CPU, 1, 0);
                        updateLaggingItemPoint(false);
                        mHandler.sendEmptyMessage(CLEAN_LAGGING_END);
                        // doBoost touches the handler and list, so it is pushed to the main thread
                        // because the callback may arrive elsewhere.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                doBoost(false);
                            }
                        });

                    }
                });

    }

    /**
     * Builds the package list shown on the result page for lagging. On a first clean, autostart
     * apps are added only when autostart is a real problem; later visits add them whenever an
     * autostart check exists. CPU-abnormal apps follow the same first-clean split, using isProblem
     * versus isCPUProblem. Entries with no package name are skipped.
     */
    private void addLaggingInfoToResult() {
        List<String> mLaggingPkgList = new ArrayList<String>();
        // Here just add auto start , not including CPU problem
        if ((mBoostResult.mIsFirstEnter && mBoostEngine != null
                && mBoostEngine.getLaggingResult().isAutoStartProblem() || !mBoostResult.mIsFirstEnter)
                && mBoostEngine.getLaggingResult().hasAutoStartCheck()) {
            List<FreqStartApp> freqList = AbnormalDetectionDataManager
                    .getInstance().getFreqstartList(false);
            if (freqList != null) {
                for (FreqStartApp pkg : freqList) {
                    if (pkg != null) {
                        if (!TextUtils.isEmpty(pkg.pkgName)) {
                            mLaggingPkgList.add(pkg.pkgName);
                        }
                    }
                }
            }
        }

        // Nested null checks skip missing models, missing apps and empty package names.
        if ((mBoostResult.mIsFirstEnter && mBoostEngine != null
                && mBoostEngine.getLaggingResult().isProblem())
                || (!mBoostResult.mIsFirstEnter && mBoostEngine != null
                && mBoostEngine.getLaggingResult().isCPUProblem())) {
            List<CpuAbnormalTotalModel> cpuList = BoostMainInterface
                    .getAbnormalCPUList();
            if (cpuList != null && cpuList.size() > 0) {
                for (CpuAbnormalTotalModel cpuModel : cpuList) {
                    if (cpuModel != null) {
                        if (cpuModel.getAbnoramlApp() != null) {
                            if (!TextUtils.isEmpty(cpuModel.getAbnoramlApp().pkgName)) {
                                mLaggingPkgList.add(cpuModel.getAbnoramlApp().pkgName);
                            }
                        }
                    }
                }
            }
        }
        mBoostResult.mLaggingList = mLaggingPkgList;
    }

    /**
     * Copies a memory scan into the fields and the row's percent and colour. A final result posts
     * UPDATE_MEMORY_ITEM with arg1 1 to show size or "perfect". An early result only shows the
     * loading icon and records the check-out.
     */
    private void initMemeoryData(boolean isFinish, ScanResult result) {
        if (result != null && result instanceof ScanResultMemeory) {
            ScanResultMemeory memory = (ScanResultMemeory) result;
            mHasMemoryToClean = memory.mHasMemoryToClean;
            mMemoryPercent = memory.mMemoryPercent;
            mMemoryLevel = memory.mLevel;
            mMemoryToCleanSize = memory.mMemoryToCleanSize;
            mMemoryToCleanList = memory.mMemoryList;
            mMemoryItem.setPercentDirectly(mMemoryPercent, mMemoryLevel);
            mMemoryItem.setBgColorLevel(mMemoryLevel);
            mBoostOpReport.setRamPer(mMemoryPercent);
            if (isFinish) {
                Message msg = mHandler.obtainMessage();
                msg.arg1 = 1;
                msg.what = UPDATE_MEMORY_ITEM;
                mHandler.sendMessage(msg);
            } else {
                mMemoryItem.setRightIconState(BaseBoostItem.ICON_STATE_LOADING);
                updateMemeryItemPoint(mHasMemoryToClean);
            }
        }
    }

    /**
     * After part of the memory list has been removed, refreshes the percent from the system and
     * recomputes size and the check-out flag from what is left. It sends UPDATE_MEMORY_ITEM only
     * when processes remain. With an empty list the size stays 0 and the flag false.
     */
    private void updateMemoryInfoToShow() {
        int memoryPercent = ProcessInfoHelper.getUsedMemoryPercentage();
        if (memoryPercent != mMemoryPercent) {
            mMemoryPercent = memoryPercent;
            if (mMemoryItem != null) {
                mMemoryItem.setPercentDirectly(mMemoryPercent, mMemoryLevel);
            }
        }
        mMemoryToCleanSize = 0;
        mHasMemoryToClean = false;
        if (mMemoryToCleanList != null && mMemoryToCleanList.size() > 0) {
            for (ProcessModel processModel : mMemoryToCleanList) {
                mMemoryToCleanSize += processModel.getMemory();
                if (mHasMemoryToClean == false) {
                    mHasMemoryToClean = true;
                }
            }
            mMemoryLevel = BoostUiUtils.getMemoryIconBgLevel(
                    mMemoryPercent, mHasMemoryToClean);
            Message msg0 = mHandler.obtainMessage();
            msg0.arg1 = 1;
            msg0.what = UPDATE_MEMORY_ITEM;
            mHandler.sendMessage(msg0);
        }
    }

    /**
     * Scrolls the memory row into view and starts the engine's memory clean. The list is only
     * tested for content, and the engine call takes no argument. The check-out flag is cleared
     * even when the list is empty.
     */
    private void doCleanMemeory(List<ProcessModel> toCleanList) {
        if (!mbBoostStoped) {
            mHasMemoryToClean = false;
            if (toCleanList != null && toCleanList.size() > 0) {
                adjustShowingPosition(mMemoryItem);
                mCleanEngine.doCleanMemeory();
                mMemoryToCleanSize = 0;
            }
        }
    }

    /**
     * Progress hooks for the countdown threads. updateContent and onEnd are called on the worker
     * thread, so implementations post to the main thread.
     */
    private interface ICleanCallback {
        void updateContent(String content);

        void onEnd();
    }

    /**
     * Counts the displayed memory size down to 0 in about ten steps, 50 ms apart, on a new thread,
     * then calls onEnd. Example: 1000 bytes gives delta 100 and shows 1000, 900 ... 0, which is 11
     * updates in about 550 ms.
     */
    private void doCleanMemeoryFake(final ICleanCallback cb) {
        if (cb != null) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Sizes under 10 give a delta of 0, which would never finish the loop.
                    // Example: size 5 uses delta 5 and shows 5 then 0.
                    long delta = mMemoryToCleanSize / 10;
                    if (delta <= 0) {
                        // keep the countdown moving even when there is nothing to clean
                        delta = Math.max(mMemoryToCleanSize, 1L);
                    }
                    for (long i = mMemoryToCleanSize; i >= 0; i -= delta) {
                        String content = mBoostUtils.fortmatString(
                                mContext,
                                R.string.boost_memeory_item_boostting,
                                SizeUtil.formatSize3Color(
                                        i,
                                        BoostUiUtils
                                                .getTextColorByLevel(mMemoryLevel)));
                        cb.updateContent(content);
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Reached after the countdown passes 0; the memory caller's onEnd posts
                    // START_CLEAN_MEMEORY.
                    cb.onEnd();
                }
            }).start();

        }
    }

    /**
     * Stores current temperature and abnormality for the result page and report. The CPU row is
     * redrawn through UPDATE_CPU_ITEM only when the result asks for a refresh.
     */
    private void initCpuData(ScanResult result) {
        if (result != null && result instanceof ScanResultCPU) {
            ScanResultCPU cpu = (ScanResultCPU) result;
            if (cpu.mRefresh) {
                mHandler.sendEmptyMessage(UPDATE_CPU_ITEM);
            }
            mBoostResult.mTempCurrent = cpu.mCpuTemp;
            mBoostResult.mIsTempAbnormal = cpu.mIsTempAbnormal;
            mBoostOpReport.setCpuTemp(cpu.mCpuTemp);
        }
    }

    /**
     * Counts the shown CPU temperature down by one degree every 300 ms, for a random 2 to 4
     * degrees, on a new thread. It then calls onEnd, which posts START_CLEAN_CPU.
     */
    private void doCleanCpuDataFake(final ICleanCallback cb) {
        if (cb != null) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    int coolCpuTemp = MathUtils.random(2, 4);
                    for (int i = 0; i <= coolCpuTemp; i++) {
                        // Passes result type 14 with the check-out flag set, the same combination
                        // used for a cleaned CPU row. Example: 45 with a drop of 3 shows 45, 44,
                        // 43, 42.
                        String content = mBoostUtils.getCpuItemText(mContext,
                                mCpuTemp - i,
                                14,
                                true);
                        cb.updateContent(content);

                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    cb.onEnd();
                }

            }).start();
        }
    }

    /**
     * Runs the engine CPU clean and records the temperature change for the result page. If the
     * finding came from running processes with no CPU list, it also cleans part of the memory
     * list. Afterwards the row is marked as result type 14 with nothing checked out.
     */
    private void doCleanCpuData() {
        if (!mbBoostStoped) {
            adjustShowingPosition(mCpuItem);
            mCleanEngine.doCleanCpuData(mCpuDataList, mCpuTemp);
            // Read after the engine call. Example: current 48 and a stored 44 give a 4 degree
            // cool-down, and 44 becomes the shown temperature.
            int cpuTemp = ServiceConfigManager.getInstanse(mContext)
                    .getCpuNormalLastCleanTemp();
            mBoostResult.mTempCool = mCpuTemp - cpuTemp;
            mBoostResult.mTempCurrent = cpuTemp;
            mBoostResult.mIsTempAbnormal = false;
            mCpuTemp = cpuTemp;
            if ((mCpuDataList == null || mCpuDataList.size() <= 0)
                    && mBoostEngine.getCpuResult().mIsRunningCheckOut
                    && mHasMemoryToClean && mMemoryToCleanList != null
                    && mMemoryToCleanList.size() > 0) {
                List<ProcessModel> cpuToCleanList = new ArrayList<ProcessModel>();
                // Half the memory list, at least 1, limits the count. The limit is checked before
                // each pick, so up to half plus one checked, named processes are taken. Example: 5
                // processes gives a limit of 2 and up to 3 picks.
                int totalShowSize = mMemoryToCleanList.size() / 2;
                if (totalShowSize < 1) {
                    totalShowSize = 1;
                }
                int tempIndex = 0;
                for (ProcessModel processModel : mMemoryToCleanList) {
                    if (tempIndex > totalShowSize) {
                        break;
                    }
                    if (processModel != null && processModel.isChecked()
                            && !TextUtils.isEmpty(processModel.getPkgName())) {
                        cpuToCleanList.add(processModel);
                        tempIndex++;
                    }
                }
                if (cpuToCleanList.size() > 0) {
                    doCleanMemeory(cpuToCleanList);
                    // The chosen processes leave the memory list, and updateMemoryInfoToShow
                    // recomputes what the memory row still offers.
                    mMemoryToCleanList.removeAll(cpuToCleanList);
                    updateMemoryInfoToShow();
                }
            }
            mHasCpuCheckOut = false;
            mCpuResultType = 14;
            updateCpuItemPoint(mHasCpuCheckOut);
        }
    }

    /**
     * Redraws the lagging row on the main thread. laggingType chooses the wording, type chooses
     * between counts (0) and "dealed" text (1), and iconstatus sets both colour and right icon.
     * With type -1 no branch matches, so title and content are set to null.
     */
    private void updateLaggingItemUI(final int laggingType, final int type, final int iconstatus) {
        if (mLaggingItem != null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // 0 turns the row blue and 1 red; any other status, such as 2 from
                    // doCleanLagging, keeps the current colour.
                    if (iconstatus == 0) {
                        mLaggingItem
                                .setBgColorLevel(ColorGradual.BG_LEVEL_PERFECT_BLUE);
                    } else if (iconstatus == 1) {
                        mLaggingItem
                                .setBgColorLevel(ColorGradual.BG_LEVEL_EXTREME_ABNORMAL_RED);
                    }

                    String title = null;
                    String content = null;

                    // Counts are shown as one total. Example: 2 autostart plus 3 CPU apps reads
                    // "5" in the all-problems text, coloured by the row level.
                    if (laggingType == LAGGING_ALL && type != -1) {
                        title = mContext
                                .getResources()
                                .getString(
                                        R.string.boost_main_lagging_root_item_title);
                        if (type == 1) {
                            content = getString(R.string.boost_main_lagging_content_cpu_dealed);
                        } else {
                            content = mBoostUtils.getColorHtmlString(
                                    mContext,
                                    R.string.boost_main_lagging_content_all,
                                    String.valueOf(mLaggingAutoStartCount + mLaggingCPUCount),
                                    "",
                                    mLaggingItem.getBgColorLevel());
                        }
                    } else if (laggingType == LAGGING_CPU && type != -1) {
                        title = mContext
                                .getResources()
                                .getString(
                                        R.string.boost_main_lagging_root_item_title);
                        if (type == 1) {
                            content = getString(R.string.boost_main_lagging_content_cpu_dealed);
                        } else {
                            // For the CPU type the total still includes autostart apps when any
                            // exist; otherwise only the CPU count is shown.
                            if (mLaggingAutoStartCount > 0) {
                                content = mBoostUtils.getColorHtmlString(
                                        mContext,
                                        R.string.boost_main_lagging_content_all,
                                        String.valueOf(mLaggingAutoStartCount
                                                + mLaggingCPUCount),
                                        "", mLaggingItem.getBgColorLevel());
                            } else {
                                content = mBoostUtils.getColorHtmlString(
                                        mContext,
                                        R.string.boost_main_lagging_content_cpu,
                                        String.valueOf(mLaggingCPUCount),
                                        "",
                                        mLaggingItem.getBgColorLevel());
                            }
                        }
                    } else if (laggingType == LAGGING_AUTOSTART && type != -1) {
                        // Root users get coloured HTML text; without root the same counts go
                        // through plain formatting and a no-root restart string.
                        if (mIsRoot) {
                            title = mContext
                                    .getResources()
                                    .getString(
                                            R.string.boost_main_lagging_root_item_title);
                        } else {
                            title = mContext
                                    .getResources()
                                    .getString(
                                            R.string.boost_main_lagging_item_title);
                        }
                        if (type == 1) {
                            content = getString(R.string.boost_main_lagging_content_restart_dealed);
                        } else {
                            if (mIsRoot) {
                                if (mLaggingCPUCount > 0) {
                                    content = mBoostUtils
                                            .getColorHtmlString(
                                                    mContext,
                                                    R.string.boost_main_lagging_content_all,
                                                    String.valueOf(mLaggingAutoStartCount
                                                            + mLaggingCPUCount),
                                                    "",
                                                    mLaggingItem
                                                            .getBgColorLevel());
                                } else {
                                    content = mBoostUtils
                                            .getColorHtmlString(
                                                    mContext,
                                                    R.string.boost_main_lagging_content_restart,
                                                    String.valueOf(mLaggingAutoStartCount),
                                                    "",
                                                    mLaggingItem.getBgColorLevel());
                                }

                            } else {
                                if (mLaggingCPUCount > 0) {
                                    content = mBoostUtils
                                            .fortmatString(
                                                    mContext,
                                                    R.string.boost_main_lagging_content_all,
                                                    mLaggingAutoStartCount
                                                            + mLaggingCPUCount);

                                } else {
                                    content = mBoostUtils
                                            .fortmatString(
                                                    mContext,
                                                    R.string.boost_main_lagging_content_restart_noroot,
                                                    mLaggingAutoStartCount);
                                }
                            }
                        }
                    }
                    mLaggingItem.setTitle(title);
                    mLaggingItem.setContent(content);
                    mLaggingItem.setRightIconState(iconstatus);
                }
            });

        }
    }

    /**
     * Records whether a row has a check-out and asks for the header point to be redrawn.
     */
    private void updateLaggingItemPoint(boolean checkOut) {
        mPointChecker.setItemCheckOut(BoostPointChecker.ITEM_LAGGING, checkOut);
        mHandler.sendEmptyMessage(CHECK_POINT_TRIGGER);
    }

    private void updateMemeryItemPoint(boolean checkOut) {
        mPointChecker.setItemCheckOut(BoostPointChecker.ITEM_MEMORY, checkOut);
        mHandler.sendEmptyMessage(CHECK_POINT_TRIGGER);
    }

    private void updateCpuItemPoint(boolean checkOut) {
        mPointChecker.setItemCheckOut(BoostPointChecker.ITEM_CPU, checkOut);
        mHandler.sendEmptyMessage(CHECK_POINT_TRIGGER);
    }

    /**
     * Stops the clean chain during teardown. The flag blocks new steps, and removing the pending
     * start codes keeps queued steps from running.
     */
    private void notifyStop() {
        mbBoostStoped = true;
        mHandler.removeMessages(START_CLEAN_MEMEORY_FAKE);
        mHandler.removeMessages(START_CLEAN_MEMEORY);
        mHandler.removeMessages(START_CLEAN_CPU_FAKE);
        mHandler.removeMessages(START_CLEAN_CPU);
        mHandler.removeMessages(START_CLEAN_LAGGING);
    }

    /**
     * Static with a weak reference so queued delayed messages do not keep a destroyed activity
     * alive. Every case reads and writes activity fields directly, on the main thread.
     */
    static private class BoostHandler extends Handler {
        private final WeakReference<BoostMainActivity> boostAct;

        public BoostHandler(BoostMainActivity act) {
            boostAct = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity is gone or finishing are dropped.
            BoostMainActivity act = boostAct.get();
            if (act == null || act.isFinishing()) {
                return;
            }

            switch (msg.what) {
                case START_LIST_BG_ANIM:
                    act.animListBackground();
                    break;
                case STAET_LIST_ANIM:

                    if (act.mListContainer != null && act.mListView != null && act.mListItemAdapter != null) {
                        act.mListContainer.clearAnimation();
                        // The adapter is attached only now, so the layout animation plays over the
                        // first rows drawn. The bottom button then fades in over 300 ms and stays
                        // visible because of fill-after.
                        act.mListView.setAdapter(act.mListItemAdapter);
                        act.mListView.setLayoutAnimation(act.buildListShowLayoutAnimation());
                        act.mListView.startLayoutAnimation();
                    }
                    if (act.mCleanBtnContainer != null) {
                        act.mCleanBtnContainer.setVisibility(View.VISIBLE);
                        AlphaAnimation alpha = new AlphaAnimation(0, 1.0f);
                        alpha.setFillAfter(true);
                        alpha.setDuration(300);
                        act.mCleanBtnContainer.startAnimation(alpha);
                    }
                    break;

                case SHOW_RESULT_VIEW:
                    act.inflateResultView();
                    break;
                // Real memory clean step. The cleaned percent is computed before doCleanMemeory
                // zeroes the size. The row then animates down to the new system percent in blue,
                // and CLEAN_MEMORY_END follows 300 ms later.
                case START_CLEAN_MEMEORY: {
                    if (act.mMemoryItem != null) {
                        // Uses long arithmetic. Example: 200 MB to clean out of 2000 MB total
                        // gives 10 percent for the result page.
                        int cleanedPercent = (int) (act.mMemoryToCleanSize * 100 / ProcessInfoHelper
                                .getTotalMemoryByte());
                        act.mBoostResult.mBoostMemoryPercent = cleanedPercent;
                        act.mMemoryItem.setRightIconState(BaseBoostItem.ICON_STATE_LOADING);
                        act.doCleanMemeory(act.mMemoryToCleanList);
                        // Empties the list and totals so that UPDATE_MEMORY_ITEM and the point
                        // checker see nothing left to clean.
                        if (act.mMemoryToCleanList != null) {
                            act.mMemoryToCleanList.clear();
                            act.mHasMemoryToClean = false;
                            act.mMemoryToCleanSize = 0;
                        }
                        int toPercent = ProcessInfoHelper
                                .getUsedMemoryPercentage();
                        int toLevel = ColorGradual.BG_LEVEL_PERFECT_BLUE;
                        act.mMemoryItem.decreasePercent(toPercent, toLevel,
                                true, true);
                        act.mMemoryPercent = toPercent;
                        act.mMemoryLevel = toLevel;
                        Message msg2 = obtainMessage();
                        msg2.what = CLEAN_MEMORY_END;
                        msg2.arg2 = cleanedPercent;
                        sendMessageDelayed(msg2, 300);
                    }
                }
                break;
                // Real CPU clean step. The icon level resets to 1 and the temperature animation
                // runs in both branches. A temperature of 0 or below is clamped to 0, and the
                // second flag is passed false.
                case START_CLEAN_CPU: {
                    if (act.mCpuItem != null) {
                        act.mCpuItem.setRightIconState(BaseBoostItem.ICON_STATE_LOADING);
                        act.doCleanCpuData();
                        act.mCpuIconBgLevel = 1;
                        if (act.mCpuTemp > 0) {
                            act.mCpuItem.decreaseTemp(act.mCpuIconBgLevel,
                                    true, true);
                            sendEmptyMessageDelayed(CLEAN_CPU_END, 300);
                        } else {
                            act.mCpuTemp = 0;
                            act.mCpuItem.decreaseTemp(act.mCpuIconBgLevel,
                                    false, true);
                            sendEmptyMessageDelayed(CLEAN_CPU_END, 300);
                        }
                    }
                }
                break;
                case START_CLEAN_LAGGING:
                    act.doCleanLagging();

                    break;
                case UPDATE_BG:
                    if (act.mRootView != null) {
                        act.mRootView.setBackgroundColor(msg.arg1);
                    }
                    break;

                // Row updates can arrive in bursts. The redraw runs only when the point checker
                // allows it, and is posted so it follows the current message.
                case CHECK_POINT_TRIGGER:
                    if (act.mPointChecker.canStart()) {
                        post(act.mPointerUpdater);
                    }
                    break;
                // Schedules a dismiss for each row 60 ms apart, then the result view at 100 ms per
                // row plus 500 ms. Example: 3 rows dismiss at 60, 120 and 180 ms, and the result
                // view appears at 800 ms.
                case CLEAN_ALL_END: {
                    int count = 0;
                    for (BaseBoostItem item : act.mUIItemList) {
                        count++;
                        Message m = Message.obtain();
                        m.what = DISMISS_ITEM;
                        m.obj = item;
                        sendMessageDelayed(m, count * 60);
                    }
                    sendEmptyMessageDelayed(SHOW_RESULT_VIEW, count * 100 + 500);
                    break;
                }
                case DISMISS_ITEM:
                    if (msg.obj != null && msg.obj instanceof BaseBoostItem) {
                        act.dismissBoostedItem((BaseBoostItem) msg.obj);
                    }
                    break;
                // End of a CPU step: the arrow is restored, the point is updated, and the next
                // queued step is started.
                case CLEAN_CPU_END:
                    if (act.mCpuItem != null) {
                        act.mCpuItem.setRightIconState(BaseBoostItem.ICON_STATE_ARROW);
                    }
                    act.updateCpuItemPoint(act.mHasCpuCheckOut);
                    act.doBoost(false);
                    break;
                // End of a memory step: starts the next queued step, then redraws the memory row
                // with arg1 2, the "boosted" text.
                case CLEAN_MEMORY_END: {
                    act.updateMemeryItemPoint(act.mHasMemoryToClean);
                    act.doBoost(false);
                    Message msg0 = obtainMessage();
                    msg0.arg1 = 2;
                    msg0.arg2 = msg.arg2;
                    msg0.what = UPDATE_MEMORY_ITEM;
                    sendMessage(msg0);
                    break;
                }
                // Shows loading, then runs the size countdown. Its onEnd posts the real
                // START_CLEAN_MEMEORY step through this handler.
                case START_CLEAN_MEMEORY_FAKE:
                    if (act.mMemoryItem != null) {
                        act.mMemoryItem.setRightIconState(BaseBoostItem.ICON_STATE_LOADING);
                    }

                    // act is a final local, so the worker-thread callbacks reach the activity
                    // strongly while the countdown runs.
                    act.doCleanMemeoryFake(new ICleanCallback() {

                        @Override
                        public void updateContent(final String content) {
                            act.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(content)) {
                                        act.mMemoryItem.setContent(content);
                                    }
                                }

                            });

                        }

                        @Override
                        public void onEnd() {
                            sendEmptyMessage(START_CLEAN_MEMEORY);
                        }

                    });
                    break;
                // Redraws the memory row. arg1 1 means scan finished, showing the size with a
                // check, or "perfect" when nothing is left. arg1 2 means cleaned and shows the
                // boosted percent. Any other arg1 shows the size text with an empty value.
                case UPDATE_MEMORY_ITEM:
                    if (act.mMemoryItem != null) {
                        String content;
                        boolean checkOut;
                        // The level is recomputed from the percent and from whether any bytes
                        // remain, so it follows the latest clean.
                        act.mMemoryLevel = BoostUiUtils
                                .getMemoryIconBgLevel(act.mMemoryPercent,
                                        act.mMemoryToCleanSize > 0);
                        if (msg.arg1 == 1 && act.mMemoryToCleanSize > 0) {
                            act.mMemoryItem.setRightIconState(BaseBoostItem.ICON_STATE_CHECKED);
                            checkOut = true;
                            content = act.mBoostUtils
                                    .fortmatString(
                                            act.mContext,
                                            R.string.boost_memeory_item_content_size,
                                            SizeUtil.formatSize3Color(
                                                    act.mMemoryToCleanSize,
                                                    BoostUiUtils
                                                            .getTextColorByLevel(act.mMemoryLevel)));

                        } else if (msg.arg1 == 2) {
                            act.mMemoryItem.setRightIconState(BaseBoostItem.ICON_STATE_ARROW);
                            checkOut = false;
                            // A negative percent is shown as 5.
                            int cleanedPercent = (act.mMemoryPercent < 0) ? 5
                                    : act.mMemoryPercent;
                            content = act.mBoostUtils.fortmatString(
                                    act.mContext,
                                    R.string.boost_memeory_item_boosted_content,
                                    cleanedPercent + "%");
                        } else if (msg.arg1 == 1 && act.mMemoryToCleanSize <= 0) {
                            act.mMemoryItem.setRightIconState(BaseBoostItem.ICON_STATE_ARROW);
                            checkOut = false;
                            content = act.mContext
                                    .getResources()
                                    .getString(
                                            R.string.boost_memeory_item_content_perfect);
                        } else {
                            checkOut = false;
                            content = act.mBoostUtils
                                    .fortmatString(
                                            act.mContext,
                                            R.string.boost_memeory_item_content_size,
                                            "");
                        }

                        act.mMemoryItem.setContent(content);
                        act.mMemoryItem.setBgColorLevel(act.mMemoryLevel);
                        act.updateMemeryItemPoint(checkOut);
                    }
                    break;
                // Same countdown pattern as the memory row, ending in START_CLEAN_CPU.
                case START_CLEAN_CPU_FAKE:
                    if (act.mCpuItem != null) {
                        act.mCpuItem.setRightIconState(BaseBoostItem.ICON_STATE_LOADING);
                    }
                    act.doCleanCpuDataFake(new ICleanCallback() {

                        @Override
                        public void updateContent(final String content) {
                            act.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(content)) {
                                        act.mCpuItem.setContent(content);
                                    }
                                }

                            });

                        }

                        @Override
                        public void onEnd() {
                            sendEmptyMessage(START_CLEAN_CPU);
                        }

                    });
                    break;
                case UPDATE_CPU_ITEM:
                    if (act.mCpuItem != null) {
                        act.mCpuItem.setBgColorLevel(act.mCpuIconBgLevel);
                        boolean checkOut;
                        // Checked only when the result type is not 14 and a check-out exists; the
                        // point checker receives the same flag.
                        if (act.mCpuResultType != 14
                                && act.mHasCpuCheckOut) {
                            act.mCpuItem.setRightIconState(BaseBoostItem.ICON_STATE_CHECKED);
                            checkOut = true;
                        } else {
                            act.mCpuItem.setRightIconState(BaseBoostItem.ICON_STATE_ARROW);
                            checkOut = false;
                        }
                        act.mCpuItem.setContent(act.mBoostUtils.getCpuItemText(
                                act.mContext, act.mCpuTemp, act.mCpuResultType,
                                checkOut));
                        act.updateCpuItemPoint(checkOut);
                    }
                    break;
                case SHOW_LAGGING_ITEM:
                    if (msg.obj != null && msg.obj instanceof ScanResult) {
                        ScanResult result = (ScanResult) msg.obj;
                        act.initLaggingData(result);
                    }
                    break;
                case SHOW_CPU_ITEM:
                    if (msg.obj != null && msg.obj instanceof ScanResult) {
                        ScanResult result = (ScanResult) msg.obj;
                        act.initCpuData(result);
                    }
                    break;
                // arg1 separates early scan data (1) from the final result (2); other values are
                // ignored.
                case SHOW_MEMORY_ITEM: {
                    if (msg.obj != null && msg.obj instanceof ScanResult) {
                        ScanResult result = (ScanResult) msg.obj;
                        if (msg.arg1 == 1) {
                            act.initMemeoryData(false, result);
                        } else if (msg.arg1 == 2) {
                            act.initMemeoryData(true, result);
                        }
                    }
                    break;
                }
                // Posted 500 ms after finishAll.
                case GET_REPORT_INFO:
                    act.getReportLevelInfo();
                    break;
            }
        }
    }

    /**
     * Redraws the header and bottom button from the rows. It finds the highest colour level and,
     * among red rows, the one with the highest abnormal level. It picks a warning text for that
     * row, updates background and points, and sets the header text unless a boost is running.
     */
    private Runnable mPointerUpdater = new Runnable() {

        @Override
        public void run() {
            // With no rows nothing is redrawn.
            if (mUIItemList == null || mUIItemList.size() <= 0) {
                return;
            }
            String abnormalDesc = null;
            BaseBoostItem maxLevelItem = null;
            int maxColorLevel = 1;
            for (BaseBoostItem item : mUIItemList) {
                if (item != null && item.getBgColorLevel() >= maxColorLevel) {
                    maxColorLevel = item.getBgColorLevel();
                    // Only red rows compete. Later red rows replace the pick only with a strictly
                    // higher abnormal level, so ties keep the first in list order.
                    if (maxColorLevel == ColorGradual.BG_LEVEL_EXTREME_ABNORMAL_RED) {
                        if (maxLevelItem == null) {
                            maxLevelItem = item;
                        } else {
                            if (item.getAbnormalLevel() > maxLevelItem.getAbnormalLevel()) {
                                maxLevelItem = item;
                            }
                        }
                    }
                }
            }
            if (maxLevelItem != null) {
                if (maxLevelItem.type == BoostMainAdapter.LAGGING_ITEM) {
                    // The lagging warning depends on which counts are non-zero. With both at 0 no
                    // text is chosen, and the header falls through to the count or normal text.
                    if (mLaggingCPUCount > 0 && mLaggingAutoStartCount > 0) {

                        abnormalDesc = getString(
                                R.string.boost_main_head_description_abnormal_lagging_both,
                                mLaggingAutoStartCount + mLaggingCPUCount);
                    } else if (mLaggingAutoStartCount > 0) {
                        abnormalDesc = getString(
                                R.string.boost_main_head_description_abnormal_lagging_autostart);
                    } else if (mLaggingCPUCount > 0) {
                        abnormalDesc = getString(
                                R.string.boost_main_head_description_abnormal_lagging_cpu);
                    }
                } else if (maxLevelItem.type == BoostMainAdapter.MEMORY_ITEM) {
                    abnormalDesc = getString(R.string.boost_main_head_description_abnormal_memory);
                } else if (maxLevelItem.type == BoostMainAdapter.CPU_ITEM) {
                    abnormalDesc = getString(R.string.boost_main_head_description_abnormal_cpu);
                }

            }

            // The background fades to the full level, while the point checker gets levels above 2
            // reduced by one. Example: level 4 colours at 4 and scores points at 3.
            int bgColorLevel = maxColorLevel;
            mColorGradual.gradual(bgColorLevel);
            if (bgColorLevel > 2) {
                bgColorLevel--;
            }
            mPointChecker.getPoint(bgColorLevel);
            int checkOutNum = mPointChecker.getCheckOutNum();
            mClockViewController.updateHeadPercentAnim(mMemoryPercent);
            refreshBottomButton(checkOutNum > 0);
            // While boosting, the header keeps the "boosting" text that onClick set.
            if (!mbBoostting) {
                if (maxColorLevel == ColorGradual.BG_LEVEL_EXTREME_ABNORMAL_RED
                        && !TextUtils.isEmpty(abnormalDesc)) {
                    mClockViewController.updateHeadDescription(abnormalDesc, getResources()
                            .getDrawable(R.drawable.cm_icon_warning));
                } else if (checkOutNum > 0) {
                    mClockViewController.updateHeadDescription(
                            getString(R.string.boost_main_clock_view_sub_title3, checkOutNum), null);
                } else {
                    mClockViewController.updateHeadDescription(
                            getString(R.string.boost_main_clock_view_title_high), null);
                }
            }
        }
    };

    /**
     * The colour animator reports each step. Pending UPDATE_BG messages are replaced so only the
     * latest colour is applied, and updates stop once the result view is shown. The initial colour
     * is the blue level.
     */
    private void initColorGradual() {
        mColorGradual = new ColorGradual();
        mColorGradual.bindCallBack(new RefreshColorCallBack() {
            @Override
            public void refreshColor(int color) {
                if (mHandler != null && !mIsResultShow) {
                    mHandler.removeMessages(UPDATE_BG);
                    mHandler.sendMessage(mHandler.obtainMessage(UPDATE_BG, color, 0));
                }
            }
        });
        mColorGradual.setColorByLevel(ColorGradual.BG_LEVEL_PERFECT_BLUE);
    }

    /**
     * Scrolls the list on the main thread when the row being cleaned is not before the last
     * visible position. The target adds the child count to the row index, so the scroll moves past
     * the row.
     */
    private void adjustShowingPosition(final BaseBoostItem boosttingItem) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mUIItemList != null) {
                    int index = mUIItemList.indexOf(boosttingItem);
                    // Example: last visible position 1 and row index 2 count as hidden, so the
                    // list scrolls.
                    boolean visible = mListView.getLastVisiblePosition() > index ? true
                            : false;
                    if (!visible) {
                        int c = mListView.getChildCount();
                        mListView.smoothScrollToPosition(c + index);
                    }
                }
            }
        });
    }

    /**
     * Animates one row away on the main thread. The list child at the row's index is used, so this
     * relies on the list being at the top, as onClick arranges. A row with no child view is
     * skipped, and the same row is not dismissed twice at once.
     */
    private void dismissBoostedItem(final BaseBoostItem boosttedItem) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mUIItemList == null || boosttedItem == null
                        || mListView == null) {
                    return;
                }
                if (mProcessingItem == boosttedItem) {
                    return;
                }
                mProcessingItem = boosttedItem;
                int index = mUIItemList.indexOf(boosttedItem);
                View v = mListView.getChildAt(index);
                if (v != null) {
                    DismissItemFunction dif = new DismissItemFunction(v, new DismissCallbacks() {

                        @Override
                        public void onDismiss(View view) {
                            if (view != null) {
                                // The view is only made invisible; the row stays in mUIItemList
                                // and the adapter.
                                view.setVisibility(View.INVISIBLE);
                            }

                            mProcessingItem = null;

                        }
                    });

                    dif.removeSingleItemAnimate(v);
                }
            }
        });
    }

    /**
     * Fades the list container in while sliding it up from one parent height below, over 300 ms.
     * When the slide ends it posts STAET_LIST_ANIM to attach the adapter and play the row
     * animation.
     */
    private void animListBackground() {
        if (mListContainer != null) {
            final int duration = 300;
            AnimationSet aniSet = new AnimationSet(true);
            AlphaAnimation aplha = new AlphaAnimation(0.0f, 1.0f);
            aplha.setDuration(duration);
            TranslateAnimation transAnim = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
            transAnim.setDuration(duration);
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
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(STAET_LIST_ANIM);
                    }
                }
            });
            aniSet.setInterpolator(new AccelerateDecelerateInterpolator());
            aniSet.addAnimation(aplha);
            aniSet.addAnimation(transAnim);
            mListContainer.setVisibility(View.VISIBLE);
            mListContainer.startAnimation(aniSet);
        }

    }

    /**
     * Builds the per-row entrance: fade and a slide from 10% of parent height with an overshoot,
     * 250 ms each. The 0.5 delay starts each row half a duration (125 ms) after the previous one.
     */
    private LayoutAnimationController buildListShowLayoutAnimation() {
        final int duration = 250;
        AnimationSet aniSet = new AnimationSet(true);
        AlphaAnimation aplha = new AlphaAnimation(0.0f, 1.0f);
        aplha.setDuration(duration);
        TranslateAnimation transAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.1f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
        transAnim.setDuration(duration);
        transAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        aniSet.setInterpolator(new OvershootInterpolator(1.5f));
        aniSet.addAnimation(aplha);
        aniSet.addAnimation(transAnim);
        LayoutAnimationController controller = new LayoutAnimationController(aniSet, 0.5f);
        return controller;
    }

    /**
     * Bottom button. It is ignored until the scan finishes. With check-outs it locks the button,
     * shows the boosting text and starts the clean queue; without any it closes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.data_clean_click_button:
                if (isClickValid()) {
                    // Scrolling to the top lets dismissBoostedItem find rows by their list index
                    // among the visible children.
                    if (mListView.getSelectedItemPosition() != 0) {
                        mListView.setSelection(0);
                    }
                    if (mPointChecker != null) {
                        int checkOutNum = mPointChecker.getCheckOutNum();
                        mBoostOpReport.setButtonClick(true);
                        // The button click is reported before the branch, so both boost and finish
                        // count as a click.
                        if (checkOutNum > 0) {
                            mbAllowOperate = false;
                            mClockViewController
                                    .updateHeadDescription(
                                            getString(R.string.boost_main_head_description_boostting),
                                            null);
                            mbBoostting = true;
                            doBoost(true);
                        } else {
                            finish();
                        }
                    }
                }

                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                prepareMenu();
                UIUtils.toggleMenuAsLocation(mMenu, mMenuBtn);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back also returns RESULT_OK, the same as the title back arrow and the result page
        // button.
        setResult(RESULT_OK);
        super.onBackPressed();

    }

    /**
     * Final report fields: the memory percent at close and the letters of rows still checked.
     */
    private void updateReportItemInfo() {
        StringBuffer reportString = new StringBuffer();
        if (mUIItemList != null && mUIItemList.size() > 0) {
            for (BaseBoostItem item : mUIItemList) {
                if (item != null && item.isChecked()) {
                    reportString.append(item.mItemReportType);
                }
            }

        }
        mBoostOpReport.setRamPerOptimie(mMemoryPercent);
        mBoostOpReport.setBackPidNum(reportString.toString());
    }

    /**
     * Stops the clean chain first, then sends the report, releases rows, views and engines, and
     * resets the stored CPU temperature to 0.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        notifyStop();
        if (mBoostOpReport != null) {
            updateReportItemInfo();
            mBoostOpReport.initAndReport();
        }

        if (mUIItemList != null && mUIItemList.size() > 0) {
            for (BaseBoostItem item : mUIItemList) {
                if (item != null) {
                    item.ondestroy();
                }

            }
        }

        if (mForCleanItemList != null) {
            mForCleanItemList.clear();
        }

        if (mClockViewController != null) {
            mClockViewController.onDestroy();
        }
        if (mViewFinish != null) {
            mViewFinish.dettach();
        }
        if (mBoostEngine != null) {
            mBoostEngine.destroy();
        }
        if (mColorGradual != null) {
            mColorGradual.destroy();
        }
        // Clears the CPU temperature kept in ServiceConfigManager with both arguments 0.
        ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setCpuTemerature(0, 0);
        if (mResultHelper != null) {
            mResultHelper.finish();
        }
    }
}
