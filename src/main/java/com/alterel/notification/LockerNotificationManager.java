/*
 * Shows a notification in a centred window over the lock screen and removes it on unlock, on the
 * power menu, on the close icon or on a tap on the content. checkCanShow decides whether the
 * device is in a lock state that allows the window, creating the KeyguardManager and a
 * KeyguardLock on first use. showLockerWindow moves to the main thread, where showWindow registers
 * the broadcast receiver, builds the layout params once and reuses a single inflated view.
 * dismissWindow removes the view, notifies the callback and maps the reason to a report op. A tap
 * on the content also disables the keyguard through the KeyguardLock, and the receiver re-enables
 * it when the screen turns off. Reports use window type 1.
 */
package com.alterel.notification;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.cloudconfig.CloudCfgDataWrapper;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.notification.normal.NotificationCallback;
import com.alterel.notification.normal.NotificationWindowReport;
import com.alterel.util.MiscUtils;
import com.alterel.util.TypeToastManager;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.util.PhoneModelUtils;

public class LockerNotificationManager {

    private Context mContext;
    private WindowManager mWManager;
    /**
     * This is built once, together with mWManager, in showWindow and reused for every later add.
     */
    private WindowManager.LayoutParams wmParams;
    private NotificationCallback mCallback;
    private View mView;

    /**
     * mIconView, mContentView and mContentLayout are found on the first inflate and reused while
     * mView lives.
     */
    private ImageView mIconView = null;
    private TextView mContentView = null;
    private View mContentLayout = null;

    /**
     * Id on screen; dismissWindow resets it to 0.
     */
    private int mCurrentShowId;
    /**
     * Guards against registering the receiver twice or unregistering it when it is not registered.
     */
    private boolean mIsReceiverRegist;
    /**
     * True after a content tap disabled the keyguard; while true, unregistReceiver does nothing,
     * so the receiver stays to see SCREEN_OFF.
     */
    private boolean mHasDiableKeyguard;

