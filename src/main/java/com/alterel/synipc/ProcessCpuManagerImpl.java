/*
 * Flags apps that keep using too much CPU by comparing each check's /proc/stat sample and per-pid
 * tick counts with those of the previous check. Packages at or over the threshold build a streak
 * in mHits and mFirstHitTime, and the second consecutive hit moves them into mAbnormal.
 * getCpuUsage shares the system sample fields, and getAbnormalCpuApps and removeAbnormalCpuApp
 * read and edit the same maps. All of these methods synchronize on this object.
 */
package com.alterel.synipc;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.alterel.cloudconfig.CloudCfgDataWrapper;
import com.alterel.process.abnormaldetection.AbnormalNotificationManager;
import com.alterel.util.ProcessCpuTracker;
import com.alterel.watcher.AbnormalCpuApp;
import com.alterel.watcher.BackgroundThread;
import com.alterel.watcher.CpuAbnormalSceneData;
import com.drarivik.cleaner.receiver.ScreenState;
import com.ixvatra.security.MoSecurityApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The IProcessCpuManager of the service process. Every 20 s it reads /proc/stat and
 * /proc/<pid>/stat of the running apps; an app whose processes use at least the threshold (percent
 * of one core, cloud "process_settings"/"cpu_abnormal_threshold", 50 by default) in two checks in
 * a row becomes an AbnormalCpuApp, and new ones are handed to the CPU notification. Temperatures
 * come from the thermal zones in /sys/class/thermal or the battery.
 */
public class ProcessCpuManagerImpl implements IProcessCpuManager {
    /**
     * The period of check(), and also the age after which getCpuUsage treats the last system
     * sample as stale.
     */
    private static final long CHECK_INTERVAL_MS = 20 * 1000;
    private static final long MIN_SAMPLE_MS = 500;
    private static final int ABNORMAL_HITS = 2;
    private static final int DEFAULT_THRESHOLD = 50;

    private final Context mContext = MoSecurityApplication.getInstance();
    private final ProcessCpuTracker mTracker = new ProcessCpuTracker();
    private final int mCores = Math.max(1, Runtime.getRuntime().availableProcessors());

    private long[] mLastSys;
    /**
     * Set by check() only, so process deltas are divided by system ticks over the same interval
     * even when getCpuUsage took samples in between.
     */
    private long[] mCheckSys;
    private long mLastSysTime;
    private float mCpuUsage;
    private final Map<Integer, Long> mLastProcTicks = new HashMap<Integer, Long>();
    private final Map<String, Integer> mHits = new HashMap<String, Integer>();
    private final Map<String, Long> mFirstHitTime = new HashMap<String, Long>();
    private final Map<String, AbnormalCpuApp> mAbnormal = new LinkedHashMap<String, AbnormalCpuApp>();

    /**
     * The first check only sets baselines because dTotal is 0 then, so hit counts start at the
     * second check and an app can be flagged at the third check at the earliest.
     */
    void start() {
        BackgroundThread.repeat(new Runnable() {
            @Override
            public void run() {
                check();
            }
        }, CHECK_INTERVAL_MS);
    }

    /** Takes a /proc/stat sample and updates the system usage from the one before. */
    private long[] sampleSystem() {
        long[] cur = mTracker.getSystemCpuInfo();
        if (cur == null) {
            return null;
        }
        if (mLastSys != null) {
            // Entries 3 and 4 of the sample count as idle; for example, 1000 ticks in total with
            // 750 idle gives a usage of 0.25. When the total did not grow, the previous usage is
            // kept.
            long dTotal = ProcessCpuTracker.totalTicks(cur) - ProcessCpuTracker.totalTicks(mLastSys);
            long dIdle = (cur[3] - mLastSys[3]) + (cur[4] - mLastSys[4]);
            if (dTotal > 0) {
                mCpuUsage = Math.max(0f, Math.min(1f, (dTotal - dIdle) / (float) dTotal));
            }
        }
        mLastSys = cur;
        mLastSysTime = System.currentTimeMillis();
        return cur;
    }

