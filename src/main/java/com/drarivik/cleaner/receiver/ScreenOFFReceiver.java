/*
 * Reacts to screen off, either as a broadcast receiver or through MonitorManager, whose
 * TYPE_SCREEN_OFF is routed to onReceive. It records the off state and start time in ScreenState
 * and clears the unlock flag. Only in the service process does it also tell ShakeManager and, when
 * the setting is on, run killBackgroundApps on the shared background thread and store its MB
 * result.
 */
package com.drarivik.cleaner.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Debug;

import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.process.ProcessModel;
import com.alterel.settings.WhiteListsWrapper;
import com.alterel.toolboost.quickcamera.ShakeManager;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.RuntimeCheck;
import com.ixvatra.security.monitor.MonitorManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Screen off: records the state and, when "kill on screen off" is set, kills the running
 * background apps that are not on the ignore list and stores the memory freed (MB) for the toast
 * that ScreenUnlockReceiver shows at the next unlock.
 */
public class ScreenOFFReceiver extends BroadcastReceiver implements MonitorManager.IMonitor {
    private static ScreenOFFReceiver mInstance;

    public static synchronized ScreenOFFReceiver getInstance() {
        if (mInstance == null) {
            mInstance = new ScreenOFFReceiver();
        }
        return mInstance;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Ignores other actions, and does nothing while the application's hasAccess flag is false.
        if (intent == null || !Intent.ACTION_SCREEN_OFF.equals(intent.getAction())
                || !MoSecurityApplication.getInstance().hasAccess.get()) {
            return;
        }
        ScreenState.getInst().setState(ScreenState.STATE_OFF);
        ScreenState.getInst().setScreeOffStartTime(System.currentTimeMillis());
        ServiceConfigManager.getInstanse(context).setScreenUnlock(false);
        if (RuntimeCheck.IsServiceProcess()) {
            ShakeManager.getInst().setScreenOn(ScreenState.STATE_OFF);
            if (ServiceConfigManager.getInstanse(context).getKillProcessScreenOFF()) {
                // Killing and reading process memory run on BackgroundThread, not on the thread
                // that delivered the broadcast.
                BackgroundThread.post(new Runnable() {
                    @Override
                    public void run() {
                        int freedMb = killBackgroundApps(context);
                        ServiceConfigManager.getInstanse(context).setFreeRAMScreenOFF(freedMb);
                    }
                });
            }
        }
    }

    /** Kills the background apps and returns the memory (MB) that their processes held. */
    static int killBackgroundApps(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
        if (procs == null) {
            return 0;
        }
        // Packages never killed: this app itself, plus each package on the task ignore list.
        Set<String> keep = new HashSet<String>();
        keep.add(context.getPackageName());
        List<ProcessModel> ignore = WhiteListsWrapper.getTaskWhiteList(false);
        if (ignore != null) {
            for (ProcessModel m : ignore) {
                keep.add(m.getPkgName());
            }
        }
        Set<String> killed = new HashSet<String>();
        long freedKb = 0;
        for (ActivityManager.RunningAppProcessInfo p : procs) {
            // Skips processes with no package, and those at foreground-service importance or more
            // important (a lower number), so only less important processes are counted and killed.
            if (p.pkgList == null || p.pkgList.length == 0
                    || p.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE) {
                continue;
            }
            // Only the first package of a process decides whether it is kept or killed.
            String pkg = p.pkgList[0];
            if (keep.contains(pkg)) {
                continue;
            }
            // PSS in KB is summed for each process that passes. An app with two processes adds
            // both, e.g. 30000 KB and 10000 KB give 40000 KB.
            Debug.MemoryInfo[] mem = am.getProcessMemoryInfo(new int[] { p.pid });
            if (mem != null && mem.length > 0 && mem[0] != null) {
                freedKb += mem[0].getTotalPss();
            }
            // Set.add returns false for a package already seen, so killBackgroundProcesses runs
            // once per package.
            if (killed.add(pkg)) {
                am.killBackgroundProcesses(pkg);
            }
        }
        // Integer division from KB to MB rounds down: 40000 KB gives 39 MB.
        return (int) (freedKb / 1024);
    }

    @Override
    public int monitorNotify(int type, Object param1, Object param2) {
        if (MonitorManager.TYPE_SCREEN_OFF == type) {
            onReceive((Context) param1, (Intent) param2);
        }
        // Returns 1 for every type, handled or not.
        return 1;
    }
}
