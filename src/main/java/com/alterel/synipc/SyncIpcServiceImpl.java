/*
 * Serves the sync IPC interface in the service process by passing each call on to a singleton
 * there. Config setters write through ServiceConfigManager. App-open queries read
 * DetectAppOpenDaoImpl, and getOpenedAppInfo checks the in-memory AppOpenWatcherMemoryData first.
 * Cloud config, cloud messages, package label names, APK scanning, process memory and the
 * used-memory watcher each pass their arguments unchanged to their own manager and return its
 * result. Many methods have empty bodies or return fixed values such as false, 0, null or an empty
 * string, whatever the arguments. CheckAlive and GetServiceVerion answer the liveness and version
 * checks made by SyncIpcCtrl.
 */
package com.alterel.synipc;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alterel.cloudconfig.CloudCfgManager;
import com.alterel.cloudconfig.cloudmsg.CloudMsgInfo;
import com.alterel.cloudconfig.cloudmsg.CloudMsgManager;
import com.alterel.common.LibLoadUtils;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.dao.DaoFactory;
import com.alterel.dao.DetectAppOpenDaoImpl;
import com.alterel.func.cache.LabelNameModel;
import com.alterel.func.cache.LabelNameUtil;
import com.alterel.func.process.IPhoneMemoryInfo;
import com.alterel.func.process.ProcessInfoHelperImpl;
import com.alterel.funcrecommend.AppSdCache;
import com.alterel.funcrecommend.FuncRecomModel;
import com.alterel.kinfoc.KInfocClient;
import com.alterel.kinfoc.KInfocUtil;
import com.alterel.model.AppInfo;
import com.alterel.notification.NotificationManagerWrapper;
import com.alterel.scanengin.monitor.ApkScanMonitor;
import com.alterel.watcher.AppOpenWatcherMemoryData;
import com.alterel.watcher.ProcessMemoryWatcher;
import com.alterel.watcher.UsedMemoryWatcher;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.ProbeCrash;
import com.ixvatra.security.update.UpdateManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipException;

public class SyncIpcServiceImpl extends ISyncIpcService.Stub {
    /**
     * Read in the field initializer, so the application instance must already exist when this
     * object is constructed.
     */
    private final Context mContext = MoSecurityApplication.getInstance().getApplicationContext();
    String tag = "showtime";

