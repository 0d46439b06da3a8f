/*
 * Runs a CPU cool-down screen: a spinning scan animation plays on the main thread while a
 * background HandlerThread asks a CPU service for usage, temperature and per-app CPU data, then
 * either a list of apps to close or a result page is shown. The two sides meet through
 * mChecksLeft, which starts at 1, is raised when checkProcessData starts a running-app query, and
 * is lowered as each query finishes; after the animation the handler polls it every 100 ms before
 * calling showResultView. If a full clean was recorded within the last five minutes, no data
 * thread is started and the result page follows the animation directly. The clean button kills or
 * clears the listed apps, and the list's removal callback stores the clean time and swaps in the
 * result page.
 */
package com.alterel.ui.process;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.process.ProcessModel;
import com.alterel.func.process.ProcessUtils;
import com.alterel.processcleaner.EventBasedTitleActivity;
import com.alterel.report.cmlite_btn_click;
import com.alterel.synipc.IProcessCpuManager;
import com.alterel.synipc.ServiceManager;
import com.alterel.ui.resultpage.ResultPadInfo;
import com.alterel.ui.resultpage.lite.ItemGroup;
import com.alterel.ui.resultpage.lite.ResultHelper;
import com.alterel.ui.resultpage.lite.ResultView;
import com.alterel.ui.widget.FlatTitleLayout;
import com.alterel.ui.widget.LockAndDimissListTouchListener;
import com.alterel.ui.widget.PinnedHeaderExpandableListView;
import com.alterel.ui.widget.ShadowSizeView;
import com.alterel.ui.widget.TouchListView;
import com.alterel.util.DimenUtils;
import com.alterel.util.WeatherUtils;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.util.ColorGradual;
import com.ixvatra.security.util.HtmlUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Activity whose fields are written by the data thread (list, temperature, flags) and read on the
 * main thread once mChecksLeft reaches zero; all view work happens on the main thread through
 * CPUHandler messages and animation callbacks.
 */
