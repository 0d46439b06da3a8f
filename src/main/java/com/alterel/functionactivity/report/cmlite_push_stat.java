package com.alterel.functionactivity.report;

/** Report row of a shown push notification: its kind, reason value and action. */
public class cmlite_push_stat extends BaseTracer {
    public cmlite_push_stat() {
        super("cmlite_push_stat");
    }

    public cmlite_push_stat setNtype(int ntype) { set("ntype", ntype); return this; }
    public cmlite_push_stat setReason(int reason) { set("reason", reason); return this; }
    public cmlite_push_stat setAction(int action) { set("action", action); return this; }
}
