package com.alterel.testsupport;

import android.app.Activity;

import com.alterel.functionactivity.JunkManagerActivity;

import org.robolectric.Robolectric;

/** Opens the junk list as the main screen does, after the last scan is forgotten. */
public final class JunkScreen {
    private JunkScreen() {
    }

    /** Drops the scan result that JunkManagerActivity keeps between starts (call before each test). */
    public static void forgetLastScan() {
        JunkManagerActivity.setRecentDataMgrInvalid(128);
        JunkManagerActivity.setRecentDataMgrInvalid(-1);
    }

    /** The junk list started from the main screen, scanned and shown. */
    public static Activity open() {
        Activity act = Robolectric.buildActivity(JunkManagerActivity.class,
                JunkManagerActivity.getLauncherIntent(Device.app(), true, (byte) 3)).setup().get();
        Screen.settle(act);
        return act;
    }
}
