/*
 * Declares the sync IPC interface and its binder glue. Stub registers itself as the local
 * interface under DESCRIPTOR, and asInterface returns that local object when the binder carries
 * it, otherwise wrapping the binder in a Proxy. Proxy sends no transactions: each method looks up
 * the local interface again through local() and makes a direct Java call with the same arguments,
 * passing back the result or exception. A binder with no local interface, as from another process,
 * therefore makes every Proxy call fail with RemoteException.
 */
package com.alterel.synipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.alterel.cloudconfig.cloudmsg.CloudMsgInfo;
import com.alterel.func.cache.LabelNameModel;
import com.alterel.func.process.IPhoneMemoryInfo;
import com.alterel.funcrecommend.AppSdCache;
import com.alterel.funcrecommend.FuncRecomModel;
import com.alterel.model.AppInfo;

import java.util.List;

/**
 * AIDL-style interface of the sync IPC service that the permanent service hosts (SyncIpcServiceImpl).
 * Stub is the service side; Proxy is the client side that SyncIpcCtrl builds on the service binder.
 * The app runs its parts in one process here, so Proxy hands each call to the binder's local
 * interface; a binder without one cannot be reached and every call throws RemoteException.
 */
public interface ISyncIpcService extends IInterface {
    /**
     * Every method declares RemoteException, which is how a Proxy reports that no local
     * implementation is reachable.
     */
    boolean CheckAlive() throws RemoteException;
    /**
     * The four setters differ only in value type; Proxy hands each key and value to the
     * implementation as given.
     */
    void setBooleanValue(String key, boolean value) throws RemoteException;
    void setLongValue(String key, long value) throws RemoteException;
    void setIntValue(String key, int value) throws RemoteException;
    void setStringValue(String key, String value) throws RemoteException;
    void requestBatchReport() throws RemoteException;
    void enterRoot() throws RemoteException;
    /**
     * List and object results reach a Proxy caller as the implementation's own references, since
     * no parceling takes place.
     */
    List<AppInfo> getAllOpenedAppInfo() throws RemoteException;
    AppInfo getOpenedAppInfo(String pkgName) throws RemoteException;
    List<AppInfo> getLaunchedTopList(long beginTime, int count) throws RemoteException;
    boolean checkInfocFile() throws RemoteException;
    int syncSoFile(String libName) throws RemoteException;
    boolean initUpdateManagerAssetsFiles() throws RemoteException;
    void funcrecom_setFuncCleaned(int bitStatus) throws RemoteException;
    FuncRecomModel funcrecom_getFuncRecom(int filter) throws RemoteException;
    void waitForCopyAssetsFinish() throws RemoteException;
    void funcrecom_updateFuncModel(FuncRecomModel model) throws RemoteException;
    int getALLPackageLableNameCount() throws RemoteException;
    List<LabelNameModel> getALLPackageLableName(int startPos, int readCount) throws RemoteException;
    String getCloudCfgStringValue(String sectionName, String key, String defaultValue) throws RemoteException;
    List<CloudMsgInfo> getCloudMsg(int posId, int count) throws RemoteException;
    CloudMsgInfo getCloudMsgForFrequency(int posId, int frequency, int maxShowAmount) throws RemoteException;
    void setCloudMsgShow(CloudMsgInfo info) throws RemoteException;
    boolean scanApkFile(int userId, int type, String filePath, int maxDelay) throws RemoteException;
    void pmw_tryKill(String pkg, int flag) throws RemoteException;
    void startGameByGameBox(String sourceType) throws RemoteException;
    void ChangeLangNotify() throws RemoteException;
    void subtractStdCleanSize(long size) throws RemoteException;
    long queryStdJunkSize() throws RemoteException;
    void notifyStdJunkSize(long size) throws RemoteException;
    long GetLastUpdateDbTime() throws RemoteException;
    IPhoneMemoryInfo getProcMemoryInfo() throws RemoteException;
    /**
     * Parameter objects reach the implementation as the caller's instance, not a copy.
     */
    int setMemoryChange(MemoryChangeParam param) throws RemoteException;
    List<String> getCommonAppPackageNameList() throws RemoteException;
    boolean canShowMultiLine() throws RemoteException;
    void NotifyMemUsedStatus(int event) throws RemoteException;
    List<String> getFeatureTitleList(int count) throws RemoteException;
    void startNotificationMonitor() throws RemoteException;
    int GetServiceVerion() throws RemoteException;
    boolean canShowFloatTips(int operateType) throws RemoteException;
    void parseJsonToMap() throws RemoteException;
    List<String> getFeatureList(boolean includeCurrent) throws RemoteException;
    void cancelFunctionReplace(int sourcePrio) throws RemoteException;
    void commitFunctionReplace(int sourcePrio, int destPrio, int originFunctionId) throws RemoteException;
    String getCommonFeatures(int count) throws RemoteException;
    void startGuideNotifyOfOpenPermanentNotificationAndGamebox() throws RemoteException;
    boolean isNotificationGameBoxShow() throws RemoteException;
    int callNotificationMethodByType(int type) throws RemoteException;
    void startGameforGameBox(String packageName, int iapkfrom) throws RemoteException;
    void funcrecom_startBgScan() throws RemoteException;
    void funcrecom_syncFuncModelData(FuncRecomModel data) throws RemoteException;
    void funcrecom_syncFuncModelDataOneTap(FuncRecomModel data) throws RemoteException;
    void funcrecom_syncAppSdCacheData(AppSdCache data) throws RemoteException;
    void funcrecom_finishBgScan() throws RemoteException;

