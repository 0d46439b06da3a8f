package com.alterel.model;

import com.alterel.functionactivity.report.BaseTracer;

/** Statistics of one white list visit: where it was opened from and whether it was changed. */
public class WhiteListInfoc {
    private String mFrom;
    private boolean mOperated;

    public void setFrom(String from) {
        mFrom = from;
    }

    public void setOperated(boolean operated) {
        mOperated = operated;
    }

    public void reportInfoc() {
        new BaseTracer("cmlite_process_whitelist").set("from", mFrom).set("operated", mOperated ? 1 : 0).report();
    }
}
