package com.alterel.report;

import com.alterel.functionactivity.report.BaseTracer;

/** Report row of the junk clean button (op 1 pressed, 2 left without). */
public class cmlite_junk_btn_click extends BaseTracer {
    public cmlite_junk_btn_click() {
        super("cmlite_junk_btn_click");
    }

    public void op(byte op) { set("op", op); }
}
