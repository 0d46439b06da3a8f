/*
 * Builds and sends the junk-cache notification. startPush reads the size and time settings from
 * ServiceConfigManager, picks a notification type, encodes both settings as a reason code and puts
 * them into an Intent that opens JunkManagerActivity. The notification is then built and sent on
 * the main thread by a posted Runnable, which reads the texts from the cloud config and sends them
 * through NotificationManagerWrapper. Only when the send succeeds does it store the push time and
 * report ntype, reason and action=1 to the stats client.
 */
package com.alterel.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;

import com.alterel.boost.R;
import com.alterel.cloudconfig.CloudCfgDataWrapper;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.functionactivity.JunkManagerActivity;
import com.alterel.kinfoc.KInfocClientAssist;
import com.alterel.notification.NotificationManagerWrapper;
import com.alterel.notification.normal.NotificationModel;
import com.alterel.notification.normal.NotificationSetting;
import com.ixvatra.security.MoSecurityApplication;

public class CacheScanPush {

    public static final String ISHASDATA="IsHasCacheData";
    public static final String ISFIRSTJUNKPUSH="IsFirstJunkPush";
    public static final String PUSHREASON="PushReason";
    /**
     * Set to true only in the first-push branch of startPush; nothing in this class sets it back
     * to false.
     */
    private boolean isFirstJunkPush=false;

    public void startPush() {
        final Context context= MoSecurityApplication.getInstance().getApplicationContext();
        int sizeValue= ServiceConfigManager.getInstanse(context).getAutoCheckCacheSize();
        // Continues only with a positive size setting (the caller has found the cache above it).
        if (sizeValue <= 0) {
            return;
        }
        final ServiceConfigManager scm= ServiceConfigManager.getInstanse(context);
        int ntype;
        // Type 3 is used only while the config still flags a first junk push and no standard junk
        // clean has been recorded; every other case uses type 1.
        if(scm.isFirstJunkPush()&&!scm.isHaveCleanedJunkStandard()){
            ntype=3;//first push
            isFirstJunkPush=true;
        }else{
            ntype=1;
        }
        final int notifyType=ntype;
        int timeValue= ServiceConfigManager.getInstanse(context).getAutoCheckCacheTime();
        // Example: a time setting of 7 and a size setting of 300 give the reason "33", which goes
        // both into the Intent and into the stats report.
        final String pushReason=getCachePushReason(timeValue,sizeValue);
        Intent notifyIntent=new Intent(context, JunkManagerActivity.class);
        notifyIntent.putExtra(ISHASDATA,true);
        notifyIntent.putExtra(ISFIRSTJUNKPUSH,isFirstJunkPush);
        notifyIntent.putExtra(PUSHREASON,pushReason);
        notifyIntent.putExtra(JunkManagerActivity.FROM_TYPE,(byte) 1);
        final Intent intent = notifyIntent;
        // Posting to a Handler on the main looper means the notification is built and sent on the
        // main thread, whatever thread calls startPush; startPush returns before that work runs.
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Each text is taken from the cloud config for the local language, falling back to
                // the bundled string resource, and is parsed with Html.fromHtml so that markup in
                // it is rendered.
                String content = CloudCfgDataWrapper.getCloudStringOfLocalLanguage("junk_notify", "junk_notify_content_r2", context.getString(R.string.junk_notify_content_r2), true);
                String title = CloudCfgDataWrapper.getCloudStringOfLocalLanguage("junk_notify", "junk_notify_title_r1", context.getString(R.string.junk_notify_title_r2), true, 0L);
                String strTickerText = CloudCfgDataWrapper.getCloudStringOfLocalLanguage("junk_notify", "junk_notify_ticker", context.getString(R.string.junk_notify_ticker_r1), true, 0L);

                NotificationSetting setting = new NotificationSetting();
                setting.mNotifyId = 4;
                NotificationModel nModel = new NotificationModel();
                nModel.mTickerTitle = Html.fromHtml(strTickerText);
                nModel.mTitle = Html.fromHtml(title);
                nModel.mContent = Html.fromHtml(content);
                nModel.mRightIconRes = R.drawable.notify_delete;
                nModel.mRightText = context.getString(R.string.notification_clean);
                nModel.mIntent = intent;

                boolean isShow = false;
                // Any exception from sending is swallowed and leaves isShow false, so no push time
                // is stored and nothing is reported for that attempt.
                try {
                    isShow = NotificationManagerWrapper.getInstance().sendNotification(setting, nModel);
                } catch (Exception nex) {
                }
                if (isShow) {
                    //record push time
                    scm.setLastJunkPushTime(System.currentTimeMillis());
                    KInfocClientAssist.getInstance().reportData("cmlite_push_stat",
                            "ntype=" + notifyType + "&reason=" + pushReason + "&action=1");
                }
            }
        });
    }

    /**
     * Encodes the interval and the threshold as one digit each and joins them, time first. Only 1,
     * 3, 7 and 15 for time, and 50, 100, 300 and 500 for size, map to 1 through 4; any other value
     * gives 0, so time 2 with size 100 yields "02".
     */
    private String getCachePushReason(int timeValue,int sizeValue) {
        int timeType = 0;
        switch (timeValue) {
            case 1:
                timeType=1;
                break;
            case 3:
                timeType=2;
                break;
            case 7:
                timeType=3;
                break;
            case 15:
                timeType=4;
                break;
            default:
                break;
        }
        int sizeType = 0;
        switch (sizeValue) {
            case 50:
                sizeType=1;
                break;
            case 100:
                sizeType=2;
                break;
            case 300:
                sizeType=3;
                break;
            case 500:
                sizeType=4;
                break;
            default:
                break;
        }
        return ""+timeType+sizeType;
    }

}
