/*
 * Runs up to three CPU checks, enabled by CpuCheckSettings, and delivers each result list to the
 * callback as soon as that check ends, in the order abnormal, normal, recent task. Settings and
 * callback should be set before startCpuCheck. The normal check reads each running process's CPU
 * time and the system tick total, sleeps SAMPLE_MILLIS, reads them again, and turns the
 * differences into percent of one core. It then sums the results per package and keeps those at or
 * above CPU_NORMAL_THRESHOLD. All instances share one static ProcessCpuTracker.
 */
package com.alterel.ui.process;

import android.app.ActivityManager;
import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alterel.synipc.IProcessCpuManager;
import com.alterel.synipc.ServiceManager;
import com.alterel.util.PackageUtil;
import com.alterel.util.ProcessCpuTracker;
import com.alterel.watcher.AbnormalCpuApp;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the apps that load the CPU. Type 1: the CPU-abnormal apps that the CPU service keeps;
 * type 2: running apps whose processes use at least CPU_NORMAL_THRESHOLD percent of one core right
 * now, measured from /proc/&lt;pid&gt;/stat against /proc/stat over a short interval; type 3: the
 * recent tasks (asked for when the phone is already hot). Each type asked for is reported once
 * through ICpuCheckCallback.onCheckFinished.
 */
public class CpuCheckUtils {
    public static final int TYPE_CPU_ABNORMAL = 1;
    public static final int TYPE_CPU_NORMAL = 2;
    public static final int TYPE_RECENT_TASK = 3;
    /** Percent of one core (as the CPU service counts) from which a running app counts as CPU-heavy. */
    public static final int CPU_NORMAL_THRESHOLD = 10;
    /**
     * Length of the sampling window; a synchronous check blocks the caller at least this long.
     */
    private static final long SAMPLE_MILLIS = 1000;
    /**
     * Static, so every instance and check thread reads through the same tracker.
     */
    private static final ProcessCpuTracker TRACKER = new ProcessCpuTracker();

    public static class CpuData {
        public String pkgName;
        /** Percent of one core now. */
        public int cpuUsage;
        /** Percent of one core on average since the process started. */
        public int avgCpu;
        /** OOM level from the process importance: 0 foreground .. 9 cached; 5 and up may be killed. */
        public int oom;
    }

    public static class CpuCheckSettings {
        /**
         * By default types 1 and 2 run and type 3 does not.
         */
        public boolean needCheckCpuAbnormal = true;
        public boolean needCheckCpuNormal = true;
        public boolean needCheckRecentTask = false;
    }

    public interface ICpuCheckCallback {
        void onCheckFinished(int type, List<CpuData> data);
    }

    /**
     * A null argument to setCpuCheckSettings keeps the current settings.
     */
    private CpuCheckSettings mSettings = new CpuCheckSettings();
    private ICpuCheckCallback mCallback;

    public void setCpuCheckSettings(CpuCheckSettings settings) {
        if (settings != null) {
            mSettings = settings;
        }
    }

    public void setCpuCheckCallBack(ICpuCheckCallback callback) {
        mCallback = callback;
    }

    /** Runs the check on a new thread when async, else on the calling thread. */
    public void startCpuCheck(boolean async) {
        if (async) {
            // In async mode the callback runs on this new thread, so UI work inside it has to be
            // moved to the main thread.
            new Thread(new Runnable() {
                public void run() {
                    doCheck();
                }
            }, "CpuCheckUtils").start();
        } else {
            doCheck();
        }
    }

    private void doCheck() {
        Context ctx = MoSecurityApplication.getInstance();
        if (mSettings.needCheckCpuAbnormal) {
            // An empty list is still delivered, so the callback hears once from each enabled type.
            finish(TYPE_CPU_ABNORMAL, checkAbnormal());
        }
        if (mSettings.needCheckCpuNormal) {
            finish(TYPE_CPU_NORMAL, checkNormal(ctx));
        }
        if (mSettings.needCheckRecentTask) {
            finish(TYPE_RECENT_TASK, checkRecentTask(ctx));
        }
    }

    /**
     * Without a callback the results are computed and dropped.
     */
    private void finish(int type, List<CpuData> data) {
        if (mCallback != null) {
            mCallback.onCheckFinished(type, data);
        }
    }

    private List<CpuData> checkAbnormal() {
        List<CpuData> list = new ArrayList<CpuData>();
        IProcessCpuManager cpuManager = (IProcessCpuManager) ServiceManager.getInstance()
                .getService(ServiceManager.PROCESS_CPU_MANAGER);
        // No CPU service yields an empty type 1 list.
        if (cpuManager == null) {
            return list;
        }
        try {
            List<AbnormalCpuApp> apps = CpuUiUtils.getCpuAbnormalListNoDuplex(cpuManager.getAbnormalCpuApps());
            if (apps != null) {
                for (AbnormalCpuApp app : apps) {
                    CpuData d = new CpuData();
                    d.pkgName = app.pkgName;
                    d.cpuUsage = app.cpuUsage;
                    // The service gives one usage figure, so it also stands in for the average,
                    // and the OOM level is fixed at 5.
                    d.avgCpu = app.cpuUsage;
                    d.oom = 5;
                    list.add(d);
                }
            }
        } catch (RemoteException e) {
            // On a remote failure the entries added before the error are still returned.
            e.printStackTrace();
        }
        return list;
    }

