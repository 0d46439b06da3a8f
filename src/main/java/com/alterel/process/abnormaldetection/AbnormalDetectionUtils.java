/*
 * Holds static helpers for the abnormal-app detection feature, which covers apps that start
 * themselves too often and apps with abnormal CPU use. DescHelper turns counts, durations and
 * cloud query text into HTML display strings, and SwitchHelper gates features on API level,
 * cloud-configured MCC lists and a uuid-based sampling rate. RankingHelper.NotifyTask runs a daily
 * timer that prunes autostart records and may post a ranking notification through tryNotify.
 * BoostMainInterface and HandleHelper stop listed apps, one at a time or as a background batch,
 * and report through callbacks, while JumpHelper builds the Intent that opens
 * AbnormalNotifyActivity. Shared state lives in cloud config, ServiceConfigManager preferences and
 * the data manager singletons, and NotifyTask needs start before schedule.
 */
package com.alterel.process.abnormaldetection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alterel.autostarts.core.FreqStartApp;
import com.alterel.autostarts.core.FreqStartDatabase;
import com.alterel.boost.R;
import com.alterel.cleancloud.IKAppCPUCloudQuery;
import com.alterel.cloudconfig.CloudCfgDataWrapper;
import com.alterel.cloudconfig.CloudDocEntry;
import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.cache.CpuOptionHistoryCache;
import com.alterel.func.process.AbnormalHistoryModel;
import com.alterel.func.process.CpuAbnormalTotalModel;
import com.alterel.func.process.ProcessUtils;
import com.alterel.kinfoc.KInfocCommon;
import com.alterel.process.abnormaldetection.rankinglist.AbnormalRankingActivity;
import com.alterel.settings.LanguageCountry;
import com.alterel.synipc.IAutostartService;
import com.alterel.synipc.IProcessCpuManager;
import com.alterel.synipc.ServiceDefine;
import com.alterel.synipc.ServiceManager;
import com.alterel.ui.app.FloatGuideList;
import com.alterel.ui.app.UserStopActionDetectThread;
import com.alterel.ui.app.UserStopActionDetectWatcher;
import com.alterel.ui.process.CpuUiUtils;
import com.alterel.watcher.AbnormalCpuApp;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.MyCrashHandler;
import com.ixvatra.security.malware.SuExec;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.CRC32;

/**
 * Holds only static methods and static nested classes; nothing is stored at this level.
 */
public final class AbnormalDetectionUtils {

