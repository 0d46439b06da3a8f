/*
 * Keeps one client-side handle to the sync IPC service and keeps it usable. In the service process
 * getIPCClient returns a fresh in-process implementation. Elsewhere it pings the cached proxy with
 * CheckAlive and rebuilds the connection when the ping fails. initConnection calls getType on the
 * provider's "/start" URI and then wraps a socket binder client in an ISyncIpcService proxy.
 * CheckIPCServiceVersion records the current version constant, and after a version change it
 * restarts the service process if the running service reports another version or cannot be
 * reached. The instance methods are synchronized, so two threads cannot rebuild the connection at
 * once.
 */
package com.alterel.synipc;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.alterel.activitymanagerhelper.RunningAppProcessInfo;
import com.alterel.common.Commons;
import com.alterel.configmanager.UIConfigManager;
import com.alterel.func.process.ProcessUtils;
import com.drarivik.duba.socketbinder.BindSocketName;
import com.drarivik.duba.socketbinder.SocketBinderClient;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.RuntimeCheck;

import java.util.List;

public class SyncIpcCtrl {
    private static SyncIpcCtrl sClient = null;
    public Context mContext = MoSecurityApplication.getInstance();
    private ISyncIpcService mDefSvcIpcClient = null;
    private SocketBinderClient mSocketBinder = null;

    /**
     * Creates the shared instance on first use; callers should obtain it here so they all share
     * the one cached connection.
     */
    public static synchronized SyncIpcCtrl getIns() {
        SyncIpcCtrl syncIpcCtrl;
        synchronized (SyncIpcCtrl.class) {
            if (sClient == null) {
                sClient = new SyncIpcCtrl();
            }
            syncIpcCtrl = sClient;
        }
        return syncIpcCtrl;
    }

    private void initConnection() {
        if (this.mContext != null) {
            // Only the side effect of this provider call matters here; the returned type is
            // discarded.
            this.mContext.getContentResolver().getType(Uri.parse(SyncIPCPrvidor.CONTENT_AUTHORITY + "/start"));
        }
        // Replaces any earlier socket binder and proxy, so a failed connection is never reused
        // after this runs.
        this.mSocketBinder = new SocketBinderClient(BindSocketName.SOCKETNAME);
        if (this.mSocketBinder != null) {
            this.mDefSvcIpcClient = new ISyncIpcService.Stub.Proxy(this.mSocketBinder);
        }
    }

    // Kills the running service process and starts the permanent service again.
    private void RestartIPCService() {
        Log.v("IPC", "RestartIPCService ");
        List<RunningAppProcessInfo> list = ProcessUtils.getRunningAppProcesses();
        if (list != null && list.size() > 0) {
            for (RunningAppProcessInfo runningAppProcessInfo : list) {
                if (runningAppProcessInfo.processName.contains(RuntimeCheck.ALTEREL_SERVICE_PROCESSNAME)) {
                    // Acts on the first process whose name matches: it waits 100 ms, kills it,
                    // starts the service again and returns. If nothing matches, nothing is
                    // restarted.
                    SystemClock.sleep(100L);
                    android.os.Process.killProcess(runningAppProcessInfo.pid);
                    Commons.startPermanentService(this.mContext, 0);
                    return;
                }
            }
        }
    }

    public synchronized void CheckIPCServiceVersion() {
        boolean bCheckLoop;
        bCheckLoop = false;
        int iLastCheckVersion = UIConfigManager.getInstanse(this.mContext).getLastCheckedIPCVersion();
        // The stored version is overwritten before the comparison, so the check runs once per
        // version change: a stored 20030000 triggers it, and the next call reads 20030992 and
        // skips it.
        UIConfigManager.getInstanse(this.mContext).setLastCheckedIPCVersion(20030992);
        // A stored 0 (nothing recorded yet) or the same version skips the check entirely.
        if (iLastCheckVersion != 0 && iLastCheckVersion != 20030992) {
            int curver = 0;
            ISyncIpcService proxyclient = getIPCClient();
            try {
                if (proxyclient != null) {
                    curver = proxyclient.GetServiceVerion();
                    Log.v("IPC", "Current service version " + curver + ", last check version " + iLastCheckVersion);
                    // A null client leaves bCheckLoop false, so a restart follows only a reported
                    // version mismatch or a RemoteException.
                    if (curver != 20030992) {
                        bCheckLoop = true;
                    }
                }
            } catch (RemoteException e) {
                bCheckLoop = true;
            }
            if (bCheckLoop) {
                RestartIPCService();
            }
        }
    }

    public synchronized ISyncIpcService getIPCClient() {
        ISyncIpcService proxyclient;
        if (RuntimeCheck.IsServiceProcess()) {
            proxyclient = new SyncIpcServiceImpl();
        } else {
            boolean bResult = false;
            try {
                // A null client, a false reply or an exception from CheckAlive all lead to
                // initConnection, and the proxy it built is returned.
                if (this.mDefSvcIpcClient != null) {
                    bResult = this.mDefSvcIpcClient.CheckAlive();
                }
                if (!bResult) {
                    initConnection();
                }
            } catch (Exception e) {
                e.printStackTrace();
                initConnection();
            }
            proxyclient = this.mDefSvcIpcClient;
        }
        return proxyclient;
    }
}
