/*
 * Tracer row named cmlite_boost_autorank, filled by setters that each write one or two columns.
 * The click and show setters only ever store 1, and the class itself never calls report, so
 * sending is left to the caller through BaseTracer.
 */
package com.alterel.ui.boost.report;

import com.alterel.functionactivity.report.BaseTracer;

/** Report row of the auto-start ranking page: the top apps and what the user did. */
public class cmlite_boost_autorank extends BaseTracer {
    public cmlite_boost_autorank() {
        super("cmlite_boost_autorank");
    }

    public void setDay(int day) { set("day", day); }
    public void setAllStartNum(int num) { set("allstartnum", num); }
    /**
     * Each of the three app slots writes two columns, the package and its count.
     */
    public void setApp1(String pkg, int num) { set("app1", pkg); set("app1num", num); }
    public void setApp2(String pkg, int num) { set("app2", pkg); set("app2num", num); }
    public void setApp3(String pkg, int num) { set("app3", pkg); set("app3num", num); }
    public void setClickedBoost() { set("clickboost", 1); }
    public void setClickedDetail() { set("clickdetail", 1); }
    public void setClickedStop() { set("clickstop", 1); }
    public void setShowUninstallBtn() { set("showuninstall", 1); }
    public void setUninstallPkg(String pkg) { set("uninstallpkg", pkg); }
}
