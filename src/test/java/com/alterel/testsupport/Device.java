package com.alterel.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Sets up what a device would hold for a test: installed apps, running processes with their memory
 * (PSS), and the total/available memory. Tests that use running apps run with
 * {@code @Config(shadows = Device.Am.class)}: Robolectric's ActivityManager has no process memory
 * and its killBackgroundProcesses leaves the process running.
 */
public final class Device {
    private static final List<ActivityManager.RunningAppProcessInfo> sProcs = new ArrayList<>();

    private Device() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a user app (system=false) or a system app under the given label. */
    public static PackageInfo install(String pkg, String label, boolean system) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionName = "1.0";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.processName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        pi.applicationInfo.uid = 10000 + Math.abs(pkg.hashCode() % 9000);
        shadowOf(app().getPackageManager()).installPackage(pi);
        return pi;
    }

    /** Starts a process of an installed package that holds pssKb kilobytes. */
    public static void run(String pkg, int pid, int pssKb) {
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[] {pkg});
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        p.uid = 10000 + Math.abs(pkg.hashCode() % 9000);
        sProcs.add(p);
        Am.sPss.put(pid, pssKb);
        publish();
    }

    /** Total and available memory in bytes. */
    public static void memory(long total, long avail) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.totalMem = total;
        mi.availMem = avail;
        mi.threshold = total / 10;
        shadowOf(am()).setMemoryInfo(mi);
    }

    public static boolean isRunning(String pkg) {
        for (ActivityManager.RunningAppProcessInfo p : sProcs) {
            if (p.processName.equals(pkg)) return true;
        }
        return false;
    }

    private static ActivityManager am() {
        return (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
    }

    private static void publish() {
        shadowOf(am()).setProcesses(new ArrayList<>(sProcs));
    }

    /** ActivityManager with per-process memory, whose killBackgroundProcesses ends the process. */
    @Implements(ActivityManager.class)
    public static class Am extends ShadowActivityManager {
        static final Map<Integer, Integer> sPss = new HashMap<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] out = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                out[i] = new Debug.MemoryInfo();
                Integer kb = sPss.get(pids[i]);
                out[i].otherPss = kb == null ? 0 : kb;
            }
            return out;
        }

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            super.killBackgroundProcesses(packageName);
            for (Iterator<ActivityManager.RunningAppProcessInfo> it = sProcs.iterator(); it.hasNext(); ) {
                if (it.next().processName.equals(packageName)) it.remove();
            }
            publish();
        }

        @Resetter
        public static void reset() {
            ShadowActivityManager.reset();
            sPss.clear();
            sProcs.clear();
        }
    }
}
