package com.alterel.functionactivity.report;

/** Report row of a click on a result page item. */
public class cmlite_result_click extends BaseTracer {
    public cmlite_result_click() {
        super("cmlite_result_click");
    }

    public cmlite_result_click pageId(int id) { set("pageid", id); return this; }
    public cmlite_result_click click(int click) { set("click", click); return this; }
}
