package com.alterel.ui.boost.report;

import com.alterel.functionactivity.report.BaseTracer;

/** Report row of a click on the sign-in button: source and status (1 signed out, 2 signed in). */
public class LoginClickReport extends BaseTracer {
    public LoginClickReport() {
        super("cmlite_login_click");
    }

    public void setSource(byte source) { set("source", source); }
    public void setStatus(byte status) { set("status", status); }
}
