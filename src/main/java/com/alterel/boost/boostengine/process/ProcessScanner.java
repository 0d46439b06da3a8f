/*
 * Scans and kills running apps for the boost engine's memory task. scan merges running processes
 * into one ProcessModel per package, adds memory, service, account and app details, then decides
 * for each app whether lists hide it and whether it starts checked; every model goes into the
 * result, but only unhidden ones reach the listener. clean kills a given list in the background
 * and totals the memory those models recorded at scan time. The read helpers leave defaults such
 * as zero memory or no accounts when a system call fails.
 */
package com.alterel.boost.boostengine.process;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Debug;

import com.alterel.activitymanagerhelper.RunningAppProcessInfo;
import com.alterel.func.process.CleanProcessUtilBackground;
import com.alterel.func.process.IPhoneMemoryInfo;
import com.alterel.func.process.ProcessInfoHelper;
import com.alterel.func.process.ProcessInfoHelperImpl;
import com.alterel.func.process.ProcessModel;
import com.alterel.func.process.ProcessOOMInfo;
import com.alterel.func.process.ProcessScanFilter;
import com.alterel.func.process.ProcessUtils;
import com.alterel.settings.WhiteListsWrapper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The memory task of the boost engine: groups the running processes by app, reads their memory
 * (PSS) from ActivityManager and their names from PackageManager, and applies the ignore list;
 * cleaning kills the apps' background processes.
 */
public class ProcessScanner {

    /** An app using more than this share of total memory (percent) counts as abnormal. */
    private static final int ABNORMAL_MEMORY_PERCENT = 15;

    /**
     * Called once per app found by scan or killed by clean.
     */
    public interface ItemListener {
        void onItem(ProcessModel model);
    }

