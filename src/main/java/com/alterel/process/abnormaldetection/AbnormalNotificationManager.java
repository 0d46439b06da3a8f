/*
 * Decides whether to post lag notifications about apps that start too often, throttles them by
 * elapsed time, and reports each one it shows. notify builds a new report in the singleton's
 * mReport, records the root state, applies the delay check on rooted devices, and passes the
 * frequent-start data to showFreqStartNotification. That method picks a rotating title, adjusts
 * the scene, builds the jump intent, and then caches, hands off or posts the notification.
 * NotifyUtils holds the throttling math: every check reads one stored last-notify time, and after
 * repeated posts the delays double, capped at two days. NotifyScene defines the scene codes that
 * gate each path.
 */
package com.alterel.process.abnormaldetection;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;

import com.alterel.autostarts.core.AutostartDefine;
import com.alterel.autostarts.core.FreqStartApp;
import com.alterel.boost.R;
import com.alterel.boost.lowbatterymode.LowBatteryModeManager;
import com.alterel.cloudconfig.CloudCfgDataWrapper;
import com.alterel.cloudconfig.CloudDocEntry;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.cache.LabelNameUtil;
import com.alterel.func.process.ProcessScanFilter;
import com.alterel.notification.NotificationManagerWrapper;
import com.alterel.notification.normal.NotificationModel;
import com.alterel.notification.normal.NotificationSetting;
import com.alterel.settings.LanguageCountry;
import com.alterel.synipc.IProcessCpuManager;
import com.alterel.synipc.ServiceManager;
import com.alterel.ui.process.CpuToastAppListener;
import com.alterel.ui.process.ProcessNotificationUtils;
import com.alterel.watcher.AbnormalCpuApp;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.malware.SuExec;

import java.util.List;
import java.util.Set;

/**
 * 卡顿通知栏管理类
 */
public final class AbnormalNotificationManager {

    /**
     * One hour is 3,600,000 ms. Every delay below is a whole number of hours built from it.
     */
    private static final long HOUR_MILLIS = 1000 * 60 * 60;
    /**
     * Default gap after a danger-level notification, 3 h (10,800,000 ms). It applies only when
     * neither the stored extension nor the cloud value is positive.
     */
    private static final long NOTIFY_DELAY_MILLIS_DANGER = HOUR_MILLIS * 3;
    /**
     * Default gap for normal-level notifications, 6 h. It is twice the danger gap, so the two
     * levels stay distinct.
     */
    private static final long NOTIFY_DELAY_MILLIS_NORMAL = HOUR_MILLIS * 6;
    /**
     * Upper bound for any doubled delay, 48 h (172,800,000 ms). Both extend checks clamp to it.
     */
    private static final long NOTIFY_DELAY_MILLIS_MAX = HOUR_MILLIS * 24 * 2;
    /**
     * Default gap for the unrooted frequent-start path, 12 h, used when no positive extension is
     * stored.
     */
    private static final long NOTIFY_DELAY_MILLIS_UNROOT_FREQSTART = HOUR_MILLIS * 12;

    /**
     * Percent threshold compared against the CPU usage returned by the service times 100. Used
     * only when the cloud value is missing or not positive.
     */
    private static final int NOTIFY_FREQSTART_CPU_THRESHOLD = 30;

    /**
     * Private constructor, so the only instance is the one held by InstanceHolder.
     */
    private AbnormalNotificationManager() {
    }

    /**
     * Returns the single shared instance. Creation happens when InstanceHolder is first loaded, so
     * no locking is needed here.
     */
    public static AbnormalNotificationManager getIns() {
        return InstanceHolder.sIns;
    }

    /**
     * Report for the notification being built. notify replaces it on each call, and
     * showFreqStartNotification keeps filling and sending it, so notify must run first.
     */
    private cmlite_lag_push mReport;

    /**
     * Shows the high-CPU notification only when notifyDelayPreCheck returns false, meaning more
     * time has passed than the shorter of the danger and normal delays. Otherwise the call does
     * nothing.
     */
    public void notifyCPU(Context context, List<AbnormalCpuApp> listHighCpu, float totalAvgCpu, String strCurAppPkg) {
        // notifyDelayPreCheck returns true while it is still too soon, hence the negation.
        if(!NotifyUtils.notifyDelayPreCheck()) {
            ProcessNotificationUtils.findNotificationToShow(context, listHighCpu,  totalAvgCpu,  strCurAppPkg);
        }
    }

