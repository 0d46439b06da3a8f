/*
 * Follows the launcher shortcut to the one-tap cleaner. Without consent it hands off to the
 * welcome screen and finishes. With consent it kills the two running apps, shows the memory freed
 * and then closes itself. A second test checks that a destroyed cleaner screen leaves no live
 * Timer thread behind.
 */
package com.alterel.processcleaner;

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
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.testsupport.Device;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.main.AddDesktopShortcutActivity;
import com.ixvatra.security.main.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Am.class)
public class OneTapCleanerActivityTest {

    @Test
    public void launcherShortcutKillsAppsAndShowsReleasedMemory() {
        // the launcher asks for the shortcut
        Activity add = Robolectric.buildActivity(AddDesktopShortcutActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        ShadowActivity sAdd = shadowOf(add);
        assertEquals(Activity.RESULT_OK, sAdd.getResultCode());
        // The shortcut the launcher would store comes back in the result intent's
        // EXTRA_SHORTCUT_INTENT.
        Intent shortcut = sAdd.getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(OneTapCleanerActivity.class.getName(), shortcut.getComponent().getClassName());

        // no consent: the welcome screen
        Activity act = Robolectric.buildActivity(OneTapCleanerActivity.class, shortcut).setup().get();
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());

        // Grants consent in the running app, so the next cleaner start gets past the welcome
        // check.
        MoSecurityApplication.getInstance().hasAccess.set(true);
        // 4 GB total and 1 GB available; Device.memory sets the low-memory threshold to a tenth of
        // the total.
        Device.memory(4L << 30, 1L << 30);
        Device.install("com.example.one", "One", false);
        Device.install("com.example.two", "Two", false);
        // PSS is in kilobytes: 100 * 1024 KB is 100 MB and 60 * 1024 KB is 60 MB. Device.Am
        // reports these through getProcessMemoryInfo.
        Device.run("com.example.one", 501, 100 * 1024);
        Device.run("com.example.two", 502, 60 * 1024);
        ActivityController<OneTapCleanerActivity> c = Robolectric.buildActivity(OneTapCleanerActivity.class, shortcut).setup();
        TextView title = c.get().findViewById(R.id.result_title);
        View root = c.get().getWindow().getDecorView();
        // An offscreen 1080x1920 bitmap, so the decor view can be drawn each round and draw-driven
        // animation can advance.
        Canvas screen = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        // the clean and the animation run; the display draws a frame every 100 ms
        for (int i = 0; i < 100 && !title.isShown(); i++) {
            shadowOf(BackgroundThread.getHandler().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            root.draw(screen);
        }
        assertFalse(Device.isRunning("com.example.one"));
        assertFalse(Device.isRunning("com.example.two"));
        assertTrue(title.isShown());
        // 100 MB plus 60 MB of killed processes gives 160.0MB.
        assertEquals("160.0MB freed", title.getText().toString());
        // Another 5 s of main-looper time lets the screen finish itself after showing the result.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void closedScreenLeavesNoTimerThreadBehind() throws Exception {
        MoSecurityApplication.getInstance().hasAccess.set(true);
        // A copy of the threads alive before the screen starts, so only threads created later are
        // checked.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ActivityController<OneTapCleanerActivity> c = Robolectric.buildActivity(OneTapCleanerActivity.class).setup();
        // Runs the whole teardown so that onDestroy's work is scheduled.
        c.pause().stop().destroy();
        // the UI process's exit signal goes out 2 s after destroy; its thread must end with it
        Thread.sleep(3000);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads Timer-N. The check fails for any such thread that
            // is new and still alive, and reports its name.
            assertFalse(t.getName(), !before.contains(t) && t.getName().startsWith("Timer-") && t.isAlive());
        }
    }
}