    /**
     * Service side: an implementation extends Stub and supplies every interface method; Stub adds
     * only binder registration.
     */
    public static abstract class Stub extends Binder implements ISyncIpcService {
        /**
         * asInterface and Proxy.local() look up the implementation under this same string, so it
         * must match the one passed to attachInterface.
         */
        static final String DESCRIPTOR = "com.alterel.synipc.ISyncIpcService";

        public Stub() {
            // Registers this object so queryLocalInterface(DESCRIPTOR) on it returns it;
            // asInterface and every Proxy call rely on this.
            attachInterface(this, DESCRIPTOR);
        }

        public static ISyncIpcService asInterface(IBinder obj) {
            // A null binder gives null, so callers must check the result before use.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder built from a Stub returns itself here and is used directly, with no Proxy
            // in between.
            if (iin instanceof ISyncIpcService) {
                return (ISyncIpcService) iin;
            }
            // Any other binder gets a Proxy; this call does not check whether that Proxy can reach
            // an implementation.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder.
            return this;
        }

        /**
         * Client wrapper over a binder; it holds only the binder and resolves the implementation
         * anew on every call.
         */
        public static class Proxy implements ISyncIpcService {
            /**
             * May be null; then every call fails in local() rather than with a
             * NullPointerException.
             */
            private final IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped binder, not an implementation.
                return mRemote;
            }

            /**
             * Resolves the implementation on each call, so a Proxy keeps no reference to it
             * between calls.
             */
            private ISyncIpcService local() throws RemoteException {
                IInterface iin = mRemote == null ? null : mRemote.queryLocalInterface(DESCRIPTOR);
                // instanceof is false for null, so a missing binder and a binder without a
                // matching local interface both land here.
                if (!(iin instanceof ISyncIpcService)) {
                    throw new RemoteException("sync ipc service not reachable");
                }
                return (ISyncIpcService) iin;
            }

            public boolean CheckAlive() throws RemoteException {
                // An unreachable service shows up as RemoteException, not as false, so callers
                // learn it only from the exception.
                return local().CheckAlive();
            }

            public void setBooleanValue(String key, boolean value) throws RemoteException {
                // Like every setter below, this forwards the key and value unchanged to the
                // implementation.
                local().setBooleanValue(key, value);
            }

            public void setLongValue(String key, long value) throws RemoteException {
                local().setLongValue(key, value);
            }

            public void setIntValue(String key, int value) throws RemoteException {
                local().setIntValue(key, value);
            }

            public void setStringValue(String key, String value) throws RemoteException {
                local().setStringValue(key, value);
            }

