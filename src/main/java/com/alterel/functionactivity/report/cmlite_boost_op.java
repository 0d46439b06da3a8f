package com.alterel.functionactivity.report;

/** Report row of one boost page visit: source, memory before/after, chosen processes, cpu temp. */
public class cmlite_boost_op extends BaseTracer {
    public cmlite_boost_op() {
        super("cmlite_boost_op");
    }

    public void setFrom(int from) { set("from", from); }
    public void setPbLevel(int level) { set("pblevel", level); }
    public void setPbMid(String mid) { set("pbmid", mid); }
    public void setPbNum(int num) { set("pbnum", num); }
    public void setRamPer(int per) { set("ramper", per); }
    public void setRamPerOptimie(int per) { set("ramperoptimize", per); }
    public void setCpuTemp(int temp) { set("cputemp", temp); }
    public void setButtonClick(boolean click) { set("buttonclick", click ? 1 : 2); }
    public void setBackPidNum(String pids) { set("backpidnum", pids); }

    /** Stamps the report time and sends the row. */
    public void initAndReport() {
        set("reporttime", System.currentTimeMillis() / 1000);
        report();
    }
}
