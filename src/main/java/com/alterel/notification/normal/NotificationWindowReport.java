package com.alterel.notification.normal;

import com.alterel.functionactivity.report.BaseTracer;

/** Report row of a notification window (header or locker): notify id, window type, operation. */
public class NotificationWindowReport {
    public int mNotifyId;
    public int mWindowType;
    public int mOpType;

    public void initAndReport() {
        new BaseTracer("cmlite_notification_window").set("notifyid", mNotifyId).set("windowtype", mWindowType)
                .set("optype", mOpType).set("time", System.currentTimeMillis() / 1000).report();
    }
}
