package com.alterel.ui.process;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alterel.boost.R;
import com.alterel.boost.boostengine.clean.BoostCleanEngine;
import com.alterel.boost.boostengine.process.ProcessResult;
import com.alterel.boost.boostengine.scan.BoostScanEngine;
import com.alterel.cloudconfig.CloudCfgDataWrapper;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.process.CpuAbnormalTotalModel;
import com.alterel.func.process.ProcessModel;
import com.alterel.process.abnormaldetection.AbnormalDetectionUtils;
import com.alterel.process.abnormaldetection.AbnormalIgnoreManager;
import com.alterel.synipc.IProcessCpuManager;
import com.alterel.synipc.ServiceManager;
import com.alterel.ui.app.UserStopActionDetectThread;
import com.alterel.util.PackageUtil;
import com.alterel.watcher.AbnormalCpuApp;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.malware.SuExec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * CPU helpers shared by the CPU cooler, the boost screen, lag detection and the CPU
 * notifications: temperatures and usage from the CPU service, the CPU-abnormal list (one entry
 * per package, ignored apps left out), the CPU result page type, and stopping an app.
 */
public class CpuUiUtils {
    private static final int DEFAULT_TEMP_ABNORMAL = 50;
    private static final int DEFAULT_TEMP_ABNORMAL_EXTEND = 8;

    public interface AppResultCallback {
        void result(List<ProcessModel> rawRunningList);
    }

    public interface CpuUiCallback {
        void result(boolean isSuccess);

        void onUserLeave();
    }

    private static IProcessCpuManager cpuManager() {
        return (IProcessCpuManager) ServiceManager.getInstance().getService(ServiceManager.PROCESS_CPU_MANAGER);
    }

