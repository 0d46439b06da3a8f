/*
 * Polls the running app processes on the background thread every POLL_INTERVAL_MS and compares
 * their pids with those of the previous poll. A new pid of a user app in the foreground is
 * reported as an app open. A user app that had no process at the last poll and now runs in the
 * background is recorded as a self start, tagged with the index of an autostart broadcast seen
 * within ACTION_MATCH_MS, or -1. After each poll, apps whose self starts in the last WINDOW_MS
 * reach the cloud threshold are checked against the ones already notified, and any newcomer
 * triggers one notification carrying the whole list. removeAutoStartApps and
 * clearExpiredAutoStartApps change the handled times and notified set that shape later lists.
 */
package com.alterel.synipc;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.alterel.autostarts.core.AutostartDefine;
import com.alterel.autostarts.core.FreqStartApp;
import com.alterel.autostarts.core.FreqStartDatabase;
import com.alterel.cloudconfig.CloudCfgDataWrapper;
import com.alterel.process.abnormaldetection.AbnormalNotificationManager;
import com.alterel.util.PackageUtil;
import com.alterel.watcher.AppOpenWatcherMemoryData;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The IAutostartService of the service process. Every 15 s it looks at the running app processes:
 * a user app that appears in the background started by itself and is recorded in FreqStartDatabase
 * (with the system broadcast seen just before it, if any); one that appears in the foreground was
 * opened (AppOpenWatcherMemoryData). An app with at least the threshold number of self starts
 * (cloud "process_settings"/"freqstart_count_threshold", 5) in the last 6 hours is a frequent
 * starter; new ones go to the lag notification.
 */
public class AutostartServiceImpl implements IAutostartService {
    /**
     * 15 s between polls; a process that starts and dies within one interval is never seen.
     */
    private static final long POLL_INTERVAL_MS = 15 * 1000;
    /**
     * The counting window: 6 × 3600 × 1000 = 21,600,000 ms.
     */
    private static final long WINDOW_MS = 6 * 3600 * 1000L;
    /**
     * A broadcast counts as the cause only if it arrived at most 10 s before the poll that saw the
     * start.
     */
    private static final long ACTION_MATCH_MS = 10 * 1000;
    /**
     * Used when the cloud config has no value for the threshold.
     */
    private static final int DEFAULT_THRESHOLD = 5;

    private final Context mContext = MoSecurityApplication.getInstance();
    /**
     * Pids of each user package at the last poll; null until the first poll ends, so that first
     * poll only builds a baseline and records nothing.
     */
    private Map<String, Set<Integer>> mKnownPids;
    /**
     * Package to the time it was marked handled; only starts recorded after that time count toward
     * the package again.
     */
    private final Map<String, Long> mHandledTime = new HashMap<String, Long>();
    /**
     * Packages already included in a notification; only a package missing from this set makes a
     * new notification.
     */
    private final Set<String> mNotified = new HashSet<String>();
    /**
     * Both fields are volatile because the receiver writes them on the main thread and poll reads
     * them on the background thread; -1 and 0 mean no broadcast yet.
     */
    private volatile int mLastActionIdx = -1;
    private volatile long mLastActionTime;

