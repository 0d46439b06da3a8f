package com.alterel.ui.boost.report;

import com.alterel.functionactivity.report.BaseTracer;

/** Report row that a booster page/window was shown; show() sends it. */
public class cmlite_booster_show extends BaseTracer {
    public cmlite_booster_show() {
        super("cmlite_booster_show");
    }

    public void show(byte where) {
        set("show", where);
        report();
    }
}
