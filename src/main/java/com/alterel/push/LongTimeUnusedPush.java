/*
 * Sends a reminder notification when at least seven days have passed since the last one, provided
 * the auto cache check switch is on. unUseLongTimeNotify takes the stored reminder time from
 * ServiceConfigManager, or on first run the modification time of the installed APK file, and
 * compares it with the current time. Once the interval has passed, it stores the current time,
 * sends the notification unless the channel ID matches the excluded one, and reports the push to
 * the stats client.
 */
package com.alterel.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.alterel.boost.R;
import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.functionactivity.JunkManagerActivity;
import com.alterel.kinfoc.KInfocClientAssist;
import com.alterel.notification.NotificationManagerWrapper;
import com.alterel.notification.normal.NotificationModel;
import com.alterel.notification.normal.NotificationSetting;

import java.io.File;

public class LongTimeUnusedPush {
    /**
     * Seven days in milliseconds, 604,800,000, computed in int arithmetic; this still fits below
     * Integer.MAX_VALUE.
     */
    public static final long UNUSED_INTERVAL = 7 * 24 * 60 * 60 * 1000;
    public static final int UNUSED_INTERVAL_DAY = 7;
    public static final String LONGTIMEUNUSEDEXTRA = "LongTimeUnusedExtra";

    public static void unUseLongTimeNotify(Context context) {
        
        boolean isOpen = ServiceConfigManager.getInstanse(context).getAutoCheckCacheSwitch();
        if (!isOpen) {
            return;
        }
        
        // Zero means no reminder time has been stored yet.
        long lastuse = ServiceConfigManager.getInstanse(context).getNotifyUnuseLongTime();
        // init
        if (0 == lastuse) {
            try {
                String pkgName = context.getPackageName();
                PackageInfo info = context.getPackageManager().getPackageInfo(pkgName,
                        256);
                // The APK file's modification time serves as the baseline until the first reminder
                // writes a stored time.
                String apkPath = info.applicationInfo.sourceDir;
                File file = new File(apkPath);
                if (file.exists()) {
                    lastuse = file.lastModified();
                }

            } catch (Exception nex) {
                nex.printStackTrace();
            }
        }

        long currentTime = System.currentTimeMillis();
        boolean isNeverUseNotify = (currentTime - lastuse) >= LongTimeUnusedPush.UNUSED_INTERVAL;
        if (isNeverUseNotify) {
            // The time is stored before sending, so the next reminder waits a full interval even
            // if sending fails or is skipped.
            ServiceConfigManager.getInstanse(context).setNotifyUnuseLongTime(currentTime);

            // 该渠道号不打该通知
            boolean isHideTecentChannelId = 2010001044 == Commons.getChannelId();
            if(!isHideTecentChannelId){
                //显示通知
                Intent notifyIntent = new Intent(context, JunkManagerActivity.class);
                notifyIntent.putExtra(JunkManagerActivity.FROM_TYPE, (byte) 1);
                notifyIntent.putExtra(LongTimeUnusedPush.LONGTIMEUNUSEDEXTRA, true);
                NotificationSetting setting = new NotificationSetting();
                setting.mNotifyId = 4;
                NotificationModel nModel = new NotificationModel();
                nModel.mTickerTitle = context.getString(R.string.screenUnlock_tickerText);
                nModel.mTitle = context.getString(R.string.screenUnlock_tickerText);
                nModel.mContent = context.getString(R.string.screenUnlock_message);
                nModel.mRightText = context.getString(R.string.notification_clean);
                nModel.mRightIconRes = R.drawable.notify_delete;
                nModel.mIntent = notifyIntent;
                try {
                    NotificationManagerWrapper.getInstance().sendNotification(
                            setting, nModel);
                } catch (Exception nex) {
                }    
            }

             // The report is sent whenever the interval has passed, including for the excluded
             // channel, where no notification was shown.
             KInfocClientAssist.getInstance().reportData("cmlite_push_stat"
             ,"ntype=2&reason=30&action=1");
        }
    }
}
