/*
 * Drives the memory boost screen, with apps and memory set through Device and consent given on the
 * welcome screen before each test. Static helpers open the screen, step the background and main
 * loopers in 100 ms slices, and read back list rows, the top view's drawn text and text views. The
 * tests cover three cases: boosting the checked apps while respecting the ignore list, and fixing
 * an app that uses too much memory through AppAbnormalActivity and its returned result. The third
 * case cleans two rows in quick succession while their animations run.
 */
package com.alterel.ui.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.settings.WhiteListsWrapper;
import com.alterel.testsupport.Device;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.main.WelcomeActivity;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Memory boost as the memory notification opens it: running apps, boost, abnormal app fix. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Am.class)
public class ProcessManagerActivityTest {

    @Before
    public void setUp() {
        Robolectric.buildActivity(WelcomeActivity.class).setup().get().findViewById(R.id.agree_btn).performClick();
        // 4L << 30 and 1L << 30 are 4 GiB and 1 GiB; the 75 % asserted later equals (4 − 1) / 4.
        Device.memory(4L << 30, 1L << 30);
    }

    static void idle(long ms) {
        // Each 100 ms slice runs the due background tasks, then moves the main looper 100 ms; a
        // length that is not a multiple of 100 rounds up, so idle(950) runs ten slices.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(BackgroundThread.getHandler().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static ProcessManagerActivity open() {
        Intent i = new Intent(Device.app(), ProcessManagerActivity.class).putExtra("from_where", 2);
        return Robolectric.buildActivity(ProcessManagerActivity.class, i).setup().get();
    }

