/*
 * Exercises the boost screen as the main screen opens it, with the Device.Am shadow installed and
 * apps and memory set through Device. Scan results are checked on the texts of visible views and
 * on checked rows. The boost is checked on which apps still run and on the result page. Some apps
 * run real spinning shell processes so that CPU use is genuinely high; their handles sit in mBusy
 * and are destroyed after each test. Waiting mixes draining the background looper, real sleeps and
 * advancing the main looper.
 */
package com.alterel.ui.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.testsupport.Device;
import com.alterel.testsupport.Screen;
import com.alterel.ui.process.ProcessManagerSettingsActivity;
import com.alterel.ui.settings.QCameraSettingActivity;
import com.alterel.ui.settings.WidgetGuideActivity;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.main.NewMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Am.class)
public class BoostMainActivityTest {
    /**
     * Real child processes that loop forever; kept so stopBusy can end them after each test.
     */
    private final List<Process> mBusy = new ArrayList<>();

    @Before
    public void consent() {
        // Grants access before each test and gives Device its memory figures: 4L << 30 and 1L <<
        // 30 are 4 GiB and 1 GiB.
        MoSecurityApplication.getInstance().hasAccess.set(true);
        Device.memory(4L << 30, 1L << 30);
    }

    @After
    public void stopBusy() {
        for (Process p : mBusy) p.destroy();
    }

    @Test
    public void scanShowsMemoryAndCpuRowsAndBoostKillsApps() throws Exception {
        Device.install("com.example.one", "One", false);
        Device.install("com.example.two", "Two", false);
        Device.install("com.example.busy", "Busy", false);
        Device.run("com.example.one", 501, 100 * 1024);
        Device.run("com.example.two", 502, 60 * 1024);
        // the third app runs two real processes of this machine that keep CPUs busy
        for (int i = 0; i < 2; i++) {
            mBusy.add(new ProcessBuilder("sh", "-c", "while :; do :; done").start());
            // pid() returns a long; the cast fits Device.run's int parameter, so each busy process
            // is listed under its real pid.
            Device.run("com.example.busy", (int) mBusy.get(i).pid(), 20 * 1024);
        }
        BoostMainActivity act = open();
        List<String> screen = texts(act.getWindow().getDecorView());
        // 200MB is 100 + 60 + 20 + 20 when the third Device.run argument is counted in kilobytes
        // (100 * 1024 KB = 100 MB).
        assertTrue(screen.toString(), screen.contains("200MB can be freed"));
        assertTrue(screen.toString(), screen.contains("CPU usage is high"));
        assertTrue(screen.toString(), screen.contains("2 items to boost"));
        // Two checked rows match the two items, memory and CPU, reported in the texts above.
        assertEquals(2, checkedRows(act));

        act.findViewById(R.id.data_clean_click_button).performClick();
        // Waits up to 100 rounds of idle(100) for the result page's counter view to exist, then
        // gives the page two more seconds to settle.
        for (int i = 0; i < 100 && act.findViewById(R.id.clean_number) == null; i++) {
            idle(100);
        }
        idle(2000);
        assertFalse(Device.isRunning("com.example.one"));
        assertFalse(Device.isRunning("com.example.two"));
        assertFalse(Device.isRunning("com.example.busy"));
        // memory row 10 + CPU row 5, plus the screen's 0-5 jitter
        int boosted = Integer.parseInt(((TextView) act.findViewById(R.id.clean_number)).getText().toString());
        assertTrue(String.valueOf(boosted), boosted >= 15 && boosted <= 20);
        assertEquals(act.getString(R.string.result_page_boost_clean_title),
                ((TextView) act.findViewById(R.id.result_header_title)).getText().toString());
    }

