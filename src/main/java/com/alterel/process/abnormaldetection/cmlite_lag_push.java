package com.alterel.process.abnormaldetection;

import com.alterel.functionactivity.report.BaseTracer;

/** Report row of a lag (abnormal app) notification and what the user did with it. */
public class cmlite_lag_push extends BaseTracer {
    /** Push type of the toast copy sent with danger notifications. */
    public static final int PUSH_TYPE_TOAST = 3;

    public cmlite_lag_push() {
        super("cmlite_lag_push");
    }

    public void setPkgName(String pkg) { set("pkgname", pkg); }
    public void setAppType(boolean system) { set("apptype", system ? 1 : 2); }
    public void setOP(int op) { set("op", op); }
    public void setCPUUsage(int usage) { set("cpuusage", usage); }
    public void setAppCPU(int cpu) { set("appcpu", cpu); }
    public void setLagType(int type) { set("lagtype", type); }
    public void setScene(int scene) { set("scene", scene); }
    public void setPushType(int type) { set("pushtype", type); }
    public void setEnvID(int id) { set("envid", id); }
    public void setAppNum(int num) { set("appnum", num); }
    public void setTxtId(int id) { set("txtid", id); }
    public void setRoot(int root) { set("root", root); }
    public void setFixed(boolean fixed) { set("fixed", fixed ? 1 : 2); }
    public void setSource(int source) { set("source", source); }
    public void setFreqstartCount(int count) { set("freqstartcount", count); }

    /** Adds the values every row carries: the time of the notification. */
    public void initExtraData() {
        set("notifytime", System.currentTimeMillis() / 1000);
    }

    /** A copy of this row marked as the toast shown with it. */
    public cmlite_lag_push getNotifyToastCopy() {
        cmlite_lag_push copy = new cmlite_lag_push();
        copy.copyFrom(this);
        copy.setPushType(PUSH_TYPE_TOAST);
        return copy;
    }
}