    /** The rows the list shows: "title size checked". */
    static String rows(Activity act) {
        ListView lv = act.findViewById(R.id.lv_processes);
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < lv.getChildCount(); k++) {
            TextView name = lv.getChildAt(k).findViewById(R.id.list_item_appname);
            // Children without an app name view are skipped, so only app rows enter the string.
            if (name == null) continue;
            TextView size = lv.getChildAt(k).findViewById(R.id.list_item_mem_size);
            CheckBox cb = lv.getChildAt(k).findViewById(R.id.list_item_checkbox);
            sb.append(name.getText()).append(' ').append(size.getText()).append(' ').append(cb.isChecked()).append(';');
        }
        return sb.toString();
    }

    static View row(Activity act, String title) {
        ListView lv = act.findViewById(R.id.lv_processes);
        for (int k = 0; k < lv.getChildCount(); k++) {
            TextView name = lv.getChildAt(k).findViewById(R.id.list_item_appname);
            if (name != null && title.contentEquals(name.getText())) return lv.getChildAt(k);
        }
        // Only the list's current children are searched; a title not among them fails the test.
        throw new AssertionError("no row " + title);
    }

    /** What the top view (used percent or freeable size) draws. */
    static String top(Activity act) {
        // The view draws onto an offscreen 320 × 200 canvas, and the shadow canvas's recorded text
        // draws are joined with spaces.
        Canvas c = new Canvas(Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888));
        act.findViewById(R.id.shawdow_text).draw(c);
        StringBuilder sb = new StringBuilder();
        for (int q = 0; q < shadowOf(c).getTextHistoryCount(); q++) sb.append(shadowOf(c).getDrawnTextEvent(q).text).append(' ');
        return sb.toString().trim();
    }

    static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void listsRunningAppsAndBoostsTheCheckedOnes() {
        Device.install("com.a.one", "One", false);
        Device.install("com.b.two", "Two", false);
        Device.install("com.c.three", "Three", false);
        Device.run("com.a.one", 101, 300 * 1024);
        Device.run("com.b.two", 102, 200 * 1024);
        Device.run("com.c.three", 103, 100 * 1024);
        // Three is put on the ignore list before the screen opens, so its row is expected to be
        // unchecked.
        WhiteListsWrapper.addTaskWhiteListItem("com.c.three", "Three", false);

        ProcessManagerActivity act = open();
        idle(900);
        // At 900 ms the top view shows used memory; after three more seconds it has switched to
        // the freeable size.
        assertEquals("75 % Memory used", top(act));
        idle(3000);
        assertEquals("One 300.0MB true;Two 200.0MB true;Three 100.0MB false;", rows(act));
        // 500 MB is One's 300 plus Two's 200; Three is listed but not counted.
        assertEquals("500 MB Freeable", top(act));
        assertEquals("3 running apps", text(act, R.id.ram_used_tv));

        row(act, "Two").findViewById(R.id.list_item_checkbox).performClick();
        // Unchecking Two leaves only One's 300MB on the button.
        assertEquals("1-tap Boost 300MB", text(act, R.id.data_clean_click_button).trim());
        act.findViewById(R.id.data_clean_click_button).performClick();
        idle(5000);

        // Only One, the one app still checked, is ended; Two was unchecked and Three is ignored.
        assertFalse(Device.isRunning("com.a.one"));
        assertTrue(Device.isRunning("com.b.two"));
        assertTrue(Device.isRunning("com.c.three"));
        assertEquals("Memory boosted", text(act, R.id.result_header_title));
        assertEquals("300.0 MB", text(act, R.id.clean_number) + " " + text(act, R.id.clean_unit));

        // started again a minute after the boost: listed, not ended, on the next open
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        Device.run("com.a.one", 104, 300 * 1024);
        act = open();
        idle(4000);
        // On reopening, One is checked again, while Two stays unchecked.
        assertEquals("One 300.0MB true;Two 200.0MB false;Three 100.0MB false;", rows(act));
        // back at once after the next boost, but put on the ignore list: not ended
        act.findViewById(R.id.data_clean_click_button).performClick();
        idle(5000);
        Device.run("com.a.one", 105, 300 * 1024);
        WhiteListsWrapper.addTaskWhiteListItem("com.a.one", "One", false);
        open();
        idle(1000);
        assertTrue(Device.isRunning("com.a.one"));
    }

    @Test
    public void fixingAnAbnormalAppKillsItAndShowsTheResult() {
        Device.install("com.a.hog", "Hog", false);
        Device.run("com.a.hog", 101, 700 * 1024);
        ProcessManagerActivity act = open();
        idle(4000);
        assertEquals("Uses too much memory", text(row(act, "Hog"), R.id.list_item_advice));

        ListView lv = act.findViewById(R.id.lv_processes);
        // Clicking the row is expected to start AppAbnormalActivity for a result; the captured
        // intent is then used to build that screen and to return its result.
        lv.performItemClick(row(act, "Hog"), 0, 0);
        ShadowActivity.IntentForResult sent = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(18, sent.requestCode);
        ActivityController<AppAbnormalActivity> ab = Robolectric.buildActivity(AppAbnormalActivity.class, sent.intent).setup();
        idle(500);
        // The first click on the abnormal screen's button ends the app; the second closes the
        // screen with fix_state true in its result.
        ab.get().findViewById(R.id.data_clean_click_button).performClick();
        idle(2000);
        assertFalse(Device.isRunning("com.a.hog"));
        ab.get().findViewById(R.id.data_clean_click_button).performClick();
        assertTrue(ab.get().isFinishing());
        Intent result = shadowOf(ab.get()).getResultIntent();
        assertTrue(result.getBooleanExtra("fix_state", false));

        // Hands the result back to the boost screen with the same intent and the abnormal screen's
        // result code; the result page then shows the 700.0 MB freed.
        shadowOf(act).receiveResult(sent.intent, shadowOf(ab.get()).getResultCode(), result);
        idle(2000);
        assertEquals("700.0 MB", text(act, R.id.clean_number) + " " + text(act, R.id.clean_unit));
    }

    @Test
    public void twoAppsCleanedOneRightAfterTheOtherLeaveTheRestShownInFull() {
        // the screens of the tests before are gone, as in a new process: so are their animations
        ValueAnimator.clearAllAnimations();
        Device.install("com.e.five", "Five", false);
        Device.install("com.f.six", "Six", false);
        Device.install("com.g.seven", "Seven", false);
        Device.install("com.h.eight", "Eight", false);
        Device.run("com.e.five", 105, 400 * 1024);
        Device.run("com.f.six", 106, 300 * 1024);
        Device.run("com.g.seven", 107, 200 * 1024);
        Device.run("com.h.eight", 108, 100 * 1024);
        ProcessManagerActivity act = open();
        idle(4000);
        ListView lv = act.findViewById(R.id.lv_processes);
        // the second app is cleaned 100 ms after the first, while the first row still collapses
        // (animation frames follow the clock)
        ShadowChoreographer.setPaused(true);
        for (String app : new String[] {"Five", "Six"}) {
            View row = row(act, app);
            lv.performItemClick(row, lv.getPositionForView(row), 0);
            // Each row click opens a confirm dialog whose positive button cleans that app, and
            // only 100 ms pass before the next row is clicked.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_standard_detail_posbtn).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        ShadowChoreographer.setPaused(false);
        idle(2000);
        // Only Seven and Eight remain, and both are still checked.
        assertEquals("Seven 200.0MB true;Eight 100.0MB true;", rows(act));
        for (int k = 0; k < lv.getChildCount(); k++) {
            View item = lv.getChildAt(k).findViewById(R.id.childLayout);
            // A row whose child layout is one pixel tall or less would be a collapse left over
            // from the cleaned rows; a row without that layout passes.
            assertTrue("row " + k + " collapsed", item == null || item.getHeight() > 1);
        }
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
