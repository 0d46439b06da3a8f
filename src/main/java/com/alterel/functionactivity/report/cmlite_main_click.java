/*
 * Builds the cmlite_main_click report row through chained setters. Boolean columns are stored as 1
 * for true and 2 for false, the same coding the other report rows use.
 */
package com.alterel.functionactivity.report;

/** Report row of a click on the main screen. */
public class cmlite_main_click extends BaseTracer {
    public cmlite_main_click() {
        super("cmlite_main_click");
    }

    public cmlite_main_click type1(int type) { set("type1", type); return this; }
    public cmlite_main_click clicktime(int time) { set("clicktime", time); return this; }
    public cmlite_main_click scancompleted(boolean done) { set("scancompleted", done ? 1 : 2); return this; }
    public cmlite_main_click scantime(int ms) { set("scantime", ms); return this; }
    public cmlite_main_click isfirst(boolean first) { set("isfirst", first ? 1 : 2); return this; }
}
