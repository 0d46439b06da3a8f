/*
 * Shows one app flagged as abnormal, named by a package passed in the launching Intent with a
 * memory size and a source code, and lets the user stop it and then see a fixed state. onCreate
 * reads the extras and finishes at once when no package name arrives; otherwise it sets up the
 * title, views, background color fader and data, in that order. Three one-shot global-layout
 * listeners measure the light bar, the top area and the fix button, and those heights later decide
 * icon placement and animation distances. Pressing the fix button calls
 * ProcessUtils.killBackground and plays a light sweep whose end switches the texts, the two-row
 * list and the background to the fixed look. The fixed flag is returned as the activity result and
 * reported when the activity is destroyed.
 */
package com.alterel.ui.process;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.common.Commons;
import com.alterel.func.cache.BitmapLoader;
import com.alterel.func.cache.LabelNameUtil;
import com.alterel.func.process.ProcessUtils;
import com.alterel.functionactivity.report.BaseTracer;
import com.alterel.processcleaner.EventBasedTitleActivity;
import com.alterel.ui.widget.ColorPointMoveLoadingView;
import com.alterel.ui.widget.GiveMeShareBarForAbnormal;
import com.alterel.util.DimenUtils;
import com.alterel.util.MiscUtils;
import com.alterel.util.PackageUtil;
import com.alterel.util.ShareHelper;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.util.ColorGradual;
import com.nineoldandroids.view.ViewHelper;

import java.lang.ref.WeakReference;

/**
 * 系统异常界面
 *
 */
public class AppAbnormalActivity extends EventBasedTitleActivity implements View.OnClickListener {
    /**
     * Source codes read from EXTRAS_FROM_WHERE; a launch without that extra stores 0, which
     * matches neither code.
     */
    public static final int FROM_PROC_ACTIVITY = 1;// 从进程管理中启动
    public static final int FROM_NOTIFY = 2; // 从通知中启动
    public static final int FIX_REQUEST_CODE = 18;

    /**
     * Intent extra keys read in onCreate; the memory size is read as a long and shown unchanged in
     * the first list row, followed by "MB".
     */
    public static final String EXTRAS_FROM_WHERE = "extras_from_where";// 启动来源
    public static final String EXTRAS_PKG_NAME = "extras_pkg_name";// 包名
    public static final String EXTRAS_MEM_SIZE = "extras_mem_size";// 内存大小
    /**
     * Message code used by the color callback to pass each new background color to mHandler, which
     * applies it to mAbnormalLayout.
     */
    private static final int MSG_HANDLER_UPDATE_COLOR = 1;

    /**
     * Row states kept in mFixState; ItemBaseAdpater.getView uses them to choose between the status
     * text, the progress view and the status image.
     */
    private static int UNFIX = 1;
    private static int FIXED = 2;
    private static int FIXING = 3;
    /**
     * Result extra key; backToProcessMgrActivity stores the fixed flag under it together with
     * RESULT_OK.
     */
    public static final String RESULT_FIX_STATE = "fix_state";
    
    private TextView mTitleTv; // 上方TITLE
    private ImageView mIconView;// icon
    private ImageView mLightView;
    private Button mCleanBtn;// 修复按钮
    private TextView mAbnormalView;
    private TextView mTitleView;
    private TextView mAbnormalResultView;
    private TextView mAbnormalFixedResultView;
    private ListView mItemListView;
    private RelativeLayout mAbnormalLayout;
    private TextView mFooterViewEmpty = null;
    private View mCleanBtnContainer;

    private ItemBaseAdpater mItemAdapter;
    private GiveMeShareBarForAbnormal mShareBarView;

