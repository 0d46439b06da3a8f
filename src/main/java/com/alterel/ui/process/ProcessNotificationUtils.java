/*
 * Decides whether and how to post a notification about apps with abnormal CPU use, and records
 * each one it posts. findNotificationToShow filters the reported apps and picks a scene from
 * temperature, usage and foreground state. It then either calls showCpuAbnormalNotification at
 * once or saves the scene, the top package and scene data in ServiceConfigManager.
 * showUnLockNotify later reads those saved values and replays the notification when the same
 * package is still on top, then clears them; otherwise it runs findNotificationToShow again.
 * showCpuAbnormalNotification builds rotating title and subtitle texts, posts through
 * AbnormalNotificationManager and reports through recordCpuNotification, keeping the last text
 * slot and a notify flag in ServiceConfigManager between calls.
 */
package com.alterel.ui.process;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;

import com.alterel.boost.R;
import com.alterel.cloudconfig.CloudCfgDataWrapper;
import com.alterel.cloudconfig.CloudDocEntry;
import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.cache.BitmapLoader;
import com.alterel.func.cache.LabelNameUtil;
import com.alterel.func.process.CpuAbnormalTotalModel;
import com.alterel.func.process.ProcessScanFilter;
import com.alterel.notification.LockerNotificationManager;
import com.alterel.process.abnormaldetection.AbnormalNotificationManager;
import com.alterel.process.abnormaldetection.AbnormalScenePhoneListener;
import com.alterel.process.abnormaldetection.cmlite_lag_push;
import com.alterel.security.utils.Logg;
import com.alterel.settings.LanguageCountry;
import com.alterel.synipc.IProcessCpuManager;
import com.alterel.synipc.ServiceManager;
import com.alterel.ui.powersaver.PowerSaverSceneDialogManager;
import com.alterel.ui.powersaver.PowerSceneDialogActivity;
import com.alterel.util.OpLog;
import com.alterel.watcher.AbnormalCpuApp;
import com.alterel.watcher.CpuAbnormalSceneData;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.RuntimeCheck;
import com.ixvatra.security.malware.SuExec;

import java.util.ArrayList;
import java.util.List;

public class ProcessNotificationUtils {
    /**
     * Intent extra name under which showCpuAbnormalNotification stores the text id from getTextId.
     */
    private static final String KEY_TEXTID = "key_textid";
    public static final int CPU_NOTIFY_OVERHEAT = 2;
	/**
	 * Fallback for the cloud "process_cpu_show_temp_threshold" value; a current temperature
	 * strictly above it counts as high.
	 */
	private static final int DEFAULT_DISPLAY_TEMP_THRESHOLD = 50;
	private static final String NOTIFY_LOG_TAG = "CpuAbnormalNotification";
	
	/**
	 * Action of the broadcast sent to the top abnormal app's own package before each notification
	 * attempt.
	 */
	public static final String ACTION_ABNORMALCPU_APP =
			"com.alterel.action.ABNORMALCPU_APP";
	
	/**
	 * Maps a requested scene to the one actually shown. A scene whose cloud switch is off becomes
	 * 4, the same value as CPU_NOTIFY_LAGGING. Scene 7 with an empty foreground package returns 7
	 * at once. Otherwise scene 7 stays 7 only when this is not a replay (lastShow false) and the
	 * foreground package is not a launcher; in every other case it becomes 4. Any other enabled
	 * scene passes through unchanged.
	 */
	private static short sceneTranslate(final short scene, Context context, String foregroudPkg, boolean lastShow){
    	short id = scene;
    	if (!AbnormalNotificationManager.NotifyUtils.getCloudNotifySceneSwitch(scene)) {
    		id = 4;
		} else {
			if (id == 7){
				if (TextUtils.isEmpty(foregroudPkg)){
					return id;
				}
				if (!lastShow){
					final ProcessScanFilter.LauncherProcFilter filter = 
		    				new ProcessScanFilter.LauncherProcFilter(context, false);
		    		if (filter != null && filter.IsLauncherPkg(foregroudPkg)) {
		    			id = 4;
					} 
				}else{
					id = 4;
				}
			}
		}
    	return id;
    }