    private KeyguardLock mKeyguardLock;
    private KeyguardManager mKeyguardManager;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null)
                return;
            String action = intent.getAction();
            // On screen off the keyguard is re-enabled, and the flag must be cleared before
            // unregistReceiver or that call is skipped.
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                if (mKeyguardLock != null) {
                    mKeyguardLock.reenableKeyguard();
                    if (mHasDiableKeyguard) {
                        mHasDiableKeyguard = false;
                        unregistReceiver();
                    }
                    mHasDiableKeyguard = false;
                }
            } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
                // Gets its own KeyguardManager instead of the field, so this works even if
                // checkCanShow never ran.
                final KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
                // If the device is already past the keyguard, the window closes with reason 1.
                // Otherwise it checks once more after 1000 ms, and if still locked then nothing
                // further happens and the receiver stays registered.
                if (!keyguardManager.inKeyguardRestrictedInputMode()) {
                    dismissWindow(mCurrentShowId, 1);
                    unregistReceiver();
                } else {
                    MoSecurityApplication.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (keyguardManager != null && !keyguardManager.inKeyguardRestrictedInputMode()) {
                                dismissWindow(mCurrentShowId, 1);
                                unregistReceiver();
                            }
                        }
                    }, 1000);
                }
            } else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                // "globalactions" is the reason Android gives when the power-menu dialog opens.
                if (!TextUtils.isEmpty(reason) && reason.equals("globalactions")) {
                    dismissWindow(mCurrentShowId, 1);
                    unregistReceiver();
                }
            }
        }
    };

    public LockerNotificationManager(Context context) {
        mContext = context;
    }

    private void unregistReceiver() {
        // The receiver is unregistered only if it is registered and this class has not disabled
        // the keyguard.
        if (mIsReceiverRegist && !mHasDiableKeyguard) {
            mContext.unregisterReceiver(receiver);
            mIsReceiverRegist = false;
        }
    }

    public boolean showLockerWindow(final int notifyId, final CharSequence content, final Bitmap iconBmp, final NotificationCallback callback) {
        mCallback = callback;
        if (Looper.myLooper() != Looper.getMainLooper())
        {
            MoSecurityApplication.getInstance().getHandler().post(new Runnable()
            {
                public void run()
                {
                    showWindow(notifyId, content, iconBmp, callback);
                }
            });
        }
        else
        {
            showWindow(notifyId, content, iconBmp, callback);
        }
        return true;
    }


    @SuppressLint("NewApi")
    public boolean checkCanShow(final int notifyId) {
        if (Build.VERSION.SDK_INT < 14) {
            unregistReceiver();
            return false;
        }

        if (PhoneModelUtils.isWindowAlterCloseByMIUIV5()) {
            unregistReceiver();
            return false;
        }

        if (ServiceConfigManager.getInstanse(mContext).isScreenUnlock()) {
            unregistReceiver();
            return false;
        }

        if (isLockerShowCloudClose(notifyId)) {
            unregistReceiver();
            return false;
        }

        // Created only once; the KeyguardLock made here is the one a content tap later disables.
        if (mKeyguardManager == null) {
            mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
            mKeyguardLock = mKeyguardManager.newKeyguardLock("Notificaiton");
        }

        // On API below 16 only restricted-input mode is checked, since isKeyguardSecure and
        // isKeyguardLocked need API 16. On newer versions a secure keyguard gives false.
        if (mKeyguardManager.inKeyguardRestrictedInputMode() && (Build.VERSION.SDK_INT < 16 || (!mKeyguardManager.isKeyguardSecure() && mKeyguardManager.isKeyguardLocked()))) {
            return true;
        }

        unregistReceiver();

        return false;
    }


    private void showWindow(final int notifyId, final CharSequence content, Bitmap iconBmp, final NotificationCallback callback) {
        if (!mIsReceiverRegist) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            mContext.registerReceiver(receiver, filter);
            mIsReceiverRegist = true;
        }

        // Width example: a 1080 px screen gives 1080 * 4 / 5 = 864 px.
        if (mWManager == null) {
            mWManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            wmParams = new WindowManager.LayoutParams();
            // FLAG_SHOW_WHEN_LOCKED with this type puts the window above the keyguard, and
            // FLAG_NOT_TOUCH_MODAL passes touches outside it to the windows behind.
            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            wmParams.format = PixelFormat.TRANSLUCENT;
            wmParams.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            wmParams.gravity = Gravity.CENTER;
            wmParams.width = MiscUtils.getScreenWidth() * 4 / 5;
            wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wmParams.windowAnimations = R.style.lockerNotification;
        }

        // The previous id is kept so that replacing another notification can be reported.
        int lastId = mCurrentShowId;
        mCurrentShowId = notifyId;

        getLockerWindowView(notifyId, content, iconBmp, callback);
        // A view that is already attached is updated in place, and only then is op 5 reported for
        // a different previous id; after dismissWindow the id is 0, so a fresh add reports no op
        // 5.
        if (null != mView && mView.getParent() == null) {
            TypeToastManager.showWindow(mWManager ,mView, wmParams);
        } else if (lastId > 0 && lastId != mCurrentShowId) {
            reportLockerInfo(lastId, 5);
        }

        // Op 1 is sent on every call, including in-place updates.
        reportLockerInfo(mCurrentShowId, 1);
    }

    /**
     * Acts on mCurrentShowId. Reason 1 (unlock or power menu) reports op 2, 2 (content tap)
     * reports op 3, and 3 (close icon) reports op 4. When no view is attached it returns false
     * without calling the callback.
     */
    public boolean dismissWindow(int id, int ac) {
        if (null != mWManager && null != mView && mView.getParent() != null) {
            mWManager.removeView(mView);

            if (mCallback != null) {
                mCallback.dismiss(mCurrentShowId, ac);
            }
            switch (ac) {
                case 1:
                    reportLockerInfo(mCurrentShowId, 2);
                    break;
                case 2:
                    reportLockerInfo(mCurrentShowId, 3);
                    break;
                case 3:
                    reportLockerInfo(mCurrentShowId, 4);
                    break;
                default:
                    break;
            }

            // Clearing mView makes the next showWindow inflate a new view.
            mView = null;
            mCurrentShowId = 0;
            return true;
        }
        return false;
    }


    private void getLockerWindowView(final int notifyId, final CharSequence content, final Bitmap iconBmp, final NotificationCallback callback) {
        if (mView == null) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.notification_layout_locker, null);
            ImageView closeView = (ImageView) mView.findViewById(R.id.closeView);
            mIconView = (ImageView) mView.findViewById(R.id.iconView);
            mContentView = (TextView) mView.findViewById(R.id.contentTv);
            mContentLayout = mView.findViewById(R.id.contentLayout);

            // The close listener reads mCurrentShowId when clicked, so it closes whichever
            // notification is showing.
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissWindow(mCurrentShowId, 3);
                    unregistReceiver();
                }
            });
        }

        // Empty content hides the text view, and a null icon hides the image view.
        if (!TextUtils.isEmpty(content)) {
            mContentView.setText(content);
            mContentView.setVisibility(View.VISIBLE);
        } else {
            mContentView.setVisibility(View.GONE);
        }
        if (iconBmp != null) {
            mIconView.setImageBitmap(iconBmp);
            mIconView.setVisibility(View.VISIBLE);
        } else {
            mIconView.setVisibility(View.GONE);
        }
        // This listener is replaced on every call so it holds this call's notifyId for
        // cancelNotification, while dismissWindow uses mCurrentShowId.
        mContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After dismissWindow, mView is null, so a repeated tap returns here.
                if (mWManager == null || mView == null) {
                    return;
                }
                dismissWindow(mCurrentShowId, 2);
                if (null != mKeyguardLock) {
                    // Marking the screen unlocked makes this class's checkCanShow return false
                    // from now on, while HeaderViewManager's check can now pass.
                    ServiceConfigManager.getInstanse(mContext).setScreenUnlock(true);
                    mKeyguardLock.disableKeyguard();
                    // The receiver stays registered until SCREEN_OFF re-enables the keyguard.
                    mHasDiableKeyguard = true;
                }
                NotificationManagerWrapper.getInstance().cancelNotification(notifyId);
            }
        });
    }

    private void reportLockerInfo(final int nid, final int ac) {
        // Reports are sent on BackgroundThread; window type 1 marks the locker window, while the
        // header window uses 2.
        BackgroundThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                NotificationWindowReport report = new NotificationWindowReport();
                report.mNotifyId = nid;
                report.mWindowType = 1;
                report.mOpType = ac;
                report.initAndReport();
            }
        });
    }

    /**
     * Same parsing as the header check but on the cloud key "locker_show_id": "12_x_34" with id 34
     * is true, and an empty list is false.
     */
    public static boolean isLockerShowCloudClose(int notifyId) {
        boolean result = false;
        String notify_id_list = CloudCfgDataWrapper.getCloudCfgStringValue("notification", "locker_show_id", "");
        if (!TextUtils.isEmpty(notify_id_list)) {
            String[] ids = notify_id_list.split("_");
            if (null != ids && ids.length > 0) {
                for (String id : ids) {
                    if (!TextUtils.isEmpty(id)) {
                        try {
                            int nid = Integer.parseInt(id);
                            if (nid == notifyId) {
                                result = true;
                                break;
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        }
        return result;
    }
}
