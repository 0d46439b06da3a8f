/*
 * Shows a ranked list of apps whose recorded start counts pass a threshold, and lets the user
 * stop, disable or uninstall each one. onCreate builds the views, then posts a loading message and
 * MSG_DATA_LOAD to mHandler. onDataLoad builds and sorts mRankingList on a worker thread, fills
 * the report, then posts MSG_LOADING and MSG_DATA_READY; onDataReady hands the list to the
 * adapter, or finishes when it is empty. Item clicks open a detail dialog whose action button
 * posts MSG_DATA_HANDLE, and onResume checks whether a guided stop or an uninstall took effect.
 * mLoaded gates clearing the list and sending the report in onDestroy.
 */
package com.alterel.process.abnormaldetection.rankinglist;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alterel.autostarts.core.FreqStartDatabase;
import com.alterel.boost.R;
import com.alterel.common.Commons;
import com.alterel.commonactivity.GATrackedBaseActivity;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.dao.DetectAppOpenClient;
import com.alterel.func.cache.BitmapLoader;
import com.alterel.model.AppInfo;
import com.alterel.process.abnormaldetection.AbnormalDetectionDataManager;
import com.alterel.process.abnormaldetection.AbnormalDetectionUtils;
import com.alterel.process.abnormaldetection.rankinglist.IAbnormalRankingData.Status;
import com.alterel.scanengin.AppInfoHelpUtils;
import com.alterel.ui.app.UserStopActionDetectThread;
import com.alterel.ui.boost.report.cmlite_boost_autorank;
import com.alterel.ui.process.ProcessManagerActivity;
import com.alterel.ui.widget.FlatTitleLayout;
import com.alterel.ui.widget.PinnedHeaderExpandableListView;
import com.alterel.util.PackageUtil;
import com.alterel.util.TypeToastManager;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.main.NewMainActivity;
import com.ixvatra.security.malware.SuExec;
import com.ixvatra.security.util.MyAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Serves as the title-bar listener, the click listener for the boost button and the adapter's item
 * callback, all registered in initView.
 */
