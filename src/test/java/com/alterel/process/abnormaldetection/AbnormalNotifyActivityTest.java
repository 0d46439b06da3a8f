package com.alterel.process.abnormaldetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
    private final List<Process> mProcs = new ArrayList<>();

    @Before
    public void recordStartsAndCpuUse() throws Exception {
        Device.memory(4096L << 20, 2048L << 20);
        Device.install(CHAT, "Chat", false);
        Device.install(NEWS, "News", false);
        Device.install(GAME, "Busy Game", false);
        // five spinning processes: on this shared machine each gets only part of a core
        for (int i = 0; i < 5; i++) Device.run(GAME, start("sh", "-c", "while :; do :; done"), 10000);
        ActivityManager am = (ActivityManager) Device.app().getSystemService(Context.ACTIVITY_SERVICE);
        // chat and news start themselves six times (their processes appear in the background);
        // the service process's autostart and CPU services look every 15 and 20 s
        for (int round = 0; round < 6; round++) {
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
        for (Process p : mProcs) p.destroy();
    }

    @Test
    public void notificationOpensTheGroupedListWhereStopAndIgnoreWork() throws Exception {
        NotificationManager nm = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(257);
        assertNotNull(n);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AbnormalNotifyActivity.class.getName(), open.getComponent().getClassName());

        AbnormalNotifyActivity act = show(open);
        String screen = Screen.text(act);
        assertTrue(screen, screen.contains("Chat") && screen.contains("News") && screen.contains("Busy Game"));
        assertTrue(screen, screen.contains("2 apps start themselves often") && screen.contains("1 apps use too much CPU"));

        // Chat's details, then stop: with this much memory the rules kill it in the background
        Device.run(CHAT, start("sleep", "60"), 8000);
        row(act, "Chat").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn).performClick();
        idleBackground();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Device.isRunning(CHAT));
        screen = Screen.text(act);
        assertFalse(screen, screen.contains("Chat"));
        assertTrue(screen, screen.contains("News"));

        // "ignore 3 days" on the CPU-heavy app hides it until then
        row(act, "Busy Game").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ignoreTv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(BackgroundThread.getHandler().getLooper()).idle();
        assertFalse(Screen.text(act).contains("Busy Game"));

        screen = Screen.text(show(open));
        assertFalse(screen, screen.contains("Busy Game"));
        assertTrue(screen, screen.contains("News"));

        // three days later (the wall clock is the host's: the stored deadlines move back instead)
        android.content.SharedPreferences sp = Device.app().getSharedPreferences("abnormal_ignore", Context.MODE_PRIVATE);
        for (java.util.Map.Entry<String, ?> e : sp.getAll().entrySet()) {
            sp.edit().putLong(e.getKey(), (Long) e.getValue() - AbnormalIgnoreManager.IGNORE_MILLIS).commit();
        }
        screen = Screen.text(show(open, "Busy Game"));
        assertTrue(screen, screen.contains("Busy Game"));
    }

    private int start(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).start();
        mProcs.add(p);
        return (int) p.pid();
    }

    private static void idleBackground() throws Exception {
        shadowOf(BackgroundThread.getHandler().getLooper()).idleFor(Duration.ofSeconds(15));
        Thread.sleep(400);
    }

    private static AbnormalNotifyActivity show(Intent open) throws Exception {
        return show(open, "apps ");
    }

    /** Opens the screen and waits (up to 10 s) until it shows the text. */
    private static AbnormalNotifyActivity show(Intent open, String text) throws Exception {
        AbnormalNotifyActivity act = Robolectric.buildActivity(AbnormalNotifyActivity.class, open).setup().get();
        for (int i = 0; i < 100 && !Screen.text(act).contains(text); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return act;
    }

    /** The list row that shows the text. */
    static View row(Activity act, String text) {
        View v = find(act.findViewById(R.id.listView), text);
        assertNotNull(Screen.text(act), v);
        while (!(v.getParent() instanceof android.widget.ListView)) v = (View) v.getParent();
        return v;
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
