/*
 * Exercises the junk cleaner screen against planted files and faked APK archives. Caches under
 * Android/data are grouped per installed app, and APKs are sorted into installed and not-installed
 * with their sizes. Each test opens the screen (some from the main screen), ticks or unticks rows,
 * presses clean and checks which files remain and what sizes are reported. The drag helper feeds
 * raw touch events to test scrolling under the pinned group header. The archive helper makes the
 * package manager report a package for a given APK path.
 */
package com.alterel.functionactivity;

import static com.alterel.testsupport.Screen.file;
import static com.alterel.testsupport.Screen.row;
import static com.alterel.testsupport.Screen.settle;
import static com.alterel.testsupport.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alterel.boost.R;
import com.alterel.testsupport.ConsentedApp;
import com.alterel.testsupport.Device;
import com.alterel.testsupport.JunkScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class JunkManagerActivityTest {
    /**
     * One mebibyte in bytes; the 3 * MB / 2 and 11 * MB / 2 below stay exact because MB is even.
     */
    static final int MB = 1024 * 1024;

    @Before
    public void forgetLastScan() {
        // Run before each test so the screen starts from a fresh scan rather than one an earlier
        // test left.
        JunkScreen.forgetLastScan();
    }

    @Test
    public void scanListsCachesAndApksAndCleanDeletesTheCheckedOnes() throws Exception {
        Device.install("com.alpha.app", "Alpha", false);
        Device.install("com.beta.app", "Beta", false);
        File ext = Environment.getExternalStorageDirectory();
        File a = file(new File(ext, "Android/data/com.alpha.app/cache/a.jpg"), MB);
        // b.log sits in a subfolder of the cache and must still count toward Alpha's group.
        File b = file(new File(ext, "Android/data/com.alpha.app/cache/img/b.log"), MB);
        File c = file(new File(ext, "Android/data/com.beta.app/cache/c.bin"), 2 * MB);
        File oldApk = file(new File(ext, "Download/alpha.apk"), 3 * MB / 2);
        File newApk = file(new File(ext, "Download/game.apk"), 3 * MB);
        // alpha.apk maps to an installed package and game.apk to one that is not installed, which
        // decides how each APK is listed.
        archive(oldApk, "com.alpha.app");
        archive(newApk, "com.game.app");

        Activity act = JunkScreen.open();
        String list = text(act);
        // Cache total 4.0MB is 1 + 1 + 2 MB; Alpha's group is a.jpg plus b.log, 2.0MB.
        assertTrue(list, list.contains("Cache junk 4.0MB Alpha cache Advised to clean 2.0MB Beta cache"));
        // APK total 4.5MB is 3 + 1.5 MB; "(2.0)" is the versionName archive gives com.game.app.
        assertTrue(list, list.contains("Obsolete APK files 4.5MB game.apk Not installed (2.0) 3.0MB alpha.apk Installed"));

        act.findViewById(R.id.bottom_button).performClick();
        settle(act);
        // Cleaning with the default ticks removes every cache file and the APK of the installed
        // app, but keeps the not-installed game.apk.
        assertFalse(a.exists() || b.exists() || c.exists() || oldApk.exists());
        assertTrue(newApk.exists());
        String result = text(act);
        // Freed size 5.5 MB is 1 + 1 + 2 + 1.5 MB; game.apk's 3 MB is not part of it.
        assertTrue(result, result.contains("Junk cleaned") && result.contains("5.5 MB"));

        act.findViewById(R.id.data_clean_click_button).performClick();
        assertTrue(act.isFinishing());
        // The result extra carries the freed size in bytes: 11 * MB / 2 is 5 767 168.
        assertEquals(11 * MB / 2, shadowOf(act).getResultIntent().getLongExtra(JunkManagerActivity.JUNK_DELETE_SIZE, 0));
    }

    @Test
    public void openedFromTheNotificationWithNothingToCleanShowsTheCleanResult() {
        // Opened as the notification opens it, with no junk planted, so there is nothing to clean.
        Intent fromPush = new Intent(Device.app(), JunkManagerActivity.class)
                .putExtra("IsHasCacheData", true).putExtra("fromtype", (byte) 1);
        Activity act = Robolectric.buildActivity(JunkManagerActivity.class, fromPush).setup().get();
        settle(act);
        String result = text(act);
        assertTrue(result, result.contains(act.getString(R.string.result_clean_all)));
        // No clean button text may show once the screen has gone straight to its result.
        assertFalse(result, result.contains("CLEAN JUNK"));
    }

    /**
     * ConsentedApp is the application used here; this screen is opened from the main screen in
     * this test.
     */
    @Test
    @Config(application = ConsentedApp.class)
    public void cleanAfterIgnoringAnApkFolderDeletesTheTickedApk() throws Exception {
        Device.install("com.alpha.app", "Alpha", false);
        File ext = Environment.getExternalStorageDirectory();
        // game.apk lies in a Games folder and is the APK whose folder gets ignored.
        File ignored = file(new File(ext, "Games/game.apk"), 3 * MB);
        File ticked = file(new File(ext, "Download/alpha.apk"), MB);
        archive(ignored, "com.game.app");
        archive(ticked, "com.alpha.app");
        Activity act = JunkScreen.open(JunkScreen.main());
        ListView list = act.findViewById(R.id.junk_listview);
        View apk = row(list, "game.apk");
        // Clicking the APK row opens its detail dialog, whose addwhite control ignores the APK.
        list.performItemClick(apk, list.getPositionForView(apk), 0);
        // After ignoring, the list is rebuilt; settle waits for that before cleaning.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_standard_detail_apk_addwhite).performClick();
        settle(act);

        act.findViewById(R.id.bottom_button).performClick();
        settle(act);
        assertFalse(ticked.exists());
        assertTrue(ignored.exists());
        // Only the 1 MB ticked APK was freed, so the result shows 1.0 MB.
        assertTrue(text(act), text(act).contains("1.0 MB"));
    }

    @Test
    @Config(application = ConsentedApp.class)
    public void untickedCacheStaysListedAndCountedAfterClean() throws Exception {
        Device.install("com.alpha.app", "Alpha", false);
        Device.install("com.beta.app", "Beta", false);
        File ext = Environment.getExternalStorageDirectory();
        File a = file(new File(ext, "Android/data/com.alpha.app/cache/a.jpg"), MB);
        File c = file(new File(ext, "Android/data/com.beta.app/cache/c.bin"), 2 * MB);
        Activity main = JunkScreen.main();
        Activity act = JunkScreen.open(main);
        ListView list = act.findViewById(R.id.junk_listview);
        // The right icon of the Beta row unticks the whole group, so clean leaves c.bin on disk.
        row(list, "Beta cache").findViewById(R.id.right_icon_layout).performClick();
        act.findViewById(R.id.bottom_button).performClick();
        settle(act);
        assertFalse(a.exists());
        assertTrue(c.exists());

        act.findViewById(R.id.data_clean_click_button).performClick();
        // The main screen gets the cleaner's own result intent back, as after a real return.
        shadowOf(main).receiveResult(act.getIntent(), Activity.RESULT_OK,
                shadowOf(act).getResultIntent());
        settle(main);
        // The main screen's junk figure now counts only the unticked 2 MB left in Beta's cache.
        assertTrue(text(main), text(main).contains("Junk found: 2.0MB"));
        // Opening the cleaner again still lists the kept cache.
        assertTrue(text(JunkScreen.open(main)).contains("Beta cache"));
    }

    @Test
    public void aScrollThatEndsOverThePinnedHeaderScrollsOnAndKeepsTheCachesOpen() throws Exception {
        File ext = Environment.getExternalStorageDirectory();
        // Twelve apps with one cache file each give a list long enough to scroll; sizes differ by
        // i bytes so no two are equal.
        for (int i = 0; i < 12; i++) {
            Device.install("com.app" + i + ".x", "App" + i, false);
            file(new File(ext, "Android/data/com.app" + i + ".x/cache/a.bin"), MB + i);
        }
        Activity act = JunkScreen.open();
        ListView list = act.findViewById(R.id.junk_listview);
        // Moving the finger up 250 px scrolls the list down past the group header, which then
        // stays pinned.
        drag(list, 400, 150);
        settle(act);
        assertTrue(text(list), text(list).contains("App3 cache"));
        // the cache group's header is now pinned on top; the next scroll ends on it
        drag(list, 300, 10);
        settle(act);
        // The second drag scrolls back to the top, so App0's row shows again and the cache group
        // is still open.
        assertTrue(text(list), text(list).contains("App0 cache"));
    }

    /** A finger drag on the list from fromY to toY, in ten steps. */
    static void drag(View v, float fromY, float toY) {
        // All events share this down time; each later event's time is offset from it.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, fromY, 0));
        for (int k = 1; k <= 10; k++) {
            // Each step moves a tenth of the way: from 400 to 150, step 4 lands at 400 - 250 * 4 /
            // 10 = 300; steps are 20 ms apart.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * k, MotionEvent.ACTION_MOVE, 40, fromY + (toY - fromY) * k / 10, 0));
        }
        // The finger lifts 20 ms after the last move, at the end point.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 40, toY, 0));
    }

    /**
     * Makes the package manager return a PackageInfo for this APK path, as if the archive had been
     * parsed.
     */
    static void archive(File apk, String pkg) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        // Only com.game.app gets version 2.0; every other package gets 1.0.
        pi.versionName = pkg.equals("com.game.app") ? "2.0" : "1.0";
        shadowOf(Device.app().getPackageManager()).setPackageArchiveInfo(apk.getPath(), pi);
    }
}