	/**
	 * Fallback for the cloud "cpu_show_text_standard" value; an app whose cpuUsage is strictly
	 * above it gets the danger texts, so with the default 51 is danger and 50 is normal.
	 */
	private static final int DEFAULT_DISPLAY_TEXT_STANDARD = 50;
	/**
	 * Returns the HTML-parsed title for text slot nIdx, or null when context is null, nIdx is
	 * negative or no usable text is found.
	 */
	private static CharSequence getCpuAbnormalNotificationTitle(Context context,
			int nIdx, boolean bDanger, String strCpuConsumeValue) {
		if (context == null) {
			return null;
		}
		
		int[] nNormalStringIds = new int[3];
		nNormalStringIds[0] = R.string.boost_tag_abnormal_cpu_notify_normal_new_title_1;
		nNormalStringIds[1] = R.string.boost_tag_abnormal_cpu_notify_normal_new_title_2;
		nNormalStringIds[2] = R.string.boost_tag_abnormal_cpu_notify_normal_new_title_3;
		
		int[] nDangerStringIds = new int[3];
		nDangerStringIds[0] = R.string.boost_tag_abnormal_cpu_notify_danger_new_title_1;
        nDangerStringIds[1] = R.string.boost_tag_abnormal_cpu_notify_danger_new_title_2;
        nDangerStringIds[2] = R.string.boost_tag_abnormal_cpu_notify_danger_new_title_3;
		
		String strRet = null;
		if (nIdx >= 0) {
		    // Cloud text wins. The key is the prefix plus the 1-based slot, so nIdx 0 at normal
		    // level gives "abnormal_notify_normal_cpu_title_1", and the key is then localised for
		    // the selected language before lookup.
		    String _key = bDanger ? "abnormal_notify_danger_cpu_title_" : "abnormal_notify_normal_cpu_title_";
		    _key += (nIdx + 1);

		    LanguageCountry currLC = ServiceConfigManager.getInstanse(context)
		            .getLanguageSelected(context);
            String currLC_Str = currLC.getLanguageWithCountry();
            _key = CloudDocEntry.getKey(_key, currLC_Str);
		    strRet = CloudCfgDataWrapper.getCloudCfgStringValue(
		            "process_settings", _key, null);

            // The bundled resource for the same slot is used only when the cloud has no text for
            // this key; an index of 3 or more leaves strRet null.
            if (TextUtils.isEmpty(strRet)) {
                if (bDanger && nIdx < nDangerStringIds.length) {
                    strRet = context.getString(nDangerStringIds[nIdx]);
                } else if (!bDanger && nIdx < nNormalStringIds.length) {
                    strRet = context.getString(nNormalStringIds[nIdx]);
                }
            }
            if (!TextUtils.isEmpty(strRet) && !bDanger && nIdx == 0) { //百分比显示
                // The normal first-slot text is a format string that takes the total CPU value;
                // without a value, or if formatting throws, the title is dropped and the caller
                // posts nothing.
                if (TextUtils.isEmpty(strCpuConsumeValue)) {
                    strRet = null;
                } else {
                    try {
                        strRet = String.format(strRet, strCpuConsumeValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                        strRet = null;
                    }
                }
            }
		}
		CharSequence title = null;
		if (!TextUtils.isEmpty(strRet)) {
			title = Html.fromHtml(strRet);
		}
		return title;
	}

	/**
	 * Uses the same slot selection as the title but reads bundled resources only, with no cloud
	 * lookup and no formatting; returns null for a null context or an index outside 0..2.
	 */
	public static CharSequence getCpuAbnormalNotificationSubtitle(Context context,
			int nIdx, boolean bDanger) {
		if (context == null) {
			return null;
		}
		
		int[] nNormalStringIds = new int[3];
		nNormalStringIds[0] = R.string.boost_tag_abnormal_cpu_notify_normal_new_subtitle_1;
		nNormalStringIds[1] = R.string.boost_tag_abnormal_cpu_notify_normal_new_subtitle_2;
		nNormalStringIds[2] = R.string.boost_tag_abnormal_cpu_notify_normal_new_subtitle_3;
		
		int[] nDangerStringIds = new int[3];
		nDangerStringIds[0] = R.string.boost_tag_abnormal_cpu_notify_danger_new_subtitle_1;
        nDangerStringIds[1] = R.string.boost_tag_abnormal_cpu_notify_danger_new_subtitle_2;
        nDangerStringIds[2] = R.string.boost_tag_abnormal_cpu_notify_danger_new_subtitle_3;
		
		String strRet = null;
		if (nIdx >= 0) {
			if (bDanger && nIdx < nDangerStringIds.length) {
				strRet = context.getString(nDangerStringIds[nIdx]);
			} else if (!bDanger && nIdx < nNormalStringIds.length) {
				strRet = context.getString(nNormalStringIds[nIdx]);
			}
		}
		CharSequence subTitle = null;
		if (!TextUtils.isEmpty(strRet)) {
			subTitle = Html.fromHtml(strRet);
		}
		return subTitle;
	}
	
	/**
	 * Sums cpuUsage over the non-null entries and caps the result at 99, so 60 and 55 give 99
	 * rather than 115; a null or empty list gives 0, which makes showCpuAbnormalNotification post
	 * nothing.
	 */
	private static int getSoftTotalCpuUsed(List<AbnormalCpuApp> listModels) {
        int nCpuUsed = 0;
        if (listModels != null) {
            for (AbnormalCpuApp model : listModels) {
                if (model != null) {
                    nCpuUsed += model.cpuUsage;
                }
            }
        }
        if (nCpuUsed >= 100) {
            nCpuUsed = 99;
        }
        return nCpuUsed;
    }
	
	/**
	 * Posts one notification for the first app in listModels and uses the whole list only for the
	 * CPU total and the reported count. Nothing happens unless context, a first model with a
	 * package name and a positive total are all present. lastShow is true only for a replay from
	 * showUnLockNotify.
	 */
	private static void showCpuAbnormalNotification(Context context, List<AbnormalCpuApp> listModels,
            short notifyId, float fSysCpuAvgUsed, int currTemp,
            String foregroudPkg, boolean lastShow) {
	    int nListModelsCount = listModels == null ? 0 : listModels.size();
		AbnormalCpuApp model = null;
		if (nListModelsCount > 0) {
		    model = listModels.get(0);
		}
        int nSoftTotalCpuUsed = getSoftTotalCpuUsed(listModels);

        if (context != null && model != null && !TextUtils.isEmpty(model.pkgName)
                && nSoftTotalCpuUsed > 0) {
		    // Any earlier abnormal notification is cancelled before the new one is built, even if
		    // the new one is later not posted.
		    AbnormalNotificationManager.NotifyUtils.cancelAbnormalNotification();
		    String softName = LabelNameUtil.getInstance().getLabelNameOut(model.pkgName, null);
		    if (TextUtils.isEmpty(softName)) {
                softName = model.pkgName;
            }
		    short notifyId_prev = 0;
		    notifyId_prev = notifyId;
		    // Scene translation runs before the intent is built, so the intent, the icon rule and
		    // the report all see the translated scene.
		    notifyId = sceneTranslate(notifyId_prev, context, foregroudPkg, lastShow);
		    boolean bDanger = false;
		    int nCfgStandardValue = CloudCfgDataWrapper.getCloudCfgIntValue(
		                    "process_settings", "cpu_show_text_standard", DEFAULT_DISPLAY_TEXT_STANDARD);
            if (model.cpuUsage > nCfgStandardValue) {
                bDanger = true;
            } else {
                bDanger = false;
            }
		    Intent intent = AbnormalNotificationManager.NotifyUtils.getAbnormalBaseIntent(true,
		            bDanger, notifyId, foregroudPkg);
		    if (intent != null) {
		        
		        // Sent as soon as a base intent exists, whether or not the notification ends up
		        // being shown.
		        randomSendAbnormalCpuBroadcast(context, model);
		        // Text slots rotate 0, 1, 2 across notifications: a stored 2 gives (2+1)%3 = 0,
		        // and a negative stored value is treated as 0, so the next slot is 1.
		        int nLastIndex = ServiceConfigManager.getInstanse(context).getLastCpuAbnormalNotifyIndex();
		        if (nLastIndex < 0) {
		            nLastIndex = 0;
		        }
		        int nIdx = (nLastIndex + 1) % 3;
		        int txtid = getTextId(bDanger, nIdx);
		        intent.putExtra(KEY_TEXTID, txtid);
		        CharSequence title = getCpuAbnormalNotificationTitle(context, nIdx, bDanger,
		        		String.valueOf(nSoftTotalCpuUsed));
		        CharSequence content = getCpuAbnormalNotificationSubtitle(context, nIdx, bDanger);
		        // Both texts must be non-empty. A failed title format or a missing resource stops
		        // the post and leaves the stored slot unchanged, so the same slot is tried next
		        // time.
		        if (title != null && title.length() > 0 && content != null && content.length() > 0) {
		            Bitmap bitmap = null;
		            // The app icon is loaded only for danger-level notifications, and never for
		            // translated scene 8.
		            if (notifyId != 8 && bDanger) {
		            	bitmap = BitmapLoader.getInstance().loadIconSyncByPkgName(model.pkgName);
		            } 
		            CharSequence lockerContent = Html.fromHtml(
                            context.getString(R.string.lagging_notification_locekr_cpu));
		            boolean isShowed = AbnormalNotificationManager.NotifyUtils.showAbnormalNotify(
		                    context, intent, title, content, title,
		                    lockerContent, bitmap, model.pkgName, false, bDanger
		                    );
		            // All bookkeeping runs only after a successful post; saving the slot here is
		            // what advances the rotation.
		            if (isShowed) {
		                ServiceConfigManager.getInstanse(context).setLastCpuAbnormalNotifyIndex(nIdx);
		                ServiceConfigManager sConfigMgr =
                                ServiceConfigManager.getInstanse(context);
                        // The flag flips on each shown notification. When it was already set, the
                        // delayed extend check is triggered and the flag is cleared, so the check
                        // runs on every second notification.
                        boolean isCurrFlag = sConfigMgr.getAbnormalDetectionNotifyFlag();
                        if (isCurrFlag) {
                            AbnormalNotificationManager.NotifyUtils.notifyDelayExtendCheck();
                            sConfigMgr.setAbnormalDetectionNotifyFlag(false);
                        } else {
                            sConfigMgr.setAbnormalDetectionNotifyFlag(true);
                        }
                        sConfigMgr.setAbnormalDetectionNotifyLastTime(System.currentTimeMillis());
                        // Converts the average CPU fraction to a rounded percentage, e.g. 0.376
                        // becomes (int)(37.6 + 0.5) = 38.
                        int sysCpu = (int) (fSysCpuAvgUsed * 100 + 0.5f);
		                recordCpuNotification(context, notifyId, bDanger, model,
		                                      nListModelsCount,
		                                      sysCpu,
		                                      notifyId,
		                                      1,
		                                      txtid
		                                      );
		                reportCpuTemperature();
		            }
		        }
		    }
		}
    }
	
	/**
	 * Writes one line to the operations log describing the app and how its notification was
	 * handled; skipped when the app or its package name is missing.
	 */
	private static void writeToLogFile(String tag, int type,
            AbnormalCpuApp abApp, boolean isShowNotify, boolean isDelay) {
        if (abApp != null && !TextUtils.isEmpty(abApp.pkgName)) {
            String msg = "pkgName=" + abApp.pkgName +
                    ";labelName=" + LabelNameUtil.getInstance().getLabelNameOut(abApp.pkgName, null) +
                    ";version:" + abApp.pkgVersion +
                    ";usage=" + abApp.cpuUsage +
                    ";envId:" + abApp.envId +
                    ";showType:" + type +
                    ";isShowDirect:" + isShowNotify + 
                    ";isShowDelay:" + isDelay;
            OpLog.x(tag, msg);
        }
    }
	
    /**
     * Entry point for a fresh scan result. list must not be null, since the logging loop walks it
     * before any check. Returns without effect when CPU reminders are off, the deduplicated list
     * is empty, or the top app is the foreground package.
     */
    public static void findNotificationToShow(Context context, List<AbnormalCpuApp> list,
			float cpuAvg, String foregroungPkg) {
        for (AbnormalCpuApp app : list) {
            Logg.e("cpu : " + app.pkgName);
        }
		ServiceConfigManager scf = ServiceConfigManager.getInstanse(context);
		if(!scf.isCpuReminder()){
			return;
		}
		
		
		List<AbnormalCpuApp> tempList = CpuUiUtils.getCpuAbnormalListNoDuplex(list);
		if(tempList==null || tempList.size()<=0){
			return;
		}
		AbnormalCpuApp abApp = tempList.get(0);
		if (!TextUtils.isEmpty(foregroungPkg) && !TextUtils.isEmpty(abApp.pkgName) && 
				foregroungPkg.equals(abApp.pkgName)){
			return;
		}
		
		int envId = abApp.envId;
		boolean isHighTemp = false;
		boolean isDanger = false;
		int currTemp = 0;
		// The temperature array is used only when it has exactly two values. Index 1 is the
		// current reading, so 55.4 rounds to 55, which is high against the default threshold of
		// 50.
		float[] temps = CpuUiUtils.getCpuTemperature();
		if (temps != null && temps.length == 2) {
			currTemp = Math.round(temps[1]);
			int tempThreshold = CloudCfgDataWrapper.getCloudCfgIntValue(
                            "process_settings", "process_cpu_show_temp_threshold",
                            DEFAULT_DISPLAY_TEMP_THRESHOLD);
			if (currTemp > tempThreshold) {
				isHighTemp = true;
			}
		}
		// The danger level uses the same cloud cut as showCpuAbnormalNotification, which computes
		// it again for the same first app.
		int nCfgStandardValue = CloudCfgDataWrapper.getCloudCfgIntValue(
		                "process_settings", "cpu_show_text_standard",
                        DEFAULT_DISPLAY_TEXT_STANDARD);
        if (abApp.cpuUsage > nCfgStandardValue) {
            isDanger = true;
        }
        short notifyEnvId = AbnormalNotificationManager.NotifyUtils.getNotifySceneForCpu(envId,
        		isDanger, isHighTemp,
        		foregroungPkg
        		);
        // The notification is deferred when cloud config 257 reports the locker show closed and
        // the screen is locked. Scene 6 is also deferred unless the phone listener reports
        // off-hook.
        final KeyguardManager keyguardManager = ((KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE));
		boolean isEnableShowNotify = true;
		if (LockerNotificationManager.isLockerShowCloudClose(257)) {
			if (keyguardManager.inKeyguardRestrictedInputMode()) {
				isEnableShowNotify = false;
			}
		}
		if (!isEnableShowNotify || (notifyEnvId == 6 && !AbnormalScenePhoneListener.isOffHook())) {
			isEnableShowNotify = false;
		}
		if (isEnableShowNotify) {
			showCpuAbnormalNotification(context, tempList, notifyEnvId, cpuAvg, currTemp, foregroungPkg, false);
	        writeToLogFile(NOTIFY_LOG_TAG, notifyEnvId, abApp, true, false);
		} else {
			 // On deferral, stores what showUnLockNotify needs to replay: the scene, the top
			 // package and per-scene data (the temperature for 8, the foreground package for 7).
			 // For scene 6 it instead queues a CPU cache entry with the phone listener.
			 boolean isStandySwitch = CloudCfgDataWrapper.getCloudCfgBooleanValue("process_settings", 
			 		"process_cpu_notification_switch_standby", true);
    		// The screen-off marker is set only when the app was flagged during total screen-off
    		// and the cloud standby switch, default true, allows it.
    		if (abApp.isTotalScreenOff && isStandySwitch){
    			ServiceConfigManager.getInstanse(context).setTotalScreeOff(true);
    		}
			if (notifyEnvId == 8){
				ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setCpuAbnormalHighTemp(currTemp);
			} else if (notifyEnvId == 7){
				ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setCpuAbnormalForegroundPkg(foregroungPkg);
			} else if (notifyEnvId == 6){
				final AbnormalScenePhoneListener.NotifyCache cacheInfo = new AbnormalScenePhoneListener.NotifyCache();
				cacheInfo.type = AbnormalScenePhoneListener.NotifyCacheType.CPU;
				AbnormalScenePhoneListener.cacheNotify(cacheInfo);
			}
			ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setLastCpuAbnormalNotifyId(notifyEnvId);
			ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setLastCpuAbnormalLockPkg(abApp.pkgName);
	        writeToLogFile(NOTIFY_LOG_TAG, notifyEnvId, abApp, false, false);
		}
	}
	
    /**
     * Builds and sends one lag report for a shown notification; returns early when context or the
     * app is null.
     */
    public static void recordCpuNotification(Context context, 
            int notifyId, boolean isDangerLevel,
            AbnormalCpuApp abApp, int abnormalCount,
            int sysCpu, int reportType, int clickType, int txtId
            )
    {
        if (context == null || abApp == null) {
            return;
        }
        cmlite_lag_push mReport = new cmlite_lag_push();
        mReport.setPkgName(abApp.pkgName);
        mReport.setAppType(Commons.isSystemApp(Commons.getAppApplication(context, abApp.pkgName)));
        mReport.setOP(clickType);
        mReport.setCPUUsage(sysCpu);
        mReport.setLagType(2);
        mReport.setScene(notifyId);
        mReport.setPushType(isDangerLevel? 1 : 2);
        mReport.setEnvID(abApp.envId);
        mReport.setAppNum(abnormalCount);
        mReport.setTxtId(txtId);
        // Root state is reported as 1 when checkRoot succeeds, 2 when only isMobileRoot is true,
        // and 3 otherwise.
        final SuExec suExecMgr = SuExec.getInstance();
        final boolean rootCM = suExecMgr.checkRoot();
        if (rootCM) {
            mReport.setRoot(1);
        } else {
        	final boolean bRootMobile = suExecMgr.isMobileRoot();
            if (bRootMobile) {
                mReport.setRoot(2);
            } else {
                mReport.setRoot(3);
            }
        }
        
        // Extra data is initialised before the copy is taken, so the danger-level copy carries it;
        // for danger the copy is reported first, then the main report.
        mReport.initExtraData();
        if (isDangerLevel) {
            cmlite_lag_push extendReport = mReport.getNotifyToastCopy();
            if (extendReport != null) {
                extendReport.report();
            }
        }
        mReport.report();
    }
    
    /**
     * Reads the temperature pair only when exactly two readings are present and both are positive;
     * index 0 is taken as the initial temperature and index 1 as the current one.
     */
    private static void reportCpuTemperature() {
        float[] temps = CpuUiUtils.getCpuTemperature();
        if (temps != null && temps.length == 2 && temps[0] > 0 && temps[1] > 0) {
            int currTemp = Math.round(temps[1]);
            int initTemp = Math.round(temps[0]);
            int tempExtend = CpuUiUtils.getCloudCpuTempAbnormalExtend(temps[0]);
            int sysCpu = CpuUiUtils.getSysCpu();
        }
    }
    
	/**
	 * Called on unlock. In the service process it may first open the power scene dialog for apps
	 * with long CPU use. It then replays a deferred notification if findNotificationToShow stored
	 * a nonzero scene id.
	 */
	public static void showUnLockNotify(Context context) {
		if (RuntimeCheck.IsServiceProcess()) {
			final PowerSaverSceneDialogManager sceneDialogManager = new PowerSaverSceneDialogManager(2);
			if (sceneDialogManager.canShowDialog(true)) {
				final ArrayList<String> cpuUseLongList = CpuAbnormalSceneData.getInstance().getUseCpuLongTimeData();
				if (null != cpuUseLongList && !cpuUseLongList.isEmpty()) {
					PowerSceneDialogActivity.startPowerSceneDialogActivity(MoSecurityApplication.getInstance()
							,1, cpuUseLongList);
				}
			}
		}
        try {
			// A stored id of 0 means nothing is pending; a successful replay resets it to 0.
			short lastNotifyId = (short)ServiceConfigManager.getInstanse(context).getLastCpuAbnormalNotifyId();
			if (lastNotifyId != 0 ) {
				// Fresh data is fetched through the process CPU service, deduplicated and filtered
				// by cloud rules, and the first filtered app is compared with the package saved at
				// deferral time.
				IProcessCpuManager cpuManager = (IProcessCpuManager)ServiceManager.getInstance().getService(ServiceManager.PROCESS_CPU_MANAGER);
				List<AbnormalCpuApp> orgCpuApps = cpuManager.getAbnormalCpuApps();
				List<AbnormalCpuApp> cpuApps = CpuUiUtils.getCpuAbnormalListNoDuplex(orgCpuApps);
				if (cpuApps != null && !cpuApps.isEmpty()){
					List<CpuAbnormalTotalModel> abnormalCpuApps = CpuUiUtils.getCpuAbnormalListWithCloud(cpuApps);
					if (abnormalCpuApps != null && !abnormalCpuApps.isEmpty()) {
						CpuAbnormalTotalModel tModel = abnormalCpuApps.get(0);
					    AbnormalCpuApp abApp = tModel.getAbnoramlApp();
					    List<AbnormalCpuApp> listAbModels = new ArrayList<AbnormalCpuApp>();
					    // Null models and null apps are skipped, so the replay list can be shorter
					    // than the filtered list.
					    for (CpuAbnormalTotalModel _tModel : abnormalCpuApps) {
	                        AbnormalCpuApp ab = _tModel == null ? null : _tModel.getAbnoramlApp();
	                        if (ab != null) {
	                            listAbModels.add(ab);
	                        }
	                    }
					    
						if (abApp != null ){
							float cpuAvg = cpuManager.getCpuUsage();
							String lastLockPkg = ServiceConfigManager.getInstanse(context).getLastCpuAbnormalLockPkg();
							// If the top package is the same, the saved scene is replayed with
							// lastShow true, so scene 7 becomes 4 in sceneTranslate when a
							// foreground package was saved, and the saved values are then cleared.
							// If it differs, the saved values are not cleared here and a fresh
							// decision runs with no foreground package.
							if (!TextUtils.isEmpty(lastLockPkg) && (lastLockPkg.equals(abApp.pkgName))){
								String foregroungPkg = "";
								int currTemp = 0;
								if (lastNotifyId == 7){
									foregroungPkg = ServiceConfigManager.getInstanse(context).getCpuAbnormalForegroundPkg();
								} else if (lastNotifyId == 8){
									currTemp = ServiceConfigManager.getInstanse(context).getCpuAbnormalHighTemp();
								}
								showCpuAbnormalNotification(context, listAbModels, lastNotifyId, cpuAvg, currTemp, foregroungPkg, true);
								if (lastNotifyId == 8){
									ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setCpuAbnormalHighTemp(0);
								} else if (lastNotifyId == 7){
									ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setCpuAbnormalForegroundPkg("");
								}
								ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setLastCpuAbnormalNotifyId(0);
								ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setLastCpuAbnormalLockPkg("");
							} else {
								findNotificationToShow(context, cpuApps, cpuAvg, null);
							}
					        writeToLogFile(NOTIFY_LOG_TAG, lastNotifyId, abApp, true, true);
						}
					}
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the package, pid and CPU usage to the abnormal app itself, because setPackage limits
	 * delivery to receivers in that package.
	 */
	private static void randomSendAbnormalCpuBroadcast(Context context, AbnormalCpuApp abApp) {
	    Intent intent = new Intent();
	    intent.setAction(ACTION_ABNORMALCPU_APP);
	    intent.putExtra("package", abApp.pkgName);
        intent.putExtra("pid", abApp.pid);
        intent.putExtra("cpuusage", abApp.cpuUsage);
        intent.setPackage(abApp.pkgName);
		context.sendBroadcast(intent);
	}


    /**
     * Encodes level and slot as one number: danger gives 20 plus the 1-based slot and normal gives
     * 10 plus it, so danger slot 0 is 21 and normal slot 2 is 13.
     */
    private static int getTextId(boolean isDangerLevel, int nIdx) {
        int txtid;
        if (isDangerLevel) {
            txtid = 20;
        } else {
            txtid = 10;
        }

        txtid += (nIdx + 1);

        return txtid;
    }
    
    /**
     * Same value as the scene that sceneTranslate falls back to.
     */
    public static final int CPU_NOTIFY_LAGGING = 4;
}
