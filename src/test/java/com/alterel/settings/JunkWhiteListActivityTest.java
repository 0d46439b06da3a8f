/*
 * Checks the junk whitelist from end to end. A cache ignored from the junk list's long-press
 * dialog leaves the list and stays out of a fresh scan. The whitelist screen shows it with a
 * Remove action, and after Remove the next scan lists it again.
 */
package com.alterel.settings;

import static com.alterel.testsupport.Screen.file;
import static com.alterel.testsupport.Screen.find;
import static com.alterel.testsupport.Screen.row;
import static com.alterel.testsupport.Screen.settle;
import static com.alterel.testsupport.Screen.text;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class JunkWhiteListActivityTest {

    @Before
    public void forgetLastScan() {
        // Without this, JunkScreen.open could show a scan kept from an earlier start instead of
        // scanning the files made here.
        JunkScreen.forgetLastScan();
    }

    @Test
    public void cacheIgnoredFromJunkListIsListedAndAfterRemoveFoundAgain() throws Exception {
        Device.install("com.alpha.app", "Alpha", false);
        Device.install("com.beta.app", "Beta", false);
        File ext = Environment.getExternalStorageDirectory();
        // Files of 4096 and 8192 bytes in each app's external cache folder, found by the scan as
        // each app's cache.
        file(new File(ext, "Android/data/com.alpha.app/cache/a.jpg"), 4096);
        file(new File(ext, "Android/data/com.beta.app/cache/c.bin"), 8192);

        Activity junk = JunkScreen.open();
        ListView list = junk.findViewById(R.id.junk_listview);
        // row only searches the list's shown children and returns null if Beta's row is not among
        // them.
        View beta = row(list, "Beta cache");
        // Calls the list's long-click listener directly with the row and its adapter position; the
        // id passed is 0.
        list.getOnItemLongClickListener().onItemLongClick(list, beta, list.getPositionForView(beta), 0);
        // find matches the exact text, so this is the dialog's Ignore button.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Ignore").performClick();
        settle(junk);
        assertFalse(text(list).contains("Beta cache"));
        // A new open scans again, so Beta's absence here shows that the ignore was stored and not
        // only removed from the shown list.
        String again = text(JunkScreen.open());
        assertFalse(again, again.contains("Beta cache"));

        Activity white = Robolectric.buildActivity(JunkWhiteListActivity.class,
                new Intent(Device.app(), JunkWhiteListActivity.class)).setup().get();
        String shown = text(white);
        // The whitelist row shows the Cache group, a count of 1, the file name c.bin and the
        // Remove action, in that order.
        assertTrue(shown, shown.contains("Cache 1 c.bin Remove"));
        find(white.getWindow().getDecorView(), "Remove").performClick();
        settle(white);
        assertFalse(text(white).contains("c.bin"));

        // After Remove, a fresh scan lists Beta's cache again.
        assertTrue(text(JunkScreen.open()).contains("Beta cache"));
    }
}