    /**
     * Entry point for frequent-start notifications. It always starts a fresh report tagged with
     * the scene and push type (1 = danger, 2 = normal). Scenes outside 0..8 stop after that setup.
     * Otherwise it records root status and may show the notification.
     */
    public void notify(short scene, boolean bDanger, Object/*NotifySceneData*/ notifySceneData) {
        mReport = new cmlite_lag_push();
        mReport.setAppType(false);
        mReport.setOP(1);
        mReport.setLagType(1);
        mReport.setScene(scene);
        // Push type follows the danger flag: true gives 1, false gives 2.
        mReport.setPushType(bDanger ? 1 : 2);
        if(NotifyScene.isValid(scene)) {
            // Root state is checked once and reused below, both for the report code and to decide
            // whether the time throttle applies.
            final boolean isRoot = SuExec.getInstance().checkRoot();
            //如果已经Root，走原来的逻辑，如果没Root，走新的逻辑
            if(isRoot) {
                mReport.setRoot(1);
            } else {
                // Root code 2 marks a device where isMobileRoot is true but checkRoot failed. Code
                // 3 marks every other unrooted device.
                if (SuExec.getInstance().isMobileRoot()) { //用这个标识判断是以root但是不可用
                    mReport.setRoot(2);
                } else { //非root
                    mReport.setRoot(3);
                }
            }


            // Rooted devices must pass the danger or normal delay check. Unrooted devices skip it
            // in this method and go straight to the data cast.
            if(!isRoot || !NotifyUtils.notifyDelayCheck(bDanger)) {
                NotifySceneDataFreqstart data = null;
                // A wrong data type throws ClassCastException, which is swallowed and leaves data
                // null. A null argument casts to null. Either way nothing is shown.
                try {
                    data = (NotifySceneDataFreqstart) notifySceneData;
                } catch (Exception e) {}
                if(data != null) {
                    showFreqStartNotification(scene, bDanger, data);
                }
            }
        }
    }

    /**
     * Holder idiom: the JVM initialises sIns when getIns first touches this class, which gives
     * lazy and thread-safe creation.
     */
    private static final class InstanceHolder {
        static final AbnormalNotificationManager sIns = new AbnormalNotificationManager();
    }

    /**
     * Reduces a scene to DEFAULT when it should not be presented as scene-specific. That happens
     * when the cloud switch for the scene is off, when a foreground scene has no app label, or
     * when the foreground app is this application or in the hard-coded family white set. Otherwise
     * the scene is returned unchanged.
     */
    private short sceneTranslate(short sceneRaw, NotifySceneDataFreqstart data, Context context, String strCurAppName) {
        short scene = sceneRaw;
        if(NotifyScene.DEFAULT == scene) {
            return scene;
        }

        // Scenes without a cloud switch return true, so only phone, foreground and unlock scenes
        // (and their CPU variants) can be turned off here.
        final boolean bSceneSwitch = NotifyUtils.getCloudNotifySceneSwitch(scene);
        if(!bSceneSwitch) {
            scene = NotifyScene.DEFAULT;
            return scene;
        }

        if(NotifyScene.FOREGROUND == scene) {
            // strCurAppName is the foreground app's label, or its package name as a fallback, so
            // an empty value means nothing can be named in the notification.
            if(TextUtils.isEmpty(strCurAppName)) {
                scene = NotifyScene.DEFAULT;
                return scene;

            } else if (data != null && context != null) {
                if(!TextUtils.isEmpty(data.foregroundPkgName)) {
                    String strCurPkgName = MoSecurityApplication.getInstance().getPackageName();
                    Set<String> setWhite = AbnormalDetectionUtils.getCMFamilyHardcodeWhiteSet();
                    // Notifying about this app or a white-listed family app as the foreground
                    // cause would be misleading, so those fall back to DEFAULT.
                    if (data.foregroundPkgName.equals(strCurPkgName) || setWhite.contains(data.foregroundPkgName)) {
                        scene = NotifyScene.DEFAULT;
                        return scene;
                    }
                }
            }
        }
        return scene;
    }