    /** One check of the running apps' CPU use. */
    synchronized void check() {
        long[] sys = sampleSystem();
        // This is 0 when there is no sample now or none from the previous check; then no
        // percentages are computed this round, and only the new tick baselines are stored.
        long dTotal = sys == null || mCheckSys == null ? 0 : ProcessCpuTracker.totalTicks(sys) - ProcessCpuTracker.totalTicks(mCheckSys);
        mCheckSys = sys;
        long now = System.currentTimeMillis();
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
        Map<String, Integer> usage = new HashMap<String, Integer>();
        Map<String, ActivityManager.RunningAppProcessInfo> mainProc = new HashMap<String, ActivityManager.RunningAppProcessInfo>();
        Map<Integer, Long> ticksNow = new HashMap<Integer, Long>();
        String foreground = null;
        if (procs != null) {
            for (ActivityManager.RunningAppProcessInfo p : procs) {
                if (p.pkgList == null || p.pkgList.length == 0) {
                    continue;
                }
                String pkg = p.pkgList[0];
                // The foreground package is taken before this app is skipped, so it can be this
                // app itself; with several foreground processes, the last one listed wins.
                if (p.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    foreground = pkg;
                }
                if (pkg.equals(mContext.getPackageName())) {
                    continue;
                }
                long ticks = mTracker.getProcessCpuTime(p.pid);
                if (ticks < 0) {
                    continue;
                }
                ticksNow.put(p.pid, ticks);
                Long prev = mLastProcTicks.get(p.pid);
                if (prev != null && dTotal > 0) {
                    // dTotal covers all cores, so multiplying by the core count gives percent of
                    // one core: with 4 cores and 8000 system ticks, a process that used 1000 ticks
                    // scores 1000*100*4/8000 = 50. Each process and each package sum are capped at
                    // 100.
                    int percent = (int) Math.min(100, (ticks - prev) * 100L * mCores / dTotal);
                    Integer sum = usage.get(pkg);
                    usage.put(pkg, Math.min(100, (sum == null ? 0 : sum) + percent));
                    if (!mainProc.containsKey(pkg)) {
                        mainProc.put(pkg, p);
                    }
                }
            }
        }
        mLastProcTicks.clear();
        mLastProcTicks.putAll(ticksNow);

        int threshold = CloudCfgDataWrapper.getCloudCfgIntValue("process_settings", "cpu_abnormal_threshold", DEFAULT_THRESHOLD);
        boolean screenOff = ScreenState.getInst().getState() == ScreenState.STATE_OFF;
        List<AbnormalCpuApp> fresh = new ArrayList<AbnormalCpuApp>();
        for (Map.Entry<String, Integer> e : usage.entrySet()) {
            String pkg = e.getKey();
            if (e.getValue() < threshold) {
                mHits.remove(pkg);
                mFirstHitTime.remove(pkg);
                continue;
            }
            int hits = (mHits.containsKey(pkg) ? mHits.get(pkg) : 0) + 1;
            mHits.put(pkg, hits);
            if (!mFirstHitTime.containsKey(pkg)) {
                mFirstHitTime.put(pkg, now);
            }
            // Example: 60% at one check gives one hit, and 55% at the next gives two and flags the
            // app, with firstAbnormalTime taken from the first of those checks; a drop below the
            // threshold in between would have reset the streak.
            if (hits < ABNORMAL_HITS) {
                continue;
            }
            AbnormalCpuApp app = mAbnormal.get(pkg);
            if (app == null) {
                app = new AbnormalCpuApp();
                app.pkgName = pkg;
                app.firstAbnormalTime = mFirstHitTime.get(pkg);
                app.pkgVersion = versionCode(pkg);
                mAbnormal.put(pkg, app);
                fresh.add(app);
            }
            app.pid = mainProc.get(pkg).pid;
            app.cpuUsage = e.getValue();
            app.lastAbnormalTime = now;
            app.envId = screenOff ? AbnormalCpuApp.ENV_SCREEN_OFF : AbnormalCpuApp.ENV_SCREEN_ON;
            // True when the screen is off and the streak began no later than one interval after
            // the screen went off: screen off at 100000 ms and a first hit at 115000 ms gives
            // 115000 <= 120000, so true.
            app.isTotalScreenOff = screenOff && app.firstAbnormalTime <= ScreenState.getInst().getScreeOffStartTime() + CHECK_INTERVAL_MS;
            if (screenOff) {
                CpuAbnormalSceneData.getInstance().addUseCpuLongTime(pkg);
            }
        }
        // A package that was not measured this check, even for one round, loses its streak and
        // must start again.
        mHits.keySet().retainAll(usage.keySet());
        mFirstHitTime.keySet().retainAll(usage.keySet());
        // apps that are no longer running leave the list
        for (Iterator<String> it = mAbnormal.keySet().iterator(); it.hasNext(); ) {
            // When dTotal is 0, usage is empty, so without this guard every flagged app would be
            // dropped after a check that could not measure.
            if (!usage.containsKey(it.next()) && dTotal > 0) {
                it.remove();
            }
        }
        // Only a newly flagged app triggers the notification, which then gets a copy of the whole
        // list, the system usage and the foreground package.
        if (!fresh.isEmpty()) {
            AbnormalNotificationManager.getIns().notifyCPU(mContext, new ArrayList<AbnormalCpuApp>(mAbnormal.values()),
                    mCpuUsage, foreground);
        }
    }

