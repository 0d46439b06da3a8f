/*
 * Runs a one-tap standby pass over running apps inside a transparent activity, driven by
 * AppStandbyUtils and closed through the Core event bus. A caller starts it with a source code and
 * an optional package list. onCreate parses these, inflates the layout and registers for "ui"
 * events. onStart either reports an immediate result, when the last run was under two minutes ago,
 * or calls initAppStandby. The utility's callbacks then show the scanning view and start the scan.
 * The end of the scan animation starts the boost, and onFinished shows a toast and sets the result
 * type. finishSelf pushes events that come back through onEvent, which uninitializes and finishes.
 */
package com.alterel.acc.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import client.core.Core;
import client.core.model.Event;
import client.core.model.EventListener;

import com.alterel.acc.client.AccClientUtils;
import com.alterel.acc.utils.AccReportUtils;
import com.alterel.acc.utils.ActivityHook;
import com.alterel.boost.R;
import com.alterel.boost.powerengine.process.clond.ProcCloudDefine;
import com.alterel.boost.ui.widget.BatteryScanningLayout;
import com.alterel.common.Commons;
import com.alterel.common.LauncherUtil;
import com.alterel.commonactivity.BaseTitleActivity;
import com.alterel.commonactivity.FontFitTextView;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.service.LocalService;
import com.alterel.util.MiscUtils;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.main.engine.event.MEAppStandByEvent;

public class AppStandbyActivity extends BaseTitleActivity implements EventListener {

    /**
     * Source codes carried in EXTRAS_FROM; they decide the launch flags, whether the two-minute
     * interval is checked, and whether an entrance is reported.
     */
    public final static int FROM_MAIN_RESULT_VIEW = 1;
    public final static int FROM_HOME_SHORTCUT = 2;
    public final static int FROM_MAIN_RESULT_GUIDE_DIALOG = 3;
    public final static int FROM_LONG_PRESS_HOME = 4;
    public final static int FROM_MAIN_LIST_ITEM = 5;
    public final static int FROM_INDOOR_DIALOG = 6;
    public final static int FROM_CPU_ABNORMAL_PAGE = 7;
    public final static int FROM_BATTERY_CHARING_LOW = 8;

    private final static String EXTRAS_FROM = "extras_from";
    private final static String EXTRAS_NEED_RESULT = "extras_need_result";
    private final static String EXTRAS_PKGS = "extras_pkgs";

    /**
     * Result types sent in the MEAppStandByEvent that finishSelf pushes; 0 means none was set, and
     * then no such event is pushed.
     */
    public final static int RESULT_TYPE_BOOSTED = 1;
    public final static int RESULT_TYPE_BOOST_JUST_NOW = 2;
    public final static int RESULT_TYPE_AUTHORIZE_CANCEL = 3;

    private int mFromWhere = 0;
    private int mResultType = 0;
    /**
     * Packages the caller named for force-stop; null when the caller passed null or an empty
     * array.
     */
    private String[] mlistAppointForcestopPkgs = null;

    /**
     * Set in parseIntent when the last run is under MIN_BOOST_INTERVAL_TIME ago; onStart then
     * skips the standby pass and reports a finish at once.
     */
    private boolean mIsBoosted = false;
    /**
     * Set by onAuthorizeStart when authorization is still missing; onStart then shows the
     * unauthorized toast once, guarded by mIsShowedToast.
     */
    private boolean mNeedShowToast = false;
    private boolean mIsShowedToast = false;
    /**
     * True from the callback's onStart until onFinished; while set, the back key is swallowed.
     */
    private boolean mIsStartForceStop = false;
    private Handler mHandler = new Handler();
    private View mScanningViewContainer;
    private BatteryScanningLayout mScanningView;
    private FontFitTextView mTitleView;
    private View mTitleContainerView;

    /**
     * 2 * 60 * 1000 = 120000 ms, that is two minutes.
     */
    private final static long MIN_BOOST_INTERVAL_TIME = 2 * 60 * 1000;

    private AppStandbyUtils mAppStandbyUtils;

    /**
     * True while the scanning view is shown; home, back and a title tap close the activity only in
     * this state. mbScanFinish keeps startBoost to one call.
     */
    private boolean mIsScanning = false;
    private boolean mbScanFinish = false;

