/*
 * Shows and edits the app's settings screen, with every switch, row and number read from and
 * written to the ServiceConfigManager singleton. onCreate fetches the config, then initView binds
 * views, hooks clicks to one shared ButtonListener and paints each control from the stored values,
 * then three option dialogs are built. A click on a switch reads the stored flag, writes the
 * inverse and repaints through the matching change…Show method. Some toggles have side effects:
 * one starts memory monitoring and two invalidate JunkManagerActivity's recent data. onResume
 * refreshes the two whitelist counts each time the screen comes back into view.
 */
package com.ixvatra.security.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.common.Commons;
import com.alterel.commonactivity.GATrackedBaseActivity;
import com.alterel.commonactivity.SettingOptionDlg;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.functionactivity.JunkManagerActivity;
import com.alterel.kinfoc.FBInfocClient;
import com.alterel.settings.JunkWhiteListActivity;
import com.alterel.settings.LocalWebActivity;
import com.alterel.settings.SettingMultiOptionDlg;
import com.alterel.settings.WhiteListsWrapper;
import com.alterel.ui.process.BoostCloudConfig;
import com.alterel.ui.process.ProcessWhiteListActivity;
import com.alterel.ui.widget.FlatTitleLayout;
import com.alterel.watcher.MemoryWatcherClient;

/**
 * Holds no state of its own beyond view references and dialogs; all setting values live in mConfig
 * and are re-read before each toggle, so the on-screen state follows whatever the config returns.
 */
public class NewSettingActivity extends GATrackedBaseActivity {

    /**
     * One listener instance serves every clickable row and switch; ButtonListener.onClick tells
     * them apart by view id.
     */
    private ButtonListener mButtonListener = null;
    private ImageView mCacheReminderIcon = null;
    private ImageView mUsedSpaceIcon = null;
    private ImageView mScanMemoryIcon = null;

    private ImageView mApkJunkScanIcon = null;
    private ImageView mAutoKillIcon = null;
    private ImageView mAllowReportIcon = null;
    private ImageView mTaskReminderIcon = null;
    private ImageView mQCameraIcon = null;

    /**
     * Built once in onCreate and reused on every click, so each dialog's preselected value is the
     * one read at creation time.
     */
    private SettingOptionDlg mCacheReminderTimeDlg = null;
    private SettingOptionDlg mCacheReminderSizeDlg = null;
    private SettingOptionDlg mMemReminderPercDlg = null;
    private SettingMultiOptionDlg mFilterBigFileTypeDlg = null;