    private int versionCode(String pkg) {
        try {
            return mContext.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public synchronized float getCpuUsage() {
        // With no sample, or one older than an interval, two samples are taken 500 ms apart,
        // blocking the caller while it holds the lock, so check() waits too. Otherwise the value
        // from the last two samples is returned.
        if (mLastSys == null || System.currentTimeMillis() - mLastSysTime > CHECK_INTERVAL_MS) {
            sampleSystem();
            try {
                Thread.sleep(MIN_SAMPLE_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            sampleSystem();
        }
        return mCpuUsage;
    }

    @Override
    public float getTemperature(int type) {
        float temp = type == 2 ? readThermalZones() : 0;
        return temp > 0 ? temp : readBatteryTemperature();
    }

    /** Highest CPU-like thermal zone (any zone when none is named for the CPU), in degrees. */
    private static float readThermalZones() {
        File[] zones = new File("/sys/class/thermal").listFiles();
        float cpuMax = 0, anyMax = 0;
        if (zones != null) {
            for (File zone : zones) {
                if (!zone.getName().startsWith("thermal_zone")) {
                    continue;
                }
                float t = parseTemp(ProcessCpuTracker.readFirstLine(zone.getPath() + "/temp"));
                if (t <= 0) {
                    continue;
                }
                String type = ProcessCpuTracker.readFirstLine(zone.getPath() + "/type");
                type = type == null ? "" : type.toLowerCase();
                if (type.contains("cpu") || type.contains("soc") || type.contains("tsens")
                        || type.contains("x86_pkg") || type.contains("core")) {
                    cpuMax = Math.max(cpuMax, t);
                }
                anyMax = Math.max(anyMax, t);
            }
        }
        return cpuMax > 0 ? cpuMax : anyMax;
    }

    /** Millidegrees or degrees to degrees; 0 for unreadable or implausible values. */
    private static float parseTemp(String s) {
        try {
            float v = Float.parseFloat(s.trim());
            // Values above 1000 are taken as millidegrees, so "45000" gives 45.0 while "45" stays
            // 45. Anything outside 0 to 150 after that, or a null line, gives 0.
            if (v > 1000) {
                v /= 1000f;
            }
            return v > 0 && v < 150 ? v : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    private float readBatteryTemperature() {
        // Registering a null receiver returns the sticky battery intent without listening. The
        // extra is in tenths of a degree, so 312 gives 31.2, and no intent gives 0.
        Intent battery = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int tenths = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        return tenths / 10f;
    }

    @Override
    public synchronized List<AbnormalCpuApp> getAbnormalCpuApps() {
        // The list is a copy, but its AbnormalCpuApp objects are the same ones that later checks
        // keep updating.
        return new ArrayList<AbnormalCpuApp>(mAbnormal.values());
    }

    @Override
    public synchronized void removeAbnormalCpuApp(String pkgName) {
        // Clearing all three maps means the app needs two more consecutive hits to come back, and
        // it then counts as new and triggers a notification again.
        mAbnormal.remove(pkgName);
        mHits.remove(pkgName);
        mFirstHitTime.remove(pkgName);
    }
}
