// Small stand-in replacement for the outside com.hoi.widget progress dialog.
package com.hoi.widget;

import android.app.ProgressDialog;
import android.content.Context;

/** Horizontal progress dialog: a total, the current amount and a message about the total. */
public class MyProgressDlg extends ProgressDialog {

    public MyProgressDlg(Context context) {
        super(context);
        setProgressStyle(STYLE_HORIZONTAL);
        setIndeterminate(false);
    }

    public static MyProgressDlg create(Context context, int titleRes) {
        MyProgressDlg dlg = new MyProgressDlg(context);
        dlg.setTitle(titleRes);
        return dlg;
    }

    public void setTotal(long total) {
        setMax((int) Math.max(1, Math.min(total, Integer.MAX_VALUE)));
    }

    /** Sets the amount done, in the unit of setTotal (bytes or percent). */
    public void setCurrentPercent(int current) {
        setProgress(current);
    }

    public void setTotalMessage(String message) {
        setMessage(message);
    }
}
