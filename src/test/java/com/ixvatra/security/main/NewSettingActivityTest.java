/*
 * Drives NewSettingActivity and checks that each choice is stored where other screens and
 * background jobs read it. Reminder options chosen in popups are shown again by new instances and
 * by ProcessManagerSettingsActivity, and they decide the cache push reason and the memory
 * watcher's threshold. Each switch flips and stays flipped, and the APK scan and low-storage
 * switches change the junk screen and the daily service check. choose and find pick popup options
 * by text, states reads switch drawables as '1' or '0', and dailyCheck and intentOf read the
 * posted notifications.
 */
package com.ixvatra.security.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.push.CacheScanPush;
import com.alterel.service.PermanentService;
import com.alterel.testsupport.Device;
import com.alterel.testsupport.JunkScreen;
import com.alterel.testsupport.Screen;
import com.alterel.ui.process.ProcessManagerSettingsActivity;
import com.alterel.watcher.BackgroundThread;
import com.alterel.watcher.UsedMemoryWatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NewSettingActivityTest {

    @Test
    public void remindersChosenAreShownAgainAndReadByTheJobs() throws Exception {
        Activity act = Robolectric.buildActivity(NewSettingActivity.class).setup().get();
        choose(act, R.id.setting_cache_clean_time, "7 days");
        choose(act, R.id.setting_cache_clean_size, "300 MB");
        choose(act, R.id.setting_memory_used_percent, "80%");

        // A new instance reads the stored choices rather than any state kept by the old one.
        act = Robolectric.buildActivity(NewSettingActivity.class).setup().get();
        assertEquals("Every 7 days", text(act, R.id.setting_cache_clean_time_option));
        assertEquals("Above 300 MB", text(act, R.id.setting_cache_clean_size_option));
        assertEquals("Above 80%", text(act, R.id.memory_used_pecentage_select));
        // The memory percentage is shared with the process manager's settings screen.
        act = Robolectric.buildActivity(ProcessManagerSettingsActivity.class).setup().get();
        assertEquals("Above 80%", text(act, R.id.memory_used_pecentage_select));

        // the cache push tells its reason from the settings: 7 days -> 3, 300 MB -> 3
        new CacheScanPush().startPush();
        ShadowLooper.idleMainLooper();
        // Notification 4's content intent carries the reason "33", one digit for the time choice
        // and one for the size choice.
        assertEquals("33", intentOf(4).getStringExtra(CacheScanPush.PUSHREASON));
        // 85 % used is over the chosen 80 % (not over the default 90 %); the watcher's first look is after 3 s
        Device.memory(1000L << 20, 150L << 20);
        UsedMemoryWatcher.getInstance().signalWatch();
        Thread.sleep(3500);
        // The watcher is stopped after its first check so it does not keep running into later
        // steps.
        UsedMemoryWatcher.getInstance().stop();
        ShadowLooper.idleMainLooper();
        // The push for notification 256 reports the chosen 80 as its reason.
        assertEquals(80, intentOf(256).getIntExtra("PushReason", 0));
    }

    @Test
    public void switchesKeepTheirStateAndMemorySettingsKeepTheToastChoice() {
        int[] ids = {R.id.cache_reminder_icon, R.id.used_space_reminder_icon, R.id.scan_memory_icon,
                R.id.apk_junk_scan_icon, R.id.allow_report, R.id.task_reminder, R.id.qcamera_on,
                R.id.cpu_reminder_switch, R.id.freqstart_reminder_switch, R.id.task_auto_kill};
        Activity act = Robolectric.buildActivity(NewSettingActivity.class).setup().get();
        // Records each switch as '1' (on) or '0' (off), in the order of ids.
        String before = states(act, ids);
        for (int id : ids) act.findViewById(id).performClick();
        act.findViewById(R.id.task_auto_kill_toast).performClick(); // kill on screen off is now on: toast off
        act = Robolectric.buildActivity(NewSettingActivity.class).setup().get();
        String after = states(act, ids);
        // Each of the ten switches must have flipped, whatever its starting state.
        for (int i = 0; i < ids.length; i++) assertEquals(before.charAt(i) == '1' ? '0' : '1', after.charAt(i));
        // Kill on screen off is on and its toast is off.
        assertEquals("10", states(act, new int[] {R.id.task_auto_kill, R.id.task_auto_kill_toast}));

        act = Robolectric.buildActivity(ProcessManagerSettingsActivity.class).setup().get();
        // The process manager's settings screen shows the same pair, and a new settings screen
        // still does afterwards.
        assertEquals("10", states(act, new int[] {R.id.task_auto_kill, R.id.task_auto_kill_toast}));
        act = Robolectric.buildActivity(NewSettingActivity.class).setup().get();
        assertEquals("10", states(act, new int[] {R.id.task_auto_kill, R.id.task_auto_kill_toast}));
    }

    @Test
    public void apkScanAndLowStorageSwitchesAreFollowed() throws Exception {
        Device.install("com.alpha.app", "Alpha", false);
        File ext = Environment.getExternalStorageDirectory();
        // 1 MB of app cache and a 3 MB APK make the junk on the card.
        Screen.file(new File(ext, "Android/data/com.alpha.app/cache/a.jpg"), 1 << 20);
        Screen.file(new File(ext, "Download/game.apk"), 3 << 20);
        // Only 10000 of 1000000 blocks are free, so storage is 99% full.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 10000, 10000); // 99 % full
        Activity act = Robolectric.buildActivity(NewSettingActivity.class).setup().get();
        act.findViewById(R.id.apk_junk_scan_icon).performClick(); // off
        act.findViewById(R.id.used_space_reminder_icon).performClick(); // off
        String junk = Screen.text(JunkScreen.open());
        // With APK scanning off the junk total is just the 1.0MB cache and no APK is listed.
        assertTrue(junk, junk.contains("Alpha cache") && junk.contains("CLEAN JUNK 1.0MB") && !junk.contains("apk"));
        // With the low-storage reminder off, the daily check posts no notification.
        assertNull(dailyCheck());

        act.findViewById(R.id.apk_junk_scan_icon).performClick();
        act.findViewById(R.id.used_space_reminder_icon).performClick();
        assertTrue(Screen.text(JunkScreen.open()).contains("game.apk"));
        // With both switches back on, the APK is listed and the daily check warns with the 99%
        // figure.
        assertEquals("System storage is 99% full", String.valueOf(dailyCheck().tickerText));
    }

    private static Notification dailyCheck() {
        // Starts the service as the daily job does, then lets its background work and three
        // seconds of main-looper time run before notification 4 is read. It returns null when
        // nothing was posted.
        Robolectric.buildService(PermanentService.class, new Intent().putExtra(PermanentService.EXTRA_FROM,
                PermanentService.FROM_DAILY)).startCommand(0, 1);
        shadowOf(BackgroundThread.getHandler().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        NotificationManager nm = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(4);
    }

    private static Intent intentOf(int notifyId) {
        NotificationManager nm = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(notifyId);
        assertNotNull("notification " + notifyId, n);
        // The PendingIntent's saved intent is what the notification would open.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private static String states(Activity act, int[] ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            // A switch counts as on only when its drawable was created from cm_settings_switch_on.
            // Any other drawable counts as off.
            int res = shadowOf(((ImageView) act.findViewById(id)).getDrawable()).getCreatedFromResId();
            sb.append(res == R.drawable.cm_settings_switch_on ? '1' : '0');
        }
        return sb.toString();
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** Taps the row and picks the option with that text in the dialog that opens. */
    private static void choose(Activity act, int row, String option) {
        // The option dialog is read from the application's latest popup window, and the test fails
        // if no radio button has the option text.
        act.findViewById(row).performClick();
        View dlg = shadowOf(act.getApplication()).getLatestPopupWindow().getContentView();
        RadioButton b = find(dlg, option);
        assertNotNull(option, b);
        b.performClick();
    }

    private static RadioButton find(View v, String text) {
        // Searches depth-first and returns the first RadioButton whose text matches exactly, or
        // null when none does.
        if (v instanceof RadioButton && ((RadioButton) v).getText().toString().equals(text)) return (RadioButton) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RadioButton r = find(((ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        }
        return null;
    }
}
