/*
 * Checks under Robolectric that tapping agree on the welcome screen records consent in the
 * application's in-memory flag and in its shared preferences, then starts NewMainActivity and
 * finishes the welcome screen.
 */
package com.ixvatra.security.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.alterel.boost.R;
import com.ixvatra.security.MoSecurityApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void agreeStoresConsentAndOpensMainScreen() {
        WelcomeActivity act = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Button agree = act.findViewById(R.id.agree_btn);
        // This is asserted before the click, so the final isFinishing check shows that the click
        // finished the activity and setup did not.
        assertFalse(act.isFinishing());
        agree.performClick();
        assertTrue(MoSecurityApplication.getInstance().hasAccess.get());
        assertEquals(MoSecurityApplication.OK, MoSecurityApplication.getInstance().sharedPreferences
                .getString(MoSecurityApplication.ACCESS_KEY, null));
        // Robolectric records started intents instead of launching them. A null here would mean
        // nothing was started.
        Intent next = Shadows.shadowOf(act).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(act.isFinishing());
    }
}