            public void requestBatchReport() throws RemoteException {
                local().requestBatchReport();
            }

            public void enterRoot() throws RemoteException {
                local().enterRoot();
            }

            public List<AppInfo> getAllOpenedAppInfo() throws RemoteException {
                // The returned list is whatever the implementation returns; Proxy adds no copy or
                // filtering.
                return local().getAllOpenedAppInfo();
            }

            public AppInfo getOpenedAppInfo(String pkgName) throws RemoteException {
                return local().getOpenedAppInfo(pkgName);
            }

            public List<AppInfo> getLaunchedTopList(long beginTime, int count) throws RemoteException {
                // beginTime and count are passed through unchanged; any limit or range check is up
                // to the implementation.
                return local().getLaunchedTopList(beginTime, count);
            }

            public boolean checkInfocFile() throws RemoteException {
                return local().checkInfocFile();
            }

            public int syncSoFile(String libName) throws RemoteException {
                // The int result is returned exactly as the implementation gives it.
                return local().syncSoFile(libName);
            }

            public boolean initUpdateManagerAssetsFiles() throws RemoteException {
                return local().initUpdateManagerAssetsFiles();
            }

            public void funcrecom_setFuncCleaned(int bitStatus) throws RemoteException {
                local().funcrecom_setFuncCleaned(bitStatus);
            }

            public FuncRecomModel funcrecom_getFuncRecom(int filter) throws RemoteException {
                // The filter value goes through unchanged and the model comes back as the
                // implementation's reference.
                return local().funcrecom_getFuncRecom(filter);
            }

            public void waitForCopyAssetsFinish() throws RemoteException {
                // Being a direct call, this runs on the caller's thread, which stays blocked for
                // as long as the implementation takes.
                local().waitForCopyAssetsFinish();
            }

            public void funcrecom_updateFuncModel(FuncRecomModel model) throws RemoteException {
                // The caller's model instance itself reaches the implementation, so any change the
                // implementation makes to it is visible to the caller.
                local().funcrecom_updateFuncModel(model);
            }

            public int getALLPackageLableNameCount() throws RemoteException {
                return local().getALLPackageLableNameCount();
            }

            public List<LabelNameModel> getALLPackageLableName(int startPos, int readCount) throws RemoteException {
                // Paging values are forwarded as given; the implementation decides how startPos
                // and readCount are read.
                return local().getALLPackageLableName(startPos, readCount);
            }

            public String getCloudCfgStringValue(String sectionName, String key, String defaultValue) throws RemoteException {
                // defaultValue travels with the call, so the fallback is chosen by the
                // implementation.
                return local().getCloudCfgStringValue(sectionName, key, defaultValue);
            }

            public List<CloudMsgInfo> getCloudMsg(int posId, int count) throws RemoteException {
                // posId and count reach the implementation unchanged; the result list is returned
                // as produced.
                return local().getCloudMsg(posId, count);
            }

            public CloudMsgInfo getCloudMsgForFrequency(int posId, int frequency, int maxShowAmount) throws RemoteException {
                return local().getCloudMsgForFrequency(posId, frequency, maxShowAmount);
            }

            public void setCloudMsgShow(CloudMsgInfo info) throws RemoteException {
                // The same info object reaches the implementation.
                local().setCloudMsgShow(info);
            }

            public boolean scanApkFile(int userId, int type, String filePath, int maxDelay) throws RemoteException {
                // maxDelay is only forwarded; Proxy itself never waits or times out.
                return local().scanApkFile(userId, type, filePath, maxDelay);
            }

            public void pmw_tryKill(String pkg, int flag) throws RemoteException {
                // Forwards pkg and flag unchanged; the caller's thread runs the whole call.
                local().pmw_tryKill(pkg, flag);
            }

            public void startGameByGameBox(String sourceType) throws RemoteException {
                local().startGameByGameBox(sourceType);
            }

            public void ChangeLangNotify() throws RemoteException {
                local().ChangeLangNotify();
            }

            public void subtractStdCleanSize(long size) throws RemoteException {
                // The size is forwarded as given; any check on its sign is up to the
                // implementation.
                local().subtractStdCleanSize(size);
            }