    /**
     * Must be set before initView runs, because initView and every dialog builder read the stored
     * settings through it.
     */
    private ServiceConfigManager mConfig = null;
    private TextView mCacheCleanTime_TV = null;
    private TextView mCacheCleanSize_TV = null;
    private TextView mAllowReportTv = null;
    private TextView mMemReminderSelected_TV = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_setting);

        // Fetched first because initView below calls mConfig getters while painting the initial
        // switch states; reversing the order would hit a null field.
        mConfig = ServiceConfigManager.getInstanse(this);

        // The dialogs are built after initView, so their onFinish callbacks can write into the
        // TextViews that initView has already looked up.
        initView();

        // 清理垃圾提醒时间Dialog
        initCacheTimeOptionDlg();

        // 清理垃圾提醒大小Dialog
        initCacheSizeOptionDlg();

        // 内存占用提醒Dialog
        initMemReminderOptionDlg();
    }

	@Override
	protected void onResume() {
        // Runs on every resume, not only on create, so the counts update after the user returns
        // from the task or junk whitelist screens opened by the listener.
        initWhiteListCount();
		super.onResume();
	}

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Looks up views, wires clicks, then paints each row from config; the view lookups must come
     * first, since the change…Show helpers below dereference the cached ImageView fields.
     */
    private void initView() {
        mButtonListener = new ButtonListener();

        mCacheReminderIcon = (ImageView) findViewById(R.id.cache_reminder_icon);
        mUsedSpaceIcon = (ImageView) findViewById(R.id.used_space_reminder_icon);
        mScanMemoryIcon = (ImageView) findViewById(R.id.scan_memory_icon);

        mApkJunkScanIcon = (ImageView) findViewById(R.id.apk_junk_scan_icon);
        mAutoKillIcon = (ImageView) findViewById(R.id.task_auto_kill);
        mAllowReportIcon = (ImageView) findViewById(R.id.allow_report);
        mTaskReminderIcon = (ImageView) findViewById(R.id.task_reminder);
        mQCameraIcon = (ImageView) findViewById(R.id.qcamera_on);

        mCacheCleanTime_TV = (TextView) findViewById(R.id.setting_cache_clean_time_option);
        mCacheCleanSize_TV = (TextView) findViewById(R.id.setting_cache_clean_size_option);
        mMemReminderSelected_TV = (TextView) findViewById(R.id.memory_used_pecentage_select);

        // Rows whose ids have no case in ButtonListener.onClick receive the listener but the click
        // does nothing.
        findViewById(R.id.setting_cache_clean_time).setOnClickListener(mButtonListener);
        findViewById(R.id.setting_cache_clean_size).setOnClickListener(mButtonListener);
        findViewById(R.id.scan_memory_icon).setOnClickListener(mButtonListener);
        findViewById(R.id.task_auto_kill).setOnClickListener(mButtonListener);
        findViewById(R.id.task_auto_kill_toast).setOnClickListener(mButtonListener);
        findViewById(R.id.cache_reminder_icon).setOnClickListener(mButtonListener);
        findViewById(R.id.setting_task_auto_kill).setOnClickListener(mButtonListener);
        findViewById(R.id.task_reminder).setOnClickListener(mButtonListener);
        findViewById(R.id.cpu_reminder_switch).setOnClickListener(mButtonListener); // cpu reminder
        findViewById(R.id.freqstart_reminder_switch).setOnClickListener(mButtonListener); // freqstart reminder
        findViewById(R.id.setting_cache_reminder).setOnClickListener(mButtonListener);
        findViewById(R.id.used_space_reminder_icon).setOnClickListener(mButtonListener);
        findViewById(R.id.apk_junk_scan_icon).setOnClickListener(mButtonListener);
        findViewById(R.id.whitelist_task_layout).setOnClickListener(mButtonListener);
        findViewById(R.id.whitelist_junk_layout).setOnClickListener(mButtonListener);
        findViewById(R.id.allow_tv).setOnClickListener(mButtonListener);
        findViewById(R.id.allow_report).setOnClickListener(mButtonListener);
        findViewById(R.id.qcamera_on).setOnClickListener(mButtonListener);
        findViewById(R.id.setting_memory_used_percent).setOnClickListener(mButtonListener);
        View feedback = findViewById(R.id.tv_feedback);//feedback
        // The feedback row gets a click handler and is shown only when Commons.isGPAvailable
        // returns true; otherwise it is hidden and never wired, so feedBack cannot be reached.
        if(Commons.isGPAvailable(getApplicationContext())){
            feedback.setOnClickListener(mButtonListener);
            feedback.setVisibility(View.VISIBLE);
        }else{
            feedback.setVisibility(View.GONE);
        }

		initTitleView();

        // Painting the cache switch also sets the clickable state of the time and size rows, so
        // those rows start disabled when the reminder is stored as off.
        boolean bSwitch = mConfig.getAutoCheckCacheSwitch();
        changeCleanCacheShow(bSwitch);
        changeScanMemoryShow(mConfig.getScanMemorySwitch());
        changeUsedSpaceShow(mConfig.getUsedSpaceSwitch());

        changeApkJunkScanShow(mConfig.getApkJunkScanSwitch());

        // The interval text special-cases 1; for example a stored 7 is formatted into
        // settings_cache_clean_time with 7, while 1 uses the every-day string instead.
        int cacheSize = mConfig.getAutoCheckCacheSize();
        int day = mConfig.getAutoCheckCacheTime();
        mCacheCleanTime_TV
                .setText(day == 1 ? getString(R.string.settings_cache_reminder_every_day) : String
                        .format(getString(R.string.settings_cache_clean_time), day));
        mCacheCleanSize_TV.setText(String.format(
                getString(R.string.settings_cache_clean_size), cacheSize));

        changeTaskReminderShow(mConfig.getMemUsedReminder());
        // The percentage is shown with a literal percent sign appended, so a stored 90 becomes
        // "90%" inside settings_mem_pecentage_value.
        mMemReminderSelected_TV.setText(getString(R.string.settings_mem_pecentage_value,
                mConfig.getMemNotifyPercentage() + "%"));
        
        boolean bAutoKill = mConfig.getKillProcessScreenOFF();
        // Besides the auto-kill switch, this call also paints the CPU and frequent-start reminder
        // icons, and it writes false to the toast setting when auto-kill is off.
        initTaskKillShow(bAutoKill, mConfig.getKillProcessToast());

        mAllowReportTv = (TextView) findViewById(R.id.allow_tv);
        final String allowPrivacy = getString(R.string.settings_privacy_url);
        // The whole privacy text is underlined from index 0 to its length; the row is clickable
        // and opens LocalWebActivity with FOR_PRIVACY.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(allowPrivacy);
        builder.setSpan(new UnderlineSpan(), 0, allowPrivacy.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mAllowReportTv.setText(builder);
        boolean bAllowReport = mConfig.isAllowedReportInfo();
        changeAllowReportShow(bAllowReport);
        changeQCameraShow(mConfig.getQuickCameraOn());

        // When the QCamera cloud switch is off the whole row is hidden, although its switch was
        // still given the click listener above.
        if (!BoostCloudConfig.QCamera.isCloudSwitchOn()) {
            findViewById(R.id.qcamera_layout).setVisibility(View.GONE);
        }
    }

	
    /**
     * Configures the shared title bar; only the BACK click type is handled and it closes the
     * activity, other types are ignored.
     */
    private void initTitleView() {

        FlatTitleLayout titleLayout = (FlatTitleLayout) findViewById(R.id.settings_title_layout);
        titleLayout.setBackgroundResource(R.drawable.task_title_repeat);
        titleLayout.setTitle(getResources().getString(R.string.settings_title));
        titleLayout.setMenuVisibility(View.GONE);
        titleLayout.setOnTitleClickListener(new FlatTitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleClick(FlatTitleLayout.ClickType type) {
                switch (type) {
                case BACK:
                    finish();
                    break;

                default:
                    break;
                }
            }

        });
    }

	
    /**
     * Reads both whitelist sizes through WhiteListsWrapper and writes them as plain decimal text;
     * the task count call passes false.
     */
    private void initWhiteListCount() {
        int taskCount = WhiteListsWrapper.getTaskWhiteListCount(false);
        ((TextView) findViewById(R.id.whitelist_task_count_tv)).setText(Integer
				.toString(taskCount));

        int junkCount = WhiteListsWrapper.getJunkWhiteListCount();
        ((TextView) findViewById(R.id.whitelist_junk_count_tv)).setText(Integer
				.toString(junkCount));
    }

    // 初始化有关垃圾清理提醒时间配置对话框
    private void initCacheTimeOptionDlg() {
        // Offers 1, 3, 7 and 15 days; the number given to addOption is what the config stores, and
        // checkOriValue preselects the stored interval.
        mCacheReminderTimeDlg = new SettingOptionDlg(this);
        mCacheReminderTimeDlg
				.setTitle(getString(R.string.settings_cache_clean_time_title));
        mCacheReminderTimeDlg.addOption(
				getString(R.string.settings_cache_reminder_every_day), 1);
        mCacheReminderTimeDlg.addOption(
				getString(R.string.settings_cache_reminder_3days), 3);
        mCacheReminderTimeDlg.addOption(
				getString(R.string.settings_cache_reminder_7days), 7);
        mCacheReminderTimeDlg.addOption(
				getString(R.string.settings_cache_reminder_15days), 15);
        mCacheReminderTimeDlg.checkOriValue(mConfig.getAutoCheckCacheTime());
        mCacheReminderTimeDlg
                .setOnFinishListener(new SettingOptionDlg.OnFinishListener() {
                    @Override
                    public void onFinish(int which) {
                        mConfig.setAutoCheckCacheTime(which);
                        if (1 == which) {
                            mCacheCleanTime_TV
                                    .setText(getString(R.string.settings_cache_reminder_every_day));
                        } else {
                            mCacheCleanTime_TV.setText(String.format(
                                    getString(R.string.settings_cache_clean_time), which));
                        }
                    }
                });
    }
    
	// 初始化有关垃圾清理提醒大小配置对话框
    private void initCacheSizeOptionDlg() {
        // Offers 50, 100, 300 and 500 as the size threshold; the chosen number is stored and
        // formatted into settings_cache_clean_size, e.g. 300 fills that string's placeholder with
        // 300.
        mCacheReminderSizeDlg = new SettingOptionDlg(this);
        mCacheReminderSizeDlg
				.setTitle(getString(R.string.settings_cache_clean_size_title));
        mCacheReminderSizeDlg.addOption(
				getString(R.string.settings_cache_reminder_50M), 50);
        mCacheReminderSizeDlg.addOption(getString(R.string.settings_cache_reminder_100M), 100);
        mCacheReminderSizeDlg.addOption(getString(R.string.settings_cache_reminder_300M), 300);
        mCacheReminderSizeDlg.addOption(getString(R.string.settings_cache_reminder_500M), 500);
        mCacheReminderSizeDlg.checkOriValue(mConfig.getAutoCheckCacheSize());
        mCacheReminderSizeDlg
                .setOnFinishListener(new SettingOptionDlg.OnFinishListener() {
                    @Override
                    public void onFinish(int which) {
                        mConfig.setAutoCheckCacheSize(which);
                        mCacheCleanSize_TV.setText(String.format(
                                getString(R.string.settings_cache_clean_size), which));
                    }
                });
    }

    /**
     * Offers 95, 90 and 80 percent of memory use; the dialog is only reachable while the memory
     * reminder is on, because changeTaskReminderShow clears the row's clickable flag when it is
     * off.
     */
    private void initMemReminderOptionDlg() {
        mMemReminderPercDlg = new SettingOptionDlg(this);
        mMemReminderPercDlg.setTitle(getString(R.string.settings_memory_used));
        mMemReminderPercDlg.addOption("95%", 95);
        mMemReminderPercDlg.addOption("90%", 90);
        mMemReminderPercDlg.addOption("80%", 80);

        mMemReminderPercDlg.checkOriValue(mConfig.getMemNotifyPercentage());
        mMemReminderPercDlg
                .setOnFinishListener(new SettingOptionDlg.OnFinishListener() {
                    
                    @Override
                    public void onFinish(int which) {
                        mConfig.setMemNotifyPercentage(which);
                        mMemReminderSelected_TV.setText(getString(
                                R.string.settings_mem_pecentage_value, which + "%"));
                    }
                });
    }

    // 跳转到play store feedback
    private void feedBack() {
        // Reached only when the feedback row was made visible and wired in initView.
        Commons.doRateUs(this);
    }

    // 开启/关闭QuickCamera
    private void onSettingQCamera() {
        boolean bQCamera = mConfig.getQuickCameraOn();
        ServiceConfigManager.getInstanse(this).setQuickCamera(!bQCamera);
        if (!bQCamera) {
            FBInfocClient.getInst().logEvent("click_enable_qcamera");
        } else {
            FBInfocClient.getInst().logEvent("click_disable_qcamera");
        }
        changeQCameraShow(!bQCamera);
    }

    // 设置是否允许报告信息
    private void onSettingAllowReport() {
        // Toggle pattern shared by the on… methods: read the flag, store its inverse, then repaint
        // with that same inverse, so the icon matches the value just written.
        boolean bAllowReport = mConfig.isAllowedReportInfo();
        ServiceConfigManager.getInstanse(this).setAllowedReportInfoFlag(!bAllowReport);
        changeAllowReportShow(!bAllowReport);
    }
    
    // 设置(开启/关闭)自动清理进程
    private void onSettingTaskAutoKill() {
        boolean bAutoKill = mConfig.getKillProcessScreenOFF();
        ServiceConfigManager.getInstanse(this).setKillProcessScreenOFF(!bAutoKill);
        // changeTaskillShow also overwrites the toast setting, so turning auto-kill on re-enables
        // the toast and turning it off disables it, whatever it was before.
        changeTaskillShow(!bAutoKill);
    }
    
    // 设置(开启/关闭)显示toast
    private void onSettingTaskAutoKillToast() {

        // The toast switch only responds while auto-kill is on; with auto-kill off the click is
        // ignored and the stored toast value stays false as set by the auto-kill repaint.
        if (mConfig.getKillProcessScreenOFF()) {
            boolean bToast = mConfig.getKillProcessToast();
            mConfig.setKillProcessToast(!bToast);
            ImageView icon = (ImageView) findViewById(R.id.task_auto_kill_toast);
            // Checks the old value: if the toast was off it has just been turned on, so the on
            // icon is shown.
            if (!bToast) {
                icon.setImageResource(R.drawable.cm_settings_switch_on);
            } else {
                icon.setImageResource(R.drawable.cm_settings_switch_off);
            }
        }
    }

    // 设置(开启/关闭)内存占用提醒
    private void onSettingTaskReminder() {
        boolean bReminder = mConfig.getMemUsedReminder();
        bReminder = !bReminder;
        mConfig.setMemUsedReminder(bReminder);
        changeTaskReminderShow(bReminder);
        // Monitoring is started only when the reminder is turned on; turning it off just stores
        // false and greys the percentage row.
        if (bReminder) {
            MemoryWatcherClient.getIns().startMonitor();
        }
    }

    // 设置(开启/关闭)App uses CPU a lot reminder
    private void onSettingCpuReminder() {
        // The CPU and frequent-start reminders have no change…Show helper; each toggle repaints
        // its icon here, and initTaskKillShow paints their first state.
        boolean isReminder = mConfig.isCpuReminder();
        isReminder = !isReminder;
        mConfig.setCpuReminder(isReminder);

        ImageView icon = (ImageView) findViewById(R.id.cpu_reminder_switch);
        if (isReminder) {
            icon.setImageResource(R.drawable.cm_settings_switch_on);
        } else {
            icon.setImageResource(R.drawable.cm_settings_switch_off);
        }
    }

    // 设置(开启/关闭)频繁自启动App reminder
    private void onSettingFreqstartReminder() {
        boolean isReminder = mConfig.isFreqstartReminder();
        isReminder = !isReminder;
        mConfig.setFreqstartReminder(isReminder);

        ImageView icon = (ImageView) findViewById(R.id.freqstart_reminder_switch);
        if (isReminder) {
            icon.setImageResource(R.drawable.cm_settings_switch_on);
        } else {
            icon.setImageResource(R.drawable.cm_settings_switch_off);
        }
    }

    // 开启/关闭内存占用提醒后UI显示
    private void changeTaskReminderShow(boolean bReminder) {
        // Besides the icon, greys or blackens the title and selected value, and sets the
        // percentage row's clickable flag, which controls whether the percentage dialog can open.
        if (bReminder) {
            mTaskReminderIcon.setImageResource(R.drawable.cm_settings_switch_on);
            ((TextView) findViewById(R.id.memory_used_title)).setTextColor(getResources().getColor(
                    R.color.black));
            mMemReminderSelected_TV.setTextColor(getResources().getColor(R.color.black));
            findViewById(R.id.setting_memory_used_percent).setClickable(true);

        } else {
            mTaskReminderIcon.setImageResource(R.drawable.cm_settings_switch_off);
            ((TextView) findViewById(R.id.memory_used_title)).setTextColor(getResources().getColor(
                    R.color.light_gray));
            mMemReminderSelected_TV.setTextColor(getResources().getColor(R.color.light_gray));
            findViewById(R.id.setting_memory_used_percent).setClickable(false);
        }
    }

    // 开启/关闭报告信息后UI显示
    private void changeAllowReportShow(boolean bAllowReport) {
        if (bAllowReport) {
            mAllowReportIcon.setImageResource(R.drawable.cm_settings_switch_on);
        } else {
            mAllowReportIcon.setImageResource(R.drawable.cm_settings_switch_off);
        }
    }

    // 开启/关闭QuickCamera UI显示按钮图片配置
    private void changeQCameraShow(boolean bQCamera) {
        if (bQCamera) {
            mQCameraIcon.setImageResource(R.drawable.cm_settings_switch_on);
        } else {
            mQCameraIcon.setImageResource(R.drawable.cm_settings_switch_off);
        }
    }

    // 初始化自动清理进程UI
    private void initTaskKillShow(boolean bAutoKill, boolean bAutoToast) {
        // Used only for first paint; when auto-kill is off it also forces the toast setting to
        // false in config, so a stale true value is cleared on opening the screen.
        ImageView toast = (ImageView) findViewById(R.id.task_auto_kill_toast);
        TextView toastDesc = (TextView) findViewById(R.id.kill_toast_desc);

        if (bAutoKill) {
            mAutoKillIcon.setImageResource(R.drawable.cm_settings_switch_on);
            if (bAutoToast) {
                // With auto-kill on, the toast description colour follows the toast flag: black
                // when on, text_gray when off.
                toastDesc.setTextColor(getResources().getColorStateList(R.color.black));
                toast.setImageResource(R.drawable.cm_settings_switch_on);
            } else {
                toastDesc.setTextColor(getResources().getColorStateList(R.color.text_gray));
                toast.setImageResource(R.drawable.cm_settings_switch_off);
            }

        } else {
            mAutoKillIcon.setImageResource(R.drawable.cm_settings_switch_off);
            mConfig.setKillProcessToast(false);
            toast.setImageResource(R.drawable.cm_settings_switch_off);

            // Greys the settings_item_content_desc text only in the off case; the on case leaves
            // its layout colour untouched.
            toastDesc.setTextColor(getResources().getColorStateList(R.color.light_gray));
            ((TextView) findViewById(R.id.settings_item_content_desc)).setTextColor(getResources()
                    .getColorStateList(R.color.light_gray));
        }
        
        // 修改提醒
        ImageView icon = (ImageView) findViewById(R.id.cpu_reminder_switch);
        boolean isReminder = mConfig.isCpuReminder();
        if (isReminder) {
            icon.setImageResource(R.drawable.cm_settings_switch_on);
        } else {
            icon.setImageResource(R.drawable.cm_settings_switch_off);
        }

        icon = (ImageView) findViewById(R.id.freqstart_reminder_switch);
        isReminder = mConfig.isFreqstartReminder();
        if (isReminder) {
            icon.setImageResource(R.drawable.cm_settings_switch_on);
        } else {
            icon.setImageResource(R.drawable.cm_settings_switch_off);
        }
    }

    // 开启/关闭自动清理进程后UI显示按钮图片配置
    private void changeTaskillShow(boolean bAutoKill) {
        // Repaint after a user toggle; unlike initTaskKillShow it writes the toast setting in both
        // branches, true when turning on and false when turning off.
        ImageView toast = (ImageView) findViewById(R.id.task_auto_kill_toast);
        TextView toastDesc = (TextView) findViewById(R.id.kill_toast_desc);

        if (bAutoKill) {
            mAutoKillIcon.setImageResource(R.drawable.cm_settings_switch_on);
            mConfig.setKillProcessToast(true);
            toast.setImageResource(R.drawable.cm_settings_switch_on);

            toastDesc.setTextColor(getResources().getColorStateList(R.color.black));
            ((TextView) findViewById(R.id.settings_item_content_desc)).setTextColor(getResources()
                    .getColorStateList(R.color.text_gray));
        } else {
            mAutoKillIcon.setImageResource(R.drawable.cm_settings_switch_off);
            mConfig.setKillProcessToast(false);
            toast.setImageResource(R.drawable.cm_settings_switch_off);

            toastDesc.setTextColor(getResources().getColorStateList(R.color.light_gray));
            ((TextView) findViewById(R.id.settings_item_content_desc)).setTextColor(getResources()
                    .getColorStateList(R.color.light_gray));
        }
    }

    // 开启/关闭清理缓存提醒
    private void onSettingCacheReminder() {
        // Turning the cache reminder off does not clear the stored interval or size; they are only
        // greyed and made unclickable.
        boolean bSwitch = mConfig.getAutoCheckCacheSwitch();
        mConfig.setAutoCheckCacheSwitch(!bSwitch);
        changeCleanCacheShow(!bSwitch);
    }

    // 开启/关闭清理缓存后UI显示按钮图片配置
    private void changeCleanCacheShow(boolean bSwitch) {
        // The clickable flags on the time and size rows are what keep their dialogs from opening
        // while the reminder is off.
        if (bSwitch) {
            mCacheReminderIcon.setImageResource(R.drawable.cm_settings_switch_on);
            findViewById(R.id.setting_cache_clean_time).setClickable(true);
            findViewById(R.id.setting_cache_clean_size).setClickable(true);

            ((TextView) findViewById(R.id.setting_cache_clean_time_content)).setTextColor(getResources()
                    .getColor(R.color.black));
            mCacheCleanTime_TV.setTextColor(getResources().getColor(R.color.text_gray));
            ((TextView) findViewById(R.id.setting_cache_clean_size_content)).setTextColor(getResources()
                    .getColor(R.color.black));
            mCacheCleanSize_TV.setTextColor(getResources().getColor(R.color.text_gray));
        } else {
            mCacheReminderIcon.setImageResource(R.drawable.cm_settings_switch_off);
            findViewById(R.id.setting_cache_clean_time).setClickable(false);
            findViewById(R.id.setting_cache_clean_size).setClickable(false);

            ((TextView) findViewById(R.id.setting_cache_clean_time_content)).setTextColor(getResources()
                    .getColor(R.color.light_gray));
            mCacheCleanTime_TV.setTextColor(getResources().getColor(R.color.light_gray));
            ((TextView) findViewById(R.id.setting_cache_clean_size_content)).setTextColor(getResources()
                    .getColor(R.color.light_gray));
            mCacheCleanSize_TV.setTextColor(getResources().getColor(R.color.light_gray));
        }
    }
    
	// 开启/关闭安装包垃圾扫描
    private void onSettingApkJunkScan() {
        // After storing the inverse flag, calls JunkManagerActivity.setRecentDataMgrInvalid with
        // 32 before repainting.
        boolean bSwitch = mConfig.getApkJunkScanSwitch();
        mConfig.setApkJunkScan(!bSwitch);
        JunkManagerActivity.setRecentDataMgrInvalid(32);
        changeApkJunkScanShow(!bSwitch);
    }

    private void changeApkJunkScanShow(boolean bSwitch) {
        if (bSwitch) {
            mApkJunkScanIcon.setImageResource(R.drawable.cm_settings_switch_on);
        } else {
            mApkJunkScanIcon.setImageResource(R.drawable.cm_settings_switch_off);
        }
    }

    // 开启/关闭磁盘容量不足提醒
    private void onSettingUsedSpace() {
        // Only the stored flag and icon change here; unlike the two scan toggles no junk data is
        // invalidated.
        boolean bSwitch = mConfig.getUsedSpaceSwitch();
        mConfig.setUsedSpace(!bSwitch);
        changeUsedSpaceShow(!bSwitch);
    }

    // 开启/关闭垃圾扫描手机内存
    private void onJunkScanMemory() {
        // Same shape as onSettingApkJunkScan but passes 1 to setRecentDataMgrInvalid.
        boolean bSwitch = mConfig.getScanMemorySwitch();
        mConfig.setScanMemorySwitch(!bSwitch);
        JunkManagerActivity.setRecentDataMgrInvalid(1);
        changeScanMemoryShow(!bSwitch);
    }

    private void changeUsedSpaceShow(boolean bSwitch) {
        if (bSwitch) {
            mUsedSpaceIcon.setImageResource(R.drawable.cm_settings_switch_on);
        } else {
            mUsedSpaceIcon.setImageResource(R.drawable.cm_settings_switch_off);
        }
    }

    private void changeScanMemoryShow(boolean bSwitch) {
        if (bSwitch) {
            mScanMemoryIcon.setImageResource(R.drawable.cm_settings_switch_on);
        } else {
            mScanMemoryIcon.setImageResource(R.drawable.cm_settings_switch_off);
        }
    }

    /**
     * Routes clicks by view id; ids without a case fall out of the switch and do nothing.
     */
    class ButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.scan_memory_icon: {
                    onJunkScanMemory();
                }
                    break;
                case R.id.used_space_reminder_icon: {
                    onSettingUsedSpace();
                }
                    break;
                case R.id.cache_reminder_icon: {
                    onSettingCacheReminder();
                }
                    break;
                case R.id.setting_cache_clean_time: {
                    // The three option dialogs are shown centred on setting_activity_root with
                    // zero offset, then update() is called on the same dialog.
                    mCacheReminderTimeDlg.showAtLocation((View) findViewById(R.id.setting_activity_root),
                            Gravity.CENTER, 0, 0);
                    mCacheReminderTimeDlg.update();
                }
                    break;
                case R.id.setting_cache_clean_size: {
                    mCacheReminderSizeDlg.showAtLocation((View) findViewById(R.id.setting_activity_root),
                            Gravity.CENTER, 0, 0);
                    mCacheReminderSizeDlg.update();
                }
                    break;
                case R.id.apk_junk_scan_icon: {
                    onSettingApkJunkScan();
                }
                    break;
                case R.id.task_reminder: {
                    onSettingTaskReminder();
                }
                    break;
                case R.id.setting_memory_used_percent: {
                    mMemReminderPercDlg.showAtLocation((View) findViewById(R.id.setting_activity_root),
                            Gravity.CENTER, 0, 0);
                    mMemReminderPercDlg.update();
                }
                    break;
                case R.id.task_auto_kill: {
                    onSettingTaskAutoKill();
                }
                    break;
                // Delegates without checking auto-kill here; onSettingTaskAutoKillToast itself
                // ignores the click while auto-kill is off.
                case R.id.task_auto_kill_toast: {
                    onSettingTaskAutoKillToast();
                }
                    break;

                case R.id.cpu_reminder_switch: { // cpu reminder
                    onSettingCpuReminder();
                }
                    break;
                case R.id.freqstart_reminder_switch: { // freqstart reminder
                    onSettingFreqstartReminder();
                }
                    break;

                case R.id.qcamera_on: {
                    onSettingQCamera();
                }
                    break;

                case R.id.whitelist_junk_layout: {
                    JunkWhiteListActivity.startJunkWhiteList(NewSettingActivity.this);
                }
                    break;

                case R.id.whitelist_task_layout: {
                    // Passes the fixed source tag "Setting" to the process whitelist screen; the
                    // count shown for it refreshes in onResume when the user comes back.
                    ProcessWhiteListActivity.goToProcessWhiteListActivity(NewSettingActivity.this, "Setting");
                }
                    break;

                case R.id.allow_tv: {
                    LocalWebActivity.launchActivity(NewSettingActivity.this, LocalWebActivity.FOR_PRIVACY, false);
                }
                    break;
                    
                case R.id.allow_report: {
                    onSettingAllowReport();
                }
                    break;

                // This case is only reachable when initView attached the listener, which it does
                // only if Commons.isGPAvailable returned true.
                case R.id.tv_feedback://feedback
                    feedBack();
                    break;

            }

        }

    }

}