    @Test
    public void nothingRunningShowsNothingToBoostAndMenuOpensScreens() throws Exception {
        BoostMainActivity act = open();
        List<String> screen = texts(act.getWindow().getDecorView());
        assertTrue(screen.toString(), screen.contains(act.getString(R.string.boost_memeory_item_content_perfect)));
        assertTrue(screen.toString(), screen.contains(act.getString(R.string.boost_main_clock_view_title_high)));
        assertEquals(0, checkedRows(act));
        assertEquals(act.getString(R.string.btn_done),
                ((TextView) act.findViewById(R.id.data_clean_click_button)).getText().toString());

        // -1 marks the last menu entry, which is picked as the content's last child instead of by
        // id; each index pairs with the screen class at the same index.
        int[] items = {R.id.menu_widget, R.id.qcamera_setting_enterance, -1};
        Class<?>[] screens = {WidgetGuideActivity.class, QCameraSettingActivity.class, ProcessManagerSettingsActivity.class};
        for (int i = 0; i < items.length; i++) {
            // The menu is opened on every pass and read from the latest popup, so each entry is
            // clicked in a freshly shown menu.
            act.findViewById(R.id.menuIb).performClick();
            PopupWindow menu = shadowOf(Device.app()).getLatestPopupWindow();
            assertTrue(menu.isShowing());
            ViewGroup content = (ViewGroup) menu.getContentView();
            View item = items[i] > 0 ? content.findViewById(items[i]) : content.getChildAt(content.getChildCount() - 1);
            item.performClick();
            assertEquals(screens[i].getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void coolingResultShowsTemperaturesInFahrenheit() throws Exception {
        // the CPU was last read at 45°C (113°F); the test locale is en_US, so °F is shown
        ServiceConfigManager.getInstanse(Device.app()).setCpuTemerature(40, 45);
        Device.install("com.example.busy", "Busy", false);
        for (int i = 0; i < 2; i++) {
            mBusy.add(new ProcessBuilder("sh", "-c", "while :; do :; done").start());
            Device.run("com.example.busy", (int) mBusy.get(i).pid(), 20 * 1024);
        }
        BoostMainActivity act = open();
        act.findViewById(R.id.data_clean_click_button).performClick();
        for (int i = 0; i < 100 && act.findViewById(R.id.clean_number) == null; i++) {
            idle(100);
        }
        idle(2000);
        Screen.settle(act);
        // the boost cools it by 2 or 3 degrees (4 or 5 °F), to 43°C (109°F) or 42°C (108°F)
        String screen = Screen.text(act);
        assertTrue(screen, screen.contains("CPU temperature 4.0°F Temperature from 113.0°F to 109.0°F")
                || screen.contains("CPU temperature 5.0°F Temperature from 113.0°F to 108.0°F"));
    }

    /** Opens the screen as the main screen's boost item does and waits for the scan. */
    private static BoostMainActivity open() throws InterruptedException {
        // NewMainActivity is only constructed, not created; it serves as the context for intentTo,
        // whose started intent is then captured.
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).get();
        BoostMainActivity.intentTo(main, 1, 101, false);
        Intent intent = shadowOf(main).getNextStartedActivity();
        BoostMainActivity act = Robolectric.buildActivity(BoostMainActivity.class, intent).setup().get();
        // Waits up to 100 rounds of idle(100) until isClickValid turns true, then 1.5 s more.
        for (int i = 0; i < 100 && !act.isClickValid(); i++) {
            idle(100);
        }
        idle(1500);
        return act;
    }

    private static int checkedRows(BoostMainActivity act) {
        int n = 0;
        ViewGroup list = act.findViewById(R.id.listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.checkBox);
            // Rows without a checkbox, or with one that is not shown, add nothing to the count.
            if (box != null && box.isShown() && box.isChecked()) n++;
        }
        return n;
    }

    /** Lets the background threads run and advances the main looper by ms. */
    private static void idle(long ms) throws InterruptedException {
        // Due background tasks run first; the real sleep of half of ms gives threads outside the
        // loopers wall time, and the main looper then moves ms of simulated time.
        shadowOf(BackgroundThread.getHandler().getLooper()).idle();
        Thread.sleep(ms / 2);
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE ends the walk for its whole subtree, so texts inside hidden
        // containers are left out; empty texts are skipped as well.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
