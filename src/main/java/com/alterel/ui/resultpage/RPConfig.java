package com.alterel.ui.resultpage;

import android.app.Activity;

import com.alterel.ui.boost.BoostMainActivity;

/**
 * Targets that result-page cards jump to.
 */
public class RPConfig {
    /** Opens the boost screen from a junk result card. */
    public static void goBoost(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        BoostMainActivity.intentTo(activity, BoostMainActivity.FROM_JUNK_RESULT_PAGE, 0, false);
    }
}
