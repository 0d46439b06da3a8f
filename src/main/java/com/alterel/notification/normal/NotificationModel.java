package com.alterel.notification.normal;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * What a notification shows and starts: texts, icons, the right button, the content and delete
 * intents, and the locker window's content.
 */
public class NotificationModel {
    public CharSequence mTickerTitle;
    public CharSequence mTitle;
    public CharSequence mContent;
    public Intent mIntent;
    public PendingIntent mPendingIntent;
    public int mPendingIntentRequestCode;
    public Intent mDeleteIntent;
    public PendingIntent mDeletetPendingIntent;
    /** 1 the app icon, 2 the warning icon. */
    public int mLeftIconType = 1;
    public Uri mLeftIconUri;
    public Bitmap mLeftIconBmp;
    public Bitmap mSmallContentBmp;
    public CharSequence mRightText;
    public int mRightIconRes;
    public CharSequence mLockerContent;
    public int mLockerLeftBmpRes;
    public String mLockerLeftBmpPkgName;
}
