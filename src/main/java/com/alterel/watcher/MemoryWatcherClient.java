package com.alterel.watcher;

import com.alterel.synipc.ISyncIpcService;
import com.alterel.synipc.SyncIpcCtrl;

/**
 * UI-side handle of the service process's memory watcher (UsedMemoryWatcher), reached through the
 * sync IPC service's NotifyMemUsedStatus: 100 start watching, 102 postpone the notification.
 */
public class MemoryWatcherClient {
    private static final int MEM_STATUS_WATCH = 100;
    private static final int MEM_STATUS_POSTPONE = 102;

    private static MemoryWatcherClient sIns;

    public static synchronized MemoryWatcherClient getIns() {
        if (sIns == null) {
            sIns = new MemoryWatcherClient();
        }
        return sIns;
    }

    public void startMonitor() {
        notifyStatus(MEM_STATUS_WATCH);
    }

    /** Restarts the 12-hour quiet time and removes a shown memory notification. */
    public void postponeNotification() {
        notifyStatus(MEM_STATUS_POSTPONE);
    }

    private void notifyStatus(int status) {
        try {
            ISyncIpcService client = SyncIpcCtrl.getIns().getIPCClient();
            if (client != null) {
                client.NotifyMemUsedStatus(status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
