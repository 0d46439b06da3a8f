package com.alterel.ui.process;

import com.alterel.functionactivity.report.BaseTracer;

/** Report row of a dialog on the main screen and the key the user chose. */
public class cmlite_main_dialog extends BaseTracer {
    /** Dialog type of the low space dialog. */
    public static final int TYPE_MAIN_SPACE = 1;

    public cmlite_main_dialog() {
        super("cmlite_main_dialog");
    }

    public static cmlite_main_dialog createForMainSpaceDialog() {
        cmlite_main_dialog d = new cmlite_main_dialog();
        d.set("dialogtype", TYPE_MAIN_SPACE);
        return d;
    }

    public cmlite_main_dialog setKeyClickType(int type) {
        set("keyclicktype", type);
        return this;
    }
}
