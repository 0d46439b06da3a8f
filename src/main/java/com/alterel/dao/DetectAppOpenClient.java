package com.alterel.dao;

import com.alterel.model.AppInfo;
import com.alterel.synipc.ISyncIpcService;
import com.alterel.synipc.SyncIpcCtrl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * UI-process side of the app-open statistics: asks the service process (which owns
 * DetectAppOpenDaoImpl) through ISyncIpcService.
 */
public class DetectAppOpenClient {

    /** Package name to open statistics; null when the service can't be asked. */
    public static Map<String, AppInfo> getAllOpenedAppInfo() {
        try {
            ISyncIpcService client = SyncIpcCtrl.getIns().getIPCClient();
            if (client == null) {
                return null;
            }
            List<AppInfo> list = client.getAllOpenedAppInfo();
            Map<String, AppInfo> map = new HashMap<String, AppInfo>();
            if (list != null) {
                for (AppInfo info : list) {
                    if (info != null) {
                        map.put(info.getPackageName(), info);
                    }
                }
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
