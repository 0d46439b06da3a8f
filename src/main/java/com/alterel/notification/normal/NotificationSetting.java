package com.alterel.notification.normal;

/**
 * How a notification is to be shown: its id and type, the layout (mUiType 1 system template, 2-6
 * custom views), what its intent starts, the locker / header windows, and the flags that the
 * gatekeeper (NotificationManangerImpl) reads and fills in (priority, category).
 */
public class NotificationSetting {
    public int mNotifyId;
    /** 1: the app's own notifications; the gatekeeper shows no other type. */
    public int mNotifyType = 1;
    /** 1 activity, 2 service, 3 broadcast. */
    public int mIntentType = 1;
    public int mUiType = 1;
    public boolean mIsForceTop;
    public boolean mShowWhenLocked;
    public boolean mShowHeaderView;
    public long mHeaderShowDuration;
    public int mHeaderViewUiType;
    /** When false it is not shown while this app is in front of an unlocked screen. */
    public boolean mIsShowInForground;
    public boolean mIsSpecialNotify;
    public boolean mIsActive;
    public boolean mIsInterest;
    public boolean mIsImportantPush;
    /** 1-3 clear lower queues / demote; 4 never pushes out a shown id. */
    public int mCancelType;
    /** Set by the gatekeeper: 1 high, 2 middle, 3 low. */
    public int mPriorityType;
    /** Set by the gatekeeper from the id. */
    public int mCategory;
}
