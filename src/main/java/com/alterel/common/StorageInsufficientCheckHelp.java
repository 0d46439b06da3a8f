/*
 * Detects low free space on the system partition, the internal SD card and the removable SD card,
 * and posts a cleanup notification for the first volume that is short of space.
 * checkStorageWhetherInsufficient reads each volume in that order and passes its sizes to
 * showStorageNotEnough. That method uses isStorageInsufficeint as the gate, builds localized
 * strings that the cloud config can override, and posts the notification 3 seconds later on the
 * main looper. The shared flag EmulateSdCardUtils.s_bSdcardDataSame decides whether the internal
 * SD card is skipped and which thresholds system storage uses. getPhoneStorageInfo sums free and
 * total bytes over the same volumes.
 */
package com.alterel.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;

import com.alterel.boost.R;
import com.alterel.cloudconfig.CloudCfgDataWrapper;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.functionactivity.report.cmlite_push_stat;
import com.alterel.notification.NotificationManagerWrapper;
import com.alterel.notification.normal.NotificationModel;
import com.alterel.notification.normal.NotificationSetting;
import com.alterel.util.EmulateSdCardUtils;
import com.drarivik.cleaner.bean.StorageInfo;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.main.NewMainActivity;

public class StorageInsufficientCheckHelp {
    /**
     * 600*1024*1024 = 629,145,600 still fits in an int, so no long suffix is needed here.
     */
    public final static long SYS_STORAGE_INSUFFICIENT_FREE_SIZE = 600*1024*1024;//内部磁盘剩余600M
    /**
     * The L suffix matters: 2*1024*1024*1024 = 2,147,483,648 is one more than Integer.MAX_VALUE,
     * so int arithmetic would overflow.
     */
    public final static long SD_STORAGE_INSUFFICIENT_FREE_SIZE = 2*1024*1024*1024L;//剩余2G
    public final static int SYS_STORAGE_INSUFFICIENT_USED_SIZE_PERCENT = 95;//内部磁盘使用量超过95%
    public final static int SD_STORAGE_INSUFFICIENT_USED_SIZE_PERCENT = 95;//SD卡使用量超过95%
    public final static int TYPE_SYSTEM_STORAGE = 1;
    public final static int TYPE_INTERNAL_STORAGE = 2;
    public final static int TYPE_EMULATE_STORAGE = 3;
    public final static int TYPE_SD_STORAGE = 4;
    /**
     * Both percent constants are 95, so this returns 95 for every type. The system constant is
     * chosen only for the system type while s_bSdcardDataSame is false.
     */
    public static int getInsufficientPercent(int type){
    	if(TYPE_SYSTEM_STORAGE == type){
    		if(!EmulateSdCardUtils.s_bSdcardDataSame){
    			return SYS_STORAGE_INSUFFICIENT_USED_SIZE_PERCENT;
    		}
    	}
    	return SD_STORAGE_INSUFFICIENT_USED_SIZE_PERCENT;
    }
    /**
     * Null volume results add nothing. If every query returns null, the result has allSize and
     * freeSize both 0.
     */
    public static StorageInfo getPhoneStorageInfo(){
        StorageInfo si = new StorageInfo();
        long sumFreeSize = 0;
        long sumTotalSize = 0;
        //系统存储空间
        StorageInfo siTemp = Commons.getDeviceStorageInfoEx();
        if(siTemp != null){
            sumFreeSize += siTemp.freeSize;
            sumTotalSize += siTemp.allSize;
        }
        //内部存储卡
        if(!EmulateSdCardUtils.s_bSdcardDataSame){
	        siTemp = Commons.getInternalSdCardsStorageInfo();
	        if(siTemp != null){
	            sumFreeSize += siTemp.freeSize;
	            sumTotalSize += siTemp.allSize;
	        }
        }
        //外部存储卡
        siTemp = Commons.getRemovableSdCardsStorageInfo();
        if(siTemp != null){
            sumFreeSize += siTemp.freeSize;
            sumTotalSize += siTemp.allSize;
        }
        si.allSize = sumTotalSize;
        si.freeSize = sumFreeSize;
        return si;
    }
    /**
     * Both limits must hold: used share at or above the percent, and free bytes below the floor.
     * Example with the system type and the flag false: 10,000 MB total and 400 MB free gives 96%
     * used, and 400 MB is under 600 MB, so the result is true. An SD card with 100 GB total and 3
     * GB free is 97% used, but 3 GB is not below 2 GiB, so the result is false.
     */
    public static boolean isStorageInsufficeint(long allSize, long freeSize, int insufficientType){
        // A non-positive total or a negative free size counts as not insufficient, and no
        // percentage is computed.
        if(allSize <= 0 || freeSize < 0) return false;
        boolean bInsufficient = false;
        int percent = SD_STORAGE_INSUFFICIENT_USED_SIZE_PERCENT;
        long FREE_SIZE = SD_STORAGE_INSUFFICIENT_FREE_SIZE;
        
        // Only the system type with the flag false gets the 600 MB floor. The emulate, internal
        // and SD types all use the 2 GiB floor.
        if (TYPE_SYSTEM_STORAGE == insufficientType
            && !EmulateSdCardUtils.s_bSdcardDataSame) {
            percent = SYS_STORAGE_INSUFFICIENT_USED_SIZE_PERCENT;
            FREE_SIZE = SYS_STORAGE_INSUFFICIENT_FREE_SIZE;
        }
        try{
            long lUsedSize = allSize - freeSize;
            //使用率达到阈值且剩余空间小于阈值
            bInsufficient = (Commons.calcPercentage(lUsedSize, allSize) >= percent) && (freeSize < FREE_SIZE);
        }catch(IllegalArgumentException e){
        }
        return bInsufficient;
    }
    /**
     * Volumes are checked as system, internal, then removable, and the method stops at the first
     * one that triggers, so at most one notification is queued per call. bRet is never set, so the
     * method returns false when no volume triggers.
     */
    public static boolean checkStorageWhetherInsufficient(){
        boolean bRet = false;
        StorageInfo siTemp;
        //系统存储空间
        siTemp = Commons.getDeviceStorageInfoEx();
        if (siTemp != null) {
        	int insufficientType = TYPE_SYSTEM_STORAGE;
        	// With the flag set, the system volume is reported as emulate storage. That picks the
        	// device_* strings, stat code 7 and the SD thresholds.
        	if(EmulateSdCardUtils.s_bSdcardDataSame){
        		insufficientType = TYPE_EMULATE_STORAGE;
        	}
            if (showStorageNotEnough(siTemp.allSize, siTemp.freeSize, insufficientType)) {
                return true;
            }
        }
        //内部存储卡
        if(!EmulateSdCardUtils.s_bSdcardDataSame){
	        siTemp = Commons.getInternalSdCardsStorageInfo();
	        if (siTemp != null) {
	            if (showStorageNotEnough(siTemp.allSize, siTemp.freeSize, TYPE_INTERNAL_STORAGE)) {
	                return true;
	            }
	        }
        }
        //外部存储卡
        siTemp = Commons.getRemovableSdCardsStorageInfo();
        if (siTemp != null) {
            if (showStorageNotEnough(siTemp.allSize, siTemp.freeSize, TYPE_SD_STORAGE)) {
                return true;
            }
        }
        return bRet;
    }
    /**
     * Returns true as soon as the thresholds are met. The notification is only queued here, so
     * true does not mean it was shown.
     */
    private static boolean showStorageNotEnough(long allSize,
            long freeSize, int insufficientType) {
        if (!isStorageInsufficeint(allSize, freeSize, insufficientType)) {
            return false;
        }
        
        // Shown used share, derived from the free share. For example, 4% free gives 96, which
        // appears as "96%" in the ticker and title and is the stat reason.
        int percent = 100 -  Commons.calcPercentage(freeSize, allSize);
        // Stat codes per type: 4 system, 5 internal, 7 emulate, 6 SD. An unknown type keeps 0 and
        // empty strings.
        int ntype = 0;
        String strTickerText  = "";
        String contentTitle  = "";
        String contentText  = "";
        Context context = MoSecurityApplication.getInstance().getApplicationContext();
        switch (insufficientType) {
            case TYPE_SYSTEM_STORAGE:{
                ntype = 4;
                // Each string is looked up under the "junk_notify" group. The bundled resource
                // text and the percent string are passed as arguments.
                strTickerText = CloudCfgDataWrapper.getCloudStringOfLocalLanguage(
                        "junk_notify", "sys_storage_not_enough_ticker",
                        context.getString(R.string.sys_storage_not_enough_ticker), true,
                        percent + "%");
                contentTitle = CloudCfgDataWrapper.getCloudStringOfLocalLanguage(
                        "junk_notify", "sys_storage_not_enough_title",
                        context.getString(R.string.sys_storage_not_enough_title), true, percent
                                + "%");
                contentText = CloudCfgDataWrapper.getCloudStringOfLocalLanguage(
                        "junk_notify", "sys_storage_not_enough_content",
                        context.getString(R.string.sys_storage_not_enough_content), true);
            }
                break;
            case TYPE_INTERNAL_STORAGE:{
                ntype = 5;
                strTickerText = CloudCfgDataWrapper.getCloudStringOfLocalLanguage(
                        "junk_notify", "internal_storage_not_enough_ticker",
                        context.getString(R.string.internal_storage_not_enough_ticker), true,
                        percent + "%");
                contentTitle = CloudCfgDataWrapper.getCloudStringOfLocalLanguage(
                        "junk_notify", "internal_storage_not_enough_title",
                        context.getString(R.string.internal_storage_not_enough_title), true,
                        percent + "%");
                // The internal and emulate cases reuse the SD card content string.
                contentText = CloudCfgDataWrapper.getCloudStringOfLocalLanguage(
                        "junk_notify", "sd_storage_not_enough_content",
                        context.getString(R.string.sd_storage_not_enough_content), true);
            }
                break;
            case TYPE_EMULATE_STORAGE:{
            	ntype = 7;
                strTickerText = CloudCfgDataWrapper.getCloudStringOfLocalLanguage(
                        "junk_notify", "device_storage_not_enough_ticker",
                        context.getString(R.string.device_storage_not_enough_ticker), true,
                        percent + "%");
                contentTitle = CloudCfgDataWrapper.getCloudStringOfLocalLanguage(
                        "junk_notify", "device_storage_not_enough_title",
                        context.getString(R.string.device_storage_not_enough_title), true,
                        percent + "%");
                contentText = CloudCfgDataWrapper.getCloudStringOfLocalLanguage(
                        "junk_notify", "sd_storage_not_enough_content",
                        context.getString(R.string.sd_storage_not_enough_content), true);
            }
            	break;
            case TYPE_SD_STORAGE:{
                ntype = 6;
                strTickerText = CloudCfgDataWrapper.getCloudStringOfLocalLanguage(
                            "junk_notify", "sd_storage_not_enough_ticker",
                            context.getString(R.string.sd_storage_not_enough_ticker), true,
                            percent + "%");
                contentTitle = CloudCfgDataWrapper.getCloudStringOfLocalLanguage(
                        "junk_notify", "sd_storage_not_enough_title",
                        context.getString(R.string.sd_storage_not_enough_title), true, percent
                                + "%");
                contentText = CloudCfgDataWrapper.getCloudStringOfLocalLanguage(
                        "junk_notify", "sd_storage_not_enough_content",
                        context.getString(R.string.sd_storage_not_enough_content), true);
            }
            break;
        default:
            break;
        }
  
        // Final copies let the anonymous Runnable capture values that the switch assigned.
        final String strTickerText2 = strTickerText;
        final String contentTitle2 = contentTitle;
        final String contentText2 = contentText;
        final int fntype = ntype;
        
        // Tapping the notification opens NewMainActivity.
        Intent intent = new Intent();
        intent.setClass(MoSecurityApplication.getInstance(), NewMainActivity.class);
        
        //延迟3秒发送通知
        new Handler(context.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
            	NotificationSetting setting = new NotificationSetting();
            	setting.mNotifyId = 4;
            	setting.mUiType = 3;
            	
                NotificationModel model = new NotificationModel();
                // Ticker and title go through Html.fromHtml so their markup is rendered. The
                // content stays a plain string.
                model.mTickerTitle = Html.fromHtml(strTickerText2);
                model.mTitle = Html.fromHtml(contentTitle2);
                model.mContent = contentText2;
                model.mRightIconRes = R.drawable.notify_delete;
                model.mRightText = context.getString(R.string.notification_clean);
                model.mIntent = intent;
                
                boolean isShow = false;
                // Any exception from sending is treated the same as the notification not being
                // shown.
                try {
                    isShow = NotificationManagerWrapper.getInstance()
                        .sendNotification(setting,model);
                } catch (java.lang.Exception e) {
                }
                
                // Stats are reported and the timestamp is updated only after a successful send.
                if(isShow){
                    reportInfoc(true, insufficientType, freeSize, allSize);
                    new cmlite_push_stat().setNtype(fntype).setReason(percent).setAction(1).report();
                    
                    //更新时间戳
                    ServiceConfigManager.getInstanse(context).setLastInsufficientStorageNotifyTime( System.currentTimeMillis() );
                }
            }
        }, 3000);
        
        return true;
    }
    
    public static void reportInfoc(final boolean isShow, final int type, final long freesize, final long allsize) {
    }
}