    /**
     * Builds and dispatches one frequent-start notification. The do/while(false) lets each failed
     * precondition break out before anything is saved. Only a successful dispatch stores the title
     * index, advances the delay extension state, stamps the last-notify time and sends mReport.
     */
    private void showFreqStartNotification(short scene, boolean bDanger, NotifySceneDataFreqstart data) {
        do {
            // An empty app list has no subject to describe, and the code below reads element 0.
            if (data == null || data.list == null || data.list.isEmpty()) {
                break;
            }

            Context context = MoSecurityApplication.getInstance();
            if (context == null) {
                break;
            }

            // Title variants rotate through indexes 0, 1, 2. A negative stored index is treated as
            // 0. Example: stored 2 gives (2+1)%3 = 0, and stored -1 gives 1.
            int currTitleIndex = ServiceConfigManager.getInstanse(context).getLastFreqStartNotificationIndex();
            if (currTitleIndex < 0) {
                currTitleIndex = 0;
            }
            currTitleIndex = (currTitleIndex + 1) % 3;
            int size = data.list.size(); //因为上面的判断，list都是大于等于1的

            // Title and subtitle depend on the danger level, the app count and the rotating index.
            // If either comes back empty, nothing is posted and the index is not advanced.
            CharSequence title = NotifyUtils.getFreqstartNotificationTitle(bDanger, size, currTitleIndex);
            CharSequence content = NotifyUtils.getFreqstartNotificationSubTitle(bDanger, size, currTitleIndex, context);
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                break;
            }

            //取Cpu占用
            int cpuUsage = -1;
            // CPU usage stays -1 in the report when the remote call fails.
            IProcessCpuManager iProcessCpuManager = null;
            iProcessCpuManager = (IProcessCpuManager) ServiceManager.getInstance().getService(ServiceManager.PROCESS_CPU_MANAGER);
            try {
                float fCpuUsage = iProcessCpuManager.getCpuUsage();
                // The service value is scaled by 100 and rounded. Example: 0.347 becomes 35.
                cpuUsage = Math.round(fCpuUsage * 100);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mReport.setCPUUsage(cpuUsage);
            mReport.setAppNum(size);

            String strPkgName = null;
            String strLableName = null;
            // The first app supplies the package for toast eligibility and the locker text label,
            // even when several apps are listed.
            FreqStartApp freqStartApp = data.list.get(0);
            if (freqStartApp != null) {
                strPkgName = freqStartApp.pkgName;
                strLableName = LabelNameUtil.getInstance().getLabelNameOut(freqStartApp.pkgName, null);
                mReport.setPkgName(freqStartApp.pkgName);
                mReport.setEnvID(freqStartApp.envId);
            }

            // With more than one app, the report's package name is blanked because no single app
            // is the subject. The env id from the first app is still kept.
            if(size != 1) {
                mReport.setPkgName("");
            }

            String strLabelNameForeGround = null;
            // Foreground label lookup falls back to the raw package name when no label is found.
            // It stays null for non-foreground scenes, which sceneTranslate then leaves alone.
            if(NotifyScene.FOREGROUND == scene && data != null) {
                strLabelNameForeGround = LabelNameUtil.getInstance().getLabelNameOut(data.foregroundPkgName, null);
                if(TextUtils.isEmpty(strLabelNameForeGround)) {
                    if(!TextUtils.isEmpty(data.foregroundPkgName)) {
                        strLabelNameForeGround = data.foregroundPkgName;
                    }
                }
            }
            // The scene is translated after the label is known because a missing label turns
            // FOREGROUND into DEFAULT. The intent and the dispatch below use this adjusted scene.
            scene = sceneTranslate(scene, data, context, strLabelNameForeGround);
            // The label is passed as the intent payload. getAbnormalBaseIntent forwards it only
            // for the FOREGROUND scene.
            Intent intent = NotifyUtils.getAbnormalBaseIntent(false, bDanger, scene, strLabelNameForeGround);
            if (intent == null) {
                break;
            }
            // Text id packs the level and the variant: danger gives 21..23, normal gives 11..13.
            // Example: danger with index 2 gives 20+1+2 = 23.
            final int txtId = (bDanger ? 20 : 10) + 1 + currTitleIndex;
            intent.putExtra(AbnormalDetectionUtils.JumpHelper.KEY_TEXTID, txtId);
            mReport.setTxtId(txtId);

            // A floating header is only considered for danger notifications. In the phone scene it
            // depends on the call being off-hook. Elsewhere CpuToastAppListener decides, using the
            // first app's package.
            boolean bFloat = false;
            if (bDanger) {
                if (NotifyScene.PHONE == scene) {
                    bFloat = AbnormalScenePhoneListener.isOffHook();
                } else {
                    bFloat = CpuToastAppListener.getIns().isEnableShowToast(context, strPkgName);
                }
            }

            boolean bSuccess = true;
            // Outside an off-hook call, a phone-scene notification is handed to
            // AbnormalScenePhoneListener's cache with its title, content, intent and level instead
            // of being posted now. bSuccess stays true, so the throttle state still advances.
            if (NotifyScene.PHONE == scene && !AbnormalScenePhoneListener.isOffHook()) {
                    AbnormalScenePhoneListener.NotifyCache notifyCache = new AbnormalScenePhoneListener.NotifyCache();
                    notifyCache.type = AbnormalScenePhoneListener.NotifyCacheType.FREQSTART;
                    AbnormalScenePhoneListener.NotifyCacheFreqstart freqstart = new AbnormalScenePhoneListener.NotifyCacheFreqstart();
                    freqstart.danger = bDanger;
                    freqstart.intent = intent;
                    freqstart.title = title;
                    freqstart.content = content;
                    notifyCache.obj = freqstart;
                    AbnormalScenePhoneListener.cacheNotify(notifyCache);
            } else if (LowBatteryModeManager.isDetectFreqStart()) {
                LowBatteryModeManager.getInstance(MoSecurityApplication.getInstance()).handData(5, data);
            } else {
                // A null label becomes an empty string so the formatted locker text never prints
                // "null".
                String strLable = "";
                if (strLableName != null) {
                    strLable = strLableName;
                }

                CharSequence lockerContent = null;
                // Locker text is an HTML-formatted string resource filled with the label and the
                // app count.
                lockerContent = Html.fromHtml(context.getString(R.string.lagging_notification_locekr_freqstart, strLable, size));
                bSuccess = AbnormalNotificationManager.NotifyUtils.showAbnormalNotify(
                        context, intent, title, content, title, lockerContent, null,
                        strPkgName, false, bFloat);
            }

            // All bookkeeping below runs only after a successful dispatch or hand-off, so a failed
            // post neither rotates the title nor starts a new wait period.
            if (bSuccess) {
                ServiceConfigManager.getInstanse(context).setLastFreqStartNotificationIndex(currTitleIndex);

                ServiceConfigManager serviceConfigManager = ServiceConfigManager.getInstanse(context);
                boolean isRoot = SuExec.getInstance().checkRoot();
                // The root state is checked again here rather than reused from notify, and it
                // selects which flag and extend routine apply.
                if (isRoot) {
                    //已Root手机，通知间隔时间续延后无点击，时间递增一倍
                    boolean bFlag = serviceConfigManager.getAbnormalDetectionNotifyFlag();
                    // On rooted devices this method only sets the flag and never clears it. So
                    // after the first success, every later success runs notifyDelayExtendCheck,
                    // unless the flag is cleared elsewhere.
                    if (bFlag) {
                        AbnormalNotificationManager.NotifyUtils.notifyDelayExtendCheck();
                    } else {
                        serviceConfigManager.setAbnormalDetectionNotifyFlag(true);
                    }
                }  else {
                    //未Root手机,通知间隔时间续延后无点击，时间递增一倍
                    boolean bFlag = serviceConfigManager.getAbnormalDetectionNotifyFreqstartFlag();
                    // The unrooted flag toggles on each success. The extend check therefore runs
                    // on every second successful notification, and the flag resets to false after
                    // it runs.
                    if (bFlag) {
                        AbnormalNotificationManager.NotifyUtils.notifyDelayFreqstartUnrootExtendCheck();
                        serviceConfigManager.setAbnormalDetectionNotifyFreqstartFlag(false);
                    } else {
                        serviceConfigManager.setAbnormalDetectionNotifyFreqstartFlag(true);
                    }
                }

                // This shared timestamp is what notifyDelayPreCheck, notifyDelayCheck and
                // notifyDelayFreqstartUnrootCheck all measure from.
                serviceConfigManager.setAbnormalDetectionNotifyLastTime(System.currentTimeMillis());
                // For danger notifications, a toast copy of the report is sent first when one is
                // available, then the main report.
                mReport.initExtraData();
                if(bDanger) {
                    cmlite_lag_push cw = mReport.getNotifyToastCopy();
                    if(cw != null) {
                        cw.report();
                    }
                }
                mReport.report();
            }
        } while (false);
    }

