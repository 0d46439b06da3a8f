/*
 * Stores the app's settings and run-state values as typed key/value pairs in one SharedPreferences
 * file, opened in multi-process mode on each access. getInstanse hands out one instance per
 * application context. Most accessors go through the private get and put helpers, which return a
 * default when a key is absent and write through apply. Some getters change state: the ones built
 * on firstTime clear their flag on the first read, and the add methods read a value and write it
 * back extended. Composite keys join a fixed prefix with an id, page, type, name or path, so one
 * method serves many entries.
 */
package com.alterel.configmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.alterel.common.Commons;
import com.alterel.settings.LanguageCountry;

import java.io.File;
import java.util.Locale;

/**
 * The app's settings and run-state values (what the settings screens and the background jobs read
 * and write), kept in one SharedPreferences file that both processes share.
 */
public class ServiceConfigManager {
    /**
     * Every key below lives in this one file, so two methods that use the same key string read and
     * write the same value.
     */
    private static final String PREF_NAME = "service_config";
    /**
     * The cached instance; getInstanse replaces it when the application context no longer matches
     * the one it holds.
     */
    private static ServiceConfigManager sInstance;
    private final Context mContext;

    private ServiceConfigManager(Context context) {
        // The application context is kept instead of the caller's context, so the cached instance
        // holds no activity. The caller's context is kept only when there is no application
        // context.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ServiceConfigManager getInstanse(Context context) {
        // a new instance when the application (context) changed, as between test runs
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new ServiceConfigManager(context);
        }
        return sInstance;
    }

    /**
     * Fetched on each access rather than kept in a field, so every call goes back through
     * getSharedPreferences, where multi-process mode checks the file for changes made by the other
     * process.
     */
    @SuppressWarnings("deprecation")
    private SharedPreferences sp() {
        // MULTI_PROCESS: the UI process writes what the service process reads, and back.
        return mContext.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
    }

    /**
     * Each getter returns the given default while the key has never been written. The default
     * itself is not stored.
     */
    private boolean getBool(String key, boolean def) { return sp().getBoolean(key, def); }
    private int getInt(String key, int def) { return sp().getInt(key, def); }
    private long getLong(String key, long def) { return sp().getLong(key, def); }
    private String getStr(String key, String def) { return sp().getString(key, def); }
    /**
     * apply makes the new value visible to later reads in this process at once. The disk write
     * happens in the background, and any failure is not reported to the caller.
     */
    private void putBool(String key, boolean v) { sp().edit().putBoolean(key, v).apply(); }
    private void putInt(String key, int v) { sp().edit().putInt(key, v).apply(); }
    private void putLong(String key, long v) { sp().edit().putLong(key, v).apply(); }
    private void putStr(String key, String v) { sp().edit().putString(key, v).apply(); }

    /** True on the first call for this key, false from then on. */
    private boolean firstTime(String key) {
        // Example: the first call finds no key, gets the default true, stores false and returns
        // true. Every later call reads false, so a caller must keep the first answer rather than
        // ask twice.
        boolean first = getBool(key, true);
        if (first) {
            putBool(key, false);
        }
        return first;
    }

    // Generic values (also set through ISyncIpcService from the other process)
    public void setBooleanValue(String key, boolean value) { putBool(key, value); }
    /**
     * The caller chooses the key, so it must match the literal used by a typed accessor below for
     * both to see the same value.
     */
    public void setIntValue(String key, int value) { putInt(key, value); }
    public void setLongValue(String key, long value) { putLong(key, value); }
    public long getLongValue(String key, long def) { return getLong(key, def); }
    public void setStringValue(String key, String value) { putStr(key, value); }
    public String getStringValue(String key, String def) { return getStr(key, def); }

    // Junk cache reminder: on/off, every N days (1, 3, 7, 15), above N MB (50, 100, 300, 500)
    public boolean getAutoCheckCacheSwitch() { return getBool("auto_check_cache_switch", true); }
    public void setAutoCheckCacheSwitch(boolean on) { putBool("auto_check_cache_switch", on); }
    /**
     * The defaults, a check every 3 days and a 100 MB threshold, apply until a value is stored.
     * The setters store any number they are given, with no check against the listed choices.
     */
    public int getAutoCheckCacheTime() { return getInt("auto_check_cache_time", 3); }
    public void setAutoCheckCacheTime(int days) { putInt("auto_check_cache_time", days); }
    public int getAutoCheckCacheSize() { return getInt("auto_check_cache_size", 100); }
    public void setAutoCheckCacheSize(int mb) { putInt("auto_check_cache_size", mb); }
    /**
     * True while the stored push time is still the default 0; storing any non-zero time ends it.
     */
    public boolean isFirstJunkPush() { return getLong("last_junk_push_time", 0) == 0; }
    public void setLastJunkPushTime(long time) { putLong("last_junk_push_time", time); }
    public void setLastUseJunkTime(long time) { putLong("last_use_junk_time", time); }
    public void setLastCleanJunkProcessTime(long time) { putLong("last_clean_junk_time", time); }
    /**
     * True once a clean time above 0 has been stored; 0 and the unset default both read as never
     * cleaned.
     */
    public boolean isHaveCleanedJunkStandard() { return getLong("last_clean_junk_time", 0) > 0; }
    public long getNotifyUnuseLongTime() { return getLong("notify_unuse_long_time", 0); }
    public void setNotifyUnuseLongTime(long time) { putLong("notify_unuse_long_time", time); }
    public void setLastInsufficientStorageNotifyTime(long time) { putLong("last_storage_notify_time", time); }

    // Scan switches
    public boolean getScanMemorySwitch() { return getBool("scan_memory_switch", true); }
    public void setScanMemorySwitch(boolean on) { putBool("scan_memory_switch", on); }
    public boolean getUsedSpaceSwitch() { return getBool("used_space_switch", true); }
    public void setUsedSpace(boolean on) { putBool("used_space_switch", on); }
    public boolean getApkJunkScanSwitch() { return getBool("apk_junk_scan_switch", true); }
    public void setApkJunkScan(boolean on) { putBool("apk_junk_scan_switch", on); }

    // Memory reminder and kill on screen off
    public boolean getMemUsedReminder() { return getBool("mem_used_reminder", true); }
    public void setMemUsedReminder(boolean on) { putBool("mem_used_reminder", on); }
    /**
     * 90 percent until set; the setter stores the number as given, with no range check.
     */
    public int getMemNotifyPercentage() { return getInt("mem_notify_percentage", 90); }
    public void setMemNotifyPercentage(int percent) { putInt("mem_notify_percentage", percent); }
    public boolean getKillProcessScreenOFF() { return getBool("kill_process_screen_off", false); }
    public void setKillProcessScreenOFF(boolean on) { putBool("kill_process_screen_off", on); }
    public boolean getKillProcessToast() { return getBool("kill_process_toast", true); }
    public void setKillProcessToast(boolean on) { putBool("kill_process_toast", on); }
    public int getFreeRAMScreenOFF() { return getInt("free_ram_screen_off", 0); }
    public void setFreeRAMScreenOFF(int free) { putInt("free_ram_screen_off", free); }
    public boolean isScreenUnlock() { return getBool("screen_unlock", false); }
    public void setScreenUnlock(boolean unlock) { putBool("screen_unlock", unlock); }
    public void setProcessRunnigAppCount(int count) { putInt("process_running_app_count", count); }
    public void setLaunchedProcessActivity() { putBool("launched_process_activity", true); }
    public void setOneTapMaker(int maker) { putInt("one_tap_maker", maker); }
    public int getOneTapMaker() { return getInt("one_tap_maker", 0); }
    /**
     * Starts true and turns false only through setBoostMainCleaned; no method here sets it back to
     * true.
     */
    public boolean isBoostMainFirstClean() { return getBool("boost_main_first_clean", true); }
    public void setBoostMainCleaned() { putBool("boost_main_first_clean", false); }

    // CPU and frequent-start reminders, abnormal detection notifications
    public boolean isCpuReminder() { return getBool("cpu_reminder", true); }
    public void setCpuReminder(boolean on) { putBool("cpu_reminder", on); }
    public boolean isFreqstartReminder() { return getBool("freqstart_reminder", true); }
    public void setFreqstartReminder(boolean on) { putBool("freqstart_reminder", on); }
    public boolean getAbnormalDetectionNotifyFlag() { return getBool("abnormal_notify_flag", false); }
    public void setAbnormalDetectionNotifyFlag(boolean flag) { putBool("abnormal_notify_flag", flag); }
    public boolean getAbnormalDetectionNotifyFreqstartFlag() { return getBool("abnormal_notify_freqstart_flag", false); }
    public void setAbnormalDetectionNotifyFreqstartFlag(boolean flag) { putBool("abnormal_notify_freqstart_flag", flag); }
    public int getAbnormalDetectionNotifyUnclickCount() { return getInt("abnormal_notify_unclick", 0); }
    public void setAbnormalDetectionNotifyUnclickCount(int n) { putInt("abnormal_notify_unclick", n); }
    public int getAbnormalDetectionNotifyFreqstartUnclickCount() { return getInt("abnormal_notify_freqstart_unclick", 0); }
    public void setAbnormalDetectionNotifyFreqstartUnclickCount(int n) { putInt("abnormal_notify_freqstart_unclick", n); }
    public long getAbnormalDetectionNotifyLastTime() { return getLong("abnormal_notify_last_time", 0); }
    public void setAbnormalDetectionNotifyLastTime(long time) { putLong("abnormal_notify_last_time", time); }
    /**
     * The flag picks one of two keys, so the danger delay and the normal delay are read and
     * written independently. Both read 0 until set.
     */
    public long getAbnormalDetectionNotifyDelayMillisExtend(boolean danger) {
        return getLong(danger ? "abnormal_notify_delay_danger" : "abnormal_notify_delay", 0);
    }
    public void setAbnormalDetectionNotifyDelayMillisExtend(boolean danger, long delay) {
        putLong(danger ? "abnormal_notify_delay_danger" : "abnormal_notify_delay", delay);
    }
    public long getAbnormalDetectionNotifyDelayMillisFreqstartExtend() { return getLong("abnormal_notify_delay_freqstart", 0); }
    public void setAbnormalDetectionNotifyDelayMillisFreqstartExtend(long delay) { putLong("abnormal_notify_delay_freqstart", delay); }
    public long getAbnormalRankingNotifyLastTime() { return getLong("abnormal_ranking_notify_time", 0); }
    public void setAbnormalRankingNotifyLastTime(long time) { putLong("abnormal_ranking_notify_time", time); }
    public int getAbnormalRankingNotifyLastType() { return getInt("abnormal_ranking_notify_type", 0); }
    public void setAbnormalRankingNotifyLastType(int type) { putInt("abnormal_ranking_notify_type", type); }
    public int getLastFreqStartNotificationIndex() { return getInt("last_freqstart_notify_index", 0); }
    public void setLastFreqStartNotificationIndex(int index) { putInt("last_freqstart_notify_index", index); }
    public int getLastCpuAbnormalNotifyIndex() { return getInt("last_cpu_abnormal_notify_index", 0); }
    public void setLastCpuAbnormalNotifyIndex(int index) { putInt("last_cpu_abnormal_notify_index", index); }
    public int getLastCpuAbnormalNotifyId() { return getInt("last_cpu_abnormal_notify_id", 0); }
    public void setLastCpuAbnormalNotifyId(int id) { putInt("last_cpu_abnormal_notify_id", id); }
    /**
     * Reads the empty string, not null, when no package has been stored.
     */
    public String getLastCpuAbnormalLockPkg() { return getStr("last_cpu_abnormal_lock_pkg", ""); }
    public void setLastCpuAbnormalLockPkg(String pkg) { putStr("last_cpu_abnormal_lock_pkg", pkg); }
    public String getCpuAbnormalForegroundPkg() { return getStr("cpu_abnormal_foreground_pkg", ""); }
    public void setCpuAbnormalForegroundPkg(String pkg) { putStr("cpu_abnormal_foreground_pkg", pkg); }
    public int getCpuAbnormalHighTemp() { return getInt("cpu_abnormal_high_temp", 0); }
    public void setCpuAbnormalHighTemp(int temp) { putInt("cpu_abnormal_high_temp", temp); }
    public void setTotalScreeOff(boolean on) { putBool("cpu_abnormal_total_screen_off", on); }
    /**
     * Stores the current wall-clock time; the caller passes no value.
     */
    public void setCpuAbnormalOp() { putLong("cpu_abnormal_op_time", System.currentTimeMillis()); }

    // CPU cooler
    public int[] getCpuTemperature() { return new int[] {getInt("cpu_temp_0", 0), getInt("cpu_temp_1", 0)}; }
    /**
     * Both temperatures go through one editor and one apply, so they change together.
     * getCpuTemperature returns them as a two-element array in the same order, with 0 for any that
     * is unset.
     */
    public void setCpuTemerature(int temp0, int temp1) { sp().edit().putInt("cpu_temp_0", temp0).putInt("cpu_temp_1", temp1).apply(); }
    public long getCpuNormalLastAllCleanedTime() { return getLong("cpu_normal_all_cleaned_time", 0); }
    public void setCpuNormalLastAllCleanedTime(long time) { putLong("cpu_normal_all_cleaned_time", time); }
    public void setCpuNormalLastCheckTime(long time) { putLong("cpu_normal_check_time", time); }
    public int getCpuNormalLastCleanTemp() { return getInt("cpu_normal_clean_temp", 0); }
    public void setCpuNormalLastCleanTemp(int temp) { putInt("cpu_normal_clean_temp", temp); }
    public boolean isCpuNormalCleanProcess() { return getBool("cpu_normal_clean_process", false); }
    public void setCpuNormalIsCleanProcess(boolean cleaned) { putBool("cpu_normal_clean_process", cleaned); }
    public void setCpuNormalRatingUsClick() { putBool("cpu_normal_rating_us_click", true); }

    // Notification gatekeeper
    public boolean getNotificationSwitch(int notifyId) { return getBool("notify_switch_" + notifyId, true); }
    /**
     * Keys are built per category or id, e.g. category 2 reads notify_category_avoid_2. Avoid
     * times read 0 when none is stored, and the per-id switch above reads as on by default.
     */
    public long getNotificationCategoryAvoidTime(int category) { return getLong("notify_category_avoid_" + category, 0); }
    public long getNotificationIdAvoidTime(int notifyId) { return getLong("notify_id_avoid_" + notifyId, 0); }

    // Quick camera
    public boolean getQuickCameraOn() { return getBool("quick_camera_on", false); }
    public void setQuickCamera(boolean on) { putBool("quick_camera_on", on); }
    public boolean getQuickCamerNewTag() { return getBool("quick_camera_new_tag", true); }
    public void setQuickCameraNewTag() { putBool("quick_camera_new_tag", false); }
    public boolean isQuickCameraRunning() { return getBool("quick_camera_running", false); }
    public void setQuickCameraRunning(boolean running) { putBool("quick_camera_running", running); }
    public long getQuickCameraFirstTime() { return getLong("quick_camera_first_time", 0); }
    /**
     * Overwrites with the current time on every call; getQuickCameraFirstTime reads 0 until this
     * has run once.
     */
    public void setQuickCameraFirstTime() { putLong("quick_camera_first_time", System.currentTimeMillis()); }
    public int getQuickCameraUsedDayMask() { return getInt("quick_camera_day_mask", 0); }
    public void setQuickCameraUsedDayMask(int mask) { putInt("quick_camera_day_mask", mask); }
    public int getQuickCameraPhotoCount() { return getInt("quick_camera_photo_count", 0); }
    /**
     * Reads the count and stores it plus one, e.g. 4 becomes 5.
     */
    public void addQuickCameraPhotoCount() { putInt("quick_camera_photo_count", getQuickCameraPhotoCount() + 1); }
    public boolean getUsedOneTapMain() { return getBool("used_one_tap_main", false); }
    public void setUsedOneTapMainPage() { putBool("used_one_tap_main", true); }
    /** The last three photo paths, newest first, joined by '|'. */
    public String getLastQuickPhotos() { return getStr("last_quick_photos", ""); }
    public void addLast3QuickPhotos(String path) {
        // An empty or null path leaves the stored list unchanged.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The new path goes first. The loop then appends older entries, skipping empty pieces and
        // any piece equal to the new path, until three are held. Example: stored b|c|d with path c
        // gives c|b|d, and stored b|c|d with path a gives a|b|c.
        StringBuilder sb = new StringBuilder(path);
        int n = 1;
        // An empty stored value splits into one empty piece, which the isEmpty check skips, so the
        // first photo is stored alone.
        for (String p : getLastQuickPhotos().split("\\|")) {
            if (n >= 3) {
                break;
            }
            if (!TextUtils.isEmpty(p) && !p.equals(path)) {
                sb.append('|').append(p);
                n++;
            }
        }
        putStr("last_quick_photos", sb.toString());
    }

    // Main and result pages
    public boolean getResultPageFirst(int page) { return firstTime("result_page_first_" + page); }
    public boolean isMainAccGuideDialogShow() { return getBool("main_acc_guide_dialog_show", false); }
    public int getMainBoostCount() { return getInt("main_boost_count", 0); }
    /**
     * Takes no value: each call adds one to the stored count.
     */
    public void setMainBoostCount() { putInt("main_boost_count", getMainBoostCount() + 1); }
    public int getLastAppStandByAppCount() { return getInt("last_app_standby_count", 0); }
    public boolean isCreateAppStandByShortcut() { return getBool("app_standby_shortcut", false); }
    public void setIsCreateAppStandByShortcut(boolean created) { putBool("app_standby_shortcut", created); }
    /**
     * One key per content id, e.g. id 42 reads wizard_click_42. It is false until
     * addCMWizardContentClick marks it, and no method here clears it.
     */
    public boolean isCMWizardContentClick(long contentId) { return getBool("wizard_click_" + contentId, false); }
    public void addCMWizardContentClick(long contentId) { putBool("wizard_click_" + contentId, true); }
    public void setUpdateDate(long time) { putLong("update_date", time); }
    public long getCheckUpdateApkTime() { return getLong("check_update_apk_time", 0); }
    public void setCheckUpdateApkTime(long time) { putLong("check_update_apk_time", time); }
    /**
     * Built on firstTime, so reading it also clears the flag: it is true only on the first call
     * for this preferences file.
     */
    public boolean isFirstInstallShortCut() { return firstTime("first_install_shortcut"); }
    public boolean getAllowFixShortcutAtServiceStart() { return getBool("allow_fix_shortcut", false); }
    public void setAllowFixShortcutAtServiceStart() { putBool("allow_fix_shortcut", true); }

    // Junk screens
    public boolean isFirstEnterAndScanFinsh() { return getBool("first_enter_scan_finish", false); }
    public void setFirstEnterAndScanFinsh(boolean done) { putBool("first_enter_scan_finish", done); }
    public boolean isJunkStandardUnchecked() { return getBool("junk_std_unchecked", false); }
    public void setJunkStandardUnchecked(boolean unchecked) { putBool("junk_std_unchecked", unchecked); }
    /**
     * Both of these are one-shot in the same way: each returns true once, then false.
     */
    public boolean isFirstShowProcessCleanTip() { return firstTime("first_process_clean_tip"); }
    public boolean isStandFinshCleanFirstToAdvance() { return firstTime("std_finish_first_to_adv"); }
    public int getPreInstAppVersionCode() { return getInt("pre_inst_app_version_code", 0); }
    public void setPreInstAppVersionCode(int code) { putInt("pre_inst_app_version_code", code); }
    public int getSafeCleanTipShowTimes() { return getInt("safe_clean_tip_times", 0); }
    public void addSafeCleanTipShowTimes() { putInt("safe_clean_tip_times", getSafeCleanTipShowTimes() + 1); }
    /**
     * The default is -1 rather than 0, so a tip that was never shown differs from a stored time of
     * 0. The random tip time below uses the same default.
     */
    public long getLastStdJunkSceneTipShowTime() { return getLong("std_junk_scene_tip_time", -1); }
    public void setLastStdJunkSceneTipShowTime(long time) { putLong("std_junk_scene_tip_time", time); }
    public long getLastStdJunkRadomTipShowTime() { return getLong("std_junk_random_tip_time", -1); }
    public void setStdJunkConsecutiveIgnoreTimes(int times) { putInt("std_junk_ignore_times", times); }
    public long getNextRecommandGameUninstallTime() { return getLong("next_game_uninstall_time", 0); }
    public void setNextRecommandGameUninstallTime(long time) { putLong("next_game_uninstall_time", time); }

    // Feedback
    public String getLastFeedbackContactForCn() { return getStr("feedback_contact_cn", ""); }
    public void setLastFeedbackContactForCn(String contact) { putStr("feedback_contact_cn", contact); }
    public String getLastFeedbackContactForEmail() { return getStr("feedback_contact_email", ""); }
    public void setLastFeedbackContactForEmail(String contact) { putStr("feedback_contact_email", contact); }
    public String getLastPlayGameList() { return getStr("last_play_game_list", ""); }

    // Reporting
    public boolean isAllowedReportInfo() { return getBool("allow_report_info", true); }
    public void setAllowedReportInfoFlag(boolean allow) { putBool("allow_report_info", allow); }
    public boolean getSSLException() { return getBool("ssl_exception", false); }
    public void setSSLException(boolean e) { putBool("ssl_exception", e); }
    public long getLastBatchReportTime() { return getLong("last_batch_report_time", 0); }
    public void setLastBatchReportTime(long time) { putLong("last_batch_report_time", time); }
    /**
     * Names get the infoc_ prefix, e.g. name abc reads infoc_abc. A name that was never set reads
     * as the empty string.
     */
    public String getInfocPublicData(String name) { return getStr("infoc_" + name, ""); }
    public void setInfocPublicData(String name, String value) { putStr("infoc_" + name, value); }
    /**
     * One stored time per report type; each reads 0 before the first time of that type is stored.
     */
    public long getLastReportActiveTime(String type) { return getLong("report_active_" + type, 0); }
    public void setLastReportActiveTime(String type, long time) { putLong("report_active_" + type, time); }
    public boolean getSoFailedCrashReported() { return getBool("so_failed_crash_reported", false); }
    public void setSoFailedCrashReported(boolean reported) { putBool("so_failed_crash_reported", reported); }
    public int getVersionCode() { return getInt("version_code", 0); }
    public void setVersionCode(int code) { putInt("version_code", code); }

    // Install, version and data files
    public long getFirstInstallTime() { return getLong("first_install_time", 0); }
    public void setFirstInstallTime(long time) { putLong("first_install_time", time); }
    public long getDbStartUseTime() { return getLong("db_start_use_time", 0); }
    public void setDbStartUseTime(long time) { putLong("db_start_use_time", time); }
    public void setMonitorAppUsedStatusStartTime(long time) { putLong("monitor_app_used_start_time", time); }
    /** Stores the time of the first start of this version (once per installed version). */
    public void recordNowVersionFirstStartTime() {
        // The installed package's version code, compared below with the stored one to tell whether
        // this is the first start of a new version.
        int ver = Commons.getVersionCode(mContext, mContext.getPackageName());
        // Writes when the stored code differs, including the -1 default on a first run, or when no
        // start time is stored. Example: stored 100 and installed 101 stores 101 with the current
        // time; the next call finds 101 and a non-zero time and keeps that first start time.
        if (getInt("now_version_code", -1) != ver || getLong("now_version_first_start", 0) == 0) {
            // Code and time go through one editor, so they are applied together.
            sp().edit().putInt("now_version_code", ver).putLong("now_version_first_start", System.currentTimeMillis()).apply();
        }
    }
    public long getNowVersionFirstStartTime() { return getLong("now_version_first_start", 0); }
    public String GetCMVersionDelOlderDB() { return getStr("cm_version_del_older_db", ""); }
    public void SetCMVersionDelOlderDB(String ver) { putStr("cm_version_del_older_db", ver); }
    public int getVersionCodeForUpdateData() { return getInt("version_code_update_data", 0); }
    public void setVersionCodeForUpdateData(int code) { putInt("version_code_update_data", code); }
    public boolean isProbeDbCopyRpted() { return getBool("probe_db_copy_rpted", false); }
    public void setProbeDbCopyRpted(boolean reported) { putBool("probe_db_copy_rpted", reported); }
    /**
     * One key per path: the path is appended to the file_version_ prefix unchanged.
     */
    public void setFileVersion(String path, String version) { putStr("file_version_" + path, version); }
    /** The folder on external storage where the data files go when they are installed on SD. */
    public String getDbInstallSDPath() {
        // The default is the app's external files folder. When the system returns null for it, the
        // same folder is built by hand under the external storage root.
        File dir = mContext.getExternalFilesDir(null);
        if (dir == null) {
            dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + mContext.getPackageName() + "/files");
        }
        // A stored db_install_sd_path takes precedence. The default is worked out again on each
        // call and never stored.
        return getStr("db_install_sd_path", dir.getAbsolutePath());
    }

    /** The language chosen in the app, else the device's. */
    public LanguageCountry getLanguageSelected(Context context) {
        // Language and country fall back separately. Example: a stored language zh with no stored
        // country, on a device set to en_US, gives zh and US.
        Locale locale = Locale.getDefault();
        return new LanguageCountry(getStr("language_selected", locale.getLanguage()),
                getStr("country_selected", locale.getCountry()));
    }
}
