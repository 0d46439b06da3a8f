package com.alterel.ui.widget;

import android.view.View;

/**
 * View property helpers that work on every API level.
 */
public class ViewCompatHelper {
    public static void setAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }
}
