package com.alterel.func.process;

import com.alterel.functionactivity.report.BaseTracer;

/** Statistics of the process settings page: the memory reminder percent chosen. */
public class ProcessSettingsInfoc {
    private int mPercentage = -1;

    public void setPercentage(int percent) {
        mPercentage = percent;
    }

    public void reportInfoc() {
        new BaseTracer("cmlite_process_settings").set("percentage", mPercentage).report();
    }
}