    /**
     * Opens AbnormalNotifyActivity through JumpHelper.IntentBuilder with the given source and
     * new-task flag, while scene and level keep the builder defaults. When context is an Activity
     * the screen is started for a result under requestCode; otherwise requestCode is ignored and a
     * plain startActivity is used. A null context makes the call do nothing.
     */
    public static void jumpToAbnormalDetectionActivity(Context context, 
            final int source, final int requestCode, boolean newTask) {
        if (null == context) {
            return;
        }
        final JumpHelper.IntentBuilder intentBuilder = new JumpHelper.IntentBuilder(context);
        intentBuilder.setSource(source);
        intentBuilder.setNewTask(newTask);
        final Intent intent = intentBuilder.create();
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Builds a new set on every call, so callers may change it freely. It holds the five fixed
     * package names plus the running application's own package; if that package is already one of
     * the five, the set keeps five entries.
     */
    public static Set<String> getCMFamilyHardcodeWhiteSet() {
        Set<String> set = new HashSet<String>();
        set.add("com.alterel.mguard");
        set.add("com.alterel.mguard_cn");
        set.add("com.alterel.lite");
        set.add("com.alterel.lite_cn");
        set.add("com.alterel.boost");
        set.add(MoSecurityApplication.getInstance().getPackageName());
        return set;
    }

    /**
     * Sorts in place. Apps first seen within the last six hours come before older ones, and within
     * each group the higher totalCount comes first. Null or empty lists are left alone.
     */
    public static void sort(List<FreqStartApp> listFreqstart) {
        if (null == listFreqstart || listFreqstart.isEmpty()) {
            return;
        }
        // The clock is read once so every comparison in one sort uses the same cutoff; reading it
        // per comparison could move an app between groups mid-sort and make the comparator
        // inconsistent.
        final long curMillis = System.currentTimeMillis();
        Collections.sort(listFreqstart, new Comparator<FreqStartApp>() {
            @Override
            public int compare(FreqStartApp lApp, FreqStartApp rApp) {
                // 6 * 60 * 60 * 1000 = 21,600,000 ms, which fits in an int. Example: an app first
                // seen 2 hours ago gets weight 1 and one seen 10 hours ago weight 0, so rWeight -
                // lWeight places the recent app first.
                boolean lLess6Hours = (curMillis - lApp.firstTime < 6 * 60 * 60 * 1000);
                boolean rLess6Hours = (curMillis - rApp.firstTime < 6 * 60 * 60 * 1000);
                int lWeight = (lLess6Hours ? 1 : 0);
                int rWeight = (rLess6Hours ? 1 : 0);
                final int deltaWeight = (rWeight - lWeight);
                // Equal weights fall back to descending count. Example: lApp count 30 and rApp
                // count 12 give 12 - 30 = -18, so lApp sorts first.
                return (0 == deltaWeight ? (rApp.totalCount - lApp.totalCount) : deltaWeight);
            }
        });
    }

    /**
     * Parses a semicolon-separated list of decimal numbers into Longs, keeping input order and
     * duplicates. Blank entries and entries Long.parseLong rejects are skipped, so "12; ;x;34"
     * yields [12, 34]. A null or empty string yields an empty list, never null.
     */
    public static List<Long> getCloudCRCList(String cloudCfg) {
        List<Long> list = new ArrayList<Long>();
        if (!TextUtils.isEmpty(cloudCfg)) {
            StringTokenizer strToken = new StringTokenizer(cloudCfg, ";");
            while (strToken.hasMoreTokens()) {
                String pkgCRC = strToken.nextToken();
                if (null != pkgCRC) {
                    pkgCRC = pkgCRC.trim();
                }
                if (TextUtils.isEmpty(pkgCRC)) {
                    continue;
                }
                long valueCRC = 0;
                try {
                    valueCRC = Long.parseLong(pkgCRC);
                } catch (NumberFormatException e) {
                    continue;
                }
                list.add(valueCRC);
            }
        }
        return list;
    }

    /**
     * Returns the CRC-32 of the string's bytes in the platform default charset, as an unsigned
     * value from 0 to 2^32-1 held in a long. Null or empty input returns 0.
     */
    public static long getCRC32(String target) {
        if (!TextUtils.isEmpty(target)) {
            return getCRC32(target.getBytes());
        }
        return 0;
    }

    /**
     * A null or empty array also returns 0 without creating a CRC32 instance.
     */
    private static long getCRC32(byte[] bys) {
        long value = 0;
        if (null != bys && bys.length > 0) {
            CRC32 crc32 = new CRC32();
            crc32.update(bys);
            value = crc32.getValue();
        }
        return value;
    }

    /**
     * Builds display text for the detection lists. Several methods return null instead of throwing
     * when an input is missing, so callers must check before use.
     */
    public static final class DescHelper {

        /**
         * Returns a Spanned with the count in red and a rounded time span, or null when context is
         * null or count is not positive. The span picks the minute or hour template as traced
         * below.
         */
        public static CharSequence getFreqstartTimeDesc(Context context, int count, long deltaMillis) {
            Spanned ret = null;
            if (null != context && count > 0) {
                final String countDesc = wrapHtmlRedColorTag(String.valueOf(count));
                // Zero or negative spans are shown as 5 minutes, the same as spans under one
                // minute, so the text never reports 0 minutes.
                if (deltaMillis <= 0) {
                    ret = Html.fromHtml(context.getString(R.string.abnormal_detection_list_child_freqstart_ex_desc_min, 
                            countDesc, String.valueOf(5)));
                } else {
                    // Integer division truncates, so 119,999 ms gives 1 minute.
                    int minute = (int) (deltaMillis / 1000 / 60);
                    if (0 == minute) {
                        ret = Html.fromHtml(context.getString(R.string.abnormal_detection_list_child_freqstart_ex_desc_min, 
                                countDesc, String.valueOf(5)));
                    } else if (minute < 60) {
                        // Spans above 10 minutes round down to a multiple of ten, so 37 becomes 30
                        // and 59 becomes 50, while 1 to 10 minutes are shown as they are.
                        if (minute > 10) {
                            minute = (minute - minute % 10);
                        }
                        ret = Html.fromHtml(context.getString(R.string.abnormal_detection_list_child_freqstart_ex_desc_min, 
                                countDesc, String.valueOf(minute)));
                    } else {
                        // From 60 minutes on, the hour template is used with whole hours capped at
                        // 4: 130 minutes shows 2, and 500 minutes would give 8 but shows 4.
                        int hour = minute / 60;
                        if (hour > 4) {
                            hour = 4;
                        }
                        ret = Html.fromHtml(context.getString(R.string.abnormal_detection_list_child_freqstart_ex_desc_hour,
                                countDesc, String.valueOf(hour)));
                    }
                }
            }
            return ret;
        }

        /**
         * Maps an action index to a localized description, returning null for a null context or an
         * index outside 0..19. The array order defines what each index means, so callers' indexes
         * must follow it; inserting or reordering entries changes the text shown for existing
         * indexes.
         */
        public static String getFreqstartDetailDesc(Context context, int actionIdx) {
            String desc = null;
            if (null != context) {
                // The array is rebuilt on every call and holds 20 string resource ids.
                final int[] actionDesc = new int[] {
                    R.string.abnormal_detection_action_boot_completed,

                    R.string.abnormal_detection_action_connectivity_change,
                    R.string.abnormal_detection_action_media_eject,
                    R.string.abnormal_detection_action_media_mounted,
                    R.string.abnormal_detection_action_package_changed,
                    R.string.abnormal_detection_action_package_added,
                    R.string.abnormal_detection_action_package_removed,
                    R.string.abnormal_detection_action_package_replaced,
                    R.string.abnormal_detection_action_any_data_state,

                    R.string.abnormal_detection_action_new_outgoing_call,
                    R.string.abnormal_detection_action_phone_state,

                    R.string.abnormal_detection_action_user_present,
                    R.string.abnormal_detection_action_wifi_connect_state_change,
                    R.string.abnormal_detection_action_wifi_state_changed,
                    R.string.abnormal_detection_action_time_set,
                    R.string.abnormal_detection_action_bluetooth_state_changed,
                    R.string.abnormal_detection_action_action_power_connected,
                    R.string.abnormal_detection_action_action_power_disconnected,
                    R.string.abnormal_detection_action_sec_home_resume,
                    R.string.abnormal_detection_action_memo_verify_samsungaccount,
                };
                // The bounds check turns a bad index into null instead of
                // ArrayIndexOutOfBoundsException.
                if (actionIdx >= 0 && actionIdx < actionDesc.length) {
                    desc = context.getString(actionDesc[actionIdx]);
                }
            }
            return desc;
        }

        /**
         * Writes one of three CPU-abnormality texts into tv and returns true; it returns false
         * only when an argument is null. Type 2 shows a count built from the app's option history,
         * type 1 a running clock since the abnormality began, and type 3 a past duration in hours
         * and minutes.
         */
        public static boolean getCPUTimeDesc(Context context, TextView tv, AbnormalCpuApp app) {
            if (null == context || null == tv || null == app) {
                return false;
            }

            int type = 0;
            int count = 0;

            long curTimeMillis = System.currentTimeMillis();
            List<AbnormalHistoryModel> listHistoryModel = CpuOptionHistoryCache.getInstance().
                    getAbnormalHistoryModelListByPkgName(app.pkgName, 0);
            if (null != listHistoryModel && !listHistoryModel.isEmpty()) {
                // Each history record whose last operation time is at most 24 hours (86,400,000
                // ms) old adds one to count.
                for (AbnormalHistoryModel item: listHistoryModel) {
                    long lastOptime = item.getLastOptTime();
                    if (curTimeMillis - lastOptime <= 24 * 60 * 60 * 1000) {
                        count++;
                    }
                }
                // The returned list is emptied once it has been counted.
                listHistoryModel.clear();
                // One more is added whenever any history exists, so a single recent record already
                // gives count 2 and selects type 2. An app with only old records gets count 1 and
                // an app with no history count 0, and both fall through to the time-based types.
                count++;
            }

            if (count >= 2) {
                type = 2;
            } else {
                long lastTime = app.lastAbnormalTime;
                // Type 1 is chosen when the last abnormal report is no more than 10 minutes
                // (600,000 ms) old; otherwise type 3.
                if (curTimeMillis - lastTime <= 10 * 60 * 1000) {
                    type = 1;
                } else {
                    type = 3;
                }
            }

            int hour = 0;
            int minute = 0;
            int second = 0;
            long duration = 0;
            String timeStr = null;

            if (type != 2) {
                if (type == 3) {
                    // Type 3 measures from first to last report and never shows less than 10
                    // minutes; a missing first time (0 or negative) also falls back to 10 minutes.
                    duration = app.lastAbnormalTime - app.firstAbnormalTime;
                    if (duration < 10*60*1000 || app.firstAbnormalTime <= 0) {
                        duration = 10*60*1000;
                    }
                } else {
                    // Type 1 measures up to now, and without a first time it measures from the
                    // last report instead.
                    duration = System.currentTimeMillis()  - app.firstAbnormalTime;
                    if (app.firstAbnormalTime <= 0) {
                        duration =System.currentTimeMillis()  - app.lastAbnormalTime;
                    }
                }
                // Example: 3,725,000 ms gives hour 1, minute 2 and second 5. Minutes and seconds
                // wrap at 60, while hours do not wrap.
                hour = (int)(duration / (1000l * 3600l));
                minute =  (int)((duration / (60l * 1000l)) % 60l);
                second =  (int)((duration / 1000l ) % 60l);

                if (type == 1) {
                    // Builds h:mm:ss with the hour part left out when zero: the example above
                    // yields "1:02:05", and 65,000 ms yields "01:05".
                    final StringBuilder strBuilder = new StringBuilder();
                    if (hour > 0) {
                        strBuilder.append(String.format("%d:",hour));
                    }
                    if (minute < 10) {
                        strBuilder.append("0");
                    }
                    if (type == 1) {
                        strBuilder.append(String.format( "%d:",minute));
                        if (second < 10) {
                            strBuilder.append("0");
                        }
                        strBuilder.append(String.format("%d",second));
                    } else {
                        strBuilder.append(String.format("%d",minute));
                    }
                    timeStr = strBuilder.toString().trim();
                } else {
                    timeStr = null;
                }
            }

            CharSequence desc = null;
            // Each template is filled with String.format and then parsed as HTML, so the resource
            // strings may carry markup.
            if (type == 2) {
                desc = Html.fromHtml(String.format(
                        context.getResources().getString(R.string.cpu_app_time_count_day),
                        String.valueOf(count)));
            } else if (type == 1) {
                desc = Html.fromHtml(String.format(
                        context.getResources().getString(R.string.cpu_app_time_still),
                        timeStr));
            } else {
                // In the 10-minute fallback of type 3, hour is 0 and the minute template is filled
                // with "10".
                if (hour > 0) {
                    desc = Html.fromHtml(String.format(
                            context.getResources().getString(R.string.cpu_app_time_r2),
                            String.valueOf(hour),
                            String.valueOf(minute)));
                } else {
                    desc = Html.fromHtml(String.format(
                            context.getResources().getString(R.string.cpu_app_time_min),
                            String.valueOf(minute)));
                }
            }

            // An empty result leaves the text already in tv unchanged.
            if (null != desc && !TextUtils.isEmpty(desc)) {
                tv.setText(desc);
            }
            return true;
        }

        /**
         * Fills the reason text (lagTv) and the count line (numTv) for one CPU-abnormal model;
         * either view may be null and is then skipped. Text is taken, in order, from the model's
         * cached CpuShowUIInfo, the cloud query description, a string chosen by envId, and a
         * cloud-configured scene text with a bundled default. Values parsed from the cloud
         * description are written back into the model's CpuShowUIInfo, so later calls for the same
         * model take the cached path.
         */
        public static void setCpuAbnormalDetailText(Context context,
                TextView numTv, TextView lagTv,
                CpuAbnormalTotalModel model, short scene) {

            if (null == context || null == model) {
                return;
            }
            String tips = null;
            String numInfo = null;
            final LanguageCountry langCountry = 
                ServiceConfigManager.getInstanse(context).getLanguageSelected(context);
            // When the selected language is Chinese with country TW, the cached and cloud texts
            // are skipped, only the scene text below is shown, and the count line stays hidden.
            boolean showCloudText = true;
            if (null != langCountry) {
                final String lang = langCountry.getLanguage();
                final String country = langCountry.getCountry();
                if (!TextUtils.isEmpty(lang) && !TextUtils.isEmpty(country) 
                        && LanguageCountry.LANGUAGE_OPTION_ZH.equalsIgnoreCase(lang)
                        && LanguageCountry.COUNTRY_OPTION_TW.equalsIgnoreCase(country)) {
                    showCloudText = false;
                }
            }
            if (showCloudText) {
                // The cached path also supplies numInfo; a cache holding an empty mDetails falls
                // through to re-parsing below.
                if (null != model.getShowInfo()) {//cached
                    tips = model.getShowInfo().mDetails;
                    numInfo = model.getShowInfo().mSpecialistNum;
                }
                if (TextUtils.isEmpty(tips) && showCloudText) {
                    CpuAbnormalTotalModel.CpuShowUIInfo showUiInfo = model.getShowInfo();
                    if (null == showUiInfo) {
                        // The model.new form is needed because CpuShowUIInfo is an inner class
                        // bound to its model; the new object is attached before parsing so parsed
                        // values land on the model.
                        showUiInfo = model.new CpuShowUIInfo();
                        model.setShowInfo(showUiInfo);
                    }
                    if (null != model.getQueryResult()) {
                        IKAppCPUCloudQuery.ShowInfo showInfo = model.getQueryResult().mShowInfo;
                        if (null != showInfo && !TextUtils.isEmpty(showInfo.mExceptionDesc)) {
                            tips = showInfo.mExceptionDesc;
                        }
                        // Cloud text may start with a count before the "*#*" separator. Example:
                        // "12*#*Wakes often" gives numInfo "12", cached as mSpecialistNum, and
                        // tips "Wakes often". A separator at position 0 sets no count, and a
                        // separator at the very end leaves tips unchanged with the separator still
                        // in it.
                        if (!TextUtils.isEmpty(tips) && tips.contains("*#*")) {
                            int index = tips.indexOf("*#*");
                            if (index > 0 && index < tips.length()) {
                                numInfo = tips.substring(0, index);
                                if (!TextUtils.isEmpty(numInfo)) {
                                    showUiInfo.mSpecialistNum = numInfo;
                                }
                            }
                            final int seperateLen = "*#*".length();
                            if (index + seperateLen < tips.length()) {
                                tips = tips.substring(index + seperateLen);
                            }
                        }
                    }

                    if (!TextUtils.isEmpty(tips)) {
                        // parseDetailUrlInfo strips a trailing link block and stores its target
                        // before the text is cached in mDetails.
                        tips = parseDetailUrlInfo(showUiInfo, tips);
                        showUiInfo.mDetails = tips;
                    } else if (null != model.getAbnoramlApp() && model.getAbnoramlApp().envId > 0) {
                        tips = CpuUiUtils.getIdentifierById(context, model.getAbnoramlApp().envId);
                    }
                }
            }

            // The high-temperature scene uses the overheat text and every other scene the battery
            // text, each looked up in the cloud docs under a key built from the selected language
            // and country, with the bundled string as default.
            if (TextUtils.isEmpty(tips)) {
                String cl = ServiceConfigManager.getInstanse(context).
                        getLanguageSelected(context).getLanguageWithCountry();
                String clkey;
                if (scene == AbnormalNotificationManager.NotifyScene.CPU_HIGH_TEMPERATURE) {
                    clkey = CloudDocEntry.getKey("cpu_item_info_overheat", cl);
                    tips = CloudCfgDataWrapper.getCloudCfgStringValue("cloud_cpu_abnormal_scene",
                        clkey, context.getString(R.string.cpu_item_info_overheat));
                } else {
                    clkey = CloudDocEntry.getKey("cpu_item_info_battery", cl);
                    tips = CloudCfgDataWrapper.getCloudCfgStringValue("cloud_cpu_abnormal_scene",
                        clkey, context.getString(R.string.cpu_item_info_battery));
                }

                CpuAbnormalTotalModel.CpuShowUIInfo showUiInfo = model.getShowInfo();
                if (null == showUiInfo) {
                    showUiInfo = model.new CpuShowUIInfo();
                    model.setShowInfo(showUiInfo);
                }
                // The scene text can also carry a link block; its URL lands in mDetailUrl, but the
                // text itself is not cached in mDetails.
                tips = parseDetailUrlInfo(showUiInfo, tips);
            }

            if (null != lagTv) {
                if (!TextUtils.isEmpty(tips)) {
                    lagTv.setVisibility(View.VISIBLE);
                    // tips is parsed as HTML, so cloud and resource texts may include markup such
                    // as the font tags built below.
                    lagTv.setText(Html.fromHtml(tips));
                    if (null != model.getShowInfo() && !TextUtils.isEmpty(model.getShowInfo().mDetailUrl)) {
                        final String detailUrl = model.getShowInfo().mDetailUrl;
                        lagTv.setOnClickListener(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                                if (!TextUtils.isEmpty(detailUrl)) {
                                }
                            }
                        });
                    }
                } else {
                    lagTv.setVisibility(View.GONE);
                }
            }
            if (null != numTv) {
                // numInfo is only set from the cache or from the "*#*" prefix, so without a count
                // the line is hidden.
                if (!TextUtils.isEmpty(numInfo)) {
                    numTv.setVisibility(View.VISIBLE);
                    numTv.setText(String.format(
                            context.getResources().getString(R.string.cpu_item_info_num_title),
                            numInfo));
                } else {
                    numTv.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Takes text ending in a "<cm_cpu_url>...</cm_cpu_url>" block, stores the enclosed URL in
         * showInfo.mDetailUrl and returns only the part before the opening tag. Example:
         * "abc<cm_cpu_url>xyz</cm_cpu_url>" sets mDetailUrl to "xyz" and returns "abc", and
         * anything after the closing tag is dropped as well. Without both tags, or with a null
         * showInfo, the text is returned unchanged.
         */
        private static String parseDetailUrlInfo(CpuAbnormalTotalModel.CpuShowUIInfo showInfo, String detail) {
            if (null != showInfo && !TextUtils.isEmpty(detail)) {
                if (detail.contains("<cm_cpu_url>")
                        && detail.contains("</cm_cpu_url>")) {
                    int start = detail.indexOf("<cm_cpu_url>") 
                            + "<cm_cpu_url>".length();
                    int end = detail.indexOf("</cm_cpu_url>");

                    // An empty pair, or a closing tag placed before the opening one, leaves
                    // mDetailUrl untouched, but the text is still cut at the opening tag.
                    if (start < end && end < detail.length()) {
                        final String detailUrl = detail.substring(start, end);
                        if (!TextUtils.isEmpty(detailUrl)) {
                            showInfo.mDetailUrl = detailUrl;
                        }
                    }

                    // Stepping back by the tag length gives the opening tag's index, which is
                    // non-negative whenever both tags were found.
                    start -= "<cm_cpu_url>".length();
                    if (start >= 0) {
                        detail = detail.substring(0, start);
                    }
                }
            }
            return detail;
        }

        /**
         * Returns null for empty input; otherwise the text wrapped by wrapHtmlColorTag with the
         * red color value.
         */
        public static String wrapHtmlRedColorTag(String target) {
            String ret = null;
            if (!TextUtils.isEmpty(target)) {
                ret = wrapHtmlColorTag("#dd2b2b", target);
            }
            return ret;
        }

        /**
         * Works like the red variant, with the blue color value.
         */
        public static String wrapHtmlBlueColorTag(String target) {
            String ret = null;
            if (!TextUtils.isEmpty(target)) {
                ret = wrapHtmlColorTag("#0000ff", target);
            }
            return ret;
        }

        /**
         * Example: wrapHtmlColorTag(c, "5") returns "<font color=" + c + ">5</font>" with the
         * attribute unquoted. Returns null if either argument is empty.
         */
        public static String wrapHtmlColorTag(String color, String target) {
            String ret = null;
            if (!TextUtils.isEmpty(color) && !TextUtils.isEmpty(target)) {
                ret = "<font color=" + color + ">" + target + "</font>";
            }
            return ret;
        }
    }

    /**
     * Decides whether features run on this device from the API level, cloud-configured country
     * code (MCC) lists and a uuid-based sampling rate.
     */
    public static final class SwitchHelper {

        /**
         * 检测后台记录自启动行为
         */
        public static boolean isUserDetectionOn() {
            // API level 10 and below never enable detection. With no cloud value the fallback is
            // ALL, so detection is on for every MCC unless the cloud narrows the list.
            if (Build.VERSION.SDK_INT <= 10) {//LEVLE 10
                return false;
            }

            return isMCCValid(
                    CloudCfgDataWrapper.getCloudCfgStringValue(
                    "process_settings", "abnormal_detection_mcc", null), ALL_MCC);
        }

        /**
         * Returns true if the cloud list, or localMCC when the cloud value is empty, is "ALL" in
         * any case or contains the device's MCC. Example: cloud "460, 234" with device MCC "234"
         * gives true. Empty cloud and local values, or an empty device MCC, give false.
         */
        public static boolean isMCCValid(String cloudMCC, String localMCC) {
            boolean result = false;
            // The do-while(false) block lets each failed check break out to the single return.
            do {
                if (TextUtils.isEmpty(cloudMCC)) {
                    cloudMCC = localMCC;
                }
                if (TextUtils.isEmpty(cloudMCC)) {
                    break;
                }
                if (ALL_MCC.equalsIgnoreCase(cloudMCC)) {
                    result = true;
                    break;
                }

                String selfMCC = KInfocCommon.getMCC(MoSecurityApplication.getInstance());
                if (!TextUtils.isEmpty(selfMCC)) {
                    selfMCC = selfMCC.trim();
                }
                if (TextUtils.isEmpty(selfMCC)) {
                    break;
                }

                Set<String> setMCC = new HashSet<String>();
                StringTokenizer strToken = new StringTokenizer(cloudMCC, ",");
                while (strToken.hasMoreElements()) {
                    String mcc = null;
                    try {
                        // Entries are trimmed and blanks skipped, so "460,,234 " yields {460,
                        // 234}; matching against the device MCC is exact and case-sensitive.
                        mcc = (String) strToken.nextElement();
                        if (null != mcc) {
                            mcc = mcc.trim();
                        }
                        if (TextUtils.isEmpty(mcc)) {
                            continue;
                        }
                        setMCC.add(mcc);
                    } catch (Exception e){
                        continue;
                    }
                }

                result = setMCC.contains(selfMCC);
            } while(false);

            return result;
        }

        /**
         * Returns RESULT_CODE_SUCCESS when this device falls inside the cloud-configured sampling
         * rate, otherwise a failure code. Missing key names give RESULT_CODE_ERROR, an absent
         * value (-1) RATE_NULL, a rate of 0 RATE_INVALID, and a uuid whose last character is not a
         * decimal digit RATE_IMEI_ERROR.
         */
        public static int isRangeValid(String key, String subkey) {
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(subkey)) {
                return RESULT_CODE_ERROR;
            }
            int rate = CloudCfgDataWrapper.getCloudCfgIntValue(key, subkey, -1);
            if (rate == -1) {
                return RESULT_CODE_FAILD_RATE_NULL;
            }
            if (rate == 0) {
                return RESULT_CODE_FAILD_RATE_INVALID;
            }

            // Devices are sampled by the last digit of the uuid.
            int lastInt = -1;
            String uuidLast = null;
            String uuid = KInfocCommon.getUUID(MoSecurityApplication.getInstance().getApplicationContext());
            if (!TextUtils.isEmpty(uuid)) {
                try {
                    uuidLast = uuid.substring(uuid.length() - 1);
                    lastInt = Integer.parseInt(uuidLast);
                } catch (Exception e) {
                    uuidLast = null;
                }
            }
            if (null == uuidLast) {
                return RESULT_CODE_FAILD_RATE_IMEI_ERROR;
            }
            if (lastInt < 0 || lastInt > 9) {
                return RESULT_CODE_FAILD_RATE_IMEI_ERROR;
            }

            // A digit d passes when d * 100 <= rate * 9. With rate 50 the bound is 450, so digits
            // 0 to 4 pass, about half of devices; rate 100 admits all ten digits, rate 10 only
            // digit 0, and negative rates other than -1 admit none.
            int min = 0;
            int max = rate * 9;
            int value = lastInt * 100;
            if (value >= min && value <= max) {
                return RESULT_CODE_SUCCESS;
            }
            return RESULT_CODE_FAILD_RATE_INVALID;
        }

        private static final String LOCAL_MCC = "460,234,302,505,272,530,338";
        /**
         * Special list value that matches every device, compared case-insensitively.
         */
        private static final String ALL_MCC = "ALL";

        /**
         * Result codes of isRangeValid; only RESULT_CODE_SUCCESS lets a caller go on.
         */
        public static final int RESULT_CODE_ERROR = 21;
        public static final int RESULT_CODE_FAILD_RATE_NULL = 26;
        public static final int RESULT_CODE_FAILD_RATE_IMEI_ERROR = 27;
        public static final int RESULT_CODE_FAILD_RATE_INVALID = 29;
        public static final int RESULT_CODE_SUCCESS = 20;

    }

    /**
     * Schedules and shows the autostart ranking notification; the statistics period, threshold and
     * time of day come from cloud config with local defaults.
     */
    public static final class RankingHelper {

        private static final int DEFAULT_STATISTICS_PERIOD_DAY = 7;
        private static final int DEFAULT_TOTAL_THRESHOLD = 100;

        /**
         * Uses the cloud value, or 7 when the value is absent (-1), zero or negative.
         */
        public static int getStatisticsPeriodDay() {
            int periodDay = CloudCfgDataWrapper.getCloudCfgIntValue("process_settings",
                "abnormal_ranking_statistics_period_day", -1);
            if (periodDay <= 0) {
                periodDay = DEFAULT_STATISTICS_PERIOD_DAY;
            }
            return periodDay;
        }

        public static long getStatisticsPeriodMillis() {
            // The long factors keep the product from overflowing int, which would happen from 25
            // days up; 7 days gives 604,800,000 ms.
            return getStatisticsPeriodDay() * 24L * 60L * 60L * 1000L;
        }

        /**
         * Ranking notifications need API level 14 or higher.
         */
        public static boolean isNotifyOn() {
            return (Build.VERSION.SDK_INT >= 14);//Android 4.0
        }

        /**
         * Runs on the NotifyTask handler thread once a day and shows the notification only when
         * every gate passes: enough time since the last one, an MCC match, the sampling rate, and
         * an autostart total above the threshold. The stored last time changes only after a
         * notification is really shown, so a failed gate is tried again on the next daily tick.
         * With the 7-day default the time gate needs 6.5 days.
         */
        private static void tryNotify() {
            Context context = MoSecurityApplication.getInstance();
            ServiceConfigManager cfgMgr = ServiceConfigManager.getInstanse(context);
            long lastNotifyMillis = cfgMgr.getAbnormalRankingNotifyLastTime();
            final long curMillis = System.currentTimeMillis();
            // At most one ranking notification per statistics period, measured from the last
            // notification that was actually shown. Half a day of slack absorbs timing jitter
            // between the daily ticks.
            if (curMillis - lastNotifyMillis < getStatisticsPeriodMillis() - 12L * 60L * 60L * 1000L) {
                return;
            }
            // The local fallback is null, so with no cloud MCC list isMCCValid returns false and
            // no ranking notification is shown.
            if (!SwitchHelper.isMCCValid(CloudCfgDataWrapper.getCloudCfgStringValue(
                    "process_settings",
                    "abnormal_ranking_mcc", null), null)) {
                return;
            }
            // Any code other than success, including config or uuid errors, stops the
            // notification.
            int nResultCode = SwitchHelper.isRangeValid(
                    "process_settings", "abnormal_ranking_mcc_rate");
            if (SwitchHelper.RESULT_CODE_SUCCESS != nResultCode) {
                return;
            }

            int cloudTotal = CloudCfgDataWrapper.getCloudCfgIntValue("process_settings", 
                    "abnormal_ranking_total_threshold", -1);
            // A negative cloud value falls back to 100; 0 is kept, so any total above zero passes.
            int cfgTotal = (cloudTotal < 0 ? DEFAULT_TOTAL_THRESHOLD : cloudTotal);

            // The threshold is checked against the sum over every ranked record, while the title
            // shows the sum over only the records returned by getTopAbnormalRankingList.
            List<FreqStartDatabase.FreqStartRecord> listAllRecords = AbnormalDetectionDataManager.queryAbnormalRankingList();
            int total = queryTotalAutostart(listAllRecords);
            if (total <= cfgTotal) {
                return;
            }

            List<FreqStartDatabase.FreqStartRecord> listTopRecords = 
                    AbnormalDetectionDataManager.getTopAbnormalRankingList(listAllRecords);
            final int nShowTopTotal = queryTotalAutostart(listTopRecords);
            if (nShowTopTotal <= 0) {
                return;
            }
            final CharSequence title = Html.fromHtml(String.format(
                    context.getString(R.string.boost_tag_abnormal_ranking_notify_title),
                    DescHelper.wrapHtmlRedColorTag(String.valueOf(nShowTopTotal))));

            // Alternates the body text: after a type 1 notification the r1 text is shown and type
            // 2 stored, and with type 0 or 2 stored the plain text is shown and type 1 stored. The
            // type is saved before showing, even if showing then fails.
            final int lastType = cfgMgr.getAbnormalRankingNotifyLastType();
            CharSequence content;
            if (lastType != 0 && lastType != 2) {
                content = context.getString(R.string.boost_tag_abnormal_ranking_notify_content_r1);
                cfgMgr.setAbnormalRankingNotifyLastType(2);
            } else {
                content = context.getString(R.string.boost_tag_abnormal_ranking_notify_content);
                cfgMgr.setAbnormalRankingNotifyLastType(1);
            }

            Intent intent = new Intent(context, AbnormalRankingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (AbnormalNotificationManager.NotifyUtils.showAbnormalRankingNotify(
                    context, intent, title, content, title)) {
                cfgMgr.setAbnormalRankingNotifyLastTime(curMillis);
            }
        }

        /**
         * Sums record.count over the list; a null or empty list gives 0.
         */
        private static int queryTotalAutostart(List<FreqStartDatabase.FreqStartRecord> list) {
            int total = 0;
            if (null != list && !list.isEmpty()) {
                for (FreqStartDatabase.FreqStartRecord record: list) {
                    total += record.count;
                }
            }
            return total;
        }

        /**
         * Owns a HandlerThread, its Handler and a Timer; call start before schedule, and stop to
         * release all three. The public methods and the timer callback all synchronize on the
         * instance, so stop cannot run in the middle of a tick's check.
         */
        public static final class NotifyTask {

            /**
             * True between start and stop; every other method checks it first.
             */
            private boolean mStarted;
            private HandlerThread mThread;
            /**
             * Runs the daily work on mThread instead of the Timer's own thread.
             */
            private Handler mHandler;
            /**
             * Null until schedule runs, and replaced on each schedule call.
             */
            private Timer mTimer;

            /**
             * Fallback notification time of 20:30, used when the cloud hour or minute is missing
             * or out of range.
             */
            private static final int DEFAULT_HOUR = 20;
            private static final int DEFAULT_MINUTE = 30;

            /**
             * A second call while started does nothing.
             */
            public synchronized void start() {
                if (!mStarted) {
                    mThread = new HandlerThread("RankingHelper - NotifyTask");
                    mThread.start();
                    mHandler = new Handler(mThread.getLooper());
                    mStarted = true;
                }
            }

            /**
             * mHandler is cleared under the lock, and the timer callback checks mStarted under the
             * same lock before using it, so a tick arriving after stop is dropped. start may be
             * called again afterwards.
             */
            public synchronized void stop() {
                if (mStarted) {
                    mHandler = null;
                    mThread.quit();
                    mThread = null;
                    if (null != mTimer) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    mStarted = false;
                }
            }

            /**
             * Does nothing before start. Each call cancels any earlier timer and installs a new
             * one that first fires at the next configured time of day and then every 24 hours, so
             * calling it twice does not double the ticks.
             */
            public synchronized void schedule() {
                if (!mStarted) {
                    return;
                }
                long delay = calcDelay();
                if (delay < 0) {
                    return;
                }
                if (null != mTimer) {
                    mTimer.cancel();
                    mTimer = null;
                }
                try {
                    mTimer = new Timer();
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            synchronized (NotifyTask.this) {
                                if (mStarted) {
                                    // Posting moves the work onto mThread, where ticks run one
                                    // after another.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Passes twice the statistics period in days (14 by
                                            // default) to deleteFreqStartRecords before tryNotify
                                            // reads the records.
                                            FreqStartDatabase.getInstance().deleteFreqStartRecords(
                                                RankingHelper.getStatisticsPeriodDay() * 2);
                                            RankingHelper.tryNotify();
                                        }
                                    });
                                }
                            }
                        }
                    }, delay, 24L * 60L * 60L * 1000L);
                } catch (IllegalArgumentException e) {
                    // Timer.schedule throws IllegalArgumentException for a negative delay or a
                    // non-positive period; the exception goes to MyCrashHandler and no tick is
                    // scheduled.
                    MyCrashHandler.getInstance().throwOne(e, false);
                }
            }

            /**
             * Returns the milliseconds until the next occurrence of the configured hour and
             * minute. Seconds and milliseconds are left as they are now, so the delay is a whole
             * number of minutes. Example: at 21:00 with 20:30 configured, today's target has
             * passed and one day is added, giving 23.5 hours; at 19:00 the delay is 1.5 hours.
             */
            private long calcDelay() {
                int hour = CloudCfgDataWrapper.getCloudCfgIntValue("process_settings",
                        "abnormal_ranking_notify_time_hour", -1);
                int minute = CloudCfgDataWrapper.getCloudCfgIntValue("process_settings",
                        "abnormal_ranking_notify_time_minute", -1);
                // If either value is out of range, both are reset to the defaults.
                if (hour < 0 || hour >= 24 || minute < 0 || minute >= 60) {
                    hour = DEFAULT_HOUR;
                    minute = DEFAULT_MINUTE;
                }
                final Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                final long planMillis = calendar.getTimeInMillis();
                final long curMillis = System.currentTimeMillis();
                long delayMillis = planMillis - curMillis;
                // Only a negative delay is moved to the next day; a delay of 0, in the same
                // minute, fires at once.
                if (delayMillis < 0) {
                    delayMillis += 24 * 60 * 60 * 1000;
                }
                return delayMillis;
            }

        }
    }

    /**
     * Entry points for the main boost screen: opening the detection screen, counting abnormal apps
     * and batch-stopping them.
     */
    public static final class BoostMainInterface {

        /**
         * Called from the worker thread of handleAbnormalBatch, so implementations that touch
         * views must switch threads themselves.
         */
        public static interface BatchCallback {
            public void onHandled();
        }

        /**
         * Works like the outer jumpToAbnormalDetectionActivity with source SOURCE_PROCESS_MAIN and
         * no new-task flag.
         */
        public static void jumpToAbnormalDetectionActivity(Context context, int requestCode) {
            if (null == context) {
                return;
            }
            final JumpHelper.IntentBuilder intentBuilder = new JumpHelper.IntentBuilder(context);
            intentBuilder.setSource(JumpHelper.SOURCE_PROCESS_MAIN);
            final Intent intent = intentBuilder.create();
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        }

        /**
         * Delegates to AbnormalDetectionDataManager.getCPUList.
         */
        public static List<CpuAbnormalTotalModel> getAbnormalCPUList() {
            return AbnormalDetectionDataManager.getCPUList();
        }

        /**
         * Returns cpuUsage of the first model whose package matches pkgName ignoring case, or -1
         * for an empty name, an empty or null list, or no match. Null models and apps are skipped.
         */
        public static int getAbnormalCPUUsage(String pkgName) {
            int usage = -1;
            if (TextUtils.isEmpty(pkgName)) {
                return usage;
            }
            List<CpuAbnormalTotalModel> list = getAbnormalCPUList();
            if (null == list || list.isEmpty()) {
                return usage;
            }
            for (CpuAbnormalTotalModel model: list) {
                if (null == model) {
                    continue;
                }
                AbnormalCpuApp app = model.getAbnoramlApp();
                if (null == app || !pkgName.equalsIgnoreCase(app.pkgName)) {
                    continue;
                }
                return app.cpuUsage;
            }
            return usage;
        }

        /**
         * 获取异常自启动应用个数。
         * @return >= 0.
         */
        public static int getAbnormalFreqstartCount(Context context) {
            // Returns the size of getFreqstartList(false), or 0 when context or the list is null;
            // context is only checked, not used.
            int count = 0;
            if (null != context) {
                List<FreqStartApp> list = AbnormalDetectionDataManager.getInstance().getFreqstartList(false);
                if (null != list) {
                    count = list.size();
                }
            }
            return count;
        }
        /**
         * 获取异常耗电应用个数。
         * @return >= 0.
         */
        public static int getAbnormalCPUCount(Context context) {
            // Counts the models from getAbnormalCPUList the same way, with 0 for a null context or
            // list.
            int count = 0;
            if (null != context) {
                List<CpuAbnormalTotalModel> list = getAbnormalCPUList();
                if (null != list) {
                    count = list.size();
                }
            }
            return count;
        }

        /**
         * 批量处理异常自启动应用。
         */
        public static void batchHandleAbnormalFreqstart(
                final BatchCallback callback, HandleHelper.HandleBatchCtrl ctrl) {
            // Collects the package names of all abnormal freqstart apps, skipping null apps and
            // empty names, and passes them to handleAbnormalBatch with no CPU list. root is what
            // SuExec.checkRoot reports, and background killing is requested for the non-root case.
            // callback.onHandled fires even for an empty list, because handleAbnormalBatch always
            // reports both FREQSTART and CPU.
            if (null == callback) {
                return;
            }
            Context context = MoSecurityApplication.getInstance();
            List<FreqStartApp> list = AbnormalDetectionDataManager.getInstance().getFreqstartList(false);
            // Stays null when there are no apps; handleAbnormalBatch treats null and empty the
            // same.
            List<String> listFreqstart = null;
            if (null != list && !list.isEmpty()) {
                listFreqstart = new ArrayList<String>();
                for (FreqStartApp app: list) {
                    if (null == app) {
                        continue;
                    }
                    final String pkgName = app.pkgName;
                    if (TextUtils.isEmpty(pkgName)) {
                        continue;
                    }
                    listFreqstart.add(app.pkgName);
                }
            }
            HandleHelper.handleAbnormalBatch(ctrl, new HandleHelper.IHandleCallback() {

                // One flag per batch type; both must be set before onHandled, and the reported
                // Result values are ignored.
                private boolean mFreqstartBatchDone;
                private boolean mCPUBatchDone;

                @Override
                public void onHandle(Object wrapper, HandleHelper.Result result) {
                }

                @Override
                public void onHandleBatch(HandleHelper.Type type, HandleHelper.Result result) {
                    if (null == type) {
                        return;
                    }
                    switch (type) {
                    case FREQSTART:{
                        mFreqstartBatchDone = true;
                    }
                    break;
                    case CPU:{
                        mCPUBatchDone = true;
                    }
                    break;
                    default:{
                        return;
                    }
                    }
                    if (mFreqstartBatchDone && mCPUBatchDone) {
                        callback.onHandled();
                    }
                }

                @Override
                public void onSystemDetailLeave(Object wrapper) {
                }
            }, context, listFreqstart, null, SuExec.getInstance().checkRoot(), true);
        }

        /**
         * 批量处理异常耗电应用。
         */
        public static void batchHandleAbnormalCPU(
                final BatchCallback callback, HandleHelper.HandleBatchCtrl ctrl) {
            // Asks the CPU manager service for the abnormal CPU apps, adds cloud data through
            // CpuUiUtils, and batch-stops their package names with no freqstart list. A
            // RemoteException leaves the list null, and the batch still completes with onHandled.
            // Because the freqstart list is null, only the CPU loop of the batch runs.
            if (null == callback) {
                return;
            }
            Context context = MoSecurityApplication.getInstance();
            final IProcessCpuManager cpuManager = (IProcessCpuManager) ServiceManager.getInstance()
                    .getService(ServiceDefine.PROCESS_CPU_MANAGER);
            List<CpuAbnormalTotalModel> list = null;
            try {
                list = CpuUiUtils.getCpuAbnormalListWithCloud(cpuManager.getAbnormalCpuApps());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            List<String> listCPU = null;
            if (null != list && !list.isEmpty()) {
                listCPU = new ArrayList<String>();
                for (CpuAbnormalTotalModel model: list) {
                    if (null == model) {
                        continue;
                    }
                    AbnormalCpuApp app = model.getAbnoramlApp();
                    if (null == app) {
                        continue;
                    }
                    final String pkgName = app.pkgName;
                    if (TextUtils.isEmpty(pkgName)) {
                        continue;
                    }
                    listCPU.add(app.pkgName);
                }
            }
            HandleHelper.handleAbnormalBatch(ctrl, new HandleHelper.IHandleCallback() {

                // Tracks completion the same way as in batchHandleAbnormalFreqstart.
                private boolean mFreqstartBatchDone;
                private boolean mCPUBatchDone;

                @Override
                public void onHandle(Object wrapper, HandleHelper.Result result) {
                }

                @Override
                public void onHandleBatch(HandleHelper.Type type, HandleHelper.Result result) {
                    if (null == type) {
                        return;
                    }
                    switch (type) {
                    case FREQSTART:{
                        mFreqstartBatchDone = true;
                    }
                    break;
                    case CPU:{
                        mCPUBatchDone = true;
                    }
                    break;
                    default:{
                        return;
                    }
                    }
                    if (mFreqstartBatchDone && mCPUBatchDone) {
                        callback.onHandled();
                    }
                }

                @Override
                public void onSystemDetailLeave(Object wrapper) {
                }
            }, context, null, listCPU, true, false);
        }

    }

    /**
     * Stops abnormal apps and reports outcomes through IHandleCallback. The single-app handlers
     * report right away, while the actual stop runs later on BackgroundThread.
     */
    public static final class HandleHelper {

        /**
         * onHandle reports a single-app result, onHandleBatch one result per Type of a batch, and
         * onSystemDetailLeave the user's return from the system app-detail page opened for manual
         * stopping.
         */
        public static interface IHandleCallback {
            public void onHandle(Object wrapper, Result result);
            public void onHandleBatch(Type type, Result result);
            public void onSystemDetailLeave(Object wrapper);
        }

        /**
         * 异常自启动处理回调
         * @param callback 可空
         * @param root true表示Root强停。
         */
        public static void handleFreqstartAbnormal(final IHandleCallback callback, 
                Context context, final AbnormalFreqstartWrapper wrapper, boolean root, boolean killBackground) {
            // Does nothing when callback is null, and reports EXCEPTION when context, wrapper or
            // the wrapped app is missing. With root the package is force-stopped through SuExec,
            // otherwise with killBackground its background processes are killed; both paths report
            // SUCCESS right after posting, before the stop has run.
            if (null == callback) {
                return;
            }
            if (null == context) {
                callback.onHandle(wrapper, Result.EXCEPTION);
                return;
            }
            if (null == wrapper) {
                callback.onHandle(wrapper, Result.EXCEPTION);
                return;
            }
            final FreqStartApp app = wrapper.mRef;
            if (null == app) {
                callback.onHandle(wrapper, Result.EXCEPTION);
                return;
            }
            final String packageName = app.pkgName;
            if (root) {
                BackgroundThread.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        SuExec.getInstance().forceStopPackage(packageName);
                    }
                });
                callback.onHandle(wrapper, Result.SUCCESS);
            } else if (killBackground) {
                BackgroundThread.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ProcessUtils.killBackground(packageName);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                });
                callback.onHandle(wrapper, Result.SUCCESS);
            } else {
                // No onHandle call is made on this path; the outcome arrives through
                // onSystemDetailLeave once the watcher sees the user leave the detail page.
                guideSystemDetail(context, AbnormalNotifyActivity.class, packageName, 
                        wrapper.isSystemUpdate, new UserStopActionDetectThread.UserStopActionDetectThreadCallback() {
                  @Override
                  public void onUserLeave() {
                      callback.onSystemDetailLeave(wrapper);
                  }
                });
            }
        }

        /**
         * Checks each level of the wrapper and reports EXCEPTION for the first missing piece or an
         * empty package name. Background processes are then killed on BackgroundThread, with any
         * Throwable printed and swallowed, and SUCCESS is reported at once.
         */
        public static void handleCPUAbnormal(IHandleCallback callback, 
                Context context, final AbnormalCPUWrapper wrapper, boolean root) {
            if (null == callback) {
                return;
            }
            if (null == context) {
                callback.onHandle(wrapper, Result.EXCEPTION);
                return;
            }
            if (null == wrapper) {
                callback.onHandle(wrapper, Result.EXCEPTION);
                return;
            }
            CpuAbnormalTotalModel model = wrapper.mRef;
            if (null == model) {
                callback.onHandle(wrapper, Result.EXCEPTION);
                return;
            }
            AbnormalCpuApp app = model.getAbnoramlApp();
            if (null == app) {
                callback.onHandle(wrapper, Result.EXCEPTION);
                return;
            }

            final String packageName = app.pkgName;
            if (TextUtils.isEmpty(packageName)) {
                callback.onHandle(wrapper, Result.EXCEPTION);
                return;
            }
            BackgroundThread.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ProcessUtils.killBackground(packageName);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
            callback.onHandle(wrapper, Result.SUCCESS);
        }

        /**
         * Runs a batch on a new Thread. Each freqstart package is stopped (force-stop with root, a
         * background kill with freqstartKillBackground, otherwise nothing) and then removed from
         * the autostart service and the data manager; after that each CPU package is killed and
         * removed from the CPU manager. FREQSTART and then CPU SUCCESS are reported from that
         * thread in this order, also when a list is null or empty or a loop stopped early. A null
         * context instead reports EXCEPTION for both types on the caller's thread.
         */
        public static void handleAbnormalBatch(final HandleBatchCtrl ctrl,
                final IHandleCallback callback, 
                final Context context, 
                final List<String> listFreqstart,
                final List<String> listCPU, 
                final boolean root,
                final boolean freqstartKillBackground) {
            if (null == callback) {
                return;
            }
            if (null == context) {
                callback.onHandleBatch(Type.FREQSTART, Result.EXCEPTION);
                callback.onHandleBatch(Type.CPU, Result.EXCEPTION);
                return;
            }
            new Thread(new Runnable() {
                public void run() {
                    if (null != listFreqstart && !listFreqstart.isEmpty()) {
                        final IAutostartService autostartService = (IAutostartService) ServiceManager.getInstance()
                                .getService(ServiceDefine.AUTO_START_SERVICE);
                        SuExec suExec = null;
                        if (root) {
                            suExec = SuExec.getInstance();
                        }
                        for (final String pkgName: listFreqstart) {
                            // ctrl is checked before each package, so setting its stop flag ends
                            // the loop after the current package; the SUCCESS report still
                            // follows.
                            if (null != ctrl && ctrl.mStop) {
                                break;
                            }
                            if (root) {
                                suExec.forceStopPackage(pkgName);
                            } else if (freqstartKillBackground) {
                                try {
                                    ProcessUtils.killBackground(pkgName);
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            }
                            // Removal happens whether or not a stop was done, so packages leave
                            // the autostart list even without root or killing; a RemoteException
                            // is printed and the loop goes on.
                            try {
                                autostartService.removeAutoStartApps(pkgName);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            AbnormalDetectionDataManager.getInstance().remove(pkgName);
                        }
                    }
                    callback.onHandleBatch(Type.FREQSTART, Result.SUCCESS);

                    if (null != listCPU && !listCPU.isEmpty()) {
                        final IProcessCpuManager cpuManager = (IProcessCpuManager) ServiceManager.getInstance()
                                .getService(ServiceDefine.PROCESS_CPU_MANAGER);
                        for (final String pkgName: listCPU) {
                            if (null != ctrl && ctrl.mStop) {
                                break;
                            }
                            try {
                                ProcessUtils.killBackground(pkgName);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                            try {
                                // A failed removal is printed and the next package is still
                                // handled.
                                cpuManager.removeAbnormalCpuApp(pkgName);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    callback.onHandleBatch(Type.CPU, Result.SUCCESS);
                }
            }).start();
        }

        /**
         * Opens the system app-detail page for pkgName, then starts UserStopActionDetectWatcher,
         * which is given clsAct and the callback to run when the user leaves. Finally a floating
         * tip is shown: the disable-update tip when isSystemUpdate is true, otherwise the
         * disable-and-force-stop tip. All three calls run on the caller's thread in this order.
         */
        public static void guideSystemDetail(Context context, Class<?> clsAct, String pkgName, 
                boolean isSystemUpdate, UserStopActionDetectThread.UserStopActionDetectThreadCallback callback) {
            Commons.ShowAppSystemDetail(context, pkgName);
            UserStopActionDetectWatcher.getInstance().startCheckForceStop(pkgName, clsAct, callback);
            if (isSystemUpdate) {
                FloatGuideList.getInstance().show_TIPS_DISABLE_UPDATE();
            } else {
                FloatGuideList.getInstance().show_TIPS_DISABLE_AND_FORCESTOP(true, false, 500);
            }
        }

        /**
         * Names which half of a batch an onHandleBatch call reports.
         */
        public enum Type {
            FREQSTART, CPU
        }

        /**
         * Outcome codes passed to IHandleCallback.
         */
        public enum Result {
            EXCEPTION, SUCCESS, FAILURE
        }

        /**
         * Shared between the caller and the batch worker; mStop is volatile so a value written on
         * one thread is seen at the worker's next loop check.
         */
        public static final class HandleBatchCtrl {
            private volatile boolean mStop;
        }
    }

    public static final class JumpHelper {

        /**
         * True only for SOURCE_NOTIFICATION and SOURCE_TOAST.
         */
        public static boolean isFromNotification(int source) {
            return (SOURCE_NOTIFICATION == source || SOURCE_TOAST == source);
        }

        /**
         * Source codes handed to IntentBuilder.setSource and written under KEY_SOURCE.
         */
        public static final short SOURCE_UNKONWN = 0;
        public static final short SOURCE_PROCESS_MAIN = 1;
        public static final short SOURCE_NOTIFICATION = 2;
        public static final short SOURCE_TOAST = 3;
        public static final short SOURCE_RESULT_PAGE = 4;
        public static final short SOURCE_RESULT_FLOAT = 5;
        public static final short SOURCE_MAIN_PROBLEM = 6;
        public static final short SOURCE_LOCKER = 7;

        /**
         * Level codes written under KEY_LEVEL as short extras.
         */
        public static final short LEVEL_UNKONWN = 0;
        public static final short LEVEL_NORMAL = 1;
        public static final short LEVEL_DANGER = 2;

        /**
         * Extra names written by IntentBuilder.create.
         */
        protected static final String KEY_SOURCE = "key_source";
        protected static final String KEY_SCENE = "key_scene";
        protected static final String KEY_LEVEL = "key_level";
        protected static final String KEY_TEXTID = "key_textid";
        protected static final String KEY_FOREGROUND = "key_foreground";
        protected static final String KEY_TEMPERATURE = "key_temperature";

        /**
         * Collects launch parameters and builds the Intent for AbnormalNotifyActivity; setters
         * return the builder for chaining. The Context is released inside create, so each builder
         * yields one Intent.
         */
        public static class IntentBuilder {

            /**
             * Set to null by create, even when building the Intent throws.
             */
            Context context;
            /**
             * source is an int although the constants are shorts, so KEY_SOURCE is written as an
             * int extra while scene and level are written as shorts.
             */
            int source = JumpHelper.SOURCE_UNKONWN;
            short scene = 0;
            short level = LEVEL_UNKONWN;
            boolean newTask = false;
            String foreground;
            /**
             * Always written into the Intent, as 0 when never set.
             */
            int temperature;

            public IntentBuilder(Context context) {
                this.context = context;
            }

            public IntentBuilder setSource(int source) {
                this.source = source;
                return this;
            }

            /**
             * Values that NotifyScene.isValid rejects are ignored and the previous scene, 0 by
             * default, is kept.
             */
            public IntentBuilder setScene(short scene) {
                if (AbnormalNotificationManager.NotifyScene.isValid(scene)) {
                    this.scene = scene;
                }
                return this;
            }

            public IntentBuilder setLevel(short level) {
                this.level = level;
                return this;
            }

            public IntentBuilder setNewTask(boolean flag) {
                newTask = flag;
                return this;
            }

            public IntentBuilder setForeground(String foreground) {
                this.foreground = foreground;
                return this;
            }

            public IntentBuilder setTemperature(int temperature) {
                this.temperature = temperature;
                return this;
            }

            /**
             * Returns the Intent with source, scene, level and temperature always set, the
             * foreground extra only when non-empty, and FLAG_ACTIVITY_NEW_TASK when requested. The
             * finally block clears the context whether or not construction succeeds, so a second
             * create on the same builder passes a null context to the Intent constructor.
             */
            public Intent create() {
                Intent intent = null;
                try {
                    intent = new Intent(context, AbnormalNotifyActivity.class);
                    intent.putExtra(JumpHelper.KEY_SOURCE, source);
                    intent.putExtra(JumpHelper.KEY_SCENE, scene);
                    intent.putExtra(JumpHelper.KEY_LEVEL, level);
                    if (newTask) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    if (!TextUtils.isEmpty(foreground)) {
                        intent.putExtra(JumpHelper.KEY_FOREGROUND, foreground);
                    }
                    intent.putExtra(JumpHelper.KEY_TEMPERATURE, temperature);
                } finally {
                    context = null;
                }
                return intent;
            }

        }
    }

}
