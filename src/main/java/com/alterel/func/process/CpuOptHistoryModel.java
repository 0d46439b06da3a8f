package com.alterel.func.process;

import com.alterel.watcher.AbnormalCpuApp;

/**
 * A handling of an app that used too much CPU (history type 1).
 */
public class CpuOptHistoryModel extends AbnormalHistoryModel {

    public CpuOptHistoryModel() {
        setType(1);
    }

    public AbnormalCpuApp getAbnoramlApp() {
        return (AbnormalCpuApp) getObj();
    }

    public void setAbnormalCpuApp(AbnormalCpuApp app) {
        setObj(app);
    }
}