    /** {sensor 1, sensor 2} in degrees C from the CPU service; 0 where unknown. */
    public static float[] getCpuTemperature() {
        float[] temp = new float[2];
        IProcessCpuManager m = cpuManager();
        if (m != null) {
            try {
                temp[0] = m.getTemperature(1);
                temp[1] = m.getTemperature(2);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return temp;
    }

    /** Like getCpuTemperature(), but takes the stored reading first when useCache and it is valid. */
    public static float[] getCpuTemperature(boolean useCache) {
        if (useCache) {
            int[] cache = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).getCpuTemperature();
            if (cache != null && cache.length == 2 && cache[0] > 0 && cache[1] > 0) {
                return new float[] {cache[0], cache[1]};
            }
        }
        return getCpuTemperature();
    }

    /** Whole-CPU usage in percent (0-100). */
    public static int getSysCpu() {
        IProcessCpuManager m = cpuManager();
        if (m != null) {
            try {
                return Math.round(m.getCpuUsage() * 100);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /** Degrees above the first reading from which the rise itself counts as abnormal. */
    public static int getCloudCpuTempAbnormalExtend(float initTemp) {
        return CloudCfgDataWrapper.getCloudCfgIntValue("process_settings", "cpu_temp_abnormal_extend",
                DEFAULT_TEMP_ABNORMAL_EXTEND);
    }

    /**
     * A reading {first, current} is abnormal when the current temperature reaches the threshold
     * (cloud, default 50) or has risen by the cloud extend above the first one.
     */
    public static boolean isCpuTemperatureAbnoraml(float[] temp) {
        if (temp == null || temp.length != 2 || temp[0] <= 0 || temp[1] <= 0) {
            return false;
        }
        int threshold = CloudCfgDataWrapper.getCloudCfgIntValue("process_settings", "cpu_temp_abnormal",
                DEFAULT_TEMP_ABNORMAL);
        return temp[1] >= threshold || temp[1] - temp[0] >= getCloudCpuTempAbnormalExtend(temp[0]);
    }

    /** {middle, high} temperatures for the running-apps check, or null when not configured. */
    public static int[] getProcessTempThreshold() {
        int middle = CloudCfgDataWrapper.getCloudCfgIntValue("process_settings", "cpu_process_temp_middle", -1);
        int high = CloudCfgDataWrapper.getCloudCfgIntValue("process_settings", "cpu_process_temp_high", -1);
        if (middle <= 0 || high <= 0) {
            return null;
        }
        return new int[] {middle, high};
    }

    public static boolean isNeedCheckProcess() {
        return CloudCfgDataWrapper.getCloudCfgBooleanValue("process_settings", "cpu_check_running_process", true);
    }

    /**
     * CPU result page type. 7 hot with heavy apps, 8 CPU-abnormal apps, 10 heavy apps, 11 fine,
     * 12 hot with nothing to stop, 13 no temperature and nothing found, 16 recent tasks,
     * 17/19/20 running apps at a normal/middle/high temperature.
     */
    public static int analyzeCpuTemp(boolean isAbnormalApps, boolean hasList, int temp, boolean isHigh,
            boolean fromProcess, boolean fromRecentTask) {
        if (!hasList) {
            if (temp <= 0) {
                return 13;
            }
            return isHigh ? 12 : 11;
        }
        if (fromProcess) {
            int middle = 47;
            int high = 56;
            int[] t = getProcessTempThreshold();
            if (t != null && t[0] < t[1]) {
                middle = t[0];
                high = t[1];
            }
            return temp >= high ? 20 : (temp >= middle ? 19 : 17);
        }
        if (fromRecentTask) {
            return 16;
        }
        if (isAbnormalApps) {
            return 8;
        }
        return isHigh ? 7 : 10;
    }

    public static boolean isCharging(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return false;
        }
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
                || battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    /** One entry per package (the highest usage), heaviest first, ignored apps left out. */
    public static List<AbnormalCpuApp> getCpuAbnormalListNoDuplex(List<AbnormalCpuApp> list) {
        List<AbnormalCpuApp> ret = new ArrayList<AbnormalCpuApp>();
        if (list == null || list.isEmpty()) {
            return ret;
        }
        Map<String, AbnormalCpuApp> byPkg = new LinkedHashMap<String, AbnormalCpuApp>();
        for (AbnormalCpuApp app : list) {
            if (app == null || TextUtils.isEmpty(app.pkgName)
                    || AbnormalIgnoreManager.isIgnored(AbnormalIgnoreManager.TYPE_CPU, app.pkgName)) {
                continue;
            }
            AbnormalCpuApp old = byPkg.get(app.pkgName);
            if (old == null || app.cpuUsage > old.cpuUsage) {
                byPkg.put(app.pkgName, app);
            }
        }
        ret.addAll(byPkg.values());
        Collections.sort(ret, new Comparator<AbnormalCpuApp>() {
            public int compare(AbnormalCpuApp l, AbnormalCpuApp r) {
                return r.cpuUsage - l.cpuUsage;
            }
        });
        return ret;
    }

    /** The CPU-abnormal apps as the models the lists show, in getCpuAbnormalListNoDuplex order. */
    public static List<CpuAbnormalTotalModel> getCpuAbnormalListWithCloud(List<AbnormalCpuApp> list) {
        List<CpuAbnormalTotalModel> ret = new ArrayList<CpuAbnormalTotalModel>();
        for (AbnormalCpuApp app : getCpuAbnormalListNoDuplex(list)) {
            CpuAbnormalTotalModel model = new CpuAbnormalTotalModel();
            model.setAbnoramlApp(app);
            ret.add(model);
        }
        return ret;
    }

    /** Scene text for an abnormal app's environment id (8 = high temperature). */
    public static String getIdentifierById(Context context, int envId) {
        return context.getString(envId == 8 ? R.string.cpu_item_info_overheat : R.string.cpu_item_info_battery);
    }

    /** Scans the running apps through the process engine and hands back its list. */
    public static void getCurrentRunningApp(Context context, final AppResultCallback callback) {
        BoostScanEngine.scanProcesses(context, true, false, new BoostScanEngine.IProcessScanListener() {
            public void onProcessScanned(ProcessResult result) {
                if (callback != null) {
                    callback.result(result.getData());
                }
            }
        });
    }

    /** Kills the given running apps through the process engine. */
    public static void clearAllRunningApp(List<ProcessModel> list) {
        if (list != null && !list.isEmpty()) {
            BoostCleanEngine.cleanMemory(MoSecurityApplication.getInstance(), new ArrayList<ProcessModel>(list), null);
        }
    }

    /**
     * Stops pkgName: with root through su (the result comes at once); without root the system App
     * Info screen opens with the hint, and when the user leaves it the result tells whether the
     * app is no longer running. disable asks for the disable hint instead of force stop.
     */
    public static void onStopClick(final Context context, final String pkgName, boolean disable,
            final CpuUiCallback callback) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        if (SuExec.getInstance().checkRoot()) {
            SuExec.getInstance().forceStopPackage(pkgName);
            if (callback != null) {
                callback.result(!PackageUtil.isPackageAlive(pkgName));
            }
            return;
        }
        AbnormalDetectionUtils.HandleHelper.guideSystemDetail(context, context.getClass(), pkgName, disable,
                new UserStopActionDetectThread.UserStopActionDetectThreadCallback() {
                    public void onUserLeave() {
                        if (callback != null) {
                            callback.onUserLeave();
                            callback.result(!PackageUtil.isPackageAlive(pkgName));
                        }
                    }
                });
    }
}