public class AbnormalRankingActivity extends GATrackedBaseActivity implements View.OnClickListener,
        FlatTitleLayout.OnTitleClickListener, AbnormalRankingAdapter.ICallback {

    /**
     * Loading overlay found in initView and shown or hidden only through loadingLayout.
     */
    private View mLoadingLayout;

    /**
     * Message codes posted to mHandler; MSG_LOADING carries a Boolean in obj and MSG_DATA_HANDLE
     * carries the clicked IAbnormalRankingData.
     */
    private static final int MSG_LOADING = 1;
    private static final int MSG_DATA_LOAD = 2;
    private static final int MSG_DATA_READY = 3;
    private static final int MSG_DATA_HANDLE = 4;
    private static final int MSG_USERLEAVE = 6;

    private PinnedHeaderExpandableListView mListView;
    private AbnormalRankingAdapter mAdapter;
    /**
     * Assigned on the loader thread; stays null when the query returns nothing.
     */
    private List<IAbnormalRankingData> mRankingList;
    /**
     * Item sent to system settings in non-root mode; onResume checks it once and then clears it.
     */
    private IAbnormalRankingData mGuideDisableData;
    private AbnormalRankingHandler mHandler = new AbnormalRankingHandler(this);
    /**
     * Evaluated once when the activity object is built; it picks the disable or stop label,
     * background handling or the settings guide, and is passed to isHandled.
     */
    private boolean mRoot = SuExec.getInstance().checkRoot();

    /**
     * Set when the uninstall icon is clicked, so onResume can see whether the package is gone.
     */
    private IAbnormalRankingData mUninstallAbnormalData = null;
    /**
     * Volatile because the loader thread writes it and onDestroy reads it on the main thread; it
     * becomes true only after a non-empty result.
     */
    private volatile boolean mLoaded = false;
    /**
     * Gathers clicks and ranking stats, and is sent once from onDestroy.
     */
    private cmlite_boost_autorank mReport = new cmlite_boost_autorank();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_abnormal_ranking);
        initView();

        // The overlay is requested before the load message, so it covers the list while the worker
        // runs.
        sendMsgLoadingLayout(true);
        mHandler.sendEmptyMessage(MSG_DATA_LOAD);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Only the non-root path sets mGuideDisableData, so on return from settings the app is
        // re-checked with isHandled(false); it is cleared either way, so each guide gets one
        // check.
        if (!mRoot && mGuideDisableData != null) {
            if (mGuideDisableData.isHandled(false)) {
                onDataHandled(mGuideDisableData, Status.HANDLED_STOPPKG);
            }
            mGuideDisableData = null;
        }

        // If the package no longer exists after the uninstaller returns, the item is marked
        // uninstalled; a cancelled uninstall leaves it unchanged, and the field is cleared in both
        // cases.
        if (mUninstallAbnormalData != null) {
            if (!PackageUtil.isPkgInstalled(mUninstallAbnormalData.getPkgName())) {
                onDataHandled(mUninstallAbnormalData, Status.HANDLED_UNINSTALL);
            }
            mUninstallAbnormalData = null;
        }
    }

    @Override
    public void onTitleClick(FlatTitleLayout.ClickType type) {
        // Back in the title bar opens the main screen before finishing; other click types are
        // ignored.
        switch (type) {
            case BACK:
                NewMainActivity.startDefualt(this);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rightBtn:
            mReport.setClickedBoost();
            // The boost button opens the process manager with source code 15 and closes this
            // screen.
            ProcessManagerActivity.launchFromOutSide(this, 15);
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(final IAbnormalRankingData data) {
        // Clicks on items without a package name do nothing.
        if (data == null || TextUtils.isEmpty(data.getPkgName())) {
            return;
        }

        mReport.setClickedDetail();

        // Uninstalled items only get a toast, using the package name when the app name is empty;
        // if both are empty nothing is shown.
        if (data.getStatus() == IAbnormalRankingData.Status.HANDLED_UNINSTALL) {
            String strShowName = data.getAppName();
            if (TextUtils.isEmpty(strShowName)) {
                strShowName = data.getPkgName();

                if (TextUtils.isEmpty(strShowName)) {
                    return;
                }
            }

            Toast toast = Toast.makeText(this,
                    getString(R.string.boost_tag_abnormal_ranking_act_toast_uninstalled, strShowName),
                    Toast.LENGTH_SHORT);
            TypeToastManager.showToast(toast);

        } else {
            // Re-checks live state, but only ever moves a status back to UNHANDLED, never forward
            // to a handled state.
            if (!data.isHandled(mRoot)) {
                data.setStatus(Status.UNHANDLED);
            }

            final MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setCustomNoPadding(true);
            builder.setNegativeButton(getString(R.string.boost_tag_abnormal_ranking_act_detail_dlg_btn_back), null);

            // The stop or disable button is added only for unhandled items; handled ones get just
            // the back button.
            if (IAbnormalRankingData.Status.UNHANDLED == data.getStatus()) {
                builder.setPositiveButton(getString((mRoot ?
                                R.string.boost_tag_abnormal_ranking_act_detail_dlg_btn_disable :
                                R.string.boost_tag_abnormal_ranking_act_detail_dlg_btn_stop)),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mReport.setClickedStop();

                                // Handling is deferred through mHandler with the item in obj, not
                                // done inside the dialog callback.
                                Message msg = mHandler.obtainMessage(MSG_DATA_HANDLE);
                                msg.obj = data;
                                mHandler.sendMessage(msg);
                            }
                        });
            }

            View convertView = LayoutInflater.from(this).
                    inflate(R.layout.abnormal_ranking_item_detail_dialog, null);

            ImageView iconIv = (ImageView) convertView.findViewById(R.id.iconIv);
            TextView titleTv = (TextView) convertView.findViewById(R.id.titleTv);
            TextView briefTv = (TextView) convertView.findViewById(R.id.briefTv);
            ImageView uninstallIcon = (ImageView) convertView.findViewById(R.id.uninstallIcon);
            ScrollView scrollView = (ScrollView) convertView.findViewById(R.id.scrollView);

            builder.setView(convertView);
            final MyAlertDialog dialog = builder.create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            // Drops any earlier pending uninstall, so only a click from this dialog is tracked.
            mUninstallAbnormalData = null;

            // Offers uninstall at 7 or more unused days, for example 10 shows the icon and 6 hides
            // it.
            if (data.getUnusedDays() >= 7){
                mReport.setShowUninstallBtn();
                uninstallIcon.setVisibility(View.VISIBLE);
                uninstallIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mReport.setUninstallPkg(data.getPkgName());
                        // Recorded before the uninstaller starts, so onResume can check the
                        // package on return.
                        mUninstallAbnormalData = data;
                        PackageUtil.uninstall(AbnormalRankingActivity.this, data.getPkgName());
                        if (dialog != null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                uninstallIcon.setVisibility(View.GONE);
            }

            BitmapLoader.getInstance().loadDrawable(iconIv, data.getPkgName(), BitmapLoader.TaskType.INSTALLED_APK);
            titleTv.setText(data.getAppName());

            String strDescUnusedDays = "";
            // Picks the longer bucket first: 45 days gives the text with 30, 12 gives 7, and 3
            // leaves the string empty so the plain desc_1 text is used.
            if (data.getUnusedDays() >= 30){
                strDescUnusedDays = getString(R.string.boost_tag_abnormal_ranking_act_detail_dlg_desc_unusedday, 30);
            } else if (data.getUnusedDays() >= 7) {
                strDescUnusedDays = getString(R.string.boost_tag_abnormal_ranking_act_detail_dlg_desc_unusedday, 7);
            }

            String descLine1;
            // With an unused-days line, the start-count text and that line are joined by two HTML
            // breaks; the count is wrapped in a red tag, so the result goes through Html.fromHtml.
            if (!TextUtils.isEmpty(strDescUnusedDays)){
                descLine1 = getString(R.string.boost_tag_abnormal_ranking_act_detail_dlg_desc_starttime,
                        AbnormalDetectionUtils.DescHelper.wrapHtmlRedColorTag(String.valueOf(data.getTotal())));
                descLine1 += ("<br><br>" + strDescUnusedDays );
            } else {
                descLine1 = getString(R.string.boost_tag_abnormal_ranking_act_detail_dlg_desc_1,
                        AbnormalDetectionUtils.DescHelper.wrapHtmlRedColorTag(String.valueOf(data.getTotal())));
            }

            briefTv.setText(Html.fromHtml(descLine1));
            // The scrollable part of the detail layout is hidden for every item.
            scrollView.setVisibility(View.GONE);

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Opens the main screen first, then lets the default back handling finish this activity.
        NewMainActivity.startDefualt(this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Detaches the adapter before the list is cleared.
        mAdapter.detach();

        // Cleared only once the loader thread has finished with the list.
        if (mLoaded && mRankingList != null) {
            mRankingList.clear();
        }

        // The report goes out only after a load that produced a non-empty list.
        if (mLoaded){
            mReport.report();
        }

        super.onDestroy();
    }

    /**
     * Touches a view, so it must run on the main thread.
     */
    protected void loadingLayout(boolean show) {
        mLoadingLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected void onDataLoad() {
        // The query and list building run off the main thread; results return through mHandler
        // messages.
        Thread dataLoadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Queries the start records, then trims them to the top of the ranking with the
                // data manager.
                List<FreqStartDatabase.FreqStartRecord> list = AbnormalDetectionDataManager.queryAbnormalRankingList();
                list = AbnormalDetectionDataManager.getTopAbnormalRankingList(list);

                // On an empty result mLoaded stays false and mRankingList is not assigned, so
                // onDataReady finishes the activity.
                if (list == null || list.isEmpty()) {
                    sendMsgLoadingLayout(false);
                    mHandler.sendEmptyMessage(MSG_DATA_READY);
                    return;
                }

                int count = 0;
                mRankingList = new ArrayList<IAbnormalRankingData>();
                for (FreqStartDatabase.FreqStartRecord record : list) {
                    // Keeps only records counted more than 5 times: 5 is dropped, 6 kept; count
                    // sums the kept ones, so 6 and 9 report 15 starts.
                    if (record == null || !(record.count> 5)) {
                        continue;
                    }

                    count = count + record.count;
                    IAbnormalRankingData data = new AbnormalRankingDataImpl(record);
                    // Sets the initial status by the same rule onItemClick uses.
                    if (!data.isHandled(mRoot)) {
                        data.setStatus(Status.UNHANDLED);
                    }
                    mRankingList.add(data);
                }

                // Relies on IAbnormalRankingData being Comparable; the ranking order is defined
                // there.
                Collections.sort(mRankingList);
                // Runs after sorting and only fills unused days, so order is not affected.
                updateUnusedTime();

                mReport.setDay(AbnormalDetectionUtils.RankingHelper.getStatisticsPeriodDay());
                mReport.setAllStartNum(count);

                // Report the top three apps of the ranking
                int index = 0;
                // Positions 0, 1 and 2 fill app1 to app3, stopping at the third; a shorter list
                // fills only the slots it has.
                for(IAbnormalRankingData data : mRankingList){
                    String pkgName = data.getPkgName();
                    int total = data.getTotal();

                    if (0 == index){
                        mReport.setApp1(pkgName, total);
                    } else if (1 == index){
                        mReport.setApp2(pkgName, total);
                    } else if (2 == index){
                        mReport.setApp3(pkgName, total);
                        break;
                    }

                    index = index + 1;
                }

                // Set before the ready message is posted, so onDestroy sees a finished list.
                mLoaded = true;
                sendMsgLoadingLayout(false);
                mHandler.sendEmptyMessage(MSG_DATA_READY);
            }
        });

        dataLoadThread.setName("AbnormalRankingActivity - onDataLoad");
        dataLoadThread.start();
    }

    protected void onDataReady() {
        // With nothing to show the screen closes instead of showing an empty list.
        if (mRankingList == null || mRankingList.isEmpty()) {
            finish();
            return;
        }

        mAdapter.addGroup(mRankingList);
        mAdapter.notifyDataSetChanged();

        // Expanding comes after the adapter holds the groups, so every group opens.
        mAdapter.expandAll(mListView);
    }

    protected void onDataHandle(final IAbnormalRankingData data) {
        // A null item is ignored.
        if (data == null) {
            return;
        }

        // With root, handle(true) runs on BackgroundThread and the item is marked stopped at once,
        // without waiting for it.
        if (mRoot) {
            BackgroundThread.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    data.handle(true);
                }
            });

            onDataHandled(data, Status.HANDLED_STOPPKG);

        } else {
            // Without root, the item is remembered for onResume, and the user is sent to the
            // system detail screen; leaving is reported by posting MSG_USERLEAVE.
            mGuideDisableData = data;

            String pkgName = data.getPkgName();
            if (!TextUtils.isEmpty(pkgName)) {
                AbnormalDetectionUtils.HandleHelper.guideSystemDetail(
                        this, getClass(), pkgName,
                        Commons.isSystemUpdateApp(Commons.getAppApplication(this, pkgName)),
                        new UserStopActionDetectThread.UserStopActionDetectThreadCallback() {
                            @Override
                            public void onUserLeave() {
                                mHandler.sendEmptyMessage(MSG_USERLEAVE);
                            }
                        });
            }
        }
    }

    @TargetApi(9)
    public static long getFirstInstallTime(PackageInfo pkgInfo) {
        return pkgInfo.firstInstallTime;
    }

    // Before API 21, derive unused days from the last open time, or else from the later of first start and install time
    private void updateUnusedTime() {
        // Does nothing on API 21 and above, leaving unused days as the data object set them.
        if (mRankingList == null || mRankingList.size() <= 0 ||
                Build.VERSION.SDK_INT >= 21) {
            return;
        }

        // Keyed by package name; a null map is treated as no open record for any app.
        Map<String, AppInfo> mapUserOpenAppInfos = DetectAppOpenClient.getAllOpenedAppInfo();
        for (IAbnormalRankingData data : mRankingList) {
            if (data == null || TextUtils.isEmpty(data.getPkgName()))
                continue;

            AppInfo info = (mapUserOpenAppInfos == null ? null
                    : mapUserOpenAppInfos.get(data.getPkgName()));

            long lServiceStartTime = 0;
            long lInstallTime = 0;
            // Without an open record, uses the later of this version's first start time and the
            // install time; if the package lookup throws, install time stays 0 and the first start
            // time is used.
            if (info == null) {
                lServiceStartTime = ServiceConfigManager
                        .getInstanse(
                                MoSecurityApplication.getInstance()
                                        .getApplicationContext())
                        .getNowVersionFirstStartTime();

                try {
                    lInstallTime = 0;
                    final PackageInfo pkgInfo = MoSecurityApplication.getInstance()
                            .getPackageManager().getPackageInfo(data.getPkgName(), 0);

                    // API 9 and up read the field directly; older levels go through the helper.
                    if (android.os.Build.VERSION.SDK_INT >= 9) {
                        lInstallTime = getFirstInstallTime(pkgInfo);
                    } else {
                        lInstallTime = AppInfoHelpUtils.safeGetFirstInstallTime(pkgInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                data.setUnusedDays(Math.max(lServiceStartTime, lInstallTime));

            } else {
                // With an open record, the last open time is used.
                data.setUnusedDays(info.getLastOpenTime());
            }
        }
    }

    private void onDataHandled(IAbnormalRankingData data, Status status) {
        // Null item or status is ignored.
        if (data == null || status == null) {
            return;
        }

        String strShowTxt = "";
        // Uninstall toasts fall back to the package name, stop toasts use fixed text, and other
        // statuses are set without a toast.
        if (status == Status.HANDLED_UNINSTALL) {
            String strAppName = data.getAppName();
            if (TextUtils.isEmpty(strAppName)) {
                strAppName = data.getPkgName();
            }
            if (!TextUtils.isEmpty(strAppName)) {
                strShowTxt = getString(R.string.boost_tag_abnormal_ranking_act_toast_uninstalled,
                        strAppName);
            }
        } else if (status == Status.HANDLED_STOPPKG) {
            strShowTxt = getString(R.string.boost_tag_abnormal_ranking_act_toast_stop);
        }

        if (!TextUtils.isEmpty(strShowTxt)) {
            Toast toast = Toast.makeText(this, strShowTxt, Toast.LENGTH_SHORT);
            TypeToastManager.showToast(toast);
        }

        // The status is set after the toast, and notifyDataSetChanged redraws the row.
        data.setStatus(status);
        mAdapter.notifyDataSetChanged();
    }

    private void initView() {
        FlatTitleLayout titleTv = (FlatTitleLayout)findViewById(R.id.ranking_title);
        // Title bar color is fixed here; its menu is hidden.
        titleTv.setBackgroundColor(Color.parseColor("#3261B4"));
        titleTv.setMenuVisibility(View.GONE);
        titleTv.setTitle(getResources().getString(R.string.boost_tag_abnormal_ranking_act_title));
        titleTv.setOnTitleClickListener(this);

        TextView headTitleTv = (TextView)findViewById(R.id.headTitleTv);
        headTitleTv.setText(getString(R.string.boost_tag_abnormal_ranking_act_head_title));

        TextView headDescTv = (TextView)findViewById(R.id.headDescTv);
        headDescTv.setText(getString(R.string.boost_tag_abnormal_ranking_act_head_desc));

        mListView = (PinnedHeaderExpandableListView) findViewById(R.id.listView);
        // The pinned header view comes from the adapter's helper, so it matches the rows.
        mListView.setPinnedHeaderView(AbnormalRankingAdapter.Utils.createPinnedHeaderView(this));
        mAdapter = new AbnormalRankingAdapter(this);
        mAdapter.setCallback(this);
        // Passes the root flag to the adapter so rows can reflect the same mode.
        mAdapter.setRootSurface(mRoot);
        mListView.setAdapter(mAdapter);

        Button rightBtn = (Button) findViewById(R.id.rightBtn);
        rightBtn.setText(getString(R.string.boost_tag_abnormal_ranking_act_boost));
        rightBtn.setOnClickListener(this);

        mLoadingLayout = findViewById(R.id.loadingLayout);

    }

    /**
     * Posts MSG_LOADING with the show flag boxed in obj rather than touching the view, so the
     * loader thread can call it too.
     */
    private void sendMsgLoadingLayout(boolean bStart) {
        Message msg = mHandler.obtainMessage(MSG_LOADING);
        msg.obj = Boolean.valueOf(bStart);
        mHandler.sendMessage(msg);
    }
}
