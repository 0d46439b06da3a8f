package com.alterel.func.process;

import com.alterel.cleancloud.IKAppCPUCloudQuery;
import com.alterel.watcher.AbnormalCpuApp;

/**
 * An app that used too much CPU as the lists show it: the app, the cloud's answer about it and
 * the texts derived from that answer for the screens.
 */
public class CpuAbnormalTotalModel {

    /** Texts shown for the app, cached once they are derived. */
    public class CpuShowUIInfo {
        public String mDetails;
        public String mSpecialistNum;
        public String mDetailUrl;
        public String mUpdateUrl;
    }

    private AbnormalCpuApp mApp;
    private IKAppCPUCloudQuery.CpuQueryResult mQueryResult;
    private CpuShowUIInfo mShowInfo;

    public AbnormalCpuApp getAbnoramlApp() {
        return mApp;
    }

    public void setAbnoramlApp(AbnormalCpuApp app) {
        mApp = app;
    }

    public IKAppCPUCloudQuery.CpuQueryResult getQueryResult() {
        return mQueryResult;
    }

    public CpuShowUIInfo getShowInfo() {
        return mShowInfo;
    }

    public void setShowInfo(CpuShowUIInfo info) {
        mShowInfo = info;
    }
}