    /**
     * Same as the overload below with no package list.
     */
    public static void gotoAppStandbyActivity(Context context, int nFrom, boolean bNeedResult, int requestCode) {
        gotoAppStandbyActivity(context, nFrom, bNeedResult, requestCode, null);
    }
    public static void gotoAppStandbyActivity(Context context, int nFrom, boolean bNeedResult, int requestCode, String[] listPkgNames) {
        Intent intent = new Intent(context, AppStandbyActivity.class);
        intent.putExtra(EXTRAS_FROM, nFrom);
        intent.putExtra(EXTRAS_NEED_RESULT, bNeedResult);
        // An empty array is not put, so the activity reads null for it just as when none was
        // passed.
        if(null != listPkgNames) {
            if(listPkgNames.length > 0) {
                intent.putExtra(EXTRAS_PKGS, listPkgNames);
            }
        }
        // These entries get a fresh, separate task rather than joining the caller's task.
        if(FROM_HOME_SHORTCUT == nFrom || FROM_LONG_PRESS_HOME == nFrom || FROM_INDOOR_DIALOG == nFrom || FROM_CPU_ABNORMAL_PAGE == nFrom || FROM_BATTERY_CHARING_LOW == nFrom) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context that is
        // not an Activity.
        if(!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // When bNeedResult is true the context must be an Activity, or the cast throws
        // ClassCastException.
        if(!bNeedResult) {
            context.startActivity(intent);
        } else {
            ((Activity)context).startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityHook.hookOrientation(this);
        // Android O (API 26) gets its own transparent theme; every other level uses
        // R.style.Transparent.
        super.onCreate(savedInstanceState, Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? R.style.Transparent_26 : R.style.Transparent);
        Commons.cancelActivityTransition(this);

        // parseIntent fails only on an unsupported device, and then the activity closes before any
        // layout is set.
        if(!parseIntent()) {
            finish();
            return;
        }

        // The root view is sized to the full screen width and height.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(MiscUtils.getScreenWidth(), MiscUtils.getScreenHeight());
        View mRootView = LayoutInflater.from(this).inflate(R.layout.boost_tag_app_standby_activity, null);
        setContentView(mRootView, params);

        initTitleView();

        // Registration is removed in onDestroy; the finish event pushed by finishSelf comes back
        // through onEvent on this listener.
        Core.I().addListener("ui", this);

        mAppStandbyUtils = new AppStandbyUtils();
        mAppStandbyUtils.setBoostCallBack(mCallBack);
    }

    /**
     * Returns false only when the device is unsupported. A missing source extra defaults to
     * FROM_HOME_SHORTCUT, and a home-shortcut intent whose action is ACTION_ASSIST or
     * ACTION_SEARCH_LONG_PRESS is treated as FROM_LONG_PRESS_HOME.
     */
    private boolean parseIntent() {
        boolean bValid = false;
        if(AccClientUtils.isDeviceSupported()) {
            Intent intent = getIntent();
            mFromWhere = intent.getIntExtra(EXTRAS_FROM, FROM_HOME_SHORTCUT);
            mlistAppointForcestopPkgs = intent.getStringArrayExtra(EXTRAS_PKGS);
            if(null != intent && FROM_HOME_SHORTCUT == mFromWhere) {
                String action = intent.getAction();
                if(!TextUtils.isEmpty(action)) {
                    if(Intent.ACTION_ASSIST.equals(action) || Intent.ACTION_SEARCH_LONG_PRESS.equals(action)) {
                        mFromWhere = FROM_LONG_PRESS_HOME;
                    }
                }
            }

            // Only these four entries check the interval and report an entrance. Example: last run
            // 90 s ago gives 90000 < 120000, so mIsBoosted is set and onStart skips the pass.
            if((FROM_HOME_SHORTCUT == mFromWhere || AppStandbyActivity.FROM_LONG_PRESS_HOME == mFromWhere ||  AppStandbyActivity.FROM_MAIN_RESULT_VIEW == mFromWhere || FROM_MAIN_LIST_ITEM == mFromWhere)) {
                long lLastCleanTick = AppStandbyTimeHelper.getInstance().getLastAppStandbySysTime();
                if (System.currentTimeMillis() - lLastCleanTick < MIN_BOOST_INTERVAL_TIME) {
                    mIsBoosted = true;
                }

                AccReportUtils.reportAccEntrance(AccReportUtils.ENTRANCE_OP_SHOW, mFromWhere);
            }

            // Clears the flag that onStart checks, so a fresh launch proceeds with the pass.
            AppStandbyTimeHelper.getInstance().setPreOnDestroy(false);

            bValid = true;
        }

        return bValid;
    }

    private void initTitleView() {
        // Scanning container, rotate button and title stay hidden until onStartScanning calls
        // showScanningView.
        findViewById(R.id.onetap_app_standby_scan_container).setVisibility(View.GONE);
        findViewById(R.id.btn_rotate_main).setVisibility(View.GONE);
        mTitleView = (FontFitTextView) findViewById(R.id.custom_title_txt);
        mTitleView.setText(R.string.main_result_force_boost_item_title);

        mTitleContainerView = findViewById(R.id.onetap_app_standby_title_layout);
        mTitleContainerView.setVisibility(View.GONE);
    }

    /**
     * The stub is inflated only on the first call, which also wires the animation and title
     * listeners; later calls just show the container and title again.
     */
    private void showScanningView() {
        mIsScanning = true;
        findViewById(R.id.onetap_app_standby_scan_container).setVisibility(View.VISIBLE);
        mTitleContainerView.setVisibility(View.VISIBLE);

        if (mScanningViewContainer == null) {
            ViewStub scanningStub = (ViewStub) findViewById(R.id.onetap_app_standby_scanning_view_stub);
            mScanningViewContainer = scanningStub.inflate();
            // Only a BatteryScanningLayout gets the animation whose end calls startBoost; any
            // other inflated root starts no boost from here.
            if (mScanningViewContainer instanceof BatteryScanningLayout) {
                mScanningView = (BatteryScanningLayout) mScanningViewContainer;
                mScanningView.start(new BatteryScanningLayout.IAnimCb() {
                    @Override
                    public void onEnd() {
                        // Once the animation ends, the scan is marked finished and startBoost is
                        // called, at most once per activity.
                        if (!mbScanFinish) {
                            mbScanFinish = true;
                            if (ProcCloudDefine.DEBUG) {
                                Log.d("ProcessModel_ViewProgress", "onEnd");
                            }
                            mAppStandbyUtils.setScanAnimEnd(true);
                            mAppStandbyUtils.startBoost();
                        }
                    }
                });
            }

            // A title tap closes the activity only while scanning; after onShowWindow clears
            // mIsScanning it does nothing.
            mTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mIsScanning) {
                        finishSelf();
                    }
                }
            });
        }
    }

    /**
     * Used 200 ms after onShowWindow; the stub stays inflated and is only hidden.
     */
    private void dismissScanningView() {
        mIsScanning = false;
        findViewById(R.id.onetap_app_standby_scan_container).setVisibility(View.GONE);
        mTitleContainerView.setVisibility(View.GONE);

        if (mScanningViewContainer != null) {
            mScanningViewContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void dealHomeKey() {
        super.dealHomeKey();
        // Home during a scan hides the scanning container at once and starts closing through
        // finishSelf.
        if (mIsScanning) {
            findViewById(R.id.onetap_app_standby_scan_container).setVisibility(View.GONE);
            finishSelf();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Skipped entirely when the pre-on-destroy flag is set; parseIntent clears it on each
        // valid launch.
        if(!AppStandbyTimeHelper.getInstance().isPreOnDestroy()) {
            if (null != mAppStandbyUtils) {
                // A recent run finishes at once: onFinished(false, false) shows the boosted toast,
                // sets RESULT_TYPE_BOOST_JUST_NOW and leaves the last-run time as it is.
                if (mIsBoosted) {
                    mCallBack.onFinished(false, false);
                    AccReportUtils.reportAccStopResult(0, false, false, System.currentTimeMillis(), null, null, mFromWhere);
                } else {
                    mAppStandbyUtils.initAppStandby(this, AppStandbyActivity.this.getClass().getName(), mFromWhere, mlistAppointForcestopPkgs);
                    if (ProcCloudDefine.DEBUG) {
                        Log.d("ProcessModel_onAccReady", "initAppStandby");
                    }
                    // When authorization was requested and is still not granted on returning, the
                    // unauthorized toast is shown once per activity.
                    if(mNeedShowToast && !mIsShowedToast && !mAppStandbyUtils.isAuthorized()) {
                        mIsShowedToast = true;
                        SystemToast.showToast(MoSecurityApplication.getInstance(), getString(R.string.acc_tag_app_standby_unauthrized), false);
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed while force-stop runs and gets default handling while scanning.
        // Otherwise, and for every other key, false is returned without calling super.
        if(KeyEvent.KEYCODE_BACK == keyCode) {
            if(mIsStartForceStop) {
                return  true;
            }

            if(mIsScanning) {
                return super.onKeyDown(keyCode, event);
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Default back handling runs first; during a scan the activity then also starts closing
        // through finishSelf.
        if (mIsScanning) {
            finishSelf();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with addListener in onCreate, so no events reach a destroyed activity.
        Core.I().removeListener("ui", this);
    }

    /**
     * The activity does not close here. Its finish event comes back through onEvent, which
     * uninitializes AppStandbyUtils and calls finish, so closing waits for the event to be
     * delivered.
     */
    private void finishSelf() {
        if(0 != mResultType) {
            MEAppStandByEvent appStandByEvent = new MEAppStandByEvent();
            appStandByEvent.setBoostType(mResultType);
            appStandByEvent.setTo(LocalService.GROUP_UI);
            appStandByEvent.setFrom("main_act_engine");
            Core.I().push(appStandByEvent);
        }

        Event finishEvent = new Event();
        finishEvent.setFrom("AppStandbyActivity");
        finishEvent.setTo(LocalService.GROUP_UI);
        Core.I().push(finishEvent);

        if (ProcCloudDefine.DEBUG) {
            Log.d("ProcessModel_finishSelf", "finishSelf");
        }
    }

    private void onEventInUiThread(Event event) {
        if (null != event) {
            // Only this activity's own finish event, marked by its "from" value, closes it; other
            // "ui" events are ignored.
            if(event.getFrom().equals("AppStandbyActivity")) {
                if (null != mAppStandbyUtils) {
                    mAppStandbyUtils.uninitAppStandby();
                }
                finish();

                // Called after finish, as in onCreate after the theme is set.
                Commons.cancelActivityTransition(AppStandbyActivity.this);
            }
        }
    }


    @Override
    public void onEvent(Event event) {
        if (null != event) {
            onEventInUiThread(event);
        }
    }

    /**
     * Callbacks from AppStandbyUtils that move the activity through force-stop, authorization,
     * scanning and finish.
     */
    private AppStandbyUtils.IAccBoostCallBack mCallBack = new AppStandbyUtils.IAccBoostCallBack() {

        @Override
        public void onFinished(boolean isNeedBoost, boolean bUpdateCleanTime) {
            mIsStartForceStop = false;
            String strToast;

            // Example: isNeedBoost true and a count of 3 give the success toast with "3". If the
            // shortcut was never created, the flag is set, the shortcut is created and the toast
            // is replaced by the shortcut toast.
            int nBoostCount = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).getLastAppStandByAppCount();
            boolean bCreateShortcut = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).isCreateAppStandByShortcut();
            if (isNeedBoost && nBoostCount > 0) {
                strToast = getString(R.string.acc_tag_app_standby_success, nBoostCount + "");

                // Indoor-dialog and CPU-abnormal runs do not record the time here, so they start
                // no two-minute window unless bUpdateCleanTime is set.
                if (FROM_INDOOR_DIALOG != mFromWhere && FROM_CPU_ABNORMAL_PAGE != mFromWhere) {
                    AppStandbyTimeHelper.getInstance().setAppStandbySysTime(System.currentTimeMillis());
                }
                if (!bCreateShortcut) {
                    ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setIsCreateAppStandByShortcut(!bCreateShortcut);
                    LauncherUtil.createAppStandbyShortcut(MoSecurityApplication.getInstance());
                    strToast = getString(R.string.acc_tag_app_standby_shortcut_create_toast);
                }

            } else {
                strToast = getString(R.string.acc_tag_app_standby_boosted);
            }
            if (bUpdateCleanTime) {
                AppStandbyTimeHelper.getInstance().setAppStandbySysTime(System.currentTimeMillis());
            }
            SystemToast.showToast(MoSecurityApplication.getInstance(), strToast, true);
            // Any count of 0 or less still yields RESULT_TYPE_BOOSTED when isNeedBoost is true,
            // even though it shows the boosted toast.
            mResultType = isNeedBoost ? RESULT_TYPE_BOOSTED : RESULT_TYPE_BOOST_JUST_NOW;
            finishSelf();
        }

        @Override
        public void onAuthorizeCancel() {
            mResultType = RESULT_TYPE_AUTHORIZE_CANCEL;
            finishSelf();
        }

        @Override
        public void onStart() {
            // Marks force-stop as running, so onKeyDown swallows back until onFinished.
            mIsStartForceStop = true;
        }

        @Override
        public void onAuthorizeStart() {
            // Records the need for the unauthorized toast only once, and only while authorization
            // is missing.
            if (!mNeedShowToast && null != mAppStandbyUtils && !mAppStandbyUtils.isAuthorized()) {
                mNeedShowToast = true;
            }
        }

        @Override
        public void onStartScanning() {
            // The scanning view is shown and the scan started from a task posted to mHandler. A
            // Handler built with no arguments is bound to the looper of the thread that constructs
            // the activity.
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showScanningView();

                        if (null != mAppStandbyUtils) {
                            mAppStandbyUtils.startScanApp();
                        }

                        if (ProcCloudDefine.DEBUG) {
                            Log.d("ProcessModel_Scanning", "onStartScanning");
                        }
                    }
                });
            }
        }

        @Override
        public void onShowWindow() {
            // mIsScanning is cleared at once, so home, back and title taps stop closing the
            // activity; the views are hidden 200 ms later.
            mIsScanning = false;
            if (mHandler != null) {
                mHandler.postDelayed((new Runnable() {
                            @Override
                            public void run() {
                                dismissScanningView();
                                if (ProcCloudDefine.DEBUG) {
                                    Log.d("ProcessModel_onShowWindow", "onShowWindow");
                                }
                            }
                        }),
                        200);
            }
        }
    };

}