    private List<CpuData> checkNormal(Context ctx) {
        List<CpuData> list = new ArrayList<CpuData>();
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procs = am == null ? null : am.getRunningAppProcesses();
        if (procs == null || procs.isEmpty()) {
            return list;
        }
        String self = ctx.getPackageName();
        Map<Integer, Long> before = new HashMap<Integer, Long>();
        for (ActivityManager.RunningAppProcessInfo p : procs) {
            // First reading of every pid's CPU time, taken before the sleep.
            before.put(p.pid, TRACKER.getProcessCpuTime(p.pid));
        }
        long totalBefore = readTotalJiffies();
        try {
            Thread.sleep(SAMPLE_MILLIS);
        } catch (InterruptedException e) {
            // The interrupt flag is restored and the sample goes on with a shorter window; the
            // ratio still holds because both deltas cover the same time.
            Thread.currentThread().interrupt();
        }
        long totalDelta = readTotalJiffies() - totalBefore;
        double uptime = readUptimeSeconds();
        // Process start time is converted to seconds at 100 ticks per second.
        long hz = 100;
        int cores = Math.max(1, Runtime.getRuntime().availableProcessors());
        Map<String, CpuData> byPkg = new HashMap<String, CpuData>();
        for (ActivityManager.RunningAppProcessInfo p : procs) {
            long cpuTimeBefore = before.get(p.pid);
            long cpuTimeAfter = TRACKER.getProcessCpuTime(p.pid);
            long start = TRACKER.getProcessStartTime(p.pid);
            // A negative tracker reading or no elapsed system ticks skips the process.
            if (cpuTimeBefore < 0 || cpuTimeAfter < 0 || start < 0 || totalDelta <= 0) {
                continue;
            }
            // The system total counts ticks of all cores, so multiplying by cores gives percent of
            // one core. With 4 cores and 400 system ticks, a process using 20 ticks scores 20 *
            // 100 * 4 / 400 = 20.
            int usage = (int) ((cpuTimeAfter - cpuTimeBefore) * 100 * cores / totalDelta);
            double lifeSec = uptime - (double) start / hz;
            // Average is total CPU seconds over seconds alive; 3000 ticks over 300 s gives 30 /
            // 300 * 100 = 10. When uptime is unknown the current usage is used instead.
            int avg = lifeSec > 0 ? (int) (cpuTimeAfter / (double) hz * 100 / lifeSec) : usage;
            // The package is the first entry of pkgList, else the process name; this app and
            // packages not installed are dropped.
            String pkg = (p.pkgList != null && p.pkgList.length > 0) ? p.pkgList[0] : p.processName;
            if (TextUtils.isEmpty(pkg) || pkg.equals(self) || !PackageUtil.isPkgInstalled(pkg)) {
                continue;
            }
            // Processes of one package are merged: usage and average are summed, and OOM keeps the
            // lowest, most important level.
            CpuData d = byPkg.get(pkg);
            if (d == null) {
                d = new CpuData();
                d.pkgName = pkg;
                d.oom = importanceToOom(p.importance);
                byPkg.put(pkg, d);
            }
            d.cpuUsage += usage;
            d.avgCpu += avg;
            d.oom = Math.min(d.oom, importanceToOom(p.importance));
        }
        for (CpuData d : byPkg.values()) {
            // The threshold applies to the summed usage of the package.
            if (d.cpuUsage >= CPU_NORMAL_THRESHOLD) {
                list.add(d);
            }
        }
        return list;
    }

    @SuppressWarnings("deprecation")
    private List<CpuData> checkRecentTask(Context ctx) {
        List<CpuData> list = new ArrayList<CpuData>();
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return list;
        }
        // Up to 10 recent tasks with flags 0.
        List<ActivityManager.RecentTaskInfo> tasks = am.getRecentTasks(10, 0);
        if (tasks == null) {
            return list;
        }
        for (ActivityManager.RecentTaskInfo t : tasks) {
            String pkg = t.baseIntent != null && t.baseIntent.getComponent() != null
                    ? t.baseIntent.getComponent().getPackageName() : null;
            if (TextUtils.isEmpty(pkg) || pkg.equals(ctx.getPackageName())) {
                continue;
            }
            CpuData d = new CpuData();
            d.pkgName = pkg;
            // Recent tasks carry no CPU figures: usage and average stay 0, and OOM is fixed at 5.
            d.oom = 5;
            list.add(d);
        }
        return list;
    }

    /** Maps RunningAppProcessInfo.importance to the old oom_adj scale. */
    static int importanceToOom(int importance) {
        // Each importance up to a bound maps to that bound's level; IMPORTANCE_VISIBLE gives 1,
        // and anything above IMPORTANCE_SERVICE gives 9.
        if (importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            return 0;
        } else if (importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
            return 1;
        } else if (importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE) {
            return 2;
        } else if (importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
            return 5;
        }
        return 9;
    }

    private static long readTotalJiffies() {
        long[] sys = TRACKER.getSystemCpuInfo();
        // 0 when the system CPU line cannot be read.
        return sys == null ? 0 : ProcessCpuTracker.totalTicks(sys);
    }

    private static double readUptimeSeconds() {
        // First field of /proc/uptime, seconds since boot; 0 when the file is missing or the field
        // does not parse.
        String line = ProcessCpuTracker.readFirstLine("/proc/uptime");
        try {
            return line == null ? 0 : Double.parseDouble(line.trim().split("\\s+")[0]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
