/*
 * Checks that the abnormal-ranking screen lists apps that started themselves, most starts first.
 * Two user apps are started and killed in rounds, which the service process's watcher records.
 * Then the screen is opened with the notification's intent. The test polls until both apps appear
 * and matches the total and each app's count.
 */
package com.alterel.process.abnormaldetection.rankinglist;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alterel.testsupport.ConsentedApp;
import com.alterel.testsupport.Device;
import com.alterel.testsupport.Screen;
import com.alterel.watcher.BackgroundThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = ConsentedApp.class, shadows = Device.Am.class)
public class AbnormalRankingActivityTest {
    /**
     * Each run takes the next pid, so every started process gets a pid not used before in this
     * test.
     */
    private int mPid = 5_000_000; // above Linux's pid limit: no real process on the host

    @Test
    public void listsTheRecordedSelfStartersByCount() throws Exception {
        Device.install("com.example.chat", "Chat", false);
        Device.install("com.example.news", "News", false);
        // the service process's autostart watcher sees chat start itself 8 times and news 6 times
        for (int round = 0; round < 8; round++) {
            // Rounds 0 to 5 start both apps and rounds 6 and 7 start Chat alone, giving Chat 8
            // starts and News 6.
            startAndStop(round < 6 ? new String[] {"com.example.chat", "com.example.news"} : new String[] {"com.example.chat"});
        }
        // the intent that RankingHelper.tryNotify puts in notification 258
        Intent open = new Intent(Device.app(), AbnormalRankingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AbnormalRankingActivity act = Robolectric.buildActivity(AbnormalRankingActivity.class, open).setup().get();
        String screen = "";
        // Polls at most 50 times, about 5 s of real sleep, running the main looper's queued
        // messages and re-reading the screen each time, and stops once News is shown.
        for (int i = 0; i < 50 && !screen.contains("News"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            screen = Screen.text(act);
        }
        // 14 is 8 plus 6, and the order ranks Chat above News; on failure the message is the whole
        // screen text.
        assertTrue(screen, screen.matches(".*14 self-starts .*1 Chat Started 8 times .*2 News Started 6 times .*"));
    }

    /**
     * Starts every given package, each with 8000 KB of PSS, and then kills them. After the starts
     * and again after the kills, the background thread's looper clock moves 15 s ahead so its
     * delayed work runs.
     */
    private void startAndStop(String... pkgs) throws Exception {
        ActivityManager am = (ActivityManager) Device.app().getSystemService(Context.ACTIVITY_SERVICE);
        for (String pkg : pkgs) Device.run(pkg, mPid++, 8000);
        shadowOf(BackgroundThread.getHandler().getLooper()).idleFor(Duration.ofSeconds(15));
        for (String pkg : pkgs) am.killBackgroundProcesses(pkg);
        shadowOf(BackgroundThread.getHandler().getLooper()).idleFor(Duration.ofSeconds(15));
    }
}
