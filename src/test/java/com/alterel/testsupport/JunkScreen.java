package com.alterel.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alterel.boost.R;
import com.alterel.functionactivity.JunkManagerActivity;
import com.ixvatra.security.main.NewMainActivity;
import com.ixvatra.security.main.WelcomeActivity;

import org.robolectric.Robolectric;

/** Opens the junk list as the main screen does, after the last scan is forgotten. */
public final class JunkScreen {
    private JunkScreen() {
    }

    /** Makes the scan result that JunkManagerActivity keeps between starts invalid (call before each test). */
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

    /** The main screen that the launcher's start of a consented app (see ConsentedApp) opens. */
    public static Activity main() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Activity main = Robolectric.buildActivity(NewMainActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup().get();
        Screen.settle(main);
        return main;
    }

    /** The junk list opened by a tap on the main screen's junk item, scanned and shown. */
    public static Activity open(Activity main) {
        main.findViewById(R.id.to_junk).performClick();
        Activity act = Robolectric.buildActivity(JunkManagerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Screen.settle(act);
        return act;
    }
}