    private Context mContext;
    private int mFromWhere;// 启动来源
    private String mPkgName;// 包名
    private long mSize;
    /**
     * Becomes true when the light sweep ends or when animUpIconView finishes; it decides whether
     * the fix button kills the app or closes the screen.
     */
    private boolean mIsFixed = false;
    /**
     * Read only by onDestroy, where it feeds the "isabnormal" report column.
     */
    private boolean mIsAbnormalFirst = true;
    // Handler
    private AbnormalHandler mHandler = new AbnormalHandler(this);

    private ColorGradual mColorGradual = null;
    /**
     * Gates only the diagnostic Log calls; nothing in this class sets it to true.
     */
    private boolean mIsDebug = false;
    /**
     * Random value from 20 to 24 chosen in initData and shown in the second row with a "%" suffix.
     */
    private int mPercent;
    /**
     * Height of mAbnormalLayout less the button height (or less 50dp before the button is
     * measured), then raised to 280dp whenever the result is below 300dp.
     */
    private int mTopLayoutHeight;
    /**
     * Stays 0 until the light view's layout listener fires; animLightView skips the sweep while it
     * is 0.
     */
    private int mLightHeight;
    /**
     * Height of mAbnormalLayout plus 20dp, the bottom edge the light bar slides toward.
     */
    private int mLightLayoutHeight;
    /**
     * Height of the fix button once measured; 0 before its layout pass.
     */
    private int mCleanBtnHeight;
    