    public static ProcessResult scan(Context context, ProcessScanSetting setting, ItemListener listener) {
        ProcessResult result = new ProcessResult();
        PackageManager pm = context.getPackageManager();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String ownPkg = context.getPackageName();

        // A LinkedHashMap keeps packages in the order their first process was seen, which becomes
        // the order of the result.
        Map<String, ProcessModel> models = new LinkedHashMap<String, ProcessModel>();
        for (RunningAppProcessInfo info : ProcessUtils.getRunningAppProcesses()) {
            String pkg = info.getPkgName();
            if (pkg == null) {
                continue;
            }
            ProcessModel model = models.get(pkg);
            // The first process of a package creates its model; later ones keep the lowest
            // importance and OOM adjustment, so processes at 100 and 400 give 100.
            if (model == null) {
                model = new ProcessModel();
                model.setPkgName(pkg);
                model.setUid(info.uid);
                model.setImportanceValue(info.importance);
                model.setOOMADJ(ProcessOOMInfo.GetProcessOOM(info.pid));
                models.put(pkg, model);
            } else {
                model.setImportanceValue(Math.min(model.getImportanceValue(), info.importance));
                model.setOOMADJ(Math.min(model.getOOMADJ(), ProcessOOMInfo.GetProcessOOM(info.pid)));
            }
            // All pids are collected so that readMemory sums the memory of every process of the
            // app.
            model.getPids().add(info.pid);
            model.getProcStates().add(info.importance);
            if (pkg.equals(ownPkg) || ProcessInfoHelperImpl.isOwnPid(info.pid)) {
                model.mIsHide = true;
            }
        }
        // Memory is read before the loop below because the abnormal check needs it.
        readMemory(am, models);
        readServices(am, models);
        Map<String, Integer> ignored = new HashMap<String, Integer>();
        List<ProcessModel> whiteList = WhiteListsWrapper.getTaskWhiteList(false);
        if (whiteList != null) {
            for (ProcessModel w : whiteList) {
                ignored.put(w.getPkgName(), w.getIgnoreMark());
            }
        }
        ProcessScanFilter.LauncherProcFilter launcher = new ProcessScanFilter.LauncherProcFilter(context, true);
        java.util.Set<String> accountPkgs = getAccountPackages(context);
        IPhoneMemoryInfo mem = ProcessInfoHelper.getPhoneMemoryInfo();
        result.mTotalMem = mem.getTotalMemoryByte();
        result.mTotalAvailMem = mem.getAvailableMemoryByte();
        // With checkLastApp lastApp stays null, so no app is left unchecked for being the last
        // one; otherwise it is the package of the most recent task other than this app.
        String lastApp = (setting != null && setting.checkLastApp) ? null : getLastApp(am, ownPkg);

        for (ProcessModel model : models.values()) {
            String pkg = model.getPkgName();
            try {
                ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
                model.setTitle(ai.loadLabel(pm).toString());
                model.setAppFlags(ai.flags);
                // System and updated system apps get type 4, which keeps them unchecked below;
                // others get type 2.
                boolean system = (ai.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
                model.type = system ? 4 : 2;
                model.mbSystemSignaturesApp = pm.checkSignatures("android", pkg) == PackageManager.SIGNATURE_MATCH;
                // Persistent apps are marked as not killable and hidden.
                if ((ai.flags & ApplicationInfo.FLAG_PERSISTENT) != 0) {
                    model.setKillLevel(ProcessModel.KILL_LEVEL.UNABLE);
                    model.mIsHide = true;
                }
                model.setPkgStatus((ai.flags & ApplicationInfo.FLAG_STOPPED) != 0 ? 2 : 1);
            } catch (PackageManager.NameNotFoundException e) {
                // a process without an installed app (system daemon): not listed
                model.mIsHide = true;
                model.type = 4;
            }
            if (launcher.IsLauncherPkg(pkg)) {
                model.mIsHide = true;
            }
            model.setImportanceState(toImportanceState(model.getImportanceValue()));
            model.setAccoutStatus(accountPkgs.contains(pkg) ? 1 : 0);
            // Only user apps with a known total are tested; 700 MB of 4 GB gives 734003200 * 100 /
            // 4294967296 = 17 in integer division, which reaches 15 and marks the app abnormal.
            if (result.mTotalMem > 0 && model.type == 2
                    && model.getMemory() * 100 / result.mTotalMem >= ABNORMAL_MEMORY_PERCENT) {
                model.setAbnormal(true);
            }
            boolean checked;
            Integer mark = ignored.get(pkg);
            // The ignore list comes first (unchecked, reason 1), then system type (unchecked,
            // reason 2); other apps are checked unless they are the last app and not abnormal.
            if (mark != null) {
                model.setIgnoreMark(mark);
                model.setCheckReason(1);
                checked = false;
            } else if (model.type == 4) {
                model.setCheckReason(2);
                checked = false;
            } else {
                // the app the user just left stays unchecked unless asked (one-tap shortcut)
                checked = !pkg.equals(lastApp) || model.isAbnormal();
            }
            model.setChecked(checked);
            result.getData().add(model);
            // Hidden models stay in the result's data but are not reported.
            if (listener != null && !model.mIsHide) {
                listener.onItem(model);
            }
        }
        return result;
    }

    /** Kills each app; the result holds the memory freed and the available memory after it. */
    public static ProcessResult clean(Context context, List<ProcessModel> list, ItemListener listener) {
        ProcessResult result = new ProcessResult();
        // Available memory is read before any kill so the figure reported afterwards is never
        // below it.
        long availBefore = ProcessInfoHelper.getAvailableMemoryByte();
        for (ProcessModel model : list) {
            // Apps marked UNABLE during the scan are skipped.
            if (model.getKillLevel() == ProcessModel.KILL_LEVEL.UNABLE) {
                continue;
            }
            // Only apps whose kill returns true count, and the freed figure is their memory from
            // the scan, not a new measurement.
            if (ProcessUtils.killBackground(model.getPkgName())) {
                result.mTotalCleanMem += model.getMemory();
                result.getData().add(model);
                CleanProcessUtilBackground.getInstance().addPkg(model.getPkgName());
                if (listener != null) {
                    listener.onItem(model);
                }
            }
        }
        ProcessInfoHelperImpl.getInst().addCleanedMemory(result.mTotalCleanMem);
        IPhoneMemoryInfo mem = ProcessInfoHelper.getPhoneMemoryInfo();
        result.mTotalMem = mem.getTotalMemoryByte();
        result.mTotalAvailMem = Math.max(mem.getAvailableMemoryByte(), availBefore);
        return result;
    }

    private static void readMemory(ActivityManager am, Map<String, ProcessModel> models) {
        for (ProcessModel model : models.values()) {
            List<Integer> pids = model.getPids();
            // The pid list is copied into the int array that getProcessMemoryInfo takes.
            int[] arr = new int[pids.size()];
            for (int i = 0; i < arr.length; i++) {
                arr[i] = pids.get(i);
            }
            long bytes = 0;
            try {
                Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(arr);
                if (infos != null) {
                    for (Debug.MemoryInfo mi : infos) {
                        if (mi != null) {
                            // getTotalPss is in kilobytes, so 51200 kB becomes 52428800 bytes.
                            bytes += mi.getTotalPss() * 1024L;
                        }
                    }
                }
            } catch (Exception e) {
                // If the call fails, the app shows zero memory.
                bytes = 0;
            }
            model.setMemory(bytes);
        }
    }

    /** The app of the most recent task other than this app, from the running tasks. */
    @SuppressWarnings("deprecation")
    private static String getLastApp(ActivityManager am, String ownPkg) {
        try {
            // Looks at up to three tasks and takes the first whose top activity belongs to another
            // app.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(3);
            if (tasks != null) {
                for (ActivityManager.RunningTaskInfo task : tasks) {
                    if (task.topActivity != null && !ownPkg.equals(task.topActivity.getPackageName())) {
                        return task.topActivity.getPackageName();
                    }
                }
            }
        } catch (Exception e) {
            // no task access
        }
        // Null when tasks cannot be read or all of them belong to this app.
        return null;
    }

    @SuppressWarnings("deprecation")
    private static void readServices(ActivityManager am, Map<String, ProcessModel> models) {
        List<ActivityManager.RunningServiceInfo> services = null;
        try {
            // Integer.MAX_VALUE asks for every running service; a failure leaves all counts at
            // zero.
            services = am.getRunningServices(Integer.MAX_VALUE);
        } catch (Exception e) {
            services = null;
        }
        if (services == null) {
            return;
        }
        for (ActivityManager.RunningServiceInfo si : services) {
            if (si == null || si.service == null) {
                continue;
            }
            ProcessModel model = models.get(si.service.getPackageName());
            if (model != null) {
                // Services count per package, and any one in the foreground sets the flag.
                model.setServicesCount(model.getServicesCount() + 1);
                if (si.foreground) {
                    model.setExistForcegroundService(true);
                }
            }
        }
    }

    private static java.util.Set<String> getAccountPackages(Context context) {
        java.util.Set<String> pkgs = new java.util.HashSet<String>();
        try {
            AccountManager am = AccountManager.get(context);
            // Each account type maps to the package of its authenticator, so a package counts as
            // signed in when at least one account of its type exists.
            Map<String, String> typeToPkg = new HashMap<String, String>();
            for (AuthenticatorDescription ad : am.getAuthenticatorTypes()) {
                typeToPkg.put(ad.type, ad.packageName);
            }
            for (Account account : am.getAccounts()) {
                String pkg = typeToPkg.get(account.type);
                if (pkg != null) {
                    pkgs.add(pkg);
                }
            }
        } catch (Exception e) {
            // no account access: nobody counts as signed in
        }
        return pkgs;
    }

    /** 1 foreground, 2 visible, 3 perceptible, 4 service, 0 background or cached. */
    private static int toImportanceState(int importance) {
        // Each threshold is an inclusive upper bound; a foreground service importance of 125 lies
        // above IMPORTANCE_FOREGROUND (100) and within IMPORTANCE_VISIBLE (200), so it gives 2.
        if (importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            return 1;
        } else if (importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
            return 2;
        } else if (importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE) {
            return 3;
        } else if (importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
            return 4;
        }
        return 0;
    }
}
