package com.alterel.functionactivity.report;

/** Report row of a result page card: shown (op 1) or clicked (op 2), position and content id. */
public class cmlite_resultpage_content extends BaseTracer {
    private int mOp;

    public cmlite_resultpage_content() {
        super("cmlite_resultpage_content");
    }

    public cmlite_resultpage_content op(int op) { mOp = op; set("op", op); return this; }

    /** The operation recorded so far (0 none, 1 shown, 2 clicked). */
    public int type() { return mOp; }

    public cmlite_resultpage_content posid(int posid) { set("posid", posid); return this; }
    public cmlite_resultpage_content contendid(Object id) { set("contentid", id); return this; }
}
