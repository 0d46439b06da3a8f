/*
 * Shows one battery-saver scene dialog in a transparent activity for three sources: abnormal CPU
 * apps, apps using GPS, and a charging session. The static starters pack the source code and
 * either a package list or a SceneBatteryParcel into the extras. onCreate checks them in
 * parseIntent, then either finishes at once or builds the dialog in showDialog. The dialog
 * callback records the user's action in mReportOp, may open AppStandbyActivity, updates
 * PowerSaverSceneDialogManager, reports and finishes. onStop and dealHomeKey cover exits that
 * bypass the callback, and finishSelf makes sure finishing happens only once.
 */
package com.alterel.ui.powersaver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.alterel.acc.ui.AppStandbyActivity;
import com.alterel.acc.utils.DialogUtils;
import com.alterel.boost.R;
import com.alterel.common.Commons;
import com.alterel.commonactivity.GATrackedBaseActivity;
import com.alterel.func.cache.LabelNameUtil;
import com.alterel.process.abnormaldetection.AbnormalNotificationManager;
import com.alterel.synipc.IProcessCpuManager;
import com.alterel.synipc.ServiceManager;
import com.alterel.util.PackageUtil;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.util.MyAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 电量保护模块的弹窗统一Activity
 */
public class PowerSceneDialogActivity extends GATrackedBaseActivity {
    private static final String EXTRAS_FROM = "extras_from";
    public static final int FROM_CPU_ABNORMAL = 1;//cpu异常
    private static final String EXTRAS_PKG_LIST = "extras_pkg_list"; //弹窗里面需要显示的 package，目前来源有gps&cpu

    public static final int FROM_GPS_ABNORMAL = 2; //gps异常
    public static final int FROM_BATTERY_CHARGING = 3;//电池充电
    public static final String EXTRAS_BATTERY_DATA = "extras_battery_data";

    /**
     * Source code read from EXTRAS_FROM; it stays 0 when the extras lack that key.
     */
    private int mFromWere = 0;
    private List<String> mPkgList = null;
    private SceneBatteryParcel mBatteryData = null;
    /**
     * Guards finishSelf so that finish runs once; onDestroy also sets it.
     */
    private boolean mFinished = false;
    /**
     * Last user action for reporting: 0 before showing, 1 shown, 2 positive dismissal, 3 dismissal
     * op 2 or 3, 4 dismissal op 4, 5 home key, 6 stopped before any dismissal.
     */
    private byte mReportOp = 0;

    private MyAlertDialog mDialog;
    private PowerSaverSceneDialogManager mDialogMgr;

    static public boolean startPowerSceneDialogActivity(Context context, int from, ArrayList<String> pkgList){
        boolean bRet = false;

        // A null context or a null or empty list returns false without starting anything, since
        // parseIntent would reject an empty list for these sources anyway.
        if(null != context && null != pkgList && !pkgList.isEmpty()){
            Bundle args = new Bundle();
            args.putStringArrayList(EXTRAS_PKG_LIST, pkgList);
            bRet = startPowerSceneDialogActivity(context, from, args);
        }

        return bRet;
    }

    static public boolean startPowerSceneDialogActivity(Context context, int from, Bundle args){
        Intent intent = new Intent(context, PowerSceneDialogActivity.class);

        // Starting an activity from a non-Activity context, such as a service or receiver, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if(!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // With null args no extras are attached, so parseIntent returns false and the activity
        // finishes straight away.
        if(null != args){
            args.putInt(EXTRAS_FROM, from);
            intent.putExtras(args);
        }

        return Commons.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.style.Transparent);

        Commons.cancelActivityTransition(this);

