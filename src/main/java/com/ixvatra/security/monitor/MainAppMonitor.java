package com.ixvatra.security.monitor;

import com.drarivik.cleaner.receiver.MainProcessReceiver;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.RuntimeCheck;

/**
 * Watches the app's own screens: when the last activity is gone the app counts as taken to the
 * background. In the UI process it also registers MainProcessReceiver (the UI-exit signal).
 */
public class MainAppMonitor implements MonitorManager.IMonitor {
    private boolean mRegistered;

    public synchronized void register() {
        if (mRegistered) {
            return;
        }
        mRegistered = true;
        MonitorManager.getInstance().addMonitor(MonitorManager.TYPE_ACTIVITY_FINISH_ALL, this, 0);
        if (RuntimeCheck.IsUIProcess()) {
            MainProcessReceiver.register(MoSecurityApplication.getInstance());
        }
    }

    @Override
    public int monitorNotify(int type, Object param1, Object param2) {
        if (type == MonitorManager.TYPE_ACTIVITY_FINISH_ALL) {
            MoSecurityApplication app = MoSecurityApplication.getInstance();
            app.setForegroundCount(0);
            app.setTakenToBackground(true);
        }
        return 1;
    }
}