    /**
     * Payload for the frequent-start path. list holds the offending apps, with element 0 treated
     * as the primary one. foregroundPkgName is used only for foreground scenes.
     */
    public static final class NotifySceneDataFreqstart {
        public String foregroundPkgName;
        public List<FreqStartApp> list;
    }

    /**
     * Static helpers for throttling, scene mapping, text lookup and posting. All stored timing
     * state lives in ServiceConfigManager, so these methods share state through it rather than
     * through fields.
     */
    public static final class NotifyUtils {
        /**
         * True only when the measured usage is positive and at or above the threshold. Example:
         * 0.31 gives 31, which is at least the default 30, so true. A failed remote call leaves -1
         * and returns false.
         */
        public static boolean checkCPUThreshold() {
            boolean bRet = false;
            int cpuUsage = -1;
            IProcessCpuManager iProcessCpuManager = null;
            iProcessCpuManager = (IProcessCpuManager) ServiceManager.getInstance().getService(ServiceManager.PROCESS_CPU_MANAGER);
            try {
                float fCpuUsage = iProcessCpuManager.getCpuUsage();
                cpuUsage = Math.round(fCpuUsage * 100);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if(cpuUsage > 0) {
                int cpuThreshold = CloudCfgDataWrapper.getCloudCfgIntValue(
                        "abnormal_detection_notify_key",
                        "abnormal_detection_notify_freqstart_cpu_threshold",
                        -1
                );
                // A missing or non-positive cloud threshold falls back to 30.
                if(cpuThreshold <= 0) {
                    cpuThreshold = NOTIFY_FREQSTART_CPU_THRESHOLD;
                }

                if (cpuUsage >= cpuThreshold) {
                    bRet = true;
                }
            }
            return bRet;
        }
        //通知间隔时间递增
        public static void notifyDelayExtendCheck() {
            final boolean bSwitch = CloudCfgDataWrapper.getCloudCfgBooleanValue(
                "abnormal_detection_notify_key",
                "abnormal_detection_notify_delay_hour_extend",
                true);
            do {
                if (!bSwitch) {
                    break;
                }

                Context context = MoSecurityApplication.getInstance();
                ServiceConfigManager serviceConfigManager = ServiceConfigManager.getInstanse(context);
                // The stored count does not include this call, hence +1. Values 1 and 2 are just
                // saved, and 3 triggers the doubling.
                int totalUnclick = serviceConfigManager.getAbnormalDetectionNotifyUnclickCount() + 1;
                if(totalUnclick >= 3) {
                    // Doubling starts from the effective delay, which already takes the larger of
                    // the cloud and stored values. Example: normal default 6 h becomes 12 h, then
                    // 24 h, then 48 h, and stays there.
                    long nDelayNormal =  getDelayMillis(false);
                    nDelayNormal *= 2;
                    if(nDelayNormal <= NOTIFY_DELAY_MILLIS_MAX) {
                        serviceConfigManager.setAbnormalDetectionNotifyDelayMillisExtend(false, nDelayNormal);
                    } else {
                        serviceConfigManager.setAbnormalDetectionNotifyDelayMillisExtend(false, NOTIFY_DELAY_MILLIS_MAX);
                    }

                    // Danger doubles the same way: 3 h, 6 h, 12 h, 24 h, 48 h.
                    long nDelayDanger =  getDelayMillis(true);
                    nDelayDanger *= 2;
                    if(nDelayDanger <= NOTIFY_DELAY_MILLIS_MAX) {
                        serviceConfigManager.setAbnormalDetectionNotifyDelayMillisExtend(true, nDelayDanger);
                    } else {
                        serviceConfigManager.setAbnormalDetectionNotifyDelayMillisExtend(true, NOTIFY_DELAY_MILLIS_MAX);
                    }

                    serviceConfigManager.setAbnormalDetectionNotifyUnclickCount(0);
                } else {
                    serviceConfigManager.setAbnormalDetectionNotifyUnclickCount(totalUnclick);
                }
            } while (false);
        }

        /**
         * Unrooted counterpart of notifyDelayExtendCheck. It keeps its own post counter and a
         * single frequent-start delay, and has no cloud switch.
         */
        public static void notifyDelayFreqstartUnrootExtendCheck() {
            Context context = MoSecurityApplication.getInstance();
            ServiceConfigManager serviceConfigManager = ServiceConfigManager.getInstanse(context);
            int totalUnclick = serviceConfigManager.getAbnormalDetectionNotifyFreqstartUnclickCount() + 1;
            if(totalUnclick >= 3) {
                // Starting at the 12 h default, the delay doubles to 24 h and then 48 h, and the
                // cap holds it there.
                long nDelay =  getDelayMillisFreqstart();
                nDelay *= 2;
                if(nDelay <= NOTIFY_DELAY_MILLIS_MAX) {
                    serviceConfigManager.setAbnormalDetectionNotifyDelayMillisFreqstartExtend(nDelay);
                } else {
                    serviceConfigManager.setAbnormalDetectionNotifyDelayMillisFreqstartExtend(NOTIFY_DELAY_MILLIS_MAX);
                }
                serviceConfigManager.setAbnormalDetectionNotifyFreqstartUnclickCount(0);
            } else {
                serviceConfigManager.setAbnormalDetectionNotifyFreqstartUnclickCount(totalUnclick);
            }
        }

        public static boolean notifyFreqstartSwitch() {
            // Reads the stored frequent-start reminder setting. Nothing in this class calls it.
            return ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).isFreqstartReminder();
        }

