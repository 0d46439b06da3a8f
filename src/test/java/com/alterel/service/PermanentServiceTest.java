package com.alterel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.alterel.commonactivity.JunkRecommendLayout;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.cache.DiskCache;
import com.alterel.testsupport.ConsentedApp;
import com.alterel.testsupport.Device;
import com.alterel.ui.process.ProcessManagerActivity;
import com.alterel.watcher.AppOpenWatcherMemoryData;
import com.alterel.watcher.BackgroundThread;
import com.alterel.functionactivity.JunkManagerActivity;
import com.ixvatra.security.main.NewMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

/** The background part: the permanent service that the app starts, and the unlock that starts it again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConsentedApp.class, shadows = Device.Am.class)
public class PermanentServiceTest {
    private NotificationManager mNm;

    @Before
    public void startApp() {
        mNm = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // the app's start work in the service process (screen monitors and the rest)
        shadowOf(BackgroundThread.getHandler().getLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void memoryOverThresholdIsNotifiedOnceIn12Hours() throws Exception {
        Device.memory(4096L << 20, 300L << 20); // 92 % used, the reminder is at 90 %
        Intent started = shadowOf(Device.app()).getNextStartedService();
        assertEquals(PermanentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(PermanentService.class, started).create().startCommand(0, 1);

        Notification n = waitFor(256);
        assertNotNull(n);
        assertEquals(ProcessManagerActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("cm_speedbooster_n", n.getChannelId());
        assertNotNull(mNm.getNotificationChannel("cm_speedbooster_n"));

        // the user dismisses it; the next unlock watches again but 12 hours have not passed
        mNm.cancel(256);
        unlock();
        assertNull(waitFor(256));
    }

    @Test
    public void cacheAboveSizeSettingIsNotifiedWhenTheReminderIsOn() throws Exception {
        Device.install("com.example.gallery", "Gallery", false);
        File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.gallery/cache");
        assertTrue(cache.mkdirs());
        try (RandomAccessFile f = new RandomAccessFile(new File(cache, "thumbs.db"), "rw")) {
            f.setLength(120L << 20); // above the 100 MB size setting
        }
        ServiceConfigManager scm = ServiceConfigManager.getInstanse(Device.app());

        scm.setAutoCheckCacheSwitch(false);
        runService(unlock());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(mNm).size());

        scm.setAutoCheckCacheSwitch(true);
        runService(unlock());
        Notification n = waitFor(4);
        assertNotNull(n);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(JunkManagerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("22", open.getStringExtra("PushReason")); // every 3 days, above 100 MB
    }

    @Test
    public void almostFullStorageIsNotifiedAndOpensTheMainScreen() throws Exception {
        // the data partition: 4 GB with 40 MB free, past 95 % and under the 600 MB left
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 10000, 10000);
        runService(unlock());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Notification n = shadowOf(mNm).getNotification(4);
        assertNotNull(n);
        assertEquals("System storage is 99% full", String.valueOf(n.tickerText));
        assertEquals(NewMainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void anAppOpenedYesterdayIsNotSuggestedAsUnused() {
        Device.install("com.example.chat", "Chat", false); // both installed long ago
        Device.install("com.example.radio", "Radio", false);
        // the service's process watch sees Chat in front (its 15 s timer does not outlive the first test here)
        AppOpenWatcherMemoryData.getIns().onAppOpened("com.example.chat", System.currentTimeMillis() - 24 * 3600 * 1000L);

        JunkRecommendLayout.UninstallModel unused = DiskCache.getInstance().getIsRecommendStatus();
        assertEquals(1, unused.appNum);
        assertEquals("com.example.radio", unused.firstPackageName);
    }

    /** The user unlocks the phone: returns the service start that asks for the checks, if any. */
    private Intent unlock() throws Exception {
        while (shadowOf(Device.app()).getNextStartedService() != null) { }
        Device.app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 50; i++) {
            Intent s = shadowOf(Device.app()).peekNextStartedService();
            if (s != null && s.getIntExtra(PermanentService.EXTRA_FROM, 0) == 11) return null;
            if (s != null) return shadowOf(Device.app()).getNextStartedService();
            Thread.sleep(100);
        }
        return null;
    }

    private static void runService(Intent start) {
        assertNotNull(start);
        Robolectric.buildService(PermanentService.class, start).create().startCommand(0, 1);
        shadowOf(BackgroundThread.getHandler().getLooper()).idle();
    }

    /** Waits for the notification of that id (the memory watcher polls on its own timer). */
    private Notification waitFor(int id) throws Exception {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Notification n = shadowOf(mNm).getNotification(id);
            if (n != null) return n;
            Thread.sleep(100);
        }
        return null;
    }
}
