/*
 * Decides whether a notification id may be shown, and tracks the ids currently shown in three
 * capped priority queues (high, middle, low). Ids pushed out of a queue are collected and then
 * cancelled through the system NotificationManager. checkNotifyID is the entry point: it runs a
 * chain of gates (foreground state, resource probe, per-id switch, id range, priority lookup,
 * cloud flags, special-avoid rules, avoid-time windows), then applies the cancel policy, inserts
 * the id and flushes pending cancels. It also fronts locker-window and header-view popups whose
 * click callbacks launch the caller's intent. Foreground and package-install state arrive through
 * updateCMPkgForground and updateCMPkgFilterList; none of the shared state is synchronized.
 */
package com.alterel.notification.normal;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alterel.boost.R;
import com.alterel.cloudconfig.CloudCfgDataWrapper;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.notification.HeaderViewManager;
import com.alterel.notification.LockerNotificationManager;
import com.alterel.util.PackageUtil;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class NotificationManangerImpl {
    
    /**
     * The three INTENT_ constants are the values setIntentType accepts; the click callbacks
     * dispatch on them, and any other value makes a click launch nothing.
     */
    private static final int INTENT_ACTIVITY = 1;
    private static final int INTENT_BROCAST = 3;
    private static final int INTENT_SERVICE = 2;
    
    /**
     * Read when a popup callback fires, not when the popup is shown, so calling setIntentType
     * afterwards changes how a pending popup's click is dispatched.
     */
    private int mIntentType = INTENT_ACTIVITY;
    
    /**
     * Package names whose presence turns on the special-avoid rules in checkNotifyID and whose
     * foreground state sets mIsCMForground.
     */
    private List<String> mCMPkgFilter = null;
    private boolean  mCMPkgInstalled = false;    //Whether cmpkg exist or not
    private boolean  mIsCMForground = false;     //clean master is forground
    private String   mSelfPkgName = null;
    
    /**
     * Priority membership sets built once from NotificationConstants; checkNotifyID looks an id up
     * in the low set first, so an id listed in several sets gets the lowest priority.
     */
    private HashSet<Integer> mHighPrioritySet = null;
    private HashSet<Integer> mMiddlePrioritySet = null;
    private HashSet<Integer> mLowPrioritySet = null;
    
    /**
     * Ids currently shown per priority, in arrival order: index 0 is the oldest and is the one
     * pushed out when a queue is full.
     */
    private List<Integer> mHighIdList = null;
    private List<Integer> mMiddleList = null;
    private List<Integer> mLowList = null;
    
    /**
     * Cached caps from cloud config, filled lazily by getPriorityMaxCount; a value of zero or less
     * means "not loaded yet" and triggers another lookup.
     */
    private int mMaxHighCount = 0;
    private int mMaxMiddleCount = 0;
    private int mMaxLowCount = 0;
    
    /**
     * Ids displaced from the queues and waiting for NotificationManager.cancel; drained by
     * cancelNotification at the end of checkNotifyID and by cancelAllNotification.
     */
    private List<Integer> mToCancelNotifyIdList = new ArrayList<Integer>();
    /**
     * Last setting accepted by checkNotifyID; showHeaderView reads its header UI type, so
     * checkNotifyID must have run with a non-null setting first.
     */
    private NotificationSetting mSetting = null;
    
    private LockerNotificationManager mLockerManager = new LockerNotificationManager(MoSecurityApplication.getInstance());
    private HeaderViewManager mHeaderManager = new HeaderViewManager(MoSecurityApplication.getInstance());
    
    public NotificationManangerImpl(){
        // The filter list must exist before isCMPkgExisted iterates it, hence this order.
        initCMPkgFilterList();
        mCMPkgInstalled = isCMPkgExisted();
        
        mHighPrioritySet = new HashSet<Integer>(Arrays.asList(NotificationConstants.HIGH_PRIORITY));
        mMiddlePrioritySet = new HashSet<Integer>(Arrays.asList(NotificationConstants.MIDDLE_PRIORITY));
        mLowPrioritySet = new HashSet<Integer>(Arrays.asList(NotificationConstants.LOW_PRIORITY));
        
        mHighIdList = new ArrayList<Integer>();
        mMiddleList = new ArrayList<Integer>();
        mLowList = new ArrayList<Integer>();
    }
    
    public void setIntentType(int type) {
        mIntentType = type;
    }
    
    public boolean checkLockerCanShow(int notifyId) {
        return mLockerManager.checkCanShow(notifyId);
    }
    
    public boolean showLockerWindowNotification(int notifyId, CharSequence content, Bitmap icon, final Intent intent) {
        // Returns false without showing anything when the locker manager refuses the id.
        if (!checkLockerCanShow(notifyId)) {
            return false;
        }
        
        boolean result = false;
        result = mLockerManager.showLockerWindow(notifyId, content, icon, new NotificationCallback() {

            @Override
            public void dismiss(int notifyId, int type) {
                final Context context = MoSecurityApplication.getInstance();
                if (context != null && intent != null) {
                    // Only a click (type 2) launches the intent; every other dismiss type just
                    // closes the window.
                    if (type == 2) { //click
                        // Tags the launch with style 2 so the receiver can tell a locker-window
                        // click from a header-view click, which uses 3.
                        intent.putExtra("notify_style_type", (byte) 2);
                        switch (mIntentType) {
                        case INTENT_ACTIVITY:
                            context.startActivity(intent);
                            break;
                        case INTENT_SERVICE:
                            context.startService(intent);
                            break;
                        case INTENT_BROCAST:
                            context.sendBroadcast(intent);
                            break;
                        default:
                            break;
                        }
                    }
                }
            }
            
        });
        
        return result;
    }
    
    public boolean closeLockerWindowNotification(int notifyId) {
        boolean result = false;
        // Passes dismiss type 1; if the manager forwards that type to the callback, the type 2
        // check there keeps the intent from firing.
        result = mLockerManager.dismissWindow(notifyId, 1);
        return result;
    }
    
    public boolean checkHeaderCanShow(int notifyId) {
        // While one of the filtered packages or this app is in the foreground, header popups are
        // suppressed regardless of the header manager's own rules.
        if (mIsCMForground) {
            return false;
        }
        
        return mHeaderManager.checkCanShow(notifyId);
    }
    
    public void setHeaderShowDuration(long duration) {
        mHeaderManager.setDuration(duration);
    }
    
    public boolean showHeaderView(int notifyId, CharSequence title, CharSequence content, final Intent intent) {
        if (!checkHeaderCanShow(notifyId)) {
            return false;
        }
        
        boolean result = false;
        // mSetting must already be set by checkNotifyID, otherwise reading its header UI type
        // fails here.
        result = mHeaderManager.showHeaderViewWindow(notifyId, mSetting.mHeaderViewUiType, title, content, new NotificationCallback() {

            @Override
            public void dismiss(int notifyId, int type) {
                final Context context = MoSecurityApplication.getInstance();
                if (context != null && intent != null) {
                    if (type == 2) { //click
                        // Style 3 marks a header-view click, as opposed to 2 for the locker
                        // window.
                        intent.putExtra("notify_style_type", (byte) 3);
                        switch (mIntentType) {
                        case INTENT_ACTIVITY:
                            context.startActivity(intent);
                            break;
                        case INTENT_SERVICE:
                            context.startService(intent);
                            break;
                        case INTENT_BROCAST:
                            context.sendBroadcast(intent);
                            break;
                        default:
                            break;
                        }
                    }
                }
            }
            
        });
        return result;
    }
    
    public void closeHeaderView(int notifyId) {
        mHeaderManager.dimiss(notifyId);
    }
    
    /**
     * Searches high, then middle, then low, and stops at the first match; ids sitting only in the
     * pending cancel list are not reported as showing.
     */
    public boolean isNotificationShowing(int id) {
        boolean bIsShowing = false;
        
        List<Integer>[] totalList = new List[] { mHighIdList, mMiddleList, mLowList };
        List<Integer> idList = null;
        
        int len = totalList.length;
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                idList = totalList[i];
                if (idList != null && idList.size() > 0) {
                    for (Integer nNotificationId : idList) {
                        // nNotificationId is unboxed here, so this compares values, not Integer
                        // identity.
                        if (id == nNotificationId) {
                            bIsShowing = true;
                            break;
                        }
                    }
                    if (bIsShowing) {
                        break;
                    }
                }
            }
        }
        
        return bIsShowing;
    }
    
    /**
     * Cancel all notifications
     */
    public void cancelAllNotification() {
        // Cancels every tracked id and every pending cancel before clearing the lists; clearing
        // first would lose the ids to cancel.
        NotificationManager manager = (NotificationManager) MoSecurityApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Integer>[] totalList = new List[] { mHighIdList, mMiddleList, mLowList };
        List<Integer> idList = null;
        
        int len = totalList.length;
        for (int i = 0; i < len ; i++ ) {
            idList = totalList[i];
            if (idList != null && idList.size() > 0) {
                for (Integer nNotificationId : idList) {
                    manager.cancel(nNotificationId);
                }
            }
        }
        
        for (Integer nNotificationId : mToCancelNotifyIdList) {
            manager.cancel(nNotificationId);
        }
        
        for (int i = 0; i < len; i++) {
            idList = totalList[i];
            if (idList != null && idList.size() > 0) {
                idList.clear();
            }
        }
        mToCancelNotifyIdList.clear();
        
        // Id 0 is passed to both popup managers alongside the full cancel.
        closeLockerWindowNotification(0);
        closeHeaderView(0);
    }
    
    /**
     * With needCancel false only the bookkeeping is dropped, for a notification the system has
     * already removed; with true it is also cancelled.
     */
    public void removeNotification(boolean needCancel, int nNotificationId) {
        if (needCancel) { //需要cancle
            NotificationManager manager = (NotificationManager) MoSecurityApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(nNotificationId);
        }
        
        List<Integer>[] totalList = new List[] { mHighIdList, mMiddleList, mLowList };
        List<Integer> idList = null;
        
        int len = totalList.length;
        // Removes the id from the first queue that holds it and stops, so an id tracked in two
        // queues keeps its other entry.
        for (int i = 0; i < len; i++) {
            idList = totalList[i];
            if (idList != null && idList.size() > 0) {
                Integer removeId = null;
                for (Integer id : idList) {
                    if (id.intValue() == nNotificationId) {
                        removeId = id;
                    }
                }
                if (removeId != null) {
                    // removeId is an Integer, so this calls remove(Object) and deletes by value;
                    // passing an int would remove by index instead.
                    idList.remove(removeId);
                    break;
                }
            }
        }
        
        Integer removeId = null;
        // Also drops the id from the pending cancel list so a later flush does not cancel a
        // notification the caller just removed or replaced.
        for (Integer id : mToCancelNotifyIdList) {
            if (id.intValue() == nNotificationId) {
                removeId = id;
            }
        }
        if (removeId != null) {
            mToCancelNotifyIdList.remove(removeId);
        }
    }
    
    
    /**
     * Probes one layout and one drawable; any exception such as a missing resource makes this
     * return false, and checkNotifyID then rejects every id.
     */
    private boolean tryNotificationRes(final Context context) {
        boolean bIsResExist = false;
        try { 
            context.getResources().getLayout(R.layout.zzz_zzzzlast);
            context.getResources().getDrawable(R.drawable.zzz_zzlast);
            bIsResExist = true;
        } catch(Exception exception){
            bIsResExist = false;
        }

        return bIsResExist;
    }
    
    
    /**
     * Returns true when the notification may be shown. Besides deciding, it mutates the setting
     * (priority, category) and the queues, so it must run once per notification about to be
     * posted.
     */
    public boolean checkNotifyID(NotificationSetting setting) {
        if (setting == null) {
            return false;
        }
        mSetting = setting;
        
        // 1. check if clean master is foregroud or screen is locked, but from monitor
        if (!mSetting.mIsShowInForground) {
            if (ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).isScreenUnlock()) {
                if (mIsCMForground) {
                    return false;
                }
            }
        }

        //check new boost res exit or not
        if (!tryNotificationRes(MoSecurityApplication.getInstance())) {
            return false;
        }

        //check id status from ui module
        boolean isNotifyIdOpen = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).getNotificationSwitch(setting.mNotifyId);
        if (!isNotifyIdOpen) {
            return false;
        }
        
        //check id range from engine
        if (setting.mNotifyType == 1) {
            // Type 1 ids must fall in 0..4095; for example 5000 is rejected here even when listed
            // in a priority set.
            if (!(setting.mNotifyId >= 0 && setting.mNotifyId <= 4095)) {
                return false;
            }
        }
        
        //check id type
        if (setting.mNotifyType != 1) {
            return false;
        }

        boolean bIsExist = false; 
        //check notification id priority
        if (mLowPrioritySet.contains(setting.mNotifyId)) { //低
            bIsExist = true;
            setting.mPriorityType = 3;
        } else if (mMiddlePrioritySet.contains(setting.mNotifyId)) { //中
            bIsExist = true;
            setting.mPriorityType = 2;
        } else if (mHighPrioritySet.contains(setting.mNotifyId)) { //高
            bIsExist = true;
            setting.mPriorityType = 1;
        }
        
        if (!bIsExist) {
            return false; //无法识别id直接返回false
        }
        // Category must be set before checkCloudSwitch and checkNeedAvoidTimeLogic, which both key
        // on it.
        addNotificationCategory(setting);
        
        //check cloud
        if (!checkCloudSwitch(setting)) {
            return false; //从云端也过滤掉，返回false
        }
        
        //check special avoid: with a CM package installed, only special ids may show
        if (!getCloudSpecialInfo(setting.mNotifyId, setting.mIsSpecialNotify) 
                && isCMPkgExisted()) {
            return false;
        }
        if (getCloudSpecialInfo(setting.mNotifyId, setting.mIsSpecialNotify) 
                && isCMPkgExisted() 
                && !isSpecialAvoidCloudClose(setting.mNotifyId)) {
            return false;
        }
        
        //check important notifiaciton
        if (setting.mIsActive || setting.mIsInterest || setting.mIsImportantPush) {
            return true;
        } 
        
        //check time( category and id)
        if (!checkNeedAvoidTimeLogic(setting)) {
            return false;
        }
        
        //check same notification is being showed
        if (checkExist(setting.mNotifyId)) {
            return true;
        }
        
        // set cancel notification status
        cancelNotifyIfNecessary(setting.mPriorityType, setting.mCancelType);
        
        //need to show notification, put to proper priority list
        boolean isCanShow = addNotifyToList(setting.mPriorityType, setting.mNotifyId, setting.mCancelType == 4 ? false : true);
        
        //cancel the notifications queued for cancelling
        cancelNotification();
        return isCanShow;
    }
    
    private void addNotificationCategory(NotificationSetting setting) {
        int nNotifyId = setting.mNotifyId;
        // Ids 256..511 get category 3 and all other ids category 1; for example 300 maps to 3 and
        // 100 to 1.
        if (nNotifyId >= 256 && nNotifyId <= 511) {
            setting.mCategory = 3;
        } else {
            setting.mCategory = 1;
        }
    }
    
    private boolean checkCloudSwitch(NotificationSetting setting) {
        boolean bIsAllow = false;
        // Both flags default to true, so missing cloud config allows the notification; for id 300
        // the keys read are notification_category_3 and notification_id_300.
        boolean bCategoryAllow = CloudCfgDataWrapper.getCloudCfgBooleanValue("notification", 
                "notification_category_" +  setting.mCategory, true); //default is true
        
        if (bCategoryAllow) {
            boolean bIdAllow = CloudCfgDataWrapper.getCloudCfgBooleanValue("notification", 
                    "notification_id_" + setting.mNotifyId, true); //default is true
            if (bIdAllow) {
                bIsAllow = true;
            }
        }
        
        return bIsAllow;
    }
    
    /**
     * 
     * @param setting
     * @return true: could show false: could not show
     */
    private boolean checkNeedAvoidTimeLogic(NotificationSetting setting) {
        // The stored avoid times act as "not before" timestamps in milliseconds: the notification
        // passes only when the current time has reached both the category time and the id time,
        // and a time already in the past lets it through.
        boolean bCanShow = false;
        ServiceConfigManager configManager = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance());
        long currentTime = System.currentTimeMillis();
         // 1. check category
        long categoryValidTime = configManager.getNotificationCategoryAvoidTime(setting.mCategory);
        if (currentTime >= categoryValidTime) {
            //2. check notify id
            long notifyIdValidTime = configManager.getNotificationIdAvoidTime(setting.mNotifyId);
            if (currentTime >= notifyIdValidTime) {
                bCanShow = true;
            } else {
                bCanShow = false;
            }
        } else {
            bCanShow = false;
        }
        
        return bCanShow;
    }
    
    private boolean addNotifyToList(int currentNotifyPriority, int nNotifyId, boolean bIsForceCancel) {
        switch (currentNotifyPriority) {
        case 1: 
        {
            // When the queue is full, force-cancel drops the oldest id (index 0) into the pending
            // cancel list to make room. Otherwise the queue is left untouched and false tells the
            // caller not to show. Middle and low below follow the same pattern.
            if (mHighIdList.size() >= getPriorityMaxCount(currentNotifyPriority)) { //达到最大高优先级数量
                if (bIsForceCancel) {
                    // remove(0) removes by index and returns the removed Integer, which is unboxed
                    // here.
                    int nFirst = mHighIdList.remove(0);
                    mToCancelNotifyIdList.add(nFirst);
                } else {
                    return false; //不需要加入，无需处理直接停止当前后续, 需要cancle则保持原样直接返回
                }
            }
            
            //添加到队列
            mHighIdList.add(nNotifyId);
        }
            break;
        case 2: 
        {
            if (mMiddleList.size() >= getPriorityMaxCount(currentNotifyPriority)) {
                if (bIsForceCancel) {
                    int nFirst = mMiddleList.remove(0);
                    mToCancelNotifyIdList.add(nFirst);
                } else {
                    return false; //不需要加入，无需处理直接停止当前后续, 需要cancle则保持原样直接返回
                } 
            }
            mMiddleList.add(nNotifyId);
        }
            break;
        case 3: 
        {
            if (mLowList.size() >= getPriorityMaxCount(currentNotifyPriority)) {
                if (bIsForceCancel) {
                    int nFirst = mLowList.remove(0);
                    mToCancelNotifyIdList.add(nFirst);
                } else {
                    return false; //不需要加入，无需处理直接停止当前后续, 需要cancle则保持原样直接返回
                }
            }
            mLowList.add(nNotifyId);
        }
            break;
        }
        
        return true;
    }
    
    private void cancelNotification() {
        NotificationManager manager = null;
        // Clears the list after cancelling so each id is cancelled once per flush.
        if (mToCancelNotifyIdList != null && mToCancelNotifyIdList.size() > 0) {
            manager = (NotificationManager) MoSecurityApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            for (Integer nNotificationId : mToCancelNotifyIdList) {
                manager.cancel(nNotificationId);
            }
            mToCancelNotifyIdList.clear();
        }
    }
    
    /**
     * Same high, middle, low scan as isNotificationShowing, with early returns; Integer elements
     * are unboxed for the comparison.
     */
    private boolean checkExist(int curNotifyId) {
        if (mHighIdList != null && mHighIdList.size() > 0) {
            for (Integer nId : mHighIdList) {
                if (nId == curNotifyId) {
                    return true;
                }
            }
        }
        if (mMiddleList != null && mMiddleList.size() > 0) {
            for (Integer nId : mMiddleList) {
                if (nId == curNotifyId) {
                    return true;
                }
            }
        }
        
        if (mLowList != null && mLowList.size() > 0) {
            for (Integer nId : mLowList) {
                if (nId == curNotifyId) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * cancelType 1 clears the own queue and every lower one; 2 clears only the lower queues and
     * then shifts; 3 only shifts. For priority 3, the shift runs for every cancel type, after
     * clearing the low queue when the type is 1.
     */
    private void cancelNotifyIfNecessary(int notifyPriority, int cancelType) {
       
        //cancel list and decrease
        switch (notifyPriority) {
        case 1:
            if (cancelType == 1) {
                addToCancelList(mHighIdList);
                addToCancelList(mMiddleList);
                addToCancelList(mLowList);
            } else if (cancelType == 2) {
                addToCancelList(mMiddleList);
                addToCancelList(mLowList);
                decreaseNotifyIdPriorityIfNecessary(notifyPriority);
            } else if (cancelType == 3) {
                decreaseNotifyIdPriorityIfNecessary(notifyPriority);
            }
            break;
        case 2:
            if (cancelType == 1) {
                addToCancelList(mMiddleList);
                addToCancelList(mLowList);
            } else if (cancelType == 2) {
                addToCancelList(mLowList);
                decreaseNotifyIdPriorityIfNecessary(notifyPriority);
            } else if (cancelType == 3) {
                decreaseNotifyIdPriorityIfNecessary(notifyPriority);
            }
            break;
        case 3:
            if (cancelType == 1) {
                addToCancelList(mLowList);
            } 
            decreaseNotifyIdPriorityIfNecessary(notifyPriority);
            break;
        }
    }
    
    /**
     * Shifts queues down one level to make room at the given priority. Example with caps 3/3/3 and
     * priority 1: high [a,b,c], middle [d,e,f], low [g] become high [b,c], middle [e,f,a], low
     * [g,d]. A full last queue instead sends its oldest id to the pending cancel list.
     */
    private void decreaseNotifyIdPriorityIfNecessary(int notifyPriority) {
        if (notifyPriority == 1) { //高+中+低级
            List<Integer>[] totalList = new List[] { mHighIdList, mMiddleList, mLowList };
            int[] maxCount = new int[] { getPriorityMaxCount(1), 
                    getPriorityMaxCount(2), 
                    getPriorityMaxCount(3) };
            
            List<Integer> idList = null;
            int len = totalList.length;
            // nCarriedId of 0 means nothing is carried, so a carried id of 0 is not appended to the
            // next level.
            int nCarriedId = 0;
            for (int i = 0; i < len; i++) {
                idList = totalList[i];
                // A cap of zero or less disables the level: all its ids go to the cancel list, and
                // any carried id skips it and moves on to the next level.
                if (maxCount[i] <= 0) { //stop show this priority
                    if (idList == null || idList.size() <= 0) {
                        continue;
                    }
                    mToCancelNotifyIdList.addAll(idList);
                    idList.clear();
                } else { //recount
                    int size = idList.size();
                    // A full level hands its oldest id down and takes the id carried from above,
                    // keeping its size unchanged.
                    if (size >= maxCount[i]) {
                        int nFirst = idList.remove(0);
                        if (nCarriedId > 0) {
                            idList.add(nCarriedId);
                        }
                        
                        if (i == len - 1) {
                            //直接静默
                            mToCancelNotifyIdList.add(nFirst);
                            break;
                        } else {
                            nCarriedId = nFirst;
                        }
                    } else {
                        // If the first level still has room nothing needs shifting; a later level
                        // with room absorbs the carried id and the cascade ends.
                        if (i == 0) {
                            break;
                        } else {
                            if (nCarriedId > 0) {
                                idList.add(nCarriedId);
                                break;
                            }
                        }
                    }
                }
            }
        } else if (notifyPriority == 2) { //静默中+低级
            // Same cascade starting at middle, so high ids are never touched.
            List<Integer>[] totalList = new List[] { mMiddleList, mLowList };
            int[] maxCount = new int[] { getPriorityMaxCount(2), getPriorityMaxCount(3) };
            
            List<Integer> idList = null;
            int len = totalList.length;
            int nCarriedId = 0;
            for (int i = 0; i < len; i++) {
                idList = totalList[i];
                if (maxCount[i] <= 0) {
                    if (idList == null || idList.size() <= 0) {
                        continue;
                    }
                    mToCancelNotifyIdList.addAll(idList);
                    idList.clear();
                } else {
                    int size = idList.size();
                    if (size >= maxCount[i]) {
                        int nFirst = idList.remove(0);
                        if (nCarriedId > 0) {
                            idList.add(nCarriedId);
                        }
                        
                        if (i == len - 1) {
                            mToCancelNotifyIdList.add(nFirst);
                            break;
                        } else {
                            nCarriedId = nFirst;
                        }
                    } else {
                        if (i == 0) {
                            break;
                        } else {
                            if (nCarriedId > 0) {
                                idList.add(nCarriedId);
                                break;
                            }
                        }
                    }
                }
                 
            }
        } else if (notifyPriority == 3) {
            // Only the low queue is involved: when full, its oldest id is cancelled, which leaves
            // one free slot for the new id.
            List<Integer>[] totalList = new List[] {  mLowList };
            int[] maxCount = new int[] { getPriorityMaxCount(3) };
            
            List<Integer> idList = null;
            int len = totalList.length;
            int nCarriedId = 0;
            for (int i = 0; i < len; i++) {
                idList = totalList[i];
                if (maxCount[i] <= 0) {
                    if (idList == null || idList.size() <= 0) {
                        continue;
                    }
                    mToCancelNotifyIdList.addAll(idList);
                    idList.clear();
                } else {
                    int size = idList.size();
                    if (size >= maxCount[i]) {
                        int nFirst = idList.remove(0);
                        if (nCarriedId > 0) {
                            idList.add(nCarriedId);
                        }
                        
                        if (i == len - 1) {
                            mToCancelNotifyIdList.add(nFirst);
                            break;
                        } else {
                            nCarriedId = nFirst;
                        }
                    } else {
                        if (i == 0) {
                            break;
                        } else {
                            if (nCarriedId > 0) {
                                idList.add(nCarriedId);
                                break;
                            }
                        }
                    }
                }
                 
            }
        }
    }
    
    
    /**
     * Moves the whole queue into the pending cancel list; a null or empty list is ignored.
     */
    private void addToCancelList(List<Integer> idList) {
        int size = 0;
        size = (idList != null ? idList.size() : 0);
        if (size > 0) {//大于0
            mToCancelNotifyIdList.addAll(idList);
            idList.clear();
        } 
    }
    
    /**
     * Reads caps lazily from cloud config with a default of 3, and caches only positive values; an
     * unknown priority returns 0.
     */
    private int getPriorityMaxCount(int priority) {
        int nMaxCount = 0;
        switch (priority) {
        case 1:
            if (mMaxHighCount <= 0) {
                mMaxHighCount = CloudCfgDataWrapper.getCloudCfgIntValue("notification",
                        "priority_high", 3);
            } 
            nMaxCount = mMaxHighCount;
            break;
        case 2:
            if (mMaxMiddleCount <= 0) {
                mMaxMiddleCount = CloudCfgDataWrapper.getCloudCfgIntValue("notification",
                        "priority_middle", 3);
            }
            nMaxCount = mMaxMiddleCount;
            break;
        case 3:
            if (mMaxLowCount <= 0) {
                mMaxLowCount = CloudCfgDataWrapper.getCloudCfgIntValue("notification",
                        "priority_low", 3);
            }
            nMaxCount = mMaxLowCount;
            break;
        }
        
        return nMaxCount;
    }
    
    
    /**
     * Appends to the list, so calling it again would add duplicate entries; it also records this
     * app's package name for updateCMPkgForground.
     */
    private void initCMPkgFilterList() {
        if (mCMPkgFilter == null) {
            mCMPkgFilter = new ArrayList<String>();
        }
        
        mCMPkgFilter.add("com.alterel.mguard");
        mCMPkgFilter.add("com.alterel.mguard_cn");
        mCMPkgFilter.add("com.alterel.mguard.pad.hd");
        mCMPkgFilter.add("com.alterel.mguard_cn.pad.hd");
        mSelfPkgName = MoSecurityApplication.getInstance().getPackageName();
    }
    
    
    private boolean isCMPkgExisted() {
        boolean bIsExist = false;
        // Stops at the first installed package; returns false for an empty filter list.
        for (String pkg : mCMPkgFilter) {
            bIsExist = PackageUtil.isPkgInstalled(pkg);
            if (bIsExist) {
                return true;
            }
        }  
        return false;
    }
    
    
    public void updateCMPkgForground(String forgroundPkg) {
        // An empty package name leaves the foreground flag unchanged.
        if (TextUtils.isEmpty(forgroundPkg)) {
            return;
        }
        
        if (!TextUtils.isEmpty(mSelfPkgName)) {
            // This app in the foreground also counts as foreground, and closes any header view at
            // once.
            if (mSelfPkgName.equals(forgroundPkg)) { //self in forground
                mIsCMForground = true;
                closeHeaderView(0); 
                return;
            }
        }
        

        for (String pkg : mCMPkgFilter) {
            if (!TextUtils.isEmpty(pkg)) {
                if (pkg.equals(forgroundPkg)) {
                    mIsCMForground = true;
                    return;
                }
            }
        }

        // Any other package clears the flag, which re-enables header views and foreground-gated
        // notifications.
        mIsCMForground = false;
    }
    
    public void updateCMPkgFilterList(String pkg, String action) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) { // PKG安装
            if (mCMPkgFilter.contains(pkg)) { //表明安装了CM相关包
                mCMPkgInstalled = true;
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {//PKG 卸载
            // On removal the flag is recomputed, because another filtered package may still be
            // installed.
            if (mCMPkgFilter.contains(pkg)) { //表明卸载了CM相关包
                mCMPkgInstalled = isCMPkgExisted();
            }
        }

    }
    
    public boolean isCMPkgInstalled() {
        return mCMPkgInstalled;
    }
    
    /**
     * The cloud key special_avoid_<id> overrides the engine's special flag; the engine value is
     * the default when the key is absent.
     */
    private boolean getCloudSpecialInfo(int notifyId, boolean bIsSpecialFromEngine) {
        boolean bIsSpecial = false;
        
        bIsSpecial = CloudCfgDataWrapper.getCloudCfgBooleanValue("notification", 
                    "special_avoid_" + notifyId, bIsSpecialFromEngine);
        
        return bIsSpecial; 
    }
    
    /**
     * The cloud value is a list of ids separated by underscores; for example "12_x_40" matches 40
     * and 12. Non-numeric parts such as "x" are skipped, and an empty value matches nothing.
     */
    private boolean isSpecialAvoidCloudClose(int notifyId) {
        boolean bIsClose = false;
        String ids = CloudCfgDataWrapper.getCloudCfgStringValue("notification", 
                "special_avoid_id", "");
        if (!TextUtils.isEmpty(ids)) {
            String[] idArray = ids.split("_");
            if (idArray != null && idArray.length > 0) {
                int nId = 0;
                for (String idString : idArray) {
                    if (!TextUtils.isEmpty(idString)) {
                        try {
                            nId = Integer.parseInt(idString);
                            if (nId == notifyId) {
                                bIsClose = true;
                                break;
                            }
                        } catch(Exception e) {
                            
                        }
                    }
                }
            }
        }
        return bIsClose;
    }

}
