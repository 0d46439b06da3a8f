package com.alterel.report;

import com.alterel.functionactivity.report.BaseTracer;

/** Report row of the clean button on a page (op 1 pressed, 2 left without). */
public class cmlite_btn_click extends BaseTracer {
    public cmlite_btn_click() {
        super("cmlite_btn_click");
    }

    public void setPageId(byte page) { set("pageid", page); }
    public void op(byte op) { set("op", op); }
}
