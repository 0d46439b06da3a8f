package com.alterel.ui.common;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Small view helpers shared by the screens.
 */
public class UIUtils {
    /** No glow at the ends when the list or scroll view is pulled past them. */
    public static void setOverScrollMode(View view) {
        if (view != null) view.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /** Makes a bitmap background repeat again (it is lost when the view is recycled). */
    public static void fixBackgroundRepeat(View view) {
        if (view == null) return;
        Drawable bg = view.getBackground();
        if (bg instanceof BitmapDrawable) {
            BitmapDrawable b = (BitmapDrawable) bg;
            b.mutate();
            b.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
    }

    /** Shows the menu under its button, or hides it when it is showing. */
    public static void toggleMenuAsLocation(PopupWindow menu, View anchor) {
        if (menu == null) return;
        if (menu.isShowing()) {
            menu.dismiss();
        } else if (anchor != null && anchor.getWindowToken() != null) {
            int[] loc = new int[2];
            anchor.getLocationInWindow(loc);
            menu.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, 0, loc[1] + anchor.getHeight());
        }
    }
}
