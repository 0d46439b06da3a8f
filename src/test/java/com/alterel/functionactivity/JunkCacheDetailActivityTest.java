/*
 * Follows a cache group from the junk list into its detail screen and back. A 1 MB and a 2 MB file
 * are planted in one app's cache, and clicking the group starts the detail screen for result.
 * Deleting only the 1 MB entry must return has_change, all_delete false, the group's position and
 * the freed size. Feeding that result back must shrink the group's row to the remaining 2 MB.
 */
package com.alterel.functionactivity;

import static com.alterel.testsupport.Screen.file;
import static com.alterel.testsupport.Screen.row;
import static com.alterel.testsupport.Screen.settle;
import static com.alterel.testsupport.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.alterel.boost.R;
import com.alterel.testsupport.Device;
import com.alterel.testsupport.JunkScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class JunkCacheDetailActivityTest {
    /**
     * One mebibyte, 1 048 576 bytes; file sizes and the expected clean_size are multiples of it.
     */
    static final int MB = 1024 * 1024;

    @Before
    public void forgetLastScan() {
        // Runs before each test so a scan kept by an earlier test does not feed this one's list.
        JunkScreen.forgetLastScan();
    }

    @Test
    public void cleaningCheckedEntriesReturnsChangeSizeAndUpdatesTheGroup() throws Exception {
        Device.install("com.alpha.app", "Alpha", false);
        File ext = Environment.getExternalStorageDirectory();
        // a.jpg (1 MB) is the entry that gets deleted; b.log (2 MB) is the one that survives.
        File a = file(new File(ext, "Android/data/com.alpha.app/cache/a.jpg"), MB);
        File b = file(new File(ext, "Android/data/com.alpha.app/cache/b.log"), 2 * MB);
        Activity junk = JunkScreen.open();
        ListView list = junk.findViewById(R.id.junk_listview);
        View group = row(list, "Alpha cache");
        int pos = list.getPositionForView(group);
        // A click on the group row is what starts the detail screen; the position includes the
        // list's header views.
        list.performItemClick(group, pos, 0);

        ShadowActivity.IntentForResult open = shadowOf(junk).getNextStartedActivityForResult();
        // The junk screen asks for its result under request code 1000; receiveResult below needs
        // this same intent.
        assertEquals(1000, open.requestCode);
        Activity detail = Robolectric.buildActivity(JunkCacheDetailActivity.class, open.intent).setup().get();
        settle(detail);
        ListView entries = detail.findViewById(R.id.junk_cache_listview);
        assertTrue(text(entries).contains("a.jpg 1.0MB"));
        // Entries start ticked, so this click unticks b.log and leaves only a.jpg for the delete
        // button.
        row(entries, "b.log").findViewById(R.id.check_layout).performClick();
        detail.findViewById(R.id.delete_btn).performClick();
        settle(detail);
        assertFalse(a.exists());
        assertTrue(b.exists());
        // The deleted entry also leaves the detail list, not just the disk.
        assertFalse(text(entries).contains("a.jpg"));

        detail.findViewById(R.id.backBtn).performClick();
        Intent back = shadowOf(detail).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(back.getBooleanExtra("has_change", false));
        // all_delete is false because b.log is still in the group.
        assertFalse(back.getBooleanExtra("all_delete", true));
        // The returned position counts only adapter rows, so the header views are subtracted: with
        // one header and the row at 3, the extra is 2.
        assertEquals(pos - list.getHeaderViewsCount(), back.getIntExtra("extra_group_position", -1));
        // Only a.jpg was deleted, so the freed size is exactly 1 MB.
        assertEquals(MB, back.getLongExtra("clean_size", 0));

        shadowOf(junk).receiveResult(open.intent, Activity.RESULT_OK, back);
        settle(junk);
        // Of the 3 MB planted, 2.0MB remains (b.log), and the group row must now show that figure.
        assertTrue(text(list), text(list).contains("Alpha cache Advised to clean 2.0MB"));
    }
}
