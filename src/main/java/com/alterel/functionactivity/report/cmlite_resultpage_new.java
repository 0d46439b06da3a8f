/*
 * Builds the cmlite_resultpage_new report row through chained setters, each returning this so a
 * caller can set several columns and then call report(). isslide stores 1 for true and 2 for
 * false, while isrecommend and isfirst store the int they are given.
 */
package com.alterel.functionactivity.report;

/** Report row of a result page visit: cards, stay times, first visit. */
public class cmlite_resultpage_new extends BaseTracer {
    public cmlite_resultpage_new() {
        super("cmlite_resultpage_new");
    }

    public cmlite_resultpage_new isslide(boolean slide) { set("isslide", slide ? 1 : 2); return this; }
    public cmlite_resultpage_new pageid(int id) { set("pageid", id); return this; }
    public cmlite_resultpage_new realcardnum(int n) { set("realcardnum", n); return this; }
    public cmlite_resultpage_new totalcardnum(int n) { set("totalcardnum", n); return this; }
    public cmlite_resultpage_new isrecommend(int v) { set("isrecommend", v); return this; }
    public cmlite_resultpage_new isfirst(int v) { set("isfirst", v); return this; }
    public cmlite_resultpage_new realstaytime(long t) { set("realstaytime", t); return this; }
    public cmlite_resultpage_new siglestaytime(long t) { set("siglestaytime", t); return this; }
}
