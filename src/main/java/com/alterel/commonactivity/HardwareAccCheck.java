package com.alterel.commonactivity;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Turns hardware acceleration off where a view draws with operations (clip paths, ...) that
 * the hardware canvas of older systems can't do.
 */
public class HardwareAccCheck {
    private static boolean needSoftware() {
        return android.os.Build.VERSION.SDK_INT < 18;
    }

    public static void disableHardwareAcce(View view) {
        if (view != null && needSoftware() && view.getLayerType() != View.LAYER_TYPE_SOFTWARE) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public static void disableHardwareAcceForActivity(Activity activity) {
        if (activity != null && needSoftware() && activity.getWindow() != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }
}