        /**
         * Returns true while it is still too soon to notify. The shorter of the danger and normal
         * delays is the bar. Example: with 3 h and 6 h, a gap of 2 h returns true and a gap of 4 h
         * returns false.
         */
        public static boolean notifyDelayPreCheck() {
            boolean bRet = true;

            do {
                Context context = MoSecurityApplication.getInstance();
                ServiceConfigManager serviceConfigManager = ServiceConfigManager.getInstanse(context);
                long curTime = System.currentTimeMillis();
                long lastTime = serviceConfigManager.getAbnormalDetectionNotifyLastTime();
                long deltaTime = curTime - lastTime;
                // A negative gap means the clock moved back past the stored time. Resetting the
                // stamp to now makes the full delay run again from this point, and this call
                // blocks.
                if (deltaTime < 0) {
                    ServiceConfigManager.getInstanse(context).setAbnormalDetectionNotifyLastTime(System.currentTimeMillis());
                    break;
                }

                long minDelay = Math.min(getDelayMillis(true), getDelayMillis(false));
                // A gap exactly equal to the delay still blocks, because the comparison is
                // inclusive.
                if(deltaTime <= minDelay) {
                    break;
                }
                bRet = false;

            } while (false);

            return bRet;
        }

        /**
         * Same rule as notifyDelayPreCheck, but it uses only the delay for the given level. true
         * means blocked.
         */
        public static boolean notifyDelayCheck(boolean danger) {
            boolean bRet = true;

            do {
                Context context = MoSecurityApplication.getInstance();
                ServiceConfigManager serviceConfigManager = ServiceConfigManager.getInstanse(context);
                long curTime = System.currentTimeMillis();
                long lastTime = serviceConfigManager.getAbnormalDetectionNotifyLastTime();
                long deltaTime = curTime - lastTime;
                if (deltaTime < 0) {
                    ServiceConfigManager.getInstanse(context).setAbnormalDetectionNotifyLastTime(System.currentTimeMillis());
                    break;
                }

                long delay = getDelayMillis(danger);
                if(deltaTime <= delay) {
                    break;
                }
                bRet = false;

            } while (false);

            return bRet;
        }

        /**
         * Same throttle using the unrooted frequent-start delay. It measures from the same
         * last-notify time as the other checks.
         */
        public static boolean notifyDelayFreqstartUnrootCheck() {
            boolean bRet = true;

            do {
                Context context = MoSecurityApplication.getInstance();
                ServiceConfigManager serviceConfigManager = ServiceConfigManager.getInstanse(context);
                long curTime = System.currentTimeMillis();
                long lastTime = serviceConfigManager.getAbnormalDetectionNotifyLastTime();
                long deltaTime = curTime - lastTime;
                if (deltaTime < 0) {
                    ServiceConfigManager.getInstanse(context).setAbnormalDetectionNotifyLastTime(System.currentTimeMillis());
                    break;
                }

                long delay = getDelayMillisFreqstart();
                if(deltaTime <= delay) {
                    break;
                }
                bRet = false;

            } while (false);

            return bRet;
        }

