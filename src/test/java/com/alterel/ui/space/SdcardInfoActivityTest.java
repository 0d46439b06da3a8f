/*
 * Builds a mounted, removable 16 GB external card holding 300 files, gives consent, opens
 * SdcardInfoActivity from a plain host activity and waits for its scan container to disappear. The
 * test then reads every info row through the adapter, checks the maker, size, file count and
 * measured random read and write speeds, and checks that the status matches those speeds. Clicking
 * the header starts a VIEW intent that points to the space cleaner.
 */
package com.alterel.ui.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.testsupport.Device;
import com.alterel.testsupport.MediaIndex;
import com.alterel.testsupport.Screen;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.main.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class SdcardInfoActivityTest {

    /**
     * Matches shown speeds such as "512KB/S" or "2.5MB/S": a number followed by a unit and "/S".
     */
    private static final Pattern SPEED = Pattern.compile("([0-9.]+)(B|KB|MB|GB)/S");

    /**
     * Converts a shown speed to KB/s, for example "2.5MB/S" gives 2.5 * 1024 = 2560 and "512B/S"
     * gives 0.5. The test fails if the text does not match SPEED.
     */
    private static double kbPerSec(String shown) {
        Matcher m = SPEED.matcher(shown);
        assertTrue(shown, m.matches());
        double v = Double.parseDouble(m.group(1));
        return m.group(2).equals("B") ? v / 1024 : m.group(2).equals("KB") ? v : m.group(2).equals("MB") ? v * 1024 : v * 1024 * 1024;
    }

    @Test
    public void showsSizeFilesMeasuredSpeedsAndStatus() throws Exception {
        // A 16 GB card holding 300 files, as primary storage.
        File root = Environment.getExternalStorageDirectory();
        // f % 6 spreads the 300 files over album0 to album5, 50 files each.
        for (int f = 0; f < 300; f++) {
            Screen.file(new File(root, "DCIM/album" + f % 6 + "/p" + f + ".jpg"), 100);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageRemovable(root, true);
        // Robolectric's ShadowStatFs uses 4096-byte blocks, so 4 * 1024 * 1024 blocks is 16 GB,
        // shown as "16.00GB".
        ShadowStatFs.registerStats(root, 4 * 1024 * 1024, 1024 * 1024, 1024 * 1024);
        MediaIndex.install();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.agree_btn).performClick();

        // The main screen's storage item.
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        // The host only records the start, so the next started intent is used to build the
        // activity under test.
        SdcardInfoActivity.intent(main, null, SdcardInfoActivity.SOURCE_SAVE_SPACE);
        SdcardInfoActivity act = Robolectric.buildActivity(SdcardInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Pumps the background and main loopers for up to 60 s of wall time until the scan
        // container is GONE, sleeping briefly so other threads can progress.
        long end = System.currentTimeMillis() + 60000;
        while (act.findViewById(R.id.scan_container).getVisibility() != View.GONE && System.currentTimeMillis() < end) {
            shadowOf(BackgroundThread.getHandler().getLooper()).idle();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // One more second of main-looper time lets the results posted after the container hides
        // reach the list.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        ListView list = act.findViewById(R.id.sdcard_info_listview);
        ListAdapter a = list.getAdapter();
        Map<String, String> rows = new LinkedHashMap<>();
        // Rows are built through the adapter rather than the ListView's children, so rows that are
        // off-screen are read as well.
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, list);
            rows.put(((TextView) row.findViewById(R.id.info_name)).getText().toString(),
                    ((TextView) row.findViewById(R.id.info_value)).getText().toString());
        }
        assertEquals("Unknown", rows.get("Maker"));
        assertEquals("16.00GB", rows.get("Size"));
        assertEquals("300", rows.get("Files"));
        double read = kbPerSec(rows.get("Random read")), write = kbPerSec(rows.get("Random write"));
        assertTrue(read > 0 && write > 0);
        // The benchmark must leave its sdrank folder behind and delete its bench.dat test file.
        File bench = new File(Device.app().getExternalFilesDir(null), "sdrank");
        assertTrue("benchmark folder made", bench.isDirectory());
        assertFalse("test file removed", new File(bench, "bench.dat").exists());
        String status = ((TextView) act.findViewById(R.id.sd_status_title)).getText().toString();
        // The status is "Slow" when either speed is under 1024 KB/s, which is 1 MB/s, and "Normal"
        // otherwise.
        assertEquals(read < 1024 || write < 1024 ? "Slow" : "Normal", status);

        // The header hands off to the big cleaner (here: its market page).
        act.findViewById(R.id.rarely_used_header_layout).performClick();
        // The handoff is a VIEW intent whose data string mentions "space".
        Intent handoff = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, handoff.getAction());
        assertTrue(handoff.getDataString().contains("space"));
    }
}
