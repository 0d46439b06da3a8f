package com.alterel.functionactivity.report;

import com.ixvatra.security.util.MainScanScoreCalculate;

/** Report row of the main screen scan/clean: path of operations, scan time and results. */
public class cmlite_main_clean extends BaseTracer {
    private final StringBuilder mOpPath = new StringBuilder();

    public cmlite_main_clean() {
        super("cmlite_main_clean");
    }

    /** Appends one step letter to the operation path. */
    public cmlite_main_clean oppath(String step) {
        mOpPath.append(step);
        set("oppath", mOpPath.toString());
        return this;
    }

    public cmlite_main_clean cleancompleted(int state) { set("cleancompleted", state); return this; }
    public cmlite_main_clean scancompleted(boolean done) { set("scancompleted", done ? 1 : 2); return this; }
    public cmlite_main_clean scantime(int ms) { set("scantime", ms); return this; }
    public cmlite_main_clean sspace(double percent) { set("sspace", Math.round(percent)); return this; }
    public cmlite_main_clean boosttxt(CharSequence txt) { set("boosttxt", txt); return this; }
    public cmlite_main_clean slimingtxt(CharSequence txt) { set("slimingtxt", txt); return this; }

    /** Takes the score and its parts after the scan. */
    public cmlite_main_clean onScanFinished(MainScanScoreCalculate calc) {
        if (calc != null) {
            set("score", calc.getCurrentScore());
            set("junkscore", calc.getJunkReduceScore());
            set("spacescore", calc.getSpaceReduceScore());
            set("boostscore", calc.getBoostReduceScore());
        }
        return this;
    }
}