        /**
         * Effective delay for one level. A positive cloud hour value and a positive stored
         * extension combine by taking the larger. If only one is positive, that one is used. If
         * neither is, the 3 h or 6 h default applies. Example for danger: extension 8 h with cloud
         * 4 gives 8 h, and extension 0 with cloud 4 gives 4 h.
         */
        private static long getDelayMillis(boolean danger) {
            Context context = MoSecurityApplication.getInstance();
            ServiceConfigManager serviceConfigManager = ServiceConfigManager.getInstanse(context);

            long nDelayExt = serviceConfigManager.getAbnormalDetectionNotifyDelayMillisExtend(danger);
            long nDelay = 0;
            if(danger) {
                int nDelayCloud = CloudCfgDataWrapper.getCloudCfgIntValue(
                        "abnormal_detection_notify_key",
                        "abnormal_detection_notify_delay_hour_danger",
                        -1
                );
                if(nDelayExt <= 0) {
                    if(nDelayCloud <= 0) {
                        nDelay = NOTIFY_DELAY_MILLIS_DANGER;
                    } else {
                        // The int hours are widened to long before multiplying, so large cloud
                        // values do not overflow int arithmetic.
                        nDelay = (long)nDelayCloud * HOUR_MILLIS;
                    }
                } else {
                    if(nDelayCloud <= 0) {
                        nDelay = nDelayExt;
                    } else {
                        nDelay = Math.max((long)nDelayCloud * HOUR_MILLIS, nDelayExt);
                    }
                }
            } else {
                int nDelayCloud = CloudCfgDataWrapper.getCloudCfgIntValue(
                        "abnormal_detection_notify_key",
                        "abnormal_detection_notify_delay_hour_normal",
                        -1
                );
                if(nDelayExt <= 0) {
                    if(nDelayCloud <= 0) {
                        nDelay = NOTIFY_DELAY_MILLIS_NORMAL;
                    } else {
                        nDelay = (long)nDelayCloud * HOUR_MILLIS;
                    }
                } else {
                    if(nDelayCloud <= 0) {
                        nDelay = nDelayExt;
                    } else {
                        nDelay = Math.max((long)nDelayCloud * HOUR_MILLIS, nDelayExt);
                    }
                }
            }
            return nDelay;
        }

        /**
         * Stored extension if positive, otherwise the 12 h default. Unlike getDelayMillis, no
         * cloud value is consulted.
         */
        private static long getDelayMillisFreqstart() {
            long nDelay = 0;

            do {
                Context context = MoSecurityApplication.getInstance();
                ServiceConfigManager serviceConfigManager = ServiceConfigManager.getInstanse(context);
                long nDelayExt = serviceConfigManager.getAbnormalDetectionNotifyDelayMillisFreqstartExtend();
                if (nDelayExt <= 0) {
                    nDelay = NOTIFY_DELAY_MILLIS_UNROOT_FREQSTART;
                } else {
                    nDelay = nDelayExt;
                }
            } while (false);

            return nDelay;
        }

        /**
         * Maps each scene pair (plain and CPU variant) to one cloud sub-key. The cloud value
         * defaults to true, and scenes without a pair return true immediately.
         */
        public static boolean getCloudNotifySceneSwitch(short scene) {
            boolean bSceneSwitch = true;
            String subKey = null;
            do {
                switch (scene) {
                    case NotifyScene.PHONE:
                    case NotifyScene.CPU_PHONE:
                    {
                        subKey = "abnormal_detection_notify_scene_phone";
                        break;
                    }
                    case NotifyScene.FOREGROUND:
                    case NotifyScene.CPU_FOREGROUND:
                    {
                        subKey = "abnormal_detection_notify_scene_foreground";
                        break;
                    }
                    case NotifyScene.UNLOCK:
                    case NotifyScene.CPU_UNLOCK:
                    {
                        subKey = "abnormal_detection_notify_scene_unlock";
                        break;
                    }
                    default:
                        // scenes without a cloud switch stay enabled
                        return bSceneSwitch;
                }

                if (TextUtils.isEmpty(subKey)) {
                    bSceneSwitch = false;
                    break;
                }

                bSceneSwitch = CloudCfgDataWrapper.getCloudCfgBooleanValue(
                        "abnormal_detection_notify_key",
                        subKey,
                        true
                );
            } while(false);
            return bSceneSwitch;
        }

        /**
         * Derives the scene from a started component's action name. Element 11 of
         * AutostartDefine.ACTION_AUTOSTART maps to UNLOCK, elements 9 and 10 map to PHONE, and any
         * other or empty name maps to DEFAULT.
         */
        public static short getNotifyScene(String className) {
            short result = NotifyScene.DEFAULT;
            do {
                if (TextUtils.isEmpty(className)) {
                    break;
                }

                if (className.equals(AutostartDefine.ACTION_AUTOSTART[11])) {
                    result = NotifyScene.UNLOCK;
                } else if (className.equals(AutostartDefine.ACTION_AUTOSTART[9]) || className.equals(AutostartDefine.ACTION_AUTOSTART[10])) {
                    result = NotifyScene.PHONE;
                }

            } while(false);
            return result;
        }


