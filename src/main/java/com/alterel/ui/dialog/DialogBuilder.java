package com.alterel.ui.dialog;

import android.app.Activity;

/**
 * WindowBuilder for an activity's dialogs (detail, confirm and ignore windows).
 */
public class DialogBuilder extends WindowBuilder {
    public DialogBuilder(Activity activity) {
        super(activity);
    }
}
