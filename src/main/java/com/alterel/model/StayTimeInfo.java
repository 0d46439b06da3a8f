/*
 * Keeps running totals, in seconds, of time on the task page and the standard and advanced junk
 * pages, in one shared instance.
 */
package com.alterel.model;

import com.alterel.functionactivity.report.BaseTracer;

/** Adds up the seconds spent on the task and junk pages; each addition reports the totals. */
public class StayTimeInfo {
    private static final StayTimeInfo sInstance = new StayTimeInfo();
    private long mTaskTime, mJunkStdTime, mJunkAdvTime;

    public static StayTimeInfo getInstance() {
        return sInstance;
    }

    /**
     * Synchronized so each total and the row it sends match; every row carries all three running
     * totals, not just the seconds added.
     */
    public synchronized void addTaskTime(int seconds) {
        mTaskTime += seconds;
        report();
    }

    public synchronized void addJunkStdTime(int seconds) {
        mJunkStdTime += seconds;
        report();
    }

    public synchronized void addJunkAdvTime(int seconds) {
        mJunkAdvTime += seconds;
        report();
    }

    private void report() {
        new BaseTracer("cmlite_staytime").set("tasktime", mTaskTime).set("junkstdtime", mJunkStdTime)
                .set("junkadvtime", mJunkAdvTime).report();
    }
}