public class CpuNormalActivity extends EventBasedTitleActivity implements
        FlatTitleLayout.OnTitleClickListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Milliseconds in one minute; initData multiplies it by 5 to get the 300000 ms window in which
     * a previous full clean skips the scan.
     */
    private static final long ONE_MINUTE = 1 * 60 * 1000;
    /**
     * Message codes handled by CPUHandler; MSG_SHOW_SCANNING_REUSLT is re-posted to itself while
     * checks are still pending.
     */
    private static final int MSG_HANDLER_UPDATE_COLOR = 1;
    private static final int MSG_START_ANIM = 2;
    private static final int MSG_UPDATE_COUNT = 3;
    private static final int MSG_SHOW_SCANNING_REUSLT = 4;

    /**
     * Values carried in the FROM_TYPE extra; onCreate falls back to FROM_PROCESS when the extra is
     * absent.
     */
    public static final int FROM_PROCESS = 1;
    public static final int FROM_RESULT_LIEBAO_KNOW_ITEM = 6;
    public static final int FROM_BOOST_MAIN_RESULT = 7;
    public static final String FROM_TYPE = "from_type";

    private View mRootView = null;
    private View mScanningRootView = null;
    private ImageView mScanningCircleView = null;
    private TextView mScanningTextView = null;
    private ResultView mViewFinish = null;

    private CpuResultPageUtils mResultUtils = null;
    /**
     * Created with the activity and holding it only weakly, so delayed messages left in the queue
     * do not keep a destroyed activity alive.
     */
    private CPUHandler mHandler = new CPUHandler(this);
    private ColorGradual mColorGradual = null;
    private Context mContext = null;
    private int mFromType = 0;

    private View mNormalContentView = null;
    private View mNoTempView = null;
    private ShadowSizeView mTempSizeView = null;
    private View mHeaderView = null;
    private ImageView mHeaderIcon = null;
    private TextView mHeaderLabelTv = null;
    private TextView mHeaderCountTv = null;
    private Button mCleanBtn = null;
    private ProcessDialogUtils mDialogUtils = null;
    private CpuNormalListAdapter mNormalAdapter = null;
    /**
     * Rows to show; created on the data thread, so it stays null when no scan runs (recent clean)
     * and every main-thread reader checks for null or runs only after mChecksLeft reaches zero.
     */
    private List<CpuNormalListAdapter.CpuNormalModel> mNormalList = null;
    /**
     * ProcessModel entries matching, in order, the rows added by the running-app fallback;
     * boostCpu hands this list to clearAllRunningApp.
     */
    private List<ProcessModel> mRunningRawList = null;
    private HandlerThread mDataThread = null;
    private LockAndDimissListTouchListener mTouchListener = null;
    
    /**
     * True when the last full clean is within five minutes; it suppresses the data thread, keeps
     * mResultPageType at 14 and sends showResultView straight to the result page.
     */
    private boolean isLastCleaned = false;
    /**
     * Row count recorded by checkProcessData after the list is built.
     */
    private int mCpuNormalCount = 0;
    /**
     * Set by boostCpu and cleared in onRemoveFinish; blocks a second clean and item clicks while
     * apps are being closed.
     */
    private boolean mIsBoosting = false;
    /**
     * Ensures the last-check time is written at most once per activity instance even if the scan
     * animation ends more than once.
     */
    private boolean mIsRecordCheckTime = false;
    private boolean mHasTemperature = false;
    private boolean mIsTemperatureHigh = false;
    /**
     * Set when the CPU check reports type 3; the rows then come from recent tasks, carry no CPU
     * figures and every listed package is killed on clean.
     */
    private boolean mIsFromRecentTask = false;
    /**
     * Set when rows come from the running-app fallback; it selects the expandable list, the
     * process subtitles and clearAllRunningApp on clean.
     */
    private boolean mIsFromProcess = false;
    private ImageView mTopAnimIconImg = null;
    private TextView mTopTv = null;
    /**
     * Rounded Celsius reading (it is converted with changeTemperatureCToF for display); 0 means no
     * temperature was obtained.
     */
    private int mCurrTemp = 0;
    private boolean mIsTempF = false;
    /**
     * Degrees shown as cooled on the result page, 2 or 3 from getCoolTemp(2, 4), and subtracted
     * from mCurrTemp when the clean temperature is saved.
     */
    private int mCoolTemp = 0;
    /**
     * Process-fallback thresholds; these defaults apply unless getProcessTempThreshold returns a
     * pair whose first value is lower than its second.
     */
    private int mProcessMiddleTemp = 47;
    private int mProcessHighTemp = 56;
    private AnimationSet mTopAnimSet = null;

    private boolean mIsResultShow = false;
    /**
     * Number of outstanding data queries: 1 for the initial CPU check, plus 1 while the
     * running-app query is in flight; the result is shown only at 0.
     */
    private final AtomicInteger mChecksLeft = new AtomicInteger(1);
    private IProcessCpuManager mCpuManager = null;
    /**
     * System CPU usage as a whole percent, rounded half up from the service's fraction.
     */
    private int mSysCpu = 0;

    /**
     * Reported in onDestroy: op 1 when the clean button or the result page's bottom button was
     * pressed, otherwise op 2.
     */
    private boolean mHasClickCoolBtn = false;
    private PageStayTimer mNormalViewTimer = new PageStayTimer();
    private PageStayTimer mResultTimer = new PageStayTimer();
    /**
     * Result page kind: 13 by default, 14 after a recent clean, otherwise whatever
     * CpuUiUtils.analyzeCpuTemp returns; values 17 to 20 also pick the background color and the
     * adapter's high-temperature flag.
     */
    private int mResultPageType = 13;
    private PinnedHeaderExpandableListView mExpandNormalListView;
    private CpuNewNormalAdapter mExpandNormalAdapter;
    private TouchListView mNormalListView;
    private TextView mFooterViewEmpty;
    /**
     * Clean button height in pixels, measured once after layout and used to size the list footer.
     */
    private int mButtonHeight;

    /**
     * Starts this activity with the given origin stored under FROM_TYPE.
     */
    public static void goToCpuNormalActivity(Context context, int from){
        Intent intent = new Intent(context, CpuNormalActivity.class);
        intent.putExtra(FROM_TYPE, from);
        context.startActivity(intent);
    }

    /**
     * Order matters: colors and title first, then initData starts the data thread before initView
     * schedules the scan animation, so the query runs during the animation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Two-argument overload of the base title activity that applies the title bar style.
        super.onCreate(savedInstanceState, R.style.TitleBarStyle);

        setContentView(R.layout.activity_cpu_normal_layout);
        manualReport(true);
        mFromType = getIntent().getIntExtra(FROM_TYPE, CpuNormalActivity.FROM_PROCESS);
        mContext = this;
        mResultUtils = new CpuResultPageUtils(mContext);
        // Color updates reach the views only as handler messages, so they are applied after
        // onCreate returns and mRootView has been bound by initView.
        initColorGradual();
        initTitleView();
        initData();
        initView();
    }

    /**
     * Sends an activation report with fixed byte fields each time the activity becomes visible,
     * including on return from the background.
     */
    @Override
    public void onStart(){
        super.onStart();
        Bundle mBundle = new Bundle();
        mBundle.putByte("f", (byte)0);
        mBundle.putByte("network",(byte)0);
        mBundle.putByte("pageid", (byte)1);
        mBundle.putByte("ftype",(byte)0);
        reportActive(mBundle);
    }

    /**
     * Hides the title menu and routes title clicks, of which only BACK is handled, to
     * onTitleClick.
     */
    private void initTitleView () {
        FlatTitleLayout titleLayout = (FlatTitleLayout)findViewById(R.id.cpu_normal_title);
        titleLayout.setMenuVisibility(View.GONE);
        titleLayout.setTitle(getResources().getString(R.string.cpu_cooldown_title));
        titleLayout.setOnTitleClickListener(this);
    }

    /**
     * Reads the temperature unit, decides from the stored clean time whether to skip the scan, and
     * otherwise queues the CPU query on a new thread.
     */
    private void initData () {

        mIsTempF = WeatherUtils.iTempF();
        long lastAllCleanedTime = ServiceConfigManager.getInstanse(mContext).getCpuNormalLastAllCleanedTime();
        if(0 != lastAllCleanedTime) {
            // Math.abs also accepts a stored time slightly in the future; a clean 3 minutes ago
            // gives 180000 <= 300000, so the scan is skipped.
            if (Math.abs(System.currentTimeMillis() - lastAllCleanedTime) <= ONE_MINUTE * 5) {
                this.isLastCleaned = true;
                mResultPageType = 14;
            }
        }
        if (!isLastCleaned) {
            // Started only when a scan is needed; onDestroy quits it if it exists.
            mDataThread = new HandlerThread("CPUNormalThread");
            mDataThread.start();
            // Runs once on the dedicated CPUNormalThread. The fields it fills are read on the main
            // thread by showResultView, which the scan animation triggers about 2.75 s after
            // creation (150 ms delay, 2500 ms rotation, 100 ms delay), once mChecksLeft is 0.
            new Handler(mDataThread.getLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The list is created here rather than at field declaration, so
                    // showResultView's null check distinguishes a scan that never ran.
                    mNormalList = new ArrayList<CpuNormalListAdapter.CpuNormalModel>();
                    try {
                        // When the service lookup returns null, no data is filled and the run just
                        // decrements mChecksLeft, leading to an empty-list result page.
                        mCpuManager = (IProcessCpuManager) ServiceManager
                                .getInstance()
                                .getService(ServiceManager.PROCESS_CPU_MANAGER);
                        if (mCpuManager != null) {
                            // Rounds the usage fraction to a percent: 0.423 gives 42.3 + 0.5 =
                            // 42.8, truncated to 42.
                            mSysCpu = (int) (mCpuManager.getCpuUsage() * 100.0f + 0.5f);
                            float temp[] = new float[2];
                            // A cached pair is used only when both values are positive; otherwise
                            // both readings are taken from the service.
                            int[] tempCache = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).getCpuTemperature();
                            if (null != tempCache && tempCache.length == 2 && tempCache[0] > 0 && tempCache[1] > 0) {
                                temp[0] = tempCache[0];
                                temp[1] = tempCache[1];
                            } else {
                                temp[0] = mCpuManager.getTemperature(1);
                                temp[1] = mCpuManager.getTemperature(2);
                            }
                            // Both readings must be positive for the temperature to count;
                            // mCurrTemp uses the second one, so 48.6 becomes 49.
                            if (temp[0] > 0 && temp[1] > 0) {
                                mHasTemperature = true;
                                mIsTemperatureHigh = CpuUiUtils.isCpuTemperatureAbnoraml(temp);
                                mCurrTemp = Math.round(temp[1]);
                            }
                            CpuCheckUtils checkUtils = new CpuCheckUtils();
                            CpuCheckUtils.CpuCheckSettings checkSettings = new CpuCheckUtils.CpuCheckSettings();
                            // Only the normal CPU check is run; recent tasks are included only
                            // when the temperature was judged abnormal.
                            checkSettings.needCheckCpuAbnormal = false;
                            checkSettings.needCheckCpuNormal = true;
                            checkSettings.needCheckRecentTask = mIsTemperatureHigh;

                            checkUtils.setCpuCheckSettings(checkSettings);
                            checkUtils.setCpuCheckCallBack(new CpuCheckUtils.ICpuCheckCallback() {
                                // Converts reported apps into rows for result types 2 and 3 and
                                // ignores other types, then calls checkProcessData after every
                                // report, even an empty one.
                                @Override
                                public void onCheckFinished(int type, List<CpuCheckUtils.CpuData> data) {
                                    switch (type) {
                                        case 2:
                                        case 3:
                                            if (null != data && data.size() > 0) {
                                                // Once set, the recent-task flag stays true, so
                                                // later items and later reports are also stored
                                                // without CPU figures.
                                                if (type == 3) {
                                                    mIsFromRecentTask = true;
                                                }
                                                for (CpuCheckUtils.CpuData item : data) {
                                                    CpuNormalListAdapter.CpuNormalModel model = new CpuNormalListAdapter.CpuNormalModel();
                                                    model.pkgName = item.pkgName;
                                                    model.oom = item.oom;
                                                    if (!mIsFromRecentTask) {
                                                        model.cpuUsage = item.cpuUsage;
                                                        // Percent above average: usage 30 with average 10
                                                        // gives (30 - 10) * 100 / 10 = 200; with no average,
                                                        // or usage not above it, the row shows 100.
                                                        model.overPercent = item.avgCpu > 0 && item.cpuUsage > item.avgCpu ? ((item.cpuUsage - item.avgCpu) * 100 / item.avgCpu) : 100;
                                                    }
                                                    model.hasClicked = false;
                                                    mNormalList.add(model);
                                                }
                                                // Clears the callback's list after its items have
                                                // been copied into rows.
                                                data.clear();
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    checkProcessData();
                                }
                            });
                            checkUtils.startCpuCheck(false);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    // Counts off the initial check even when the service was missing or threw a
                    // RemoteException, so the poller is not left waiting.
                    mChecksLeft.decrementAndGet();
                }
            });
        }
    }

    /**
     * Applies configured thresholds, then, when the CPU check produced no rows and the temperature
     * is high enough, queries running apps as a fallback; otherwise just records the row count.
     */
    private void checkProcessData() {
        int[] processTemp = CpuUiUtils.getProcessTempThreshold();
        if (processTemp != null && processTemp.length == 2) {
            // Only an increasing pair is taken: {45, 55} replaces the defaults, {55, 45} keeps 47
            // and 56.
            if (processTemp[0] < processTemp[1]) {
                mProcessMiddleTemp = processTemp[0];
                mProcessHighTemp = processTemp[1];
            }
        }
        
        // With the default middle threshold of 47, a scan without a temperature (mCurrTemp 0)
        // never takes the fallback path.
        if (mNormalList.isEmpty() && CpuUiUtils.isNeedCheckProcess() && mCurrTemp >= mProcessMiddleTemp) {
            // Raised before the asynchronous query starts so the poller waits for its result; the
            // callback lowers it again whatever the result.
            mChecksLeft.incrementAndGet();
            CpuUiUtils.getCurrentRunningApp(this, new CpuUiUtils.AppResultCallback() {
                // Builds fallback rows from the running apps; an empty or null result leaves the
                // list and the count as they were.
                @Override
                public void result(List<ProcessModel> rawRunningList) {
                    if (rawRunningList != null && rawRunningList.size() > 0) {
                        if (mRunningRawList != null) {
                            mRunningRawList.clear();
                        }
                        java.util.List<ProcessModel> cpuShowRunningList = new java.util.ArrayList();
                        for (ProcessModel processModel : rawRunningList) {
                            // Keeps only non-null, checked entries that have a package name.
                            if (processModel != null && processModel.isChecked() && !TextUtils.isEmpty(processModel.getPkgName())) {
                                cpuShowRunningList.add(processModel);
                            }
                        }

                        if (cpuShowRunningList.size() > 0) {
                            mRunningRawList = new java.util.ArrayList<ProcessModel>();

                            // Caps the rows at half the candidates plus one, because the loop
                            // stops only when tempIndex exceeds totalShowSize: 7 candidates give
                            // 3, so indices 0 to 3 make 4 rows; 1 or 2 candidates give 1, so up to
                            // 2 rows.
                            int totalShowSize = cpuShowRunningList.size() / 2;
                            if (totalShowSize < 1) {
                                totalShowSize = 1;
                            }
                            int tempIndex = 0;
                            for (ProcessModel processModel : cpuShowRunningList) {
                                if (tempIndex > totalShowSize) {
                                    break;
                                }
                                CpuNormalListAdapter.CpuNormalModel cpuModel = new CpuNormalListAdapter.CpuNormalModel();
                                cpuModel.pkgName = processModel.getPkgName();
                                mNormalList.add(cpuModel);
                                // Kept in step with the rows so boostCpu clears exactly the apps
                                // that were shown.
                                mRunningRawList.add(processModel);
                                tempIndex++;
                            }
                            cpuShowRunningList.clear();
                        }
                        
                        // The process mode is chosen only when the fallback actually produced
                        // rows.
                        if (mNormalList != null && mNormalList.size() > 0) {
                            mIsFromProcess = true;
                        }
                        mCpuNormalCount = mNormalList.size();
                    }
                    mChecksLeft.decrementAndGet();
                }
            });
        } else {
            mCpuNormalCount = mNormalList.size();
        }

        // The cooled amount is drawn only when a temperature exists; without one mCoolTemp stays
        // 0.
        if (mHasTemperature) {
            mCoolTemp = getCoolTemp(2, 4);
        }
    }

    /**
     * Random whole value from min up to but excluding max; the int cast truncates, so (2, 4)
     * yields 2 or 3.
     */
    private int getCoolTemp(int min, int max) {
        return (int) (Math.random() * (max - min) + min);
    }

    /**
     * Binds only the scanning views; list and result views live in ViewStubs inflated later.
     */
    private void initView () {
        mRootView = (View)findViewById(R.id.cpu_parent);
        mScanningRootView = (View)findViewById(R.id.cpu_normal_scan_container);
        mScanningTextView = (TextView)findViewById(R.id.cpu_normal_scan_text);
        mScanningTextView.setText(getResources().getString(R.string.cpu_scanning));
        mScanningCircleView = (ImageView)findViewById(R.id.cpu_normal_scan_circle);

        // Starts the scan animation after 150 ms through the handler.
        mHandler.sendEmptyMessageDelayed(MSG_START_ANIM, 150);
    }

    private void startScanAnim () {
        // Three full turns (1080 degrees) around the image's center over 2500 ms.
        Animation rotateAnim = new RotateAnimation(0, 1080,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // Stores the check time once, then hands over to the result poller after 100 ms.
            @Override
            public void onAnimationEnd(Animation animation) {
                if (!mIsRecordCheckTime) {
                    mIsRecordCheckTime = true;
                    ServiceConfigManager.getInstanse(mContext).setCpuNormalLastCheckTime(System.currentTimeMillis());
                }
                mHandler.sendEmptyMessageDelayed(MSG_SHOW_SCANNING_REUSLT, 100);
            }
        });
        // Keeps the circle at its final angle instead of snapping back.
        rotateAnim.setFillAfter(true);
        rotateAnim.setDuration(2500);
        mScanningCircleView.startAnimation(rotateAnim);
    }

    /**
     * Recomputes the page type only when a scan ran; a recent clean keeps 14.
     */
    private void showResultView () {
        if (!isLastCleaned) {
            initResultPageType();
        }

        // The app list is shown only when rows exist and no recent clean was recorded; every other
        // case goes straight to the result page.
        if (mNormalList != null && !mNormalList.isEmpty() && !isLastCleaned) {
            inflateNormalView();
        } else {
            inflateResultView();
            
        }

    }

    /**
     * Derives the page type from the row presence, temperature and source flags gathered by the
     * data thread.
     */
    private void initResultPageType() {
        mResultPageType = CpuUiUtils.analyzeCpuTemp(false,
                mNormalList != null && !mNormalList.isEmpty(), mCurrTemp, mIsTemperatureHigh, mIsFromProcess, mIsFromRecentTask);
    }

    /**
     * Inflates the list content once, fills the header, chooses one of three list modes, wires the
     * clean flow and slides the content in.
     */
    private void inflateNormalView () {
        if (null == mNormalContentView) {
            ViewStub normalStub = (ViewStub)findViewById(R.id.cpu_normal_content_stub);
            mNormalContentView = normalStub.inflate();
        }
        if (null != mNormalContentView) {

            // These lookups work only after the stub has been inflated, because the views are not
            // in the hierarchy before.
            mTopTv = (TextView)findViewById(R.id.cpu_normal_top_title);
            //检测到有温度
            if(mHasTemperature && mCurrTemp > 0){
                // Temperature branch: hides the no-temperature placeholder and shows the reading.
                mNoTempView = findViewById(R.id.cpu_normal_top_no_temperature);
                mNoTempView.setVisibility(View.GONE);
                mTempSizeView = (ShadowSizeView) findViewById(R.id.cpu_normal_top_temperature);
                mTempSizeView.setVisibility(View.VISIBLE);

                // mCurrTemp is Celsius, so it is converted only for display when the user prefers
                // Fahrenheit.
                if (mIsTempF){
                    mTempSizeView.setTemperature(WeatherUtils.changeTemperatureCToF(mCurrTemp), true);
                } else {
                    mTempSizeView.setTemperature(mCurrTemp, false);
                }
                mTempSizeView.setTaskMode(true);
                // High temperature wins; otherwise process rows pick by threshold, e.g. with
                // defaults 47 and 56 a reading of 50 gives the middle subtitle and 58 the high
                // one; other cases keep the layout's text.
                if (mIsTemperatureHigh) {
                    mTopTv.setText(R.string.cpu_normal_high_temp_subtitle);
                } else if (mIsFromProcess) {
                    mTopTv.setText(R.string.cpu_normal_process_normal_subtitle);
                    if (mCurrTemp >= mProcessHighTemp) {
                        mTopTv.setText(R.string.cpu_normal_process_high_subtitle);
                    } else if (mCurrTemp >= mProcessMiddleTemp && mCurrTemp < mProcessHighTemp) {
                        mTopTv.setText(R.string.cpu_normal_process_middle_subtitle);
                    }
                }
            } else {
                //未检测到有温度
                if (!mIsFromProcess) {
                    mTopTv.setText(R.string.cpu_normal_no_temp_subtitle);
                } else {
                    mTopTv.setText(R.string.cpu_normal_no_temp_subtitle_normal);
                }
                // Sizes the placeholder to the space left under the title: a 600 px top layout
                // with a 120 px title gives the placeholder 480 px.
                final RelativeLayout topLayout = (RelativeLayout)findViewById(R.id.cpu_content_top);
                topLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                              // Removes itself first so the resize happens on the first layout
                              // pass only.
                              topLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                int totalh = 0;
                                View child = null;
                                for (int i = 0; i < topLayout.getChildCount(); i++) {
                                    child = topLayout.getChildAt(i);
                                    if (child.getId() == R.id.cpu_normal_top_title) {
                                        int childh = child.getHeight();
                                        totalh = totalh + childh;
                                    }
                                }
                                int resth = topLayout.getHeight() - totalh;

                                FrameLayout circle = (FrameLayout)findViewById(R.id.cpu_normal_top_no_temperature);
                                RelativeLayout.LayoutParams Lp = (RelativeLayout.LayoutParams) circle.getLayoutParams();
                                Lp.height = resth;
                                circle.setLayoutParams(Lp);
                            }
                        });
                // The pulsing icon exists only in the no-temperature layout; it starts when the
                // slide-in ends.
                mTopAnimIconImg = (ImageView)findViewById(R.id.cpu_normal_top_anim_icon);
                mTopAnimSet = getTopAnim();

            }

            /*Header部分*/
            mHeaderView = (View)findViewById(R.id.cpu_content_top_header);
            mHeaderIcon = (ImageView)findViewById(R.id.cpu_normal_header_icon);
            mHeaderLabelTv = (TextView)findViewById(R.id.cpu_normal_header_label_tv);
            mHeaderCountTv = (TextView)findViewById(R.id.cpu_normal_header_count_tv);
            mHeaderCountTv.setText(String.valueOf(mNormalList.size()));

            /*清理按钮部分*/
            mCleanBtn = (Button)findViewById(R.id.data_clean_click_button);
            mCleanBtn.setOnClickListener(this);
            // Gives the clean button its green background, white text and bold label.
            setBottomBtnState();
            mNormalListView = (TouchListView)findViewById(R.id.cpu_normal_lv);
            mExpandNormalListView = (PinnedHeaderExpandableListView)findViewById(R.id.cpu_normal_expand_lv);

            // Three modes: CPU-check rows use the flat list with detail dialogs; recent-task rows
            // use the flat list in recent mode; process rows use the expandable list with the
            // header hidden.
            if (!mIsFromRecentTask && !mIsFromProcess) {
                if (mNormalList.size() > 1) {
                    mHeaderLabelTv.setText(R.string.cpu_normal_header_text);
                } else {
                    mHeaderLabelTv.setText(R.string.cpu_normal_single_header_text);
                }

                // Item clicks are wired only in this mode, which is also the only place
                // mDialogUtils is created for onItemClick.
                mNormalListView.setOnItemClickListener(this);

                mDialogUtils = new ProcessDialogUtils(mContext);

                mNormalAdapter = new CpuNormalListAdapter(this);
                mNormalAdapter.setIsRecentData(false);
            } else {
                mHeaderIcon.setImageResource(R.drawable.task_icon);
                if (mNormalList.size() > 1) {
                    mHeaderLabelTv.setText(R.string.cpu_normal_recent_header_text);
                } else {
                    mHeaderLabelTv.setText(R.string.cpu_normal_single_recent_header_text);
                }
                if (!mIsFromProcess) {
                    mNormalAdapter = new CpuNormalListAdapter(this);
                    mNormalAdapter.setIsRecentData(true);
                } else {
                    mExpandNormalAdapter = new CpuNewNormalAdapter(this);
                    mExpandNormalListView.setVisibility(View.VISIBLE);
                    mNormalListView.setVisibility(View.GONE);
                    mHeaderView.setVisibility(View.GONE);
                }
            }

            // Footer starts 1 px high and is resized once the clean button's height is known, so
            // the last row can scroll above the button.
            mFooterViewEmpty = new TextView(mContext);
            mFooterViewEmpty.setHeight(1);
            mFooterViewEmpty.setBackgroundColor(getResources().getColor(R.color.gray_list_bg));
             ViewTreeObserver observer = mCleanBtn.getViewTreeObserver();
             observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                 @Override
                 public void onGlobalLayout() {
                     mCleanBtn.getViewTreeObserver()
                              .removeGlobalOnLayoutListener(this);
                     // Measured only once; later layout passes keep the first height.
                     if (mButtonHeight == 0) {
                         mButtonHeight = mCleanBtn.getHeight();
                         if (mButtonHeight > 0 && mFooterViewEmpty != null) {
                             AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                             // 补上底部的空白，使列表底部不被按钮遮挡。
                             params.height = mButtonHeight + DimenUtils.dp2px(30f);
                             mFooterViewEmpty.setLayoutParams(params);
                         }
                     }
                 }
             });

            // Whichever list is visible gets the footer, the adapter and the touch listener.
            final ListView listView;
            if (mIsFromProcess) {
                listView = mExpandNormalListView;
                // The footer is added before setAdapter because older Android versions reject
                // addFooterView after an adapter is set.
                mExpandNormalListView.addFooterView(mFooterViewEmpty);
                mExpandNormalListView.setAdapter(mExpandNormalAdapter);

                // Only page type 17 turns the adapter's high-temperature flag off.
                if (mResultPageType == 17) {
                    mExpandNormalAdapter.setCpuTempHigh(false);
                }  else {
                    mExpandNormalAdapter.setCpuTempHigh(true);
                }

                mExpandNormalAdapter.setData(mNormalList);
                // Opens the first group so its rows are visible at once.
                mExpandNormalListView.expandGroup(0);
            } else {
                listView = mNormalListView;
                mNormalListView.addFooterView(mFooterViewEmpty);
                mNormalListView.setAdapter(mNormalAdapter);

                // Rows are sorted by overPercent before they are handed to the adapter.
                mNormalAdapter.sortByOverPecent(mNormalList);
                mNormalAdapter.updateListData(mNormalList);
            }

            // Swipe dismiss and lock are disabled per row; the listener serves the whole-list
            // removal started by boostCpu.
            mTouchListener = new LockAndDimissListTouchListener(listView, new LockAndDimissListTouchListener.DismissCallbacks() {
                @Override
                public boolean canDismiss(int position) {
                    return false;
                }

                @Override
                public boolean canLock(int position) {
                    return false;
                }

                @Override
                public boolean isTouchValidNow() {
                    return true;
                }

                @Override
                public void onLock(int position) {
                }

                @Override
                public void onShowDismissDialog(View dismissView, View leftView, View rightView, View lockView, int dismissPosition) {
                    // Confirms any dismiss request immediately, without a dialog.
                    mTouchListener.confirmDismiss(dismissView,leftView,rightView,dismissPosition);
                }

                // Runs when the list removal finishes: records the clean, unlocks boosting, stops
                // the pulsing icon and shows the result page.
                @Override
                public void onRemoveFinish() {
                    updateAllCleanTime();

                    mIsBoosting = false;
                    if(mTopAnimSet != null){
                        mTopAnimSet.cancel();
                        mTopAnimSet = null;
                    }

                    inflateResultView();
                }

                @Override
                public void onDismiss(ListView listView, int[] reverseSortedPositions) {

                }
            });
            listView.setOnTouchListener(mTouchListener);
            // As the content slides in, the scanning view is hidden and the background moves to a
            // color chosen by temperature and page type.
            Animation slideIn = AnimationUtils.loadAnimation(mContext, R.anim.cpu_normal_slide_in_top);
            slideIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (null != mScanningRootView) {
                        mScanningRootView.setVisibility(View.GONE);
                    }
                    // Abnormal temperature is always red; process rows map types 17 and 18 to
                    // blue, 19 to yellow, 20 to red; CPU-check and recent rows are yellow.
                    if (mIsTemperatureHigh) {
                        mColorGradual.gradual(ColorGradual.BG_LEVEL_EXTREME_ABNORMAL_RED);
                    } else {
                        if (mIsFromProcess) {
                            switch (mResultPageType) {
                            case 17 :
                            case 18 :
                                mColorGradual.gradual(ColorGradual.BG_LEVEL_PERFECT_BLUE);
                                break;
                            case 19 :
                                mColorGradual.gradual(ColorGradual.BG_LEVEL_ABNORMAL_YELLOW);
                                break;
                            case 20 :
                                mColorGradual.gradual(ColorGradual.BG_LEVEL_EXTREME_ABNORMAL_RED);
                                break;
                            default:
                                break;
                            }
                        } else {
                            mColorGradual.gradual(ColorGradual.BG_LEVEL_ABNORMAL_YELLOW);
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The list-view stay timer starts only once the content is fully in; boostCpu
                    // ends it.
                    mNormalViewTimer.startShow();
                    // Starts the pulsing icon only in the no-temperature layout, where it was
                    // created.
                    if(!mHasTemperature) {
                        mTopAnimIconImg.setVisibility(View.VISIBLE);
                        mTopAnimIconImg.startAnimation(mTopAnimSet);
                    }
                }
            });
            mNormalContentView.startAnimation(slideIn);
        }
    }

    /**
     * Builds a 2 s pulse, fading in over the first second and out over the next, that restarts
     * itself when the fade-out ends, so it loops until cancelled.
     */
    private AnimationSet getTopAnim() {
        AlphaAnimation alphaIn = new AlphaAnimation(0f, 1f);
        alphaIn.setDuration(1000);
        final AlphaAnimation alphaOut = new AlphaAnimation(1f, 0f);
        alphaOut.setDuration(1000);
        alphaOut.setStartOffset(1000);
        final AnimationSet animSet = new AnimationSet(true);
        animSet.addAnimation(alphaIn);
        animSet.addAnimation(alphaOut);
        animSet.setFillAfter(true);
        alphaOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restarting the whole set from the fade-out's end is what makes the pulse repeat.
                animSet.reset();
                animSet.start();
            }
        });
        return animSet;
    }

    private void setBottomBtnState() {
        mCleanBtn.setBackgroundResource(R.drawable.bottom_btn_green_pressed_bg);
        mCleanBtn.setTextColor(Color.WHITE);
        mCleanBtn.setText(HtmlUtil.fromHtml(HtmlUtil.fmtB(getString(R.string.cpu_normal_clean_btn_text))));
    }

    /**
     * Opens the detail dialog for a row unless a clean is running.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!mIsBoosting) {
            // The footer's position equals the row count, so this bound check keeps footer clicks
            // from reading past the list.
            if (position >= 0 && position < mNormalList.size()) {
                CpuNormalListAdapter.CpuNormalModel model = mNormalList.get(position);
                if (model != null) {
                    // Marks the row as viewed before the dialog opens.
                    model.hasClicked = true;
                    mDialogUtils.showCpuNormalDetailDialog(model, position);
                }
            }
        }
    }

    /**
     * Shows the result page, either from showResultView or after the list removal; it may run more
     * than once and then only reshows and refills the view.
     */
    private void inflateResultView() {
        // Set first so ColorGradual callbacks stop repainting once the result page is up.
        mIsResultShow = true;
        if (mViewFinish == null) {
            ViewStub publicStub = (ViewStub)findViewById(R.id.public_stub);
            // The stub can inflate only once, so later calls reuse mViewFinish and make it visible
            // again.
            mViewFinish = (ResultView)publicStub.inflate();
        } else {
            mViewFinish.setVisibility(View.VISIBLE);
        }

        if (mColorGradual != null) {
            // Sends the result color directly through the handler with the color in arg1.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_HANDLER_UPDATE_COLOR, mColorGradual.getResultColor(), 0));
        }

        if (null != mViewFinish && null != mResultUtils) {
            ResultPadInfo info = new ResultPadInfo();
            info.mFromPage = 6;
            info.mShowShareButton = false;
            info.mIconId = R.drawable.cm_result_logo_cpu;
            info.mButtonText = getString(R.string.cpu_result_bottom_know_btn);
            info.mShareSummary = getString(R.string.result_page_cpu_normal_share_dialog_summary);
            int coolTemp = mCoolTemp;
            boolean isCharging = CpuUiUtils.isCharging(this);
            // With rows and a temperature, only the listed page types get a degrees-cooled title
            // such as 3°; without a temperature the title shows the number of apps.
            if (mNormalList != null && mNormalList.size() > 0) {
                info.mHasUnit = true;
                if (mHasTemperature) {
                    switch(mResultPageType){
                        case 7:
                        case 8:
                        case 10:
                        case 16:
                        case 17:
                        case 19:
                        case 20:
                            info.mTitle = getResources().getString(R.string.result_page_cpu_temp_title);
                            info.mNumberSubTitle = String.valueOf(coolTemp);
                            info.mUnitSubTitle = "°";

                            break;
                    }
                } else {
                    info.mTitle = getResources().getString(R.string.result_page_cpu_notemp_title);
                    info.mNumberSubTitle = String.valueOf(mNormalList.size());
                    info.mUnitSubTitle = getResources().getString(R.string.result_page_cpu_notemp_title_unit);
                }
                info.mDescText = getResources().getString(R.string.result_page_cpu_desc);
                info.mShareSummary = getString(R.string.result_page_cpu_normal_share_dialog_summary);
                
            } else {
                // No rows: unitless texts; without a temperature, type 13 uses the low-temperature
                // title and type 14 the already-boosted title.
                if (mHasTemperature) {
                    info.mHasUnit = false;
                    info.mTitle = getResources().getString(R.string.result_page_cpu_notemp_low_title);
                    info.mSubTitle = getResources().getString(R.string.result_page_cpu_boosted_subtitle);
                    info.mDescText = getResources().getString(R.string.result_page_cpu_boosted_desc);
                } else {
                    info.mHasUnit = false;
                    if (mResultPageType == 13) {
                        info.mTitle = getResources().getString(R.string.result_page_cpu_notemp_low_title);
                        info.mDescText = getResources().getString(R.string.result_page_cpu_boosted_desc);
                    } else if (mResultPageType == 14) {
                        info.mTitle =  getResources().getString(R.string.result_page_cpu_boosted_title);
                        info.mDescText = getResources().getString(R.string.result_page_cpu_desc);
                    }
                    info.mSubTitle = getResources().getString(R.string.result_page_cpu_boosted_subtitle);
                }
            }

            // Charging replaces whichever description was chosen above.
            if (isCharging) {
                info.mDescText = getResources().getString(R.string.result_page_cpu_charging_desc);
            }
            ResultHelper helper = new ResultHelper();
            // Result cards depend on the page type and charging state.
            List<ItemGroup> groups = helper.forCpuNormalResult(mResultUtils, mViewFinish,
                    mResultPageType, isCharging);
            info.groups = groups;
            mViewFinish.initResult(info);
            mViewFinish.setChildClick(mResultUtils.getNormalResultChildClick(mViewFinish, this));
            // The bottom button counts as a cool-down click for the report and closes the
            // activity.
            mViewFinish.setBottomButtonOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!mHasClickCoolBtn) mHasClickCoolBtn = true;
                    finish();
                }
            });

            mViewFinish.setShareOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mViewFinish.showShareDialog(CpuNormalActivity.this, false);
                }
            });
        }

        // Hides the scanning and list views so only the result page remains.
        if (null != mScanningRootView) {
            mScanningRootView.setVisibility(View.GONE);
        }
        if (null != mNormalContentView) {
            mNormalContentView.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the color animator, forwards each intermediate color as a handler message and starts
     * from the blue level.
     */
    private void initColorGradual() {
        mColorGradual = new ColorGradual();
        mColorGradual.bindCallBack(new ColorGradual.RefreshColorCallBack() {
            @Override
            public void refreshColor(int color) {
                if (!mIsResultShow) {//结果页显示后不再覆盖背景色
                    // Drops any pending color message so only the newest color is applied.
                    mHandler.removeMessages(MSG_HANDLER_UPDATE_COLOR);
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_HANDLER_UPDATE_COLOR, color, 0));
                }
            }
        });
        mColorGradual.setColorByLevel(ColorGradual.BG_LEVEL_PERFECT_BLUE);
    }

    /**
     * Records a full clean; initData reads this time to skip the scan on a reopen within five
     * minutes.
     */
    private void updateAllCleanTime() {
        ServiceConfigManager.getInstanse(mContext).setCpuNormalLastAllCleanedTime(System.currentTimeMillis());
        if (mCurrTemp > 0) {
            // Saves the temperature after cooling, e.g. 49 - 2 = 47, only when a reading exists.
            ServiceConfigManager.getInstanse(mContext).setCpuNormalLastCleanTemp(mCurrTemp - mCoolTemp);
        }
        if (mIsFromProcess) {
            ServiceConfigManager.getInstanse(mContext).setCpuNormalIsCleanProcess(true);
        }
    }

    /**
     * Runs at most once until onRemoveFinish clears mIsBoosting: it fades the background to blue,
     * closes apps after 200 ms, then starts the list removal.
     */
    private void boostCpu() {
        if (!mIsBoosting) {
            mIsBoosting = true;
            mHasClickCoolBtn = true;
            mColorGradual.gradual(ColorGradual.BG_LEVEL_PERFECT_BLUE, 20);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mNormalList.isEmpty()) {
                        // Process rows are cleared as a group through the parallel ProcessModel
                        // list.
                        if (mIsFromProcess) {
                            long changedMemory = 0l;
                            if (mRunningRawList != null && mRunningRawList.size() > 0) {
                                for (ProcessModel model : mRunningRawList) {
                                    if (model != null) {
                                        changedMemory = changedMemory + model.getMemory();
                                    }
                                }
                            }
                            CpuUiUtils.clearAllRunningApp(mRunningRawList);
                        } else {
                            for (CpuNormalListAdapter.CpuNormalModel item : mNormalList) {
                                String pkgname = null;
                                // Recent-task rows pass every package; CPU-check rows pass the
                                // package only when oom is 5 or higher, otherwise null.
                                if (mIsFromRecentTask) {
                                    pkgname = item.pkgName;
                                } else {
                                    if (item.oom >= 5) {
                                        pkgname = item.pkgName;
                                    }
                                }
                                ProcessUtils.killBackground(pkgname);

                                // Only CPU-check rows are also removed from the service's
                                // abnormal-app record.
                                if (mCpuManager != null && !mIsFromRecentTask && !mIsFromProcess) {
                                    try {
                                        mCpuManager.removeAbnormalCpuApp(item.pkgName);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    if (mTouchListener != null) {
                        // Starts the list removal through the touch listener, whose onRemoveFinish
                        // callback stores the clean and shows the result page.
                        mTouchListener.removeListAnimate(true);
                    }
                }
            }, 200);
            // Ends the list-view timer when the button is pressed, not when the delayed work runs.
            mNormalViewTimer.endShow();
        }
    }

    /**
     * Resumes both stay timers and restarts the pulsing icon, which onPause reset.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mNormalViewTimer.onResume();
        mResultTimer.onResume();
        if(null != mTopAnimSet){
            mTopAnimSet.reset();
            mTopAnimSet.start();
        }
        if (mViewFinish != null) {
            mViewFinish.onResume();
        }
    }

    /**
     * Pauses the result view and timers and resets the pulse so it does not run while hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mViewFinish != null) {
            mViewFinish.onPause();
        }
        mNormalViewTimer.onPause();
        mResultTimer.onPause();
        if(null != mTopAnimSet){
            mTopAnimSet.reset();
        }
    }

    /**
     * Stops the pulse, quits the data thread, sends the click report and clears the rows on a
     * background thread.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mViewFinish != null) {
            mViewFinish.dettach();
        }
        if(null != mTopAnimSet){
            mTopAnimSet.cancel();
            mTopAnimSet = null;
        }
        if (mDataThread != null) {
            mDataThread.quit();
        }

        report();

        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                    if (-1 != mResultPageType) {
                    }
                    if (mNormalContentView != null && mNormalList != null && !mNormalList.isEmpty()) {
                        if (!mIsFromProcess) {
                            for (CpuNormalListAdapter.CpuNormalModel item : mNormalList) {
                                if(!mIsFromRecentTask) {
                                    if(null != item) {
                                    }
                                }
                            }
                        }
                        mNormalList.clear();
                    }
            }
        });

    }


    /**
     * Reports op 1 if the user pressed the clean or result button, else op 2, for page id 1.
     */
    private void report () {
        cmlite_btn_click cmliteBtnClick = new cmlite_btn_click();
        cmliteBtnClick.setPageId((byte) (1));
        cmliteBtnClick.op(!mHasClickCoolBtn ? (byte) 2 : (byte) 1);
        cmliteBtnClick.report();
    }

    /**
     * Only the back action is handled; it closes the activity.
     */
    @Override
    public void onTitleClick(FlatTitleLayout.ClickType type) {
        switch(type){
            case BACK:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Main-thread handler for scan, color and result messages; it ignores messages once the
     * activity is gone or finishing.
     */
    private static class CPUHandler extends Handler {

        private final WeakReference<CpuNormalActivity> taskAct;

        public CPUHandler(CpuNormalActivity act) {
            this.taskAct = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CpuNormalActivity act = taskAct.get();
            if (null == act || act.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MSG_HANDLER_UPDATE_COLOR:
                    act.mRootView.setBackgroundColor(msg.arg1);
                    break;
                case MSG_START_ANIM:
                    act.startScanAnim();
                    break;
                case MSG_SHOW_SCANNING_REUSLT:
                    // Waits for pending checks: while mChecksLeft is above 0 the message re-posts
                    // every 100 ms; a recent clean skips the wait because no checks were started.
                    if (!act.isLastCleaned && act.mChecksLeft.get() > 0) {
                        act.mHandler.sendEmptyMessageDelayed(MSG_SHOW_SCANNING_REUSLT, 100);
                        break;
                    }
                    act.showResultView();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * The clean button is the only view this listener handles.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.data_clean_click_button:
                boostCpu();
                break;
        }
    }
}
