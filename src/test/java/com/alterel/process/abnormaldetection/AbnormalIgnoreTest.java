package com.alterel.process.abnormaldetection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import com.alterel.boost.R;
import com.alterel.testsupport.ConsentedApp;
import com.alterel.testsupport.Device;
import com.alterel.testsupport.Screen;
import com.alterel.watcher.BackgroundThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

/** "Ignore 3 days" on the lag list: the app stays hidden until the 3 days are over. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConsentedApp.class, shadows = Device.Am.class, qualifiers = "w400dp-h1600dp")
public class AbnormalIgnoreTest {

    @Test
    public void ignoredAppIsHiddenForThreeDays() throws Exception {
        Device.memory(4096L << 20, 2048L << 20);
        Device.install("com.example.chat", "Chat", false);
        Device.install("com.example.news", "News", false);
        // the autostart watcher sees both start themselves six times; the pids exist on no host
        // (above Linux's pid limit), so the CPU watcher finds no CPU use
        ActivityManager am = (ActivityManager) Device.app().getSystemService(Context.ACTIVITY_SERVICE);
        for (int pid = 5_000_000; pid < 5_000_012; pid += 2) {
            Device.run("com.example.chat", pid, 8000);
            Device.run("com.example.news", pid + 1, 8000);
            shadowOf(BackgroundThread.getHandler().getLooper()).idleFor(Duration.ofSeconds(15));
            am.killBackgroundProcesses("com.example.chat");
            am.killBackgroundProcesses("com.example.news");
            shadowOf(BackgroundThread.getHandler().getLooper()).idleFor(Duration.ofSeconds(15));
        }
        NotificationManager nm = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent open = shadowOf(shadowOf(nm).getNotification(257).contentIntent).getSavedIntent();

        AbnormalNotifyActivity act = AbnormalNotifyActivityTest.show(open);
        Screen.row((ListView) act.findViewById(R.id.listView), "Chat").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ignoreTv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(BackgroundThread.getHandler().getLooper()).idle();
        assertFalse(Screen.text(act).contains("Chat"));

        String screen = Screen.text(AbnormalNotifyActivityTest.show(open));
        assertTrue(screen, screen.contains("News") && !screen.contains("Chat"));

        // three days later (the wall clock is the host's: the stored deadlines move back instead)
        SharedPreferences sp = Device.app().getSharedPreferences("abnormal_ignore", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
            sp.edit().putLong(e.getKey(), (Long) e.getValue() - AbnormalIgnoreManager.IGNORE_MILLIS).commit();
        }
        screen = Screen.text(AbnormalNotifyActivityTest.show(open));
        assertTrue(screen, screen.contains("Chat") && screen.contains("News"));
    }
}
