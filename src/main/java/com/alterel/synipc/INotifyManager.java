package com.alterel.synipc;

import android.content.Intent;
import android.os.RemoteException;

import com.alterel.notification.normal.NotificationSetting;

/**
 * Notification gatekeeper of the service process (ServiceManager.NOTIFICATION_SERVICE): decides
 * whether a notification may show, tracks and cancels shown ids, and draws the locker and header
 * windows.
 */
public interface INotifyManager {
    boolean checkNotifyCanShow(NotificationSetting setting) throws RemoteException;

    void cancelNotification(int notifyId) throws RemoteException;

    void updateCMPkgFilterList(String pkg, String action) throws RemoteException;

    void updateForground(String pkg) throws RemoteException;

    boolean showLockerWindow(int notifyId, CharSequence content, int leftBmpRes, String leftBmpPkgName, Intent intent) throws RemoteException;

    void setHeaderViewDuration(long duration) throws RemoteException;

    boolean showHeaderViewWindow(int notifyId, CharSequence title, CharSequence content, Intent intent) throws RemoteException;
}