    private int mFixState = UNFIX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_abnormal);

        mContext = this;

        Intent intent = getIntent();
        if (intent != null) {
            mFromWhere = intent.getIntExtra(EXTRAS_FROM_WHERE, 0);
            mPkgName = intent.getStringExtra(EXTRAS_PKG_NAME);
            mSize = intent.getLongExtra(EXTRAS_MEM_SIZE, 0);
        }

        // With no package there is nothing to show, so the activity closes before any init method
        // runs and every view field stays null.
        if (TextUtils.isEmpty(mPkgName)) {
            finish();
        } else {
            // initView must come before initData, because initData writes into mIconView,
            // mTitleView and mShareBarView.
            if (mFromWhere == FROM_NOTIFY) {
            }
            initTitleView();
            initView();
            initColorGradual();
            initData();
        }

    }

    @Override
    public void onRestart() {
        super.onRestart();
        // After returning from another screen, such as the app details page opened by the
        // uninstall button, a package that is no longer installed is shown as fixed without the
        // light sweep.
        if (!TextUtils.isEmpty(mPkgName) && !PackageUtil.isPkgInstalled(mPkgName)) {
            changeToFiedStateView();
        }
    }

    /**
     * 初始化上方TITLE
     */
    private void initTitleView() {
        findViewById(R.id.btn_rotate_main).setVisibility(View.GONE);
        mTitleTv = (TextView) findViewById(R.id.custom_title_txt);
        mTitleTv.setText(R.string.abnormal_title);
        // Tapping the title sets the same result as the back key before finishing.
        mTitleTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backToProcessMgrActivity(mIsFixed);
                finish();
            }

        });
    }

    /**
     * 初始化View
     */
    private void initView() {

        // This reference is replaced by the later lookup of data_bottom_bar_linear, and that later
        // container is the one made visible.
        mCleanBtnContainer = (View) findViewById(R.id.containerLayout);
        mLightView = (ImageView) findViewById(R.id.lightView);
        ViewHelper.setRotation(mLightView, 180);
        // The listener removes itself on its first call, so the light bar height is captured once.
        mLightView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        mLightView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        mLightHeight = mLightView.getHeight();
                    }
                });
        // INVISIBLE rather than GONE keeps the view measured and laid out, so its layout listener
        // can read a real height.
        mLightView.setVisibility(View.INVISIBLE);
        mIconView = (ImageView) findViewById(R.id.iconView);
        mTitleView = (TextView) findViewById(R.id.titleView);
        mAbnormalView = (TextView) findViewById(R.id.abnormalView);
        mAbnormalResultView = (TextView) findViewById(R.id.abnormalResultView);
        mShareBarView = (GiveMeShareBarForAbnormal) findViewById(R.id.shareLayout);
        mAbnormalLayout = (RelativeLayout) findViewById(R.id.abnormalLayout);
        mAbnormalFixedResultView = (TextView) findViewById(R.id.abnormalFixedResultView);
        mItemAdapter = new ItemBaseAdpater();
        mItemListView = (ListView) findViewById(R.id.abnormalListView);
        mFooterViewEmpty = new TextView(MoSecurityApplication.getInstance());
        // A one-pixel footer added before setAdapter; a second footer sized to the button is added
        // later.
        mFooterViewEmpty.setHeight(1);
        mItemListView.addFooterView(mFooterViewEmpty);
        mItemListView.setAdapter(mItemAdapter);

        // In dp terms, a 400dp layout with a 48dp button gives mLightLayoutHeight 420dp and
        // mTopLayoutHeight 352dp; 352 is above 340, so the icon moves down by (352-340)/2 = 6dp.
        mAbnormalLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                mAbnormalLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mTopLayoutHeight = mAbnormalLayout.getHeight();
                mLightLayoutHeight = mTopLayoutHeight + DimenUtils.dp2px(20);
                // The button's own listener may not have run yet, and then mCleanBtnHeight is
                // still 0, so 50dp is subtracted instead.
                mTopLayoutHeight = mTopLayoutHeight
                        - (mCleanBtnHeight <= 0 ? DimenUtils.dp2px(50)
                                : mCleanBtnHeight);
                if (mIsDebug) {
                    Log.e("test", "dis:" + MiscUtils.getScreenHeight() + "-----"
                            + mTopLayoutHeight + "-----mAbnormalLayout------"
                            + DimenUtils.dp2px(300));
                }
                // A short top area is forced to a fixed 280dp and the icon margin is halved less
                // 10dp; for example a 60dp margin becomes 20dp.
                if (mTopLayoutHeight < DimenUtils.dp2px(300)) {
                    mTopLayoutHeight = DimenUtils.dp2px(280);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, DimenUtils.dp2px(280));
                    mAbnormalLayout.setLayoutParams(params);
                    RelativeLayout.LayoutParams paramsIcon = (RelativeLayout.LayoutParams) mIconView
                            .getLayoutParams();
                    paramsIcon.topMargin = paramsIcon.topMargin / 2 - DimenUtils.dp2px(10f);
                    mIconView.setLayoutParams(paramsIcon);
                    if (mIsDebug) {
                        Log.d("test", "----顶部被分配的距离太小，需要重新分配最小距离------list"
                                + (MiscUtils.getScreenHeight() - DimenUtils.dp2px(310)));
                    }
                } else if (mTopLayoutHeight > DimenUtils.dp2px(340)) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) 
                            mIconView.getLayoutParams();
                    params.topMargin = params.topMargin
                            + (mTopLayoutHeight - DimenUtils.dp2px(340)) / 2;
                    mIconView.setLayoutParams(params);
                    if (mIsDebug) {
                        Log.d("test", "----屏幕太大，需要下调ICON------" + params.topMargin);
                    }
                }
                // When the screen was already marked fixed before this first layout pass, the
                // fixed look is applied directly, with no animation.
                if (mIsFixed) {
                    setOriginalFiexState();
                }
            }
        });
        mUninstall = (Button) findViewById(R.id.data_uninstall);
        mCleanBtn = (Button) findViewById(R.id.data_clean_click_button);
        mCleanBtn.setText(R.string.abnormal_fix);
        mCleanBtn.setOnClickListener(this);
        mCleanBtnContainer = findViewById(R.id.data_bottom_bar_linear);
        // Once the button has a height, a list footer of exactly that height is added; a 0 height
        // adds nothing.
        mCleanBtn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                mCleanBtn.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mCleanBtnHeight = mCleanBtn.getHeight();
                if (mCleanBtnHeight > 0) {
                    TextView tv = new TextView(MoSecurityApplication.getInstance());
                    tv.setBackgroundColor(0xffededed);
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, mCleanBtnHeight);
                    tv.setLayoutParams(params);
                    mItemListView.addFooterView(tv);
                }
            }
        });
        mCleanBtnContainer.setVisibility(View.VISIBLE);
        mUninstall.setText(R.string.uninstall);
        // Commons.ShowAppSystemDetail opens the system detail page for this package; onRestart
        // checks afterwards whether the package is still installed.
        mUninstall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Commons.ShowAppSystemDetail(mContext, mPkgName);
            }
        });
        mUninstall.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the screen into its final fixed look without animation. When the top area is under
     * 320dp the icon moves up by the shortfall; after the 280dp clamp that is 40dp. The share bar
     * appears only when ShareHelper reports at least one share target.
     */
    private void setOriginalFiexState() {
        if (mItemAdapter != null) {
            mItemAdapter.setFixingState(FIXED);
        }
        if (mColorGradual != null) {
            mColorGradual.setColorByLevel(ColorGradual.BG_LEVEL_PERFECT_BLUE);
        }
        if (mIconView != null) {
            mAbnormalView.setText(R.string.abnormal_fixed);
            mLightView.setVisibility(View.GONE);
            if (mTopLayoutHeight < DimenUtils.dp2px(320)) {
                int translateHeight = DimenUtils.dp2px(320) - mTopLayoutHeight;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIconView
                        .getLayoutParams();
                if (mIsDebug) {
                    Log.e("test", "-------------------原来上端距离：" + params.topMargin);
                }
                params.topMargin = params.topMargin - translateHeight;
                mIconView.setLayoutParams(params);
                if (mIsDebug) {
                    Log.e("test", translateHeight + "-------------------上移距离："
                            + params.topMargin);
                }
            }
            mAbnormalResultView.setVisibility(View.INVISIBLE);
            mAbnormalFixedResultView.setVisibility(View.INVISIBLE);
            if (ShareHelper.getShareCount() > 0) {
                mShareBarView.setVisibility(View.VISIBLE);
                mShareBarView.reportDisplay();
            }

            mCleanBtn.setText(R.string.ProcessMgrdone);
            mCleanBtn.setEnabled(true);
            mItemAdapter.setFixingState(FIXED);
        }
    }
    
    

    /**
     * 初始化数据
     */
    private void initData() {
        if (!TextUtils.isEmpty(mPkgName)) {
            // Loads the package icon into mIconView and resolves the app label, which becomes both
            // the title and the share bar's title.
            BitmapLoader.getInstance().loadDrawable(mIconView, mPkgName,
                    BitmapLoader.TaskType.INSTALLED_APK);

            String label = LabelNameUtil.getInstance().getLabelNameOutNotInService(mPkgName,
                    null);
            if (!TextUtils.isEmpty(mPkgName)) {
                mTitleView.setText(label);
            }
            mShareBarView.setTitleName(label);
            // Math.random returns a value in [0,1), so 5*random+20 lies in [20,25) and the int
            // cast gives 20 to 24.
            double random = Math.random();
            mPercent = (int) (5 * random + 20);
        }
    }
    
    private void initColorGradual() {
        mColorGradual = new ColorGradual();
        // Each new color first removes any pending color message, so only the newest color queued
        // is applied to the background.
        mColorGradual.bindCallBack(new ColorGradual.RefreshColorCallBack() {

            @Override
            public void refreshColor(int color) {
                mHandler.removeMessages(
                        MSG_HANDLER_UPDATE_COLOR);
                mHandler.sendMessage(mHandler.obtainMessage(
                        MSG_HANDLER_UPDATE_COLOR, color, 0));
            }

        });

        // Starting color for the fader, passed as a three-entry array with its count.
        int[] array = {
                239, 105, 0
        };
        mColorGradual.setColor(array, 3);
    }
    
    /**
     * Fades the background toward the red level when the argument is true and the blue level
     * otherwise; in this class it is only called with false.
     */
    private void updateGradualLevel(boolean isAbnormal) {
        if (isAbnormal) {
            mColorGradual.gradual(ColorGradual.BG_LEVEL_EXTREME_ABNORMAL_RED);
        } else {
            mColorGradual.gradual(ColorGradual.BG_LEVEL_PERFECT_BLUE);
        }
    }

    /**
     * Slides the light bar down by mLightLayoutHeight - mLightHeight, for example 420dp - 40dp =
     * 380dp, over one second. If either height is still 0 the bar is only made visible, and no
     * fixed state follows from the sweep.
     */
    private void animLightView() {
        mLightView.setVisibility(View.VISIBLE);
        if (mLightHeight != 0 && mLightLayoutHeight != 0) {
            TranslateAnimation translate = new TranslateAnimation(0, 0, 0,
                    mLightLayoutHeight - mLightHeight);
            translate.setDuration(1000);
            translate.setFillAfter(true);
            translate.setInterpolator(new AccelerateDecelerateInterpolator());
            translate.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // Disabling the button here blocks a second tap during the sweep. At the same
                    // moment the rows switch to their progress views and the background starts
                    // fading.
                    mCleanBtn.setText(R.string.abnormal_fixing);
                    mCleanBtn.setEnabled(false);
                    mItemAdapter.setFixingState(FIXING);
                    updateGradualLevel(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mIsFixed = true;
                    // clearAnimation has to come before hiding the bar, because with setFillAfter
                    // the finished transform would otherwise stay applied.
                    mLightView.clearAnimation();
                    mLightView.setVisibility(View.GONE);
                    changeToFiedStateView();
                }
            });
            mLightView.startAnimation(translate);
        }

    }

    /**
     * Starts the icon and share-bar animations, then switches the texts at once, so the text
     * change does not wait for those animations.
     */
    private void changeToFiedStateView() {

        animUpIconView();
        changeToFixedView();

    }

    /**
     * 上移ICON
     */
    private void animUpIconView() {
        if (mIconView != null) {

            boolean hasShareIcon = ShareHelper.getShareCount() > 0;
            if (mTopLayoutHeight <= DimenUtils.dp2px(290) && hasShareIcon) {
                int translateHeight = DimenUtils.dp2px(290) - mTopLayoutHeight;
                if (mIsDebug) {
                    Log.e("test", "----------需要挪动ICON------------------"
                            + translateHeight);
                }
                int top = translateHeight;
                if (top > 0) {
                    // All three slides use the same 300ms duration and offset, so they stay in
                    // step, and only the icon's slide carries the completion listener.
                    TranslateAnimation translate0 = new TranslateAnimation(0, 0, 0, -top);
                    translate0.setFillAfter(true);
                    translate0.setInterpolator(new AccelerateDecelerateInterpolator());
                    translate0.setDuration(300);
                    mTitleView.startAnimation(translate0);
                    TranslateAnimation translate00 = new TranslateAnimation(0, 0, 0, -top);
                    translate00.setFillAfter(true);
                    translate00.setInterpolator(new AccelerateDecelerateInterpolator());
                    translate00.setDuration(300);
                    mAbnormalView.startAnimation(translate00);

                    TranslateAnimation translate1 = new TranslateAnimation(0, 0, 0, -top);
                    translate1.setFillAfter(true);
                    translate1.setInterpolator(new AccelerateDecelerateInterpolator());
                    translate1.setDuration(300);
                    translate1.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The share bar fades in and the button becomes "done" only after the
                            // icon has finished moving.
                            AlphaAnimation alpha00 = new AlphaAnimation(0.0f, 1.0f);
                            alpha00.setFillAfter(true);
                            alpha00.setDuration(300);
                            mShareBarView.startAnimation(alpha00);
                            mShareBarView.setVisibility(View.VISIBLE);
                            mShareBarView.reportDisplay();
                            mCleanBtn.setText(R.string.ProcessMgrdone);
                            mCleanBtn.setEnabled(true);
                            mItemAdapter.setFixingState(FIXED);
                            mIsFixed = true;
                        }
                    });
                    mIconView.startAnimation(translate1);

                }

            } else {
                AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
                alpha.setFillAfter(true);
                alpha.setDuration(300);
                mAbnormalView.startAnimation(alpha);
                // Without any share target the share bar is removed from the layout rather than
                // faded in.
                if (hasShareIcon) {
                    AlphaAnimation alpha0 = new AlphaAnimation(0.0f, 1.0f);
                    alpha0.setFillAfter(true);
                    alpha0.setDuration(300);
                    mShareBarView.startAnimation(alpha0);
                    mShareBarView.setVisibility(View.VISIBLE);
                    mShareBarView.reportDisplay();
                } else {
                    mShareBarView.setVisibility(View.GONE);
                }

                mAbnormalResultView.setVisibility(View.INVISIBLE);
                mAbnormalFixedResultView.setVisibility(View.INVISIBLE);
                mCleanBtn.setText(R.string.ProcessMgrdone);
                mCleanBtn.setEnabled(true);
                // The uninstall button is hidden only on this path, not after the slide-up path.
                mUninstall.setVisibility(View.GONE);
                mItemAdapter.setFixingState(FIXED);
                mIsFixed = true;
                if (mIsDebug) {
                    Log.d("test", "----------不需要挪动ICON------------------");
                }
                
            }

        }

    }

    /**
     * 改为cleared View
     */
    private void changeToFixedView() {
        // Checks only mLightView before touching the other views; all of them are assigned
        // together in initView.
        if (mLightView != null) {
            mLightView.setVisibility(View.GONE);
            mAbnormalView.setText(R.string.abnormal_fixed);
            mAbnormalResultView.setVisibility(View.INVISIBLE);
            mAbnormalFixedResultView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.data_clean_click_button:// 修复

                // The first tap kills the package and starts the sweep; once the screen is fixed,
                // the same button returns the result and closes it.
                if (!mIsFixed) {
                    ProcessUtils.killBackground(mPkgName);
                    animLightView();
                } else {
                    backToProcessMgrActivity(mIsFixed);
                    finish();
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {

        // setResult runs before super.onBackPressed, since super finishes the activity and the
        // result has to be set before finishing.
        backToProcessMgrActivity(mIsFixed);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DetailOpReport detailReport = new DetailOpReport();
        // "isfix" receives mIsFixed, and "isabnormal" receives !mIsAbnormalFirst, which
        // createAndReport negates again. The "isabnormal" column is therefore 1 exactly when
        // mIsAbnormalFirst is true.
        detailReport.createAndReport(detailReport, mFromWhere, mIsFixed, 0, !mIsAbnormalFirst, mPkgName);
        // Drops the Context field after the report is sent.
        mContext = null;
    }

    /**
     * The result code is always RESULT_OK, so the caller must read RESULT_FIX_STATE to learn
     * whether the fix happened.
     */
    private void backToProcessMgrActivity(boolean isFixed) {
        Intent intent = new Intent();
        intent.putExtra(RESULT_FIX_STATE, isFixed);
        setResult(RESULT_OK, intent);
    }
    
    /**
     * A BaseTracer bound to the table name given by the no-argument constructor. createAndReport
     * fills the five columns on the instance it is given and reports it, and a null instance sends
     * nothing.
     */
    private class DetailOpReport extends BaseTracer {

        public DetailOpReport(String tabname) {
            super(tabname);
        }

        public DetailOpReport() {
            this("cm_task_abnormal_detailop");
        }
        
        public void createAndReport(DetailOpReport c, int source,
                boolean isFixed, int share, boolean isabnormal, String pkgName) {
            if (c != null) {
                c.set("source", source);
                c.set("isfix", isFixed ? 1 : 0);
                c.set("share", share);
                c.set("isabnormal", !isabnormal ? 1 : 0);
                c.set("pkgname", pkgName);
                c.report();
            }
        }

    }

    /**
     * Always shows two fixed rows, memory size and percent; the data comes from the outer fields
     * mSize, mPercent and mFixState.
     */
    private class ItemBaseAdpater extends BaseAdapter {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
        
        /**
         * Writes the activity's mFixState and redraws every row so that the new state shows.
         */
        private void setFixingState(int state) {
            mFixState = state;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates a row once and caches its child views in a tag, so recycled rows skip the
            // findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(MoSecurityApplication.getInstance()).inflate(
                        R.layout.adapter_junk_sort_item, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.junk_sort_icon);
                holder.label = (TextView) convertView.findViewById(R.id.junk_sort_label);
                holder.statusTv = (TextView) convertView.findViewById(R.id.junk_sort_status);
                holder.statusImageView = (ImageView) convertView.findViewById(R.id.junk_status_image);
                holder.progressBar = (ColorPointMoveLoadingView) convertView.findViewById(R.id.junk_progress);
                holder.statusTv.setBackgroundColor(Color.TRANSPARENT);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A state matching none of the three branches leaves a recycled row's visibilities as
            // they were.
            if (mFixState == UNFIX) {
                holder.statusTv.setVisibility(View.VISIBLE);
                holder.statusImageView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
            } else if (mFixState == FIXING) {
                holder.statusTv.setVisibility(View.GONE);
                holder.statusImageView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
            } else if (mFixState == FIXED) {
                // Reads the progress view's width, which was laid out while rows showed FIXING; a
                // row that never showed it reads 0.
                int width = holder.progressBar.getWidth();
                // width of the status image follows the progress bar, height argument -3
                DimenUtils.updateLayout(holder.statusImageView, width, -3);
                holder.statusTv.setVisibility(View.GONE);
                holder.statusImageView.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
            }

            switch (position) {
            case 0:
                holder.icon.setImageResource(R.drawable.abnormal_size);
                holder.label.setText(R.string.abnormal_item_text1);
                // Prints the stored size as it is with an "MB" suffix; no unit conversion happens
                // here.
                holder.statusTv.setText(mSize + "MB");
                holder.statusTv.setTextColor(getResources().getColor(
                        R.color.abnormal_size_color));
                break;
            case 1:
                holder.icon.setImageResource(R.drawable.abnormal_percent);
                holder.label.setText(R.string.abnormal_item_text2);
                holder.statusTv.setText(mPercent + "%");
                holder.statusTv.setTextColor(getResources().getColor(
                        R.color.abnormal_percent_color));
                break;
            }

            return convertView;
        }

        class ViewHolder {
            ImageView statusImageView;
            ColorPointMoveLoadingView progressBar;
            ImageView icon;
            TextView label;
            TextView statusTv;
        }
    }

    /**
     * Applies color messages on the handler's thread, and it looks the activity up through a weak
     * reference, skipping the update once that reference is cleared.
     */
    private class AbnormalHandler extends Handler {

        private final WeakReference<AppAbnormalActivity> taskAct;

        public AbnormalHandler(AppAbnormalActivity act) {
            taskAct = new WeakReference<AppAbnormalActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            AppAbnormalActivity act = taskAct.get();
            if (act != null) {
                switch (msg.what) {
                case MSG_HANDLER_UPDATE_COLOR:
                    // arg1 carries the color passed to refreshColor.
                    act.mAbnormalLayout.setBackgroundColor(msg.arg1);
                    break;

                }
            }
        }
    }

	/**
	 * Assigned in initView and used there and in animUpIconView; Java allows a field to be
	 * declared after the methods that use it.
	 */
	private Button mUninstall;


}
