/*
 * Checks the process ignore list end to end: four running apps are installed, two are added from
 * ProcessAddMoreActivity, the ignore list and the boost screen both reflect them, and a removal
 * sticks after the list is rebuilt. rows and click find list rows by title text, and openList
 * builds the activity and lets its loading settle before assertions read it. The same
 * ProcessWhiteListActivity instance is reused across steps, so the order of pause, restart and
 * click calls matters.
 */
package com.alterel.ui.process;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.testsupport.Device;
import com.ixvatra.security.main.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The process ignore list: apps added from ProcessAddMoreActivity, shown, removed, kept. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Am.class)
public class ProcessWhiteListActivityTest {

    /** Titles of the rows of a list, each with the text of its button view (buttonId). */
    static String rows(ListView lv, int titleId, int buttonId) {
        // Reads only the rows the ListView has laid out as children. Each row becomes "title
        // button;", for example "Two Remove;". A row without a title view is skipped, and the
        // button text is added only when that view is VISIBLE, which is how "One;Two Added;" shows
        // which rows were added.
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < lv.getChildCount(); k++) {
            TextView t = lv.getChildAt(k).findViewById(titleId);
            View b = lv.getChildAt(k).findViewById(buttonId);
            if (t == null) continue;
            sb.append(t.getText());
            if (b != null && b.getVisibility() == View.VISIBLE) sb.append(' ').append(((TextView) b).getText());
            sb.append(';');
        }
        return sb.toString();
    }

    /**
     * Clicks the button in every laid-out row whose title equals the given text exactly, so
     * duplicate titles would each be clicked.
     */
    static void click(ListView lv, int titleId, String title, int buttonId) {
        for (int k = 0; k < lv.getChildCount(); k++) {
            TextView t = lv.getChildAt(k).findViewById(titleId);
            if (t != null && title.contentEquals(t.getText())) lv.getChildAt(k).findViewById(buttonId).performClick();
        }
    }

    /**
     * The ListView is taken as the first child of the processWhiteList container rather than by
     * its own id.
     */
    static ListView whiteList(Activity act) {
        return (ListView) ((ViewGroup) act.findViewById(R.id.processWhiteList)).getChildAt(0);
    }

    /**
     * The "Setting" TAG extra is what the list is opened with here, and the 500 ms idle gives its
     * load time to post results before callers read the rows.
     */
    static ActivityController<ProcessWhiteListActivity> openList() {
        Intent i = new Intent(Device.app(), ProcessWhiteListActivity.class).putExtra("TAG", "Setting");
        ActivityController<ProcessWhiteListActivity> c = Robolectric.buildActivity(ProcessWhiteListActivity.class, i).setup();
        ProcessManagerActivityTest.idle(500);
        return c;
    }

    @Test
    public void addedAppsAreIgnoredByBoostUntilRemoved() throws Exception {
        // Agree is clicked first so the rest of the app runs with the user's consent stored.
        Robolectric.buildActivity(WelcomeActivity.class).setup().get().findViewById(R.id.agree_btn).performClick();
        // 4L << 30 is 4 GB and 1L << 30 is 1 GB.
        Device.memory(4L << 30, 1L << 30);
        String[] titles = {"One", "Two", "Three", "Four"};
        // App k gets pid 100 + k and (k + 1) * 50 * 1024, so "Two" is pid 101 with 102400, which
        // the boost screen shows as 100.0MB.
        for (int k = 0; k < 4; k++) {
            String pkg = "com.app." + titles[k].toLowerCase();
            Device.install(pkg, titles[k], false);
            Device.run(pkg, 100 + k, (k + 1) * 50 * 1024);
        }
        ActivityController<ProcessWhiteListActivity> list = openList();
        // With nothing added yet the list shows its empty-state text.
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.no_whitelist_item_tv).getVisibility());

        // The menu button only records the start of ProcessAddMoreActivity, so the test builds
        // that activity itself from the captured intent.
        list.get().findViewById(R.id.menuIb).performClick();
        Intent add = shadowOf(list.get()).getNextStartedActivity();
        ProcessAddMoreActivity more = Robolectric.buildActivity(ProcessAddMoreActivity.class, add).setup().get();
        ListView moreList = more.findViewById(R.id.proc_add_more_list);
        // Polls up to 50 times at 100 ms, about 5 s, because the rows arrive from another thread
        // and must then be posted on the main looper.
        for (int t = 0; t < 50 && moreList.getChildCount() == 0; t++) {
            Thread.sleep(100); // the list is built on its own thread
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("One Add;Two Add;Three Add;Four Add;", rows(moreList, R.id.appTitle, R.id.addBtn));
        click(moreList, R.id.appTitle, "Two", R.id.addBtn);
        click(moreList, R.id.appTitle, "Four", R.id.addBtn);
        shadowOf(Looper.getMainLooper()).idle();
        // After the clicks, only Two and Four show their "Added" text.
        assertEquals("One;Two Added;Three;Four Added;", rows(moreList, R.id.appTitle, R.id.addedTv));
        more.finish();

        // Cycling through stop and restart makes the list load the ignore list again, which picks
        // up the apps added on the other screen.
        list.pause().stop().restart().start().resume();
        ProcessManagerActivityTest.idle(500);
        assertEquals("Two Remove;Four Remove;", rows(whiteList(list.get()), R.id.textview_title, R.id.removeBtn));

        // The expected rows put the ignored apps Four and Two last and unticked (false), and each
        // group runs from the largest size to the smallest.
        ProcessManagerActivity boost = ProcessManagerActivityTest.open();
        ProcessManagerActivityTest.idle(4000);
        assertEquals("Three 150.0MB true;One 50.0MB true;Four 200.0MB false;Two 100.0MB false;",
                ProcessManagerActivityTest.rows(boost));

        // Removing Two updates the open list at once, without a restart.
        click(whiteList(list.get()), R.id.textview_title, "Two", R.id.removeBtn);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Four Remove;", rows(whiteList(list.get()), R.id.textview_title, R.id.removeBtn));
        list.pause().stop().destroy();
        // A freshly built activity still shows only Four, so the removal was stored and not just
        // dropped from the view.
        assertEquals("Four Remove;", rows(whiteList(openList().get()), R.id.textview_title, R.id.removeBtn));
    }
}