        /**
         * Chooses a CPU scene in fixed precedence: high temperature without danger, then env id
         * 44, then 33, then a real foreground app. Anything else stays CPU. Example: bHighTemp
         * with bDanger true skips the first branch and falls through to the env id checks.
         */
        public static final short getNotifySceneForCpu(int envId, boolean bDanger, boolean bHighTemp, String foregroundPkg) {
            short scene = NotifyScene.CPU;
            do {
                if(bHighTemp && !bDanger) {
                    scene = NotifyScene.CPU_HIGH_TEMPERATURE;
                } else if (envId == 44) {
                    scene = NotifyScene.CPU_PHONE;
                } else if(envId == 33) {
                    scene = NotifyScene.CPU_UNLOCK;
                } else if(!TextUtils.isEmpty(foregroundPkg)
                        && !foregroundPkg.equals(MoSecurityApplication.getInstance().getPackageName())
                    ) {
                    boolean bLauncher = false;
                    ProcessScanFilter.LauncherProcFilter launcherProcFilter = new ProcessScanFilter.LauncherProcFilter(MoSecurityApplication.getInstance(), false);
                    if (launcherProcFilter != null) {
                        bLauncher = launcherProcFilter.IsLauncherPkg(foregroundPkg);
                    }
                    if(!bLauncher
                            && !"com.alterel.mguard".equals(foregroundPkg)
                            && !"com.alterel.mguard_cn".equals(foregroundPkg)) {
                        scene = NotifyScene.CPU_FOREGROUND;
                    }
                }
            } while (false);

            return scene;
        }

        /**
         * Posts the shared abnormal notification under id 257, shown on the lock screen. Returns
         * false on a null context or intent, or if sending throws. The CPU variant uses UI type 6
         * with a fixed CPU icon, and the other uses type 5 with the caller's bitmap.
         */
        public static boolean showAbnormalNotify(Context context, Intent intent,
                                                 CharSequence title, CharSequence content,
                                                 CharSequence ticker,
                                                 CharSequence lockerContent,
                                                 Bitmap lockerLeftBmp,
                                                 String lockerShowPkg,
                                                 boolean isCpuAbnormal, boolean showHeaderToast) {
            boolean bRet = false;

            do {
                if (context == null || intent == null) {
                    break;
                }

                NotificationSetting notificationSetting = new NotificationSetting();
                // Id 257 is shared with cancelAbnormalNotification, so each post replaces the
                // previous one and that method can remove it.
                notificationSetting.mNotifyId = 257;
                notificationSetting.mIsSpecialNotify = true;
                notificationSetting.mShowWhenLocked = true;
                notificationSetting.mShowHeaderView = showHeaderToast;

                NotificationModel notificationModel = new NotificationModel();
                notificationModel.mTickerTitle = ticker;
                notificationModel.mTitle = title;
                notificationModel.mContent = content;
                notificationModel.mLockerContent = lockerContent;
                notificationModel.mLockerLeftBmpPkgName = lockerShowPkg;

                notificationModel.mIntent = intent;
                if (isCpuAbnormal) {
                    notificationSetting.mUiType = 6;
                    notificationModel.mLeftIconBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.cm_cpu_notification_bar_icon);
                } else {
                    notificationSetting.mUiType = 5;
                    notificationModel.mSmallContentBmp = lockerLeftBmp;
                }

                // Any exception from the wrapper is swallowed, and the method reports false.
                try {
                    bRet = NotificationManagerWrapper.getInstance().sendNotification(notificationSetting, notificationModel);
                } catch (Exception exp){
                }

            } while (false);

            return bRet;
        }

        public static void cancelAbnormalNotification() {
            NotificationManagerWrapper.getInstance().cancelNotification(257);
        }

        /**
         * Builds the notification-source jump intent with the scene, the level and the new-task
         * flag. Returns null for a scene outside 0..8 or when the builder creates nothing. The
         * foreground name is attached only for the FOREGROUND scene with a String payload.
         */
        public static Intent getAbnormalBaseIntent(boolean isCpuAbnormal, boolean bDanger, short scene, Object objData) {
            Intent returnVal = null;
            do {
                if (!NotifyScene.isValid(scene)) {
                    break;
                }

                Context context = MoSecurityApplication.getInstance();
                AbnormalDetectionUtils.JumpHelper.IntentBuilder intentBuilder = new AbnormalDetectionUtils.JumpHelper.IntentBuilder(context);
                intentBuilder.setSource(AbnormalDetectionUtils.JumpHelper.SOURCE_NOTIFICATION);
                intentBuilder.setScene(scene);
                intentBuilder.setNewTask(true);
                intentBuilder.setLevel(bDanger ? AbnormalDetectionUtils.JumpHelper.LEVEL_DANGER : AbnormalDetectionUtils.JumpHelper.LEVEL_NORMAL);
                if (NotifyScene.FOREGROUND == scene && objData != null) {
                    if (objData instanceof  String) {
                        intentBuilder.setForeground((String) objData);
                    }
                }

                returnVal = intentBuilder.create();
                if (returnVal == null) {
                    break;
                }

            } while (false);

            return returnVal;
        }

