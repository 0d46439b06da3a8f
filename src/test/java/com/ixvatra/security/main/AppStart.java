package com.ixvatra.security.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in its host here, Robolectric: creates the Application, sends WelcomeActivity the
 * launcher's intent and prints the texts of the visible views of each screen that opens.
 * With -Dagree=true it clicks Agree on the welcome screen first.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity act = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        if (!act.isFinishing()) {
            print(act);
            if (!Boolean.getBoolean("agree")) return;
            act.findViewById(com.alterel.boost.R.id.agree_btn).performClick();
        }
        Intent next = Shadows.shadowOf(act).getNextStartedActivity();
        if (next == null) return;
        Activity main = Robolectric.buildActivity(NewMainActivity.class, next).setup().get();
        for (int i = 0; i < 100; i++) { // the main screen's scan: background and main thread
            Shadows.shadowOf(com.alterel.watcher.BackgroundThread.getHandler().getLooper()).idle();
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        print(main);
    }

    static void print(Activity act) {
        System.out.println("== " + act.getClass().getSimpleName());
        walk(act.getWindow().getDecorView());
    }

    private static void walk(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        } else if (!(v instanceof TextView) && v.getContentDescription() != null) {
            System.out.println(v.getContentDescription());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (!covered(g, i)) walk(g.getChildAt(i));
            }
        }
    }

    /** True when a later sibling with a background lies over the whole child (e.g. an item in another's place). */
    private static boolean covered(ViewGroup g, int i) {
        View c = g.getChildAt(i);
        for (int j = i + 1; j < g.getChildCount(); j++) {
            View o = g.getChildAt(j);
            if (o.getVisibility() == View.VISIBLE && o.getBackground() != null && c.getWidth() > 0
                    && o.getLeft() <= c.getLeft() && o.getTop() <= c.getTop()
                    && o.getRight() >= c.getRight() && o.getBottom() >= c.getBottom()) {
                return true;
            }
        }
        return false;
    }
}
