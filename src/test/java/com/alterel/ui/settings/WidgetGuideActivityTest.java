/*
 * Tapping the add button on the widget guide sends the launcher's INSTALL_SHORTCUT broadcast for
 * OneTapCleanerActivity, named with the app's cleaner name, then swaps the add button for an
 * "added" label.
 */
package com.alterel.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.processcleaner.OneTapCleanerActivity;
import com.alterel.testsupport.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WidgetGuideActivityTest {

    @Test
    public void addButtonSendsOneTapShortcutAndShowsAdded() {
        WidgetGuideActivity act = Robolectric.buildActivity(WidgetGuideActivity.class).setup().get();
        View add = act.findViewById(R.id.addTapBtn);
        assertTrue(add.isShown());
        add.performClick();
        // Two seconds of main-looper time let any delayed work after the click run before the
        // broadcasts and views are checked.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);

        List<Intent> sent = shadowOf(Device.app()).getBroadcastIntents();
        // The shortcut request is taken as the last broadcast sent, so any earlier broadcasts from
        // startup are ignored.
        Intent install = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals(act.getString(R.string.ProCleaner_name), install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(OneTapCleanerActivity.class.getName(), target.getComponent().getClassName());
        TextView added = act.findViewById(R.id.addedTapBtn);
        // After the request, the add button is hidden and the added label takes its place.
        assertFalse(add.isShown());
        assertTrue(added.isShown());
        assertEquals(act.getString(R.string.tap_added), added.getText().toString());
    }
}
