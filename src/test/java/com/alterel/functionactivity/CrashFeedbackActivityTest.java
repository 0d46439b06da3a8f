/*
 * Checks that an exception escaping a main-thread task ends in a crash screen that offers to mail
 * the log. Robolectric's looper rethrows the exception to the test, so the test hands it to the
 * default handler as a device would. That handler must start CrashFeedbackActivity. The activity's
 * dialog must then send the log text and finish.
 */
package com.alterel.functionactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alterel.boost.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CrashFeedbackActivityTest {

    @Test
    public void uncaughtMainThreadExceptionOffersToMailTheLog() {
        Application app = RuntimeEnvironment.getApplication();
        // The posted task throws only when the main looper is idled below, not at post time.
        new Handler(Looper.getMainLooper()).post(() -> {
            throw new IllegalStateException("boom in main");
        });
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (IllegalStateException e) {
            // on a device the exception ends the main thread's loop and reaches the default handler
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), e);
        }
        // The crash handler's start request is read back from the application, since no activity
        // was running.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CrashFeedbackActivity.class.getName(), started.getComponent().getClassName());

        // The recorded intent is replayed to build the crash screen, so whatever extras the
        // handler put on it reach the activity unchanged.
        CrashFeedbackActivity act = Robolectric.buildActivity(CrashFeedbackActivity.class, started).setup().get();
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.crash_feedback_dialog_content), shadowOf(dlg).getMessage().toString());
        // Pressing the positive button must both start the mail intent and finish the activity;
        // the idle lets any posted part of that run.
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent mail = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: boom in main"));
        // The screen closes itself after handing the log to a mail app.
        assertTrue(act.isFinishing());
    }
}
