/*
 * Service-side notification entry point that forwards each interface call to a
 * NotificationManangerImpl under this object's lock, so calls made through this class reach the
 * delegate one at a time. The notification channel is created at construction and checked again
 * before every show check. Locker-window calls first turn a package name or a drawable resource
 * into a Bitmap.
 */
package com.alterel.synipc;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.alterel.notification.normal.NotificationConstants;
import com.alterel.notification.normal.NotificationManangerImpl;
import com.alterel.notification.normal.NotificationSetting;
import com.ixvatra.security.MoSecurityApplication;

/**
 * The INotifyManager that the service process registers: NotificationManangerImpl does the
 * gatekeeping and the window work; this class also makes sure that the channel the notifications
 * are posted to exists.
 */
public class NotifyManagerImpl implements INotifyManager {
    private final NotificationManangerImpl mImpl;

    public NotifyManagerImpl() {
        mImpl = new NotificationManangerImpl();
        ensureChannel(MoSecurityApplication.getInstance());
    }

    /** Creates the notification channel "cm_speedbooster_n" where the platform has channels. */
    public static void ensureChannel(Context context) {
        // Before Android O there are no channels, and a null context is a no-op rather than an
        // error.
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only when missing, so repeated calls keep an existing channel as
        // it is; its name is the app's label and its importance is the default.
        if (nm != null && nm.getNotificationChannel(NotificationConstants.CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(NotificationConstants.CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    @Override
    public synchronized boolean checkNotifyCanShow(NotificationSetting setting) {
        // Running the check again here means a channel that is missing at this moment is created
        // before the answer is given.
        ensureChannel(MoSecurityApplication.getInstance());
        return mImpl.checkNotifyID(setting);
    }

    @Override
    public synchronized void cancelNotification(int notifyId) {
        mImpl.removeNotification(true, notifyId);
    }

    @Override
    public synchronized void updateCMPkgFilterList(String pkg, String action) {
        mImpl.updateCMPkgFilterList(pkg, action);
    }

    @Override
    public synchronized void updateForground(String pkg) {
        mImpl.updateCMPkgForground(pkg);
    }

    @Override
    public synchronized boolean showLockerWindow(int notifyId, CharSequence content, int leftBmpRes, String leftBmpPkgName, Intent intent) {
        // The icon may be null when neither the package nor the resource yields one, and it is
        // passed on as is.
        return mImpl.showLockerWindowNotification(notifyId, content, loadIcon(leftBmpRes, leftBmpPkgName), intent);
    }

    @Override
    public synchronized void setHeaderViewDuration(long duration) {
        mImpl.setHeaderShowDuration(duration);
    }

    @Override
    public synchronized boolean showHeaderViewWindow(int notifyId, CharSequence title, CharSequence content, Intent intent) {
        return mImpl.showHeaderView(notifyId, title, content, intent);
    }

    /** The icon of the named app when there is one, else the given drawable resource, else null. */
    private static Bitmap loadIcon(int res, String pkgName) {
        Context context = MoSecurityApplication.getInstance();
        if (!TextUtils.isEmpty(pkgName)) {
            try {
                Drawable d = context.getPackageManager().getApplicationIcon(pkgName);
                if (d instanceof BitmapDrawable) {
                    return ((BitmapDrawable) d).getBitmap();
                }
                // A drawable with no intrinsic size reports -1, and createBitmap rejects sizes
                // below 1, so both sides are clamped and such a drawable is drawn into a 1x1
                // bitmap.
                int w = Math.max(1, d.getIntrinsicWidth()), h = Math.max(1, d.getIntrinsicHeight());
                Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                d.setBounds(0, 0, w, h);
                d.draw(new Canvas(bmp));
                return bmp;
            } catch (Exception e) {
                // not installed: fall back to the resource
            }
        }
        // Reached when the name is empty or the icon lookup threw; a resource id of 0 or less
        // means no icon, so the result is null.
        return res > 0 ? BitmapFactory.decodeResource(context.getResources(), res) : null;
    }
}
