package com.alterel.notification.normal;

/**
 * Told when a locker or header notification window goes away: type 1 closed, 2 clicked, 3 removed
 * by the user.
 */
public interface NotificationCallback {
    void dismiss(int notifyId, int type);
}
