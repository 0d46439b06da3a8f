package com.alterel.ui.resultpage.item.wizard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Horizontal gallery of wizard cards that moves exactly one card per fling, like turning pages.
 */
@SuppressWarnings("deprecation")
public class ScreenGallery extends Gallery {

    public ScreenGallery(Context context) {
        super(context);
    }

    public ScreenGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }
}