            public long queryStdJunkSize() throws RemoteException {
                return local().queryStdJunkSize();
            }

            public void notifyStdJunkSize(long size) throws RemoteException {
                local().notifyStdJunkSize(size);
            }

            public long GetLastUpdateDbTime() throws RemoteException {
                return local().GetLastUpdateDbTime();
            }

            public IPhoneMemoryInfo getProcMemoryInfo() throws RemoteException {
                // The memory info object comes straight from the implementation, without a copy.
                return local().getProcMemoryInfo();
            }

            public int setMemoryChange(MemoryChangeParam param) throws RemoteException {
                // param is the caller's own instance and the int result is returned as is.
                return local().setMemoryChange(param);
            }

            public List<String> getCommonAppPackageNameList() throws RemoteException {
                return local().getCommonAppPackageNameList();
            }

            public boolean canShowMultiLine() throws RemoteException {
                return local().canShowMultiLine();
            }

            public void NotifyMemUsedStatus(int event) throws RemoteException {
                local().NotifyMemUsedStatus(event);
            }

            public List<String> getFeatureTitleList(int count) throws RemoteException {
                // count is passed through; the list may be as long as the implementation makes it.
                return local().getFeatureTitleList(count);
            }

            public void startNotificationMonitor() throws RemoteException {
                local().startNotificationMonitor();
            }

            public int GetServiceVerion() throws RemoteException {
                // The value comes back exactly as the implementation reports it.
                return local().GetServiceVerion();
            }

            public boolean canShowFloatTips(int operateType) throws RemoteException {
                return local().canShowFloatTips(operateType);
            }

            public void parseJsonToMap() throws RemoteException {
                local().parseJsonToMap();
            }

            public List<String> getFeatureList(boolean includeCurrent) throws RemoteException {
                // The flag is forwarded unchanged and the list is returned as produced.
                return local().getFeatureList(includeCurrent);
            }

            public void cancelFunctionReplace(int sourcePrio) throws RemoteException {
                local().cancelFunctionReplace(sourcePrio);
            }

            public void commitFunctionReplace(int sourcePrio, int destPrio, int originFunctionId) throws RemoteException {
                // All three values are forwarded in the same order they were given.
                local().commitFunctionReplace(sourcePrio, destPrio, originFunctionId);
            }

            public String getCommonFeatures(int count) throws RemoteException {
                return local().getCommonFeatures(count);
            }

            public void startGuideNotifyOfOpenPermanentNotificationAndGamebox() throws RemoteException {
                local().startGuideNotifyOfOpenPermanentNotificationAndGamebox();
            }

            public boolean isNotificationGameBoxShow() throws RemoteException {
                // Like every call here, an unreachable implementation raises RemoteException
                // instead of returning false.
                return local().isNotificationGameBoxShow();
            }

            public int callNotificationMethodByType(int type) throws RemoteException {
                // type is forwarded unchanged and the int result returned as is.
                return local().callNotificationMethodByType(type);
            }

            public void startGameforGameBox(String packageName, int iapkfrom) throws RemoteException {
                local().startGameforGameBox(packageName, iapkfrom);
            }

            public void funcrecom_startBgScan() throws RemoteException {
                local().funcrecom_startBgScan();
            }

            public void funcrecom_syncFuncModelData(FuncRecomModel data) throws RemoteException {
                // The caller's data object is handed over directly.
                local().funcrecom_syncFuncModelData(data);
            }

            public void funcrecom_syncFuncModelDataOneTap(FuncRecomModel data) throws RemoteException {
                local().funcrecom_syncFuncModelDataOneTap(data);
            }

            public void funcrecom_syncAppSdCacheData(AppSdCache data) throws RemoteException {
                // The caller's cache data object is handed over directly, not a copy.
                local().funcrecom_syncAppSdCacheData(data);
            }

            public void funcrecom_finishBgScan() throws RemoteException {
                // Like every Proxy method, this completes on the caller's thread before returning.
                local().funcrecom_finishBgScan();
            }

        }
    }
}
