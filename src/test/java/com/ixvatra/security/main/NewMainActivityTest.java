/*
 * Stores consent, sets up storage stats, three apps with cache and APK files, and three running
 * processes, then opens NewMainActivity through WelcomeActivity. It waits until the scan texts
 * appear, checks the fan's score, then clicks the fan and waits for the junk and memory results.
 * Finally it checks that the files are gone and the processes have stopped. idle drives both
 * loopers, text flattens the visible view tree, and idleUntil repeats the two until every expected
 * string is shown.
 */
package com.ixvatra.security.main;

import static com.alterel.testsupport.Screen.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.cloudconfig.CloudCfgManager;
import com.alterel.testsupport.Device;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.MoSecurityApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The main screen scans on open and the fan cleans junk and memory at once. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Am.class, qualifiers = "w360dp-h1400dp")
public class NewMainActivityTest {

    @Test
    public void scansOnOpenAndFanCleansJunkAndMemory() throws Exception {
        // consent stored as WelcomeActivity's Agree stores it; storage item (no app standby entry)
        MoSecurityApplication app = MoSecurityApplication.getInstance();
        // Consent is both stored in preferences and set in memory before initApplication runs.
        app.sharedPreferences.edit().putString(MoSecurityApplication.ACCESS_KEY, MoSecurityApplication.OK).commit();
        app.hasAccess.set(true);
        app.initApplication();
        CloudCfgManager.getInstance().setCloudCfgStringValue("accessibility", "result_page_entry", "false");

        File ext = Environment.getExternalStorageDirectory();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Data has 600 of 1000 blocks used and external storage 800 of 1000, so 1400 of 2000
        // blocks are used, which is 70%.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400);
        ShadowStatFs.registerStats(ext, 1000, 200, 200);
        Device.install("com.example.chat", "Chat", false);
        Device.install("com.example.maps", "Maps", false);
        Device.install("com.example.game", "Game", false);
        // 3 << 20, 2 << 20 and 1 << 20 bytes add up to the 6 MB of junk the scan must report.
        File cache1 = file(new File(ext, "Android/data/com.example.chat/cache/img.jpg"), 3 << 20);
        File cache2 = file(new File(ext, "Android/data/com.example.maps/cache/tiles/t.bin"), 2 << 20);
        File apk = file(new File(ext, "Download/old.apk"), 1 << 20);
        Device.memory(4096L << 20, 1024L << 20);
        // 200 << 10, 150 << 10 and 300 << 10 add up to the 650.0MB the boost result must show.
        Device.run("com.example.chat", 2001, 200 << 10);
        Device.run("com.example.maps", 2002, 150 << 10);
        Device.run("com.example.game", 2003, 300 << 10);

        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        NewMainActivity act = Robolectric.buildActivity(NewMainActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup().get();
        View fan = act.findViewById(R.id.fan);
        // 6 MB of junk, 3 GB of 4 GB memory used, 1400 of 2000 storage blocks used, score 100-1-5
        String scanned = idleUntil(act, "Junk found: 6.0MB", "Memory used: 75%", "Storage used: 70%");
        idle(5); // the scan's last progress event follows its last result
        // The message is the full screen text, so a failure shows what was actually displayed.
        assertEquals(scanned, "94", fan.getContentDescription());

        fan.performClick();
        String result = idleUntil(act, "Junk cleaned: 6.0MB", "Memory boosted", "650.0MB");
        assertEquals(result, "100", fan.getContentDescription());
        // All three junk files are deleted and all three processes stopped by the single fan
        // click.
        assertFalse(cache1.exists() || cache2.exists() || apk.exists());
        assertFalse(Device.isRunning("com.example.chat") || Device.isRunning("com.example.maps")
                || Device.isRunning("com.example.game"));
    }

    /** Runs the main and background loopers until the screen shows all the texts (at most 30 s). */
    private static String idleUntil(Activity act, String... wanted) throws InterruptedException {
        // Each round advances the main looper by 100 ms, so 300 rounds is about 30 s. The last
        // text seen is put into the error so the failure shows what was on screen.
        String shown = "";
        for (int i = 0; i < 300; i++) {
            idle(1);
            shown = text(act.getWindow().getDecorView());
            boolean all = true;
            // Every wanted string must be present, in any order.
            for (String w : wanted) all &= shown.contains(w);
            if (all) return shown;
        }
        throw new AssertionError("not shown: " + String.join(", ", wanted) + " in\n" + shown);
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            // The background looper runs first so that its results can be handled in the same
            // round's main-looper time. The short real sleep lets other threads move on.
            shadowOf(BackgroundThread.getHandler().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** Texts (and, for drawn views such as the fan, descriptions) of the visible views. */
    private static String text(View v) {
        // A hidden view hides its whole subtree, even children that are marked visible.
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder();
        // Every TextView adds a line, even an empty one, while other views add a line only when
        // they have a content description.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        else if (v.getContentDescription() != null) sb.append(v.getContentDescription()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