        // Invalid extras finish the activity without showing or reporting anything.
        if(!parseIntent()){
            finishSelf();
        } else {
            showDialog();
        }
    }

    private boolean parseIntent(){
        boolean bRet = false;

        Intent intent = getIntent();

        if(null != intent){
            Bundle args = intent.getExtras();
            if(null != args){
                mFromWere = args.getInt(EXTRAS_FROM);
                // The CPU and GPS sources need a non-empty package list and the charging source
                // needs battery data; any other source value, including 0, is accepted with
                // neither.
                if(mFromWere == FROM_CPU_ABNORMAL || mFromWere == FROM_GPS_ABNORMAL){
                    mPkgList = args.getStringArrayList(EXTRAS_PKG_LIST);
                    if(null != mPkgList && !mPkgList.isEmpty()){
                        bRet = true;
                    }
                } else if(mFromWere == FROM_BATTERY_CHARGING){
                    mBatteryData = args.getParcelable(EXTRAS_BATTERY_DATA);
                    if(null != mBatteryData){
                        bRet = true;
                    }
                } else {
                    bRet = true;
                }
            }
        }
        return bRet;
    }

    private void showDialog(){
        DialogUtils.SceneDialogSetting setting = new DialogUtils.SceneDialogSetting();

        // Each source picks a manager type (CPU 2, GPS 1, charging 3) and its texts. With one
        // package the description names that app's label (type 1); with more it shows the count
        // (type 2), so three packages give "3".
        if(mFromWere == FROM_CPU_ABNORMAL){
            setting.pkgList = new ArrayList<String>(mPkgList);
            mDialogMgr = new PowerSaverSceneDialogManager(2);
            setting.title = getString(R.string.scene_cpu_abnormal_dialog_title);
            if(1 == setting.pkgList.size()){
                setting.type = 1;
                setting.descText = getString(R.string.scene_cpu_abnormal_dialog_single_app_desc,
                        LabelNameUtil.getInstance().getLabelNameOut(setting.pkgList.get(0), null));
            } else {
                setting.type = 2;
                setting.descText = getString(R.string.scene_cpu_abnormal_dialog_multi_app_desc,
                        String.valueOf(setting.pkgList.size()));
            }
            setting.posBtnText = getString(R.string.scene_cpu_abnormal_dialog_pos_btn_text);
            setting.negBtnText = getString(R.string.scene_cpu_abnormal_dialog_neg_btn_text);
        } else if(mFromWere == FROM_GPS_ABNORMAL){
            setting.pkgList = new ArrayList<String>(mPkgList);
            mDialogMgr = new PowerSaverSceneDialogManager(1);
            setting.title = getString(R.string.scene_gps_dialog_title);
            if(1 == setting.pkgList.size()){
                setting.type = 1;
                setting.descText = getString(R.string.scene_gps_dialog_single_app_desc,
                        LabelNameUtil.getInstance().getLabelNameOut(setting.pkgList.get(0), null));
                // GPS dialogs also get an ignore text wrapped in <u> underline tags.
                setting.ignoreText = "<u>" + getString(R.string.scene_gps_dialog_single_app_ignore_desc) + "</u>";
            } else {
                setting.type = 2;
                setting.descText = getString(R.string.scene_gps_dialog_multi_app_desc,
                        String.valueOf(setting.pkgList.size()));
                setting.ignoreText = "<u>" + getString(R.string.scene_gps_dialog_multi_app_ignore_text) + "</u>";
            }
            setting.posBtnText = getString(R.string.scene_gps_dialog_pos_btn_text);
            setting.negBtnText = getString(R.string.scene_gps_dialog_neg_btn_text);
        } else if(FROM_BATTERY_CHARGING == mFromWere){
            mDialogMgr = new PowerSaverSceneDialogManager(3);
            setting.type = 3;
            setting.title = getString(R.string.scene_battery_charging_dialog_title);

            final int mins = mBatteryData.mTimeMins;
            // Sessions of 20 minutes or more get the long-time texts with the minutes and percent
            // filled in, so 35 minutes at 80 gives "35" and "80%"; shorter sessions use fixed
            // short-time texts.
            if(mins >= 20/* 20分钟为界限标记，时长较长的用以下文案 */){
                setting.descText = getString(R.string.scene_battery_charging_dialog_long_time_desc, String.valueOf(mins), String
                        .valueOf(mBatteryData.mBatteryPercent) + "%");
                setting.subDescText = getString(R.string.scene_battery_charging_dialog_long_time_subdesc);
                setting.negBtnText = getString(R.string.scene_battery_charging_dialog_long_time_neg_btn_text);
                setting.posBtnText = getString(R.string.scene_battery_charging_dialog_long_time_pos_btn_text);
            } else {
                setting.descText = getString(R.string.scene_battery_charging_dialog_short_time_desc);
                setting.subDescText = getString(R.string.scene_battery_charging_dialog_short_time_subdesc);
                setting.negBtnText = getString(R.string.scene_battery_charging_dialog_short_time_neg_btn_text);
                setting.posBtnText = getString(R.string.scene_battery_charging_dialog_short_time_pos_btn_text);
            }
        }

        setting.dialogCallBack = new DialogUtils.IDialogCallBack() {
            @Override
            public void onShow() {
                // Showing records op 1 and saves the show time before reporting.
                mReportOp = 1;
                if(null != mDialogMgr){
                    mDialogMgr.saveShowTime();
                }

                reportData();
            }

            @Override
            public void onDismiss(int op) {
                boolean isClickOkBtn = false;

                // Maps the dialog's op to a report code. Only op 1 counts as the positive button;
                // it opens AppStandbyActivity with source code 6 for GPS, 7 for CPU or 8 for
                // charging.
                if(op == 4){
                    mReportOp = 4;
                } else if(op == 1){
                    isClickOkBtn = true;

                    mReportOp = 2;

                    if(mFromWere == FROM_GPS_ABNORMAL){
                        AppStandbyActivity.gotoAppStandbyActivity(PowerSceneDialogActivity.this, 6, false, 0,
                                mPkgList.toArray(new String[mPkgList.size()]));
                    } else if(mFromWere == FROM_CPU_ABNORMAL){
                        // For CPU, the packages are first queued for removal from the abnormal CPU
                        // list and the abnormal notification is cancelled.
                        removeData();
                        AbnormalNotificationManager.NotifyUtils.cancelAbnormalNotification();
                        AppStandbyActivity.gotoAppStandbyActivity(PowerSceneDialogActivity.this, 7, false, 0,
                                mPkgList.toArray(new String[mPkgList.size()]));
                    } else if(mFromWere == FROM_BATTERY_CHARGING){
                        AppStandbyActivity.gotoAppStandbyActivity(PowerSceneDialogActivity.this, 8, false, 0);
                    }
                } else if(op == 2 || op == 3){
                    mReportOp = 3;
                }

                // Every dismissal resets the manager's show type and tells setIgnoreCount whether
                // the positive button was used; mDialogMgr is null for any other source value.
                if(null != mDialogMgr){
                    mDialogMgr.resetShowType();
                    mDialogMgr.setIgnoreCount(isClickOkBtn);
                }

                reportData();
                finishSelf();
            }
        };
        mDialog = DialogUtils.showSceneDialog(this, setting);
    }

    private void removeData(){
        // Runs on the background handler because it makes remote calls to the process CPU service.
        BackgroundThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if(mFromWere == FROM_CPU_ABNORMAL){
                    IProcessCpuManager pcm = (IProcessCpuManager) ServiceManager.getInstance().getService(ServiceManager
                            .PROCESS_CPU_MANAGER);
                    if(null != pcm){
                        for(String pkg : mPkgList){
                            // Each package is tried on its own, so a RemoteException on one still
                            // lets the rest be removed.
                            try {
                                pcm.removeAbnormalCpuApp(pkg);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only states 0 and 1 report here. A dismissal or the home key has already set a later
        // code and reported, so a stop after those adds no second report.
        if(mReportOp == 0 || mReportOp == 1){
            mReportOp = 6;
            reportData();
            finishSelf();
        }
    }

    @Override
    public void dealHomeKey() {
        super.dealHomeKey();
        // The home key path records code 5 itself; a later onStop then sees 5 and does not report
        // again.
        if(mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
        }
        mReportOp = 5;
        reportData();
        finishSelf();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before dismissing, so any finishSelf triggered afterwards does nothing.
        mFinished = true;
        if(mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
        }
    }


    private void finishSelf(){
        if(!mFinished){
            mFinished = true;
            finish();
            Commons.cancelActivityTransition(PowerSceneDialogActivity.this);
        }
    }

    private void reportData(){
        // The op and the package list are copied on the calling thread, so later changes to
        // mReportOp cannot alter a report that is still queued.
        final byte reportOp = mReportOp;
        final List<String> reportList = new ArrayList<>();
        if(null != mPkgList && !mPkgList.isEmpty()){
            reportList.addAll(mPkgList);
        }

        BackgroundThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                // The app field is "null" for an empty list. Otherwise each package is followed by
                // its isSystemApp result in parentheses and an underscore, so two packages give
                // a(x)_b(y)_, where x and y are those results.
                if(reportList.isEmpty()){
                    sb.append("null");
                } else {
                    for(String pkg : reportList){
                        sb.append(pkg).append("(").append(PackageUtil.isSystemApp(pkg)).append(")").append("_");
                    }
                }

                byte txttype = 0;
                byte chargebattery = 0;
                int chargetime = 0;
                // The charging fields stay 0 without battery data. Otherwise txttype mirrors the
                // 20-minute split in showDialog, 1 for long and 2 for short, so 12 minutes gives
                // 2.
                if(null != mBatteryData){
                    txttype = mBatteryData.mTimeMins >= 20 ? (byte)1: (byte)2;
                    chargebattery = (byte) mBatteryData.mBatteryPercent;
                    chargetime = mBatteryData.mTimeMins;
                }

                cmlite_standby_scenario.newIntance(//弹窗里面的事件（ cmlite_standby_scenario ）
                  reportOp/* 弹框行为 */,
                  mFromWere/* 弹框来源 */,
                  reportList.size()/* 弹框上显示APP数量 */,
                  sb.toString()/* 弹框上显示的APP集合。 */,
                  txttype/* 弹框上文字选择 */,
                  chargebattery/* 充电时电池电量 */,
                  chargetime/* 充电时间 */).report();
            }
        });
    }
}
