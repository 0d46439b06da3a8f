package com.alterel.process.abnormaldetection;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alterel.autostarts.core.FreqStartApp;
import com.alterel.autostarts.core.FreqStartDatabase;
import com.alterel.func.process.CpuAbnormalTotalModel;
import com.alterel.synipc.IAutostartService;
import com.alterel.synipc.IProcessCpuManager;
import com.alterel.synipc.ServiceDefine;
import com.alterel.synipc.ServiceManager;
import com.alterel.ui.process.CpuUiUtils;
import com.alterel.util.PackageUtil;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Data of lag detection: the frequent-start apps (from the autostart service), the CPU-abnormal
 * apps (from the CPU service) and the weekly ranking of self-starting apps (from the start
 * records). Ignored, uninstalled and own-family apps are left out.
 */
public final class AbnormalDetectionDataManager {
    /** Entries on the ranking screen at most. */
    public static final int RANKING_TOP_COUNT = 10;
    private static final AbnormalDetectionDataManager sIns = new AbnormalDetectionDataManager();

    private final List<FreqStartApp> mFreqstartList = new ArrayList<FreqStartApp>();
    /** Names of the apps handled since the last autostart tip; cleared when a list is loaded. */
    private final List<String> mAppNameListForAutostartTips = new ArrayList<String>();

    public static AbnormalDetectionDataManager getInstance() {
        return sIns;
    }

    /**
     * The frequent-start apps, newest and most frequent first, read again from the autostart
     * service on every call (a notification start too: a later notification counts the current
     * apps).
     */
    public synchronized List<FreqStartApp> getFreqstartList(boolean fromNotification) {
        mFreqstartList.clear();
        IAutostartService service = (IAutostartService) ServiceManager.getInstance()
                .getService(ServiceDefine.AUTO_START_SERVICE);
        if (service != null) {
            try {
                List<FreqStartApp> apps = service.getFreqStartApps();
                if (apps != null) {
                    mFreqstartList.addAll(apps);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        List<FreqStartApp> ret = new ArrayList<FreqStartApp>();
        Set<String> white = AbnormalDetectionUtils.getCMFamilyHardcodeWhiteSet();
        for (FreqStartApp app : mFreqstartList) {
            if (app == null || TextUtils.isEmpty(app.pkgName) || white.contains(app.pkgName)
                    || !PackageUtil.isPkgInstalled(app.pkgName)
                    || AbnormalIgnoreManager.isIgnored(AbnormalIgnoreManager.TYPE_FREQSTART, app.pkgName)) {
                continue;
            }
            ret.add(app);
        }
        AbnormalDetectionUtils.sort(ret);
        return ret;
    }

    /** Takes a handled app off the frequent-start list. */
    public synchronized void remove(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        for (int i = mFreqstartList.size() - 1; i >= 0; i--) {
            FreqStartApp app = mFreqstartList.get(i);
            if (app != null && pkgName.equals(app.pkgName)) {
                mFreqstartList.remove(i);
            }
        }
        mAppNameListForAutostartTips.add(pkgName);
    }

    public synchronized void clearAppNameListForAutostartTips() {
        mAppNameListForAutostartTips.clear();
    }

    /** The CPU-abnormal apps, one per package, heaviest first; empty when the service is absent. */
    public static List<CpuAbnormalTotalModel> getCPUList() {
        IProcessCpuManager cpuManager = (IProcessCpuManager) ServiceManager.getInstance()
                .getService(ServiceDefine.PROCESS_CPU_MANAGER);
        if (cpuManager != null) {
            try {
                return CpuUiUtils.getCpuAbnormalListWithCloud(cpuManager.getAbnormalCpuApps());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<CpuAbnormalTotalModel>();
    }

    /** Start records of the statistics period (one per package with its start count). */
    public static List<FreqStartDatabase.FreqStartRecord> queryAbnormalRankingList() {
        return FreqStartDatabase.getInstance().queryFreqStartRecords(null,
                System.currentTimeMillis() - AbnormalDetectionUtils.RankingHelper.getStatisticsPeriodMillis());
    }

    /** The installed, non-family apps of list, most starts first, at most RANKING_TOP_COUNT. */
    public static List<FreqStartDatabase.FreqStartRecord> getTopAbnormalRankingList(
            List<FreqStartDatabase.FreqStartRecord> list) {
        List<FreqStartDatabase.FreqStartRecord> ret = new ArrayList<FreqStartDatabase.FreqStartRecord>();
        if (list == null) {
            return ret;
        }
        Set<String> white = AbnormalDetectionUtils.getCMFamilyHardcodeWhiteSet();
        for (FreqStartDatabase.FreqStartRecord r : list) {
            if (r != null && !TextUtils.isEmpty(r.pkgName) && !white.contains(r.pkgName) && PackageUtil.isPkgInstalled(r.pkgName)) {
                ret.add(r);
            }
        }
        Collections.sort(ret, new Comparator<FreqStartDatabase.FreqStartRecord>() {
            public int compare(FreqStartDatabase.FreqStartRecord l, FreqStartDatabase.FreqStartRecord r) {
                return r.count - l.count;
            }
        });
        return ret.size() > RANKING_TOP_COUNT ? new ArrayList<FreqStartDatabase.FreqStartRecord>(
                ret.subList(0, RANKING_TOP_COUNT)) : ret;
    }

    /** True when the package is in the stopped state (force-stopped) or not installed. */
    static boolean isPackageStopped(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return true;
        }
        try {
            ApplicationInfo info = MoSecurityApplication.getInstance().getPackageManager()
                    .getApplicationInfo(pkgName, 0);
            return (info.flags & ApplicationInfo.FLAG_STOPPED) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }
}