        /**
         * Looks up title variant currIndex, first as a cloud string keyed by level, variant number
         * (index+1) and the selected language, then as a string resource. The result is parsed as
         * HTML. Returns null for a negative index, an index of 3 or more with no cloud text, or a
         * formatting failure.
         */
        public static CharSequence getFreqstartNotificationTitle(boolean danger, int size, int currIndex) {
            Context context = MoSecurityApplication.getInstance();
            if(context == null) {
                return null;
            }

            CharSequence ret = null;

            int dangerResId[] = {
                    R.string.boost_tag_freqstart_notification_titile_danger_1,
                    R.string.boost_tag_freqstart_notification_titile_danger_2,
                    R.string.boost_tag_freqstart_notification_titile_danger_3
            };
            int normalResId[] = {
                    R.string.boost_tag_freqstart_notification_titile_normal_1_plural,
                    R.string.boost_tag_freqstart_notification_titile_normal_2,
                    R.string.boost_tag_freqstart_notification_titile_normal_3
            };

            do {
                String title = null;
                if(currIndex >= 0) {
                    String key = null;
                    if(danger) {
                        key = "abnormal_notify_danger_freqstart_title_" + (currIndex+1);
                    } else {
                        key =  "abnormal_notify_normal_freqstart_title_" + (currIndex+1);
                    }

                    LanguageCountry languageCountry = ServiceConfigManager.getInstanse(context).getLanguageSelected(context);
                    String languageWithCountry = languageCountry.getLanguageWithCountry();
                    key = CloudDocEntry.getKey(key, languageWithCountry);
                    title = CloudCfgDataWrapper.getCloudCfgStringValue("process_settings", key, null);
                    if(TextUtils.isEmpty(title)) {
                        // Fallback resources exist only for indexes 0..2. The normal first variant
                        // needs the count: a singular string for 1, otherwise a plural string
                        // formatted with size.
                        if(danger && currIndex < dangerResId.length) {
                            title = context.getString(dangerResId[currIndex]);
                        } else if(!danger && currIndex < normalResId.length) {
                            if(currIndex == 0) {
                                try {
                                    if(size == 1) {
                                        title = context.getString(R.string.boost_tag_freqstart_notification_titile_normal_1_singular);
                                    } else {
                                        title = context.getString(R.string.boost_tag_freqstart_notification_titile_normal_1_plural, size);
                                    }
                                } catch (Exception e) {
                                    title = null;
                                    e.printStackTrace();
                                }
                            } else {
                                title =  context.getString(normalResId[currIndex]);
                            }
                        }
                    } else if(currIndex == 0 && !danger) {
                        try {
                            title = String.format(title, size);
                        } catch (Exception e) {
                            title = null;
                            e.printStackTrace();
                        }
                    }
                }

                if(!TextUtils.isEmpty(title)) {
                    ret = Html.fromHtml(title);
                }

            } while (false);

            return ret;
        }

        /**
         * The normal first variant uses a fixed content string. Every other case, danger included,
         * chooses a singular or count-formatted plural string by size.
         */
        private static CharSequence getFreqstartNotificationSubTitle(boolean danger, int size,int index, Context context) {
            if(context == null) {
                return null;
            }
            if(!danger && index == 0) {
                return context.getString(R.string.boost_tag_freqstart_notification_content_normal_0);
            }

            return size == 1 ? context.getString(R.string.boost_tag_freqstart_notification_content_normal_singular) :
                            context.getString(R.string.boost_tag_freqstart_notification_content_normal_plural, size);
        }

        /**
         * Posts the ranking notification under its own id 258, forced to the top. The existing one
         * is cancelled first, so the new one is posted again rather than updated in place. Returns
         * false on null input or a send exception.
         */
        public static boolean showAbnormalRankingNotify(Context context, Intent intent,
                                                 CharSequence title, CharSequence content,
                                                 CharSequence ticker) {
            boolean bRet = false;

            do {
                if (context == null || intent == null) {
                    break;
                }

                cancelAbnormalRankingNotify();

                NotificationSetting notificationSetting = new NotificationSetting();
                notificationSetting.mNotifyId = 258;
                notificationSetting.mUiType = 4;
                notificationSetting.mIsForceTop = true;

                NotificationModel notificationModel = new NotificationModel();
                notificationModel.mTickerTitle = ticker;
                notificationModel.mTitle = title;
                notificationModel.mContent = content;
                notificationModel.mLeftIconType = 2;

                notificationModel.mIntent = intent;

                try {
                    bRet = NotificationManagerWrapper.getInstance().sendNotification(notificationSetting, notificationModel);
                } catch (Exception exp){
                }

            } while (false);

            return bRet;
        }

        public static void cancelAbnormalRankingNotify() {
            NotificationManagerWrapper.getInstance().cancelNotification(258);
        }

    }

    /**
     * Scene codes 0..8. The CPU variants (4..7) mirror the plain scenes (0..3) for the high-CPU
     * path, and 8 stands alone.
     */
    public static final class NotifyScene {
        private static final short BEG = 0;
        private static final short END = 9;
        public static final short DEFAULT  = 0;
        public static final short UNLOCK   = 1; //unlock
        public static final short PHONE    = 2; //call
        public static final short FOREGROUND    = 3; //foreground

        public static final short CPU    = 4; //cpu
        public static final short CPU_UNLOCK    = 5; //cpu unlock
        public static final short CPU_PHONE   = 6; //cpu call
        public static final short CPU_FOREGROUND    = 7; //cpu app

        public static final short CPU_HIGH_TEMPERATURE = 8; //cpu high temperature

        /**
         * Range check with an exclusive END. Example: 8 is valid, while 9 and negatives are not.
         */
        public static boolean isValid(short scene) {
            return scene >= BEG && scene < END;
        }
    }
}