    @Override // com.alterel.synipc.ISyncIpcService
    public boolean CheckAlive() throws RemoteException {
        return true;
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public void setBooleanValue(String key, boolean value) throws RemoteException {
        // Each setter passes key and value through unchanged, so the value lands in the service
        // process's configuration store, not the caller's.
        ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setBooleanValue(key, value);
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public void setLongValue(String key, long value) throws RemoteException {
        ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setLongValue(key, value);
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public void setIntValue(String key, int value) throws RemoteException {
        ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setIntValue(key, value);
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public void setStringValue(String key, String value) throws RemoteException {
        ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setStringValue(key, value);
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public void requestBatchReport() throws RemoteException {
        KInfocClient.getInstance().requestBatchReport();
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public void enterRoot() throws RemoteException {
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public List<AppInfo> getAllOpenedAppInfo() throws RemoteException {
        // Always returns a list, empty when the DAO yields no map, so callers never get null from
        // this method.
        List<AppInfo> lstInfos = new ArrayList<>();
        DetectAppOpenDaoImpl daoImpl = DaoFactory.getDetectAppOpenDao(MoSecurityApplication.getInstance().getApplicationContext());
        Map<String, AppInfo> mapInfos = daoImpl.getAllOpenedAppInfo();
        if (mapInfos == null) {
            return lstInfos;
        }
        // Copies only the map's values, in the map's iteration order; the keys are dropped.
        for (AppInfo info : mapInfos.values()) {
            lstInfos.add(info);
        }
        return lstInfos;
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public AppInfo getOpenedAppInfo(String pkgName) throws RemoteException {
        // In-memory data wins; the DAO is read only when the watcher has no entry, and its result
        // is returned as it comes.
        AppInfo appInfo = AppOpenWatcherMemoryData.getIns().getAppInfo(pkgName);
        if (appInfo == null) {
            DetectAppOpenDaoImpl daoImpl = DaoFactory.getDetectAppOpenDao(MoSecurityApplication.getInstance().getApplicationContext());
            return daoImpl.getAppOpenInfo(pkgName);
        }
        return appInfo;
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public List<AppInfo> getLaunchedTopList(long beginTime, int count) throws RemoteException {
        DetectAppOpenDaoImpl daoImpl = DaoFactory.getDetectAppOpenDao(MoSecurityApplication.getInstance().getApplicationContext());
        // beginTime and count pass through untouched; filtering and the limit are applied by the
        // DAO.
        return daoImpl.getLaunchedTopList(beginTime, count);
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public boolean checkInfocFile() throws RemoteException {
        return KInfocUtil.checkInfocFile(MoSecurityApplication.getInstance().getApplicationContext());
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public int syncSoFile(String libName) throws RemoteException {
        // Stays 0 for a null or empty library name and when syncing throws, so a 0 result covers
        // both "nothing to do" and failure.
        int result = 0;
        if (!TextUtils.isEmpty(libName)) {
            try {
                LibLoadUtils libLoadUtils = new LibLoadUtils(libName);
                result = libLoadUtils.syncSoFiles();
            } catch (ZipException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return result;
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public boolean initUpdateManagerAssetsFiles() throws RemoteException {
        // Runs the asset initialization on whichever thread delivered the call and returns its
        // success flag.
        return UpdateManager.getInstance().initializeAssetsFilesSync(MoSecurityApplication.getInstance().getApplicationContext());
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public void funcrecom_setFuncCleaned(int bitStatus) throws RemoteException {
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public FuncRecomModel funcrecom_getFuncRecom(int filter) throws RemoteException {
        // The filter argument is ignored: every call builds a fresh model with the constant 8.
        return new FuncRecomModel(8);
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public void waitForCopyAssetsFinish() throws RemoteException {
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public void funcrecom_updateFuncModel(FuncRecomModel model) throws RemoteException {
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public int getALLPackageLableNameCount() throws RemoteException {
        return LabelNameUtil.getInstance().getALLPackageLableNameCount();
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public List<LabelNameModel> getALLPackageLableName(int startPos, int readCount) throws RemoteException {
        // startPos and readCount go to LabelNameUtil unchanged, and it decides how out-of-range
        // values are handled.
        return LabelNameUtil.getInstance().getALLPackageLableName(startPos, readCount);
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public String getCloudCfgStringValue(String sectionName, String key, String defaultValue) throws RemoteException {
        // All three arguments pass through unchanged, so defaultValue handling is the cloud config
        // manager's.
        return CloudCfgManager.getInstance().getCloudCfgStringValue(sectionName, key, defaultValue);
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public List<CloudMsgInfo> getCloudMsg(int posId, int count) throws RemoteException {
        return CloudMsgManager.getInstance().getCloudMsg(posId, count);
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public CloudMsgInfo getCloudMsgForFrequency(int posId, int frequency, int maxShowAmount) throws RemoteException {
        // posId, frequency and maxShowAmount are interpreted by CloudMsgManager; this method adds
        // no checks.
        return CloudMsgManager.getInstance().getCloudMsgForFrequency(posId, frequency, maxShowAmount);
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public void setCloudMsgShow(CloudMsgInfo info) throws RemoteException {
        CloudMsgManager.getInstance().setCloudMsgShow(info);
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public boolean scanApkFile(int userId, int type, String filePath, int maxDelay) throws RemoteException {
        // The monitor's result is returned directly; userId, type and maxDelay are only passed on.
        return ApkScanMonitor.getInstance().scanApkFile(userId, type, filePath, maxDelay);
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public void pmw_tryKill(String pkg, int flag) throws RemoteException {
        ProcessMemoryWatcher.getInstance().tryKill(pkg, flag);
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public void startGameByGameBox(String sourceType) throws RemoteException {
        // Calling equals on the literal means a null sourceType simply does nothing; only this
        // exact string triggers initApplication.
        if ("MoSecurityApplication.getInstance().initApplication()".equals(sourceType)) {
            MoSecurityApplication.getInstance().initApplication();
        }
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public void ChangeLangNotify() throws RemoteException {
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public void subtractStdCleanSize(long size) throws RemoteException {
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public long queryStdJunkSize() throws RemoteException {
        // Always 0, because notifyStdJunkSize and subtractStdCleanSize have empty bodies and store
        // nothing.
        return 0L;
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public void notifyStdJunkSize(long size) throws RemoteException {
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public long GetLastUpdateDbTime() throws RemoteException {
        // Reads the value held in the service process through ProbeCrash.
        return ProbeCrash.GetLastUpdateDbTimeInService();
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public IPhoneMemoryInfo getProcMemoryInfo() throws RemoteException {
        return ProcessInfoHelperImpl.getInst().getProcMemoryInfo();
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public int setMemoryChange(MemoryChangeParam param) throws RemoteException {
        // The status code comes from ProcessInfoHelperImpl unchanged.
        return ProcessInfoHelperImpl.getInst().setMemoryChange(param);
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public List<String> getCommonAppPackageNameList() throws RemoteException {
        // Returns null, not an empty list, so callers must check for null; getFeatureTitleList and
        // getFeatureList do the same.
        return null;
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public boolean canShowMultiLine() throws RemoteException {
        return false;
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public void NotifyMemUsedStatus(int event) throws RemoteException {
        // Event 102 postpones the used-memory watcher and also cancels notification 256, 101 stops
        // the watcher, and 100 signals it; any other value is ignored.
        if (event == 102) {
            UsedMemoryWatcher.getInstance().postpone();
            NotificationManagerWrapper.getInstance().cancelNotification(256);
        } else if (event == 101) {
            UsedMemoryWatcher.getInstance().stop();
        } else if (event == 100) {
            UsedMemoryWatcher.getInstance().signalWatch();
        }
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public List<String> getFeatureTitleList(int count) throws RemoteException {
        return null;
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public void startNotificationMonitor() throws RemoteException {
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public int GetServiceVerion() throws RemoteException {
        // Must equal the constant that SyncIpcCtrl stores in CheckIPCServiceVersion; if the two
        // differ, the client sees a mismatch and restarts the service process.
        return 20030992;
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public boolean canShowFloatTips(int operateType) throws RemoteException {
        // Always false, whatever operateType is passed.
        return false;
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public void parseJsonToMap() throws RemoteException {
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public List<String> getFeatureList(boolean includeCurrent) throws RemoteException {
        return null;
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public void cancelFunctionReplace(int sourcePrio) throws RemoteException {
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public void commitFunctionReplace(int sourcePrio, int destPrio, int originFunctionId) throws RemoteException {
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public String getCommonFeatures(int count) throws RemoteException {
        // Returns an empty string rather than null, unlike the list getters above.
        return "";
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public void startGuideNotifyOfOpenPermanentNotificationAndGamebox() throws RemoteException {
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public boolean isNotificationGameBoxShow() throws RemoteException {
        return false;
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public int callNotificationMethodByType(int type) throws RemoteException {
        // Returns 0 for every type.
        return 0;
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public void startGameforGameBox(String packageName, int iapkfrom) throws RemoteException {
    }

    /**
     * This and the remaining funcrecom scan and sync callbacks have empty bodies, so the models
     * and cache data passed in are discarded.
     */
    @Override // com.alterel.synipc.ISyncIpcService
    public void funcrecom_startBgScan() throws RemoteException {
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public void funcrecom_syncFuncModelData(FuncRecomModel data) throws RemoteException {
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public void funcrecom_syncFuncModelDataOneTap(FuncRecomModel data) throws RemoteException {
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public void funcrecom_syncAppSdCacheData(AppSdCache data) throws RemoteException {
    }

    @Override // com.alterel.synipc.ISyncIpcService
    public void funcrecom_finishBgScan() throws RemoteException {
    }
}