    private final BroadcastReceiver mActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent gives a null action; any action not found gives a negative index and
            // is ignored.
            int idx = AutostartDefine.indexOf(intent == null ? null : intent.getAction());
            if (idx >= 0) {
                mLastActionIdx = idx;
                mLastActionTime = System.currentTimeMillis();
            }
        }
    };

    void start() {
        IntentFilter plain = new IntentFilter();
        IntentFilter pkg = new IntentFilter();
        // Package broadcasts carry a package: URI and match only a filter with that data scheme,
        // so they need their own filter.
        pkg.addDataScheme("package");
        for (String action : AutostartDefine.ACTION_AUTOSTART) {
            (action.startsWith("android.intent.action.PACKAGE_") ? pkg : plain).addAction(action);
        }
        // Exported so broadcasts sent by the system and other apps reach the receiver.
        mContext.registerReceiver(mActionReceiver, plain, Context.RECEIVER_EXPORTED);
        mContext.registerReceiver(mActionReceiver, pkg, Context.RECEIVER_EXPORTED);
        BackgroundThread.repeat(new Runnable() {
            @Override
            public void run() {
                poll();
            }
        }, POLL_INTERVAL_MS);
    }

    /** One look at the running processes. */
    synchronized void poll() {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // A null list skips the scan but still replaces mKnownPids with an empty map, so every
        // process seen at the next poll counts as new.
        List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
        Map<String, Set<Integer>> current = new HashMap<String, Set<Integer>>();
        long now = System.currentTimeMillis();
        Set<String> startedNow = new HashSet<String>();
        String foreground = null;
        if (procs != null) {
            for (ActivityManager.RunningAppProcessInfo p : procs) {
                if (p.pkgList == null || p.pkgList.length == 0) {
                    continue;
                }
                // A process is credited to the first package in its package list only.
                String pkg = p.pkgList[0];
                // Lower importance values mean more important, so everything at or above
                // foreground counts as in front.
                boolean inFront = p.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                if (inFront) {
                    // Set before the own-app and system filters, so the foreground package can be
                    // a system app; when several are in front, the last one wins.
                    foreground = pkg;
                }
                if (pkg.equals(mContext.getPackageName()) || PackageUtil.isSystemApp(pkg)) {
                    continue;
                }
                Set<Integer> pids = current.get(pkg);
                if (pids == null) {
                    pids = new HashSet<Integer>();
                    current.put(pkg, pids);
                }
                pids.add(p.pid);
                Set<Integer> before = mKnownPids == null ? null : mKnownPids.get(pkg);
                // Skips every process on the first poll and any pid already seen last time.
                if (mKnownPids == null || (before != null && before.contains(p.pid))) {
                    continue;
                }
                if (inFront) {
                    AppOpenWatcherMemoryData.getIns().onAppOpened(pkg, now);
                } else if (before == null && startedNow.add(pkg)) {
                    // Example: a broadcast 8 s before now passes its index; at 12 s, or with no
                    // broadcast yet (time 0), env is -1.
                    int env = now - mLastActionTime <= ACTION_MATCH_MS ? mLastActionIdx : -1;
                    FreqStartDatabase.getInstance().addFreqStartRecord(pkg, now, env);
                }
            }
        }
        // Replaced whole, so a package whose processes all died counts as a new start when it
        // comes back.
        mKnownPids = current;
        notifyNewFrequentStarters(foreground);
    }

    private int threshold() {
        return CloudCfgDataWrapper.getCloudCfgIntValue("process_settings", "freqstart_count_threshold", DEFAULT_THRESHOLD);
    }

    private void notifyNewFrequentStarters(String foreground) {
        List<FreqStartApp> apps = getFreqStartApps();
        boolean fresh = false;
        for (FreqStartApp app : apps) {
            // |= keeps scanning, so every current frequent app is added to mNotified even after
            // the first newcomer.
            fresh |= mNotified.add(app.pkgName);
        }
        if (!fresh) {
            return;
        }
        AbnormalNotificationManager.NotifySceneDataFreqstart data = new AbnormalNotificationManager.NotifySceneDataFreqstart();
        data.foregroundPkgName = foreground;
        data.list = apps;
        // apps cannot be empty here because fresh is true only after at least one add.
        FreqStartApp top = apps.get(0);
        // envId is an index into ACTION_AUTOSTART; -1 gives a null action.
        String action = top.envId >= 0 ? AutostartDefine.ACTION_AUTOSTART[top.envId] : null;
        short scene = AbnormalNotificationManager.NotifyUtils.getNotifyScene(action);
        // The second argument is true once the top app reaches twice the threshold, e.g. 10 starts
        // with the default 5.
        AbnormalNotificationManager.getIns().notify(scene, top.totalCount >= 2 * threshold(), data);
    }

    @Override
    public synchronized List<FreqStartApp> getFreqStartApps() {
        long since = System.currentTimeMillis() - WINDOW_MS;
        int threshold = threshold();
        List<FreqStartApp> result = new ArrayList<FreqStartApp>();
        FreqStartDatabase db = FreqStartDatabase.getInstance();
        // A null package asks for the records of every package since the window start.
        for (FreqStartDatabase.FreqStartRecord r : db.queryFreqStartRecords(null, since)) {
            Long handled = mHandledTime.get(r.pkgName);
            // For a package handled inside the window, only records after the handled time are
            // used. Example: handled 2 h ago, so only starts since then count, and with none the
            // package is skipped.
            if (handled != null && handled > since) {
                List<FreqStartDatabase.FreqStartRecord> after = db.queryFreqStartRecords(r.pkgName, handled);
                if (after.isEmpty()) {
                    continue;
                }
                r = after.get(0);
            }
            // Example: with threshold 5, a record with count 4 is left out and one with count 5 is
            // included.
            if (r.count >= threshold) {
                FreqStartApp app = new FreqStartApp();
                app.pkgName = r.pkgName;
                app.totalCount = r.count;
                app.firstTime = r.firstTime;
                app.lastTime = r.lastTime;
                app.envId = r.envId;
                result.add(app);
            }
        }
        return result;
    }

    @Override
    public synchronized void removeAutoStartApps(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            // The handled time makes getFreqStartApps count only later starts for this package,
            // and removing it from mNotified lets it trigger a notification again once it
            // qualifies.
            mHandledTime.put(pkgName, System.currentTimeMillis());
            mNotified.remove(pkgName);
        }
    }

    /** Forgets handled marks older than the window and notified apps that are no longer frequent. */
    @Override
    public synchronized void clearExpiredAutoStartApps() {
        long since = System.currentTimeMillis() - WINDOW_MS;
        // Handled marks at or before the window start are dropped, because getFreqStartApps
        // already ignores them.
        for (Iterator<Long> it = mHandledTime.values().iterator(); it.hasNext(); ) {
            if (it.next() <= since) {
                it.remove();
            }
        }
        Set<String> frequent = new HashSet<String>();
        for (FreqStartApp app : getFreqStartApps()) {
            frequent.add(app.pkgName);
        }
        // Keeps only notified packages that are still frequent, so one that drops out and later
        // qualifies again is notified anew.
        mNotified.retainAll(frequent);
    }
}
