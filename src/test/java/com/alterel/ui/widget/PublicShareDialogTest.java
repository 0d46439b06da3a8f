/*
 * Registers fake apps in the package manager, two with an ACTION_SEND activity, one with only a
 * launcher activity and one plain app, then opens PublicShareDialog. The dialog's grid lists only
 * the two share apps, in a fixed order with their display names, and picking QQ starts ACTION_SEND
 * at that package with the share text.
 */
package com.alterel.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.GridView;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.testsupport.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PublicShareDialogTest {

    @Test
    public void listsInstalledShareAppsAndSendsTheTextToTheChosenOne() throws Exception {
        shareApp("com.sina.weibo", true);
        shareApp("com.tencent.mobileqq", true);
        // Installs the app without a send filter, so it must not appear in the grid.
        shareApp("com.tencent.WBlog", false);       // installed, but takes no ACTION_SEND
        Device.install("com.example.notes", "Notes", false);
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();

        new PublicShareDialog().showShareDiaolog(act, 1, 20, "Share", "20 MB", "I cleaned 20 MB");
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        // Only the two apps that can take ACTION_SEND are listed, so WBlog and Notes are left out.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Weibo", label(grid, 0));
        assertEquals("QQ", label(grid, 1));
        // Position 1 is QQ, so the started intent must target com.tencent.mobileqq.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);

        Intent sent = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mobileqq", sent.getComponent().getPackageName());
        assertEquals("I cleaned 20 MB", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static String label(GridView grid, int pos) {
        // Each item's label is read from a fresh view made by the adapter, through the text id in
        // com.google.firebase.R.
        return ((TextView) grid.getAdapter().getView(pos, null, grid).findViewById(com.google.firebase.R.id.text)).getText().toString();
    }

    /** Installs an app with a launcher activity and, if send, an ACTION_SEND activity for text and images. */
    private static void shareApp(String pkg, boolean send) throws Exception {
        // The label passed to install is the package name itself.
        Device.install(pkg, pkg, false);
        ShadowPackageManager spm = shadowOf(Device.app().getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        spm.addActivityIfNotPresent(main);
        // MAIN with LAUNCHER makes the app look like a launchable app, but not a share target.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        spm.addIntentFilterForActivity(main, launcher);
        if (send) {
            ComponentName share = new ComponentName(pkg, pkg + ".Share");
            spm.addActivityIfNotPresent(share);
            IntentFilter f = new IntentFilter(Intent.ACTION_SEND);
            // CATEGORY_DEFAULT is required for an implicit startActivity or resolution to match
            // this filter, and the two data types accept both text and image shares.
            f.addCategory(Intent.CATEGORY_DEFAULT);
            f.addDataType("text/plain");
            f.addDataType("image/*");
            spm.addIntentFilterForActivity(share, f);
        }
    }
}
