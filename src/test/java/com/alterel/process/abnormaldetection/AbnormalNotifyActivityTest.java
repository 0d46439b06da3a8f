/*
 * Tests the lag notification and the grouped list it opens, using real OS processes as the watched
 * apps. Before each test five busy shell loops are attributed to Busy Game and Chat and News start
 * themselves six times, while the background looper is idled in 15 s steps. The test checks the
 * notification with id 257, survives a font-scale change, stops Chat and checks that a later
 * notification counts News's starts again. The show and shown helpers are also used by
 * AbnormalIgnoreTest.
 */
package com.alterel.process.abnormaldetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.ListView;

import com.alterel.boost.R;
import com.alterel.testsupport.ConsentedApp;
import com.alterel.testsupport.Device;
import com.alterel.testsupport.Screen;
import com.alterel.watcher.BackgroundThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = ConsentedApp.class, shadows = Device.Am.class, qualifiers = "w400dp-h1600dp")
public class AbnormalNotifyActivityTest {
    private static final String CHAT = "com.example.chat";
    private static final String NEWS = "com.example.news";
    private static final String GAME = "com.example.busygame";
    /**
     * Every process started by this test, destroyed after it so no busy loops or sleeps outlive
     * it.
     */
    private final List<Process> mProcs = new ArrayList<>();

    @Before
    public void recordStartsAndCpuUse() throws Exception {
        // Device.memory is given 4096 MiB and 2048 MiB, enough that stop kills the app in the
        // background.
        Device.memory(4096L << 20, 2048L << 20);
        Device.install(CHAT, "Chat", false);
        Device.install(NEWS, "News", false);
        Device.install(GAME, "Busy Game", false);
        // five spinning processes: on this shared machine each gets only part of a core
        for (int i = 0; i < 5; i++) Device.run(GAME, start("sh", "-c", "while :; do :; done"), 10000);
        startThemselvesSixTimes();
    }

    /**
     * Chat and news start themselves six times (their processes appear in the background); the
     * service process's autostart and CPU services look every 15 and 20 s.
     */
    private void startThemselvesSixTimes() throws Exception {
        ActivityManager am = (ActivityManager) Device.app().getSystemService(Context.ACTIVITY_SERVICE);
        for (int round = 0; round < 6; round++) {
            // A real sleep process supplies a live pid for each start; each lasts 60 s unless
            // destroyed first.
            Device.run(CHAT, start("sleep", "60"), 8000);
            Device.run(NEWS, start("sleep", "60"), 8000);
            idleBackground();
            am.killBackgroundProcesses(CHAT);
            am.killBackgroundProcesses(NEWS);
            idleBackground();
        }
    }

    @After
    public void stopProcesses() {
        // Runs even if a test fails, ending the spinning shells.
        for (Process p : mProcs) p.destroy();
    }

    @Test
    public void notificationOpensTheGroupedListWhereStopWorks() throws Exception {
        NotificationManager nm = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // 257 is the notification id the watchers post the lag notification under.
        Notification n = shadowOf(nm).getNotification(257);
        assertNotNull(n);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AbnormalNotifyActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<AbnormalNotifyActivity> c = show(open);
        String screen = Screen.text(c.get());
        assertTrue(screen, screen.contains("Chat") && screen.contains("News") && screen.contains("Busy Game"));
        // Two apps are counted for self-starts and one, Busy Game, for CPU use.
        assertTrue(screen, screen.contains("2 apps start themselves often") && screen.contains("1 apps use too much CPU"));

        // a larger font rebuilds the screen; the old screen's CPU row refresh must end with it
        Configuration cfg = new Configuration(c.get().getResources().getConfiguration());
        cfg.fontScale = 1.3f;
        // configurationChange rebuilds the screen; visible and shown wait for the new screen's
        // list.
        AbnormalNotifyActivity act = shown(c.configurationChange(cfg).visible()).get();

        // Chat's details, then stop: with this much memory the rules kill it in the background
        Device.run(CHAT, start("sleep", "60"), 8000);
        Screen.row((ListView) act.findViewById(R.id.listView), "Chat").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn).performClick();
        // Stopping works on the background looper, so it is idled before the main one.
        idleBackground();
        shadowOf(Looper.getMainLooper()).idle();
        // Chat's process is gone, so the stop really killed it.
        assertFalse(Device.isRunning(CHAT));
        screen = Screen.text(act);
        assertFalse(screen, screen.contains("Chat"));
        assertTrue(screen, screen.contains("News"));

        // Chat starts itself often again: the newer notification's list names both, News with 12 starts
        startThemselvesSixTimes();
        screen = Screen.text(show(shadowOf(shadowOf(nm).getNotification(257).contentIntent).getSavedIntent()).get());
        // News has started six times in setup and six more here, so it reports 12 starts.
        assertTrue(screen, screen.contains("2 apps start themselves often") && screen.contains("Chat") && screen.contains("Started 12 times"));
    }

    private int start(String... cmd) throws Exception {
        // A real OS process; its pid is what Device.run is given.
        Process p = new ProcessBuilder(cmd).start();
        mProcs.add(p);
        // The long pid is narrowed to the int that Device.run takes.
        return (int) p.pid();
    }

    private static void idleBackground() throws Exception {
        // Runs 15 s of background looper time, then sleeps 400 ms of real time for work outside
        // that looper.
        shadowOf(BackgroundThread.getHandler().getLooper()).idleFor(Duration.ofSeconds(15));
        Thread.sleep(400);
    }

    /** Opens the screen and waits for its list. */
    static ActivityController<AbnormalNotifyActivity> show(Intent open) throws Exception {
        // setup brings the screen up to resumed before waiting for its list.
        return shown(Robolectric.buildActivity(AbnormalNotifyActivity.class, open).setup());
    }

    /** Waits (up to 10 s) for the screen's list (a worker thread loads it). */
    static ActivityController<AbnormalNotifyActivity> shown(ActivityController<AbnormalNotifyActivity> c) throws Exception {
        // Polls at most 100 times, 100 ms apart; it returns without failing if the heading never
        // appears, leaving the check to the caller.
        for (int i = 0; i < 100 && !Screen.text(c.get()).contains("start themselves often"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return c;
    }
}
