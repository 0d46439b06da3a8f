/*
 * Tests the three-day ignore on the lag list and the App Info route for stopping with little
 * memory. Background processes are faked through Device with pids above Linux's limit, and the
 * background looper is idled so the watchers record six self-starts per app. The notification with
 * id 257 opens AbnormalNotifyActivity through the helpers of AbnormalNotifyActivityTest. Ignoring
 * Chat hides it until the stored deadlines are moved back by IGNORE_MILLIS. Stopping News then
 * opens App Info, and marking the package stopped while the screen is away removes News on return.
 */
package com.alterel.process.abnormaldetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.testsupport.ConsentedApp;
import com.alterel.testsupport.Device;
import com.alterel.testsupport.Screen;
import com.alterel.watcher.BackgroundThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/**
 * "Ignore 3 days" on the lag list: the app stays hidden until the 3 days are over. With little
 * memory, stop goes through App Info.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConsentedApp.class, shadows = Device.Am.class, qualifiers = "w400dp-h1600dp")
public class AbnormalIgnoreTest {

    /**
     * Device.memory is given 768 MiB and 256 MiB, the low-memory case in which stop must go
     * through App Info.
     */
    @Test
    public void ignoredAppIsHiddenForThreeDays() throws Exception {
        Device.memory(768L << 20, 256L << 20);
        Device.install("com.example.chat", "Chat", false);
        Device.install("com.example.news", "News", false);
        // the autostart watcher sees both start themselves six times; the pids exist on no host
        // (above Linux's pid limit), so the CPU watcher finds no CPU use
        ActivityManager am = (ActivityManager) Device.app().getSystemService(Context.ACTIVITY_SERVICE);
        // Six rounds: Chat takes the even pids 5 000 000 to 5 000 010 and News the odd ones after
        // them.
        for (int pid = 5_000_000; pid < 5_000_012; pid += 2) {
            Device.run("com.example.chat", pid, 8000);
            Device.run("com.example.news", pid + 1, 8000);
            // 15 s of background time lets the watchers see the new processes before they are
            // killed.
            shadowOf(BackgroundThread.getHandler().getLooper()).idleFor(Duration.ofSeconds(15));
            am.killBackgroundProcesses("com.example.chat");
            am.killBackgroundProcesses("com.example.news");
            shadowOf(BackgroundThread.getHandler().getLooper()).idleFor(Duration.ofSeconds(15));
        }
        NotificationManager nm = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's content intent is unwrapped so the screen can be opened as a tap
        // would.
        Intent open = shadowOf(shadowOf(nm).getNotification(257).contentIntent).getSavedIntent();

        AbnormalNotifyActivity act = AbnormalNotifyActivityTest.show(open).get();
        // Tapping Chat's row opens its details dialog, where ignoreTv is the ignore action.
        Screen.row((ListView) act.findViewById(R.id.listView), "Chat").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ignoreTv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both loopers are idled so the ignore is stored and the list refreshed before checking.
        shadowOf(BackgroundThread.getHandler().getLooper()).idle();
        assertFalse(Screen.text(act).contains("Chat"));

        // A newly opened screen reads the stored ignore too, so Chat stays hidden and News stays
        // listed.
        String screen = Screen.text(AbnormalNotifyActivityTest.show(open).get());
        assertTrue(screen, screen.contains("News") && !screen.contains("Chat"));

        // three days later (the wall clock is the host's: the stored deadlines move back instead)
        SharedPreferences sp = Device.app().getSharedPreferences("abnormal_ignore", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
            // Every value in this file is read as a Long deadline; subtracting IGNORE_MILLIS puts
            // each one three days earlier.
            sp.edit().putLong(e.getKey(), (Long) e.getValue() - AbnormalIgnoreManager.IGNORE_MILLIS).commit();
        }
        ActivityController<AbnormalNotifyActivity> c = AbnormalNotifyActivityTest.show(open);
        screen = Screen.text(c.get());
        // Once the deadline has passed, Chat is listed again next to News.
        assertTrue(screen, screen.contains("Chat") && screen.contains("News"));

        // with this little memory, stop opens App Info; the user stops News there and comes back
        Screen.row((ListView) c.get().findViewById(R.id.listView), "News").performClick();
        // rightBtn is the stop action in the details dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(c.get()).getNextStartedActivity().getAction());
        // Pausing and stopping stands for leaving the screen for App Info.
        c.pause().stop();
        // FLAG_STOPPED on News's installed package is what stopping it in App Info leaves behind.
        shadowOf(Device.app().getPackageManager()).getInternalMutablePackageInfo("com.example.news").applicationInfo.flags |= ApplicationInfo.FLAG_STOPPED;
        // On return the screen checks News again, finds it stopped and tells the user.
        c.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The toast uses a custom view, so its text is read from that TextView.
        assertEquals("News stopped", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertFalse(Screen.text(c.get()).contains("News"));
    }
}
