package com.alterel.ui.boost.report;

import com.alterel.functionactivity.report.BaseTracer;

/** Report row of a booster page/dialog: where it was shown and what was clicked. */
public class cmlite_booster_click extends BaseTracer {
    private boolean mReported;

    public cmlite_booster_click() {
        super("cmlite_booster_click");
    }

    public void show(byte where) { set("show", where); }
    public void click(byte what) { set("click", what); }

    public void clickThenReport(byte what) {
        click(what);
        report();
    }

    /** Sends the row only the first time it is called. */
    public void doReportOnce() {
        if (!mReported) {
            mReported = true;
            report();
        }
    }
}
