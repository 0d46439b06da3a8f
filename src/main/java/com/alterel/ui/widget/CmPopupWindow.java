/*
 * Presets a PopupWindow with no background, input method needed, touch enabled and outside touches
 * allowed, then applies an animation style and calls update(). When a content view is given, a
 * touch listener dismisses the popup on a press outside the view's bounds. A key listener also
 * consumes MENU and BACK presses, dismissing the popup if it is showing. The view and size
 * constructors chain into the four-argument one with the menushow style, and the five-argument one
 * takes the style from the caller. The two Context constructors only call PopupWindow and apply
 * none of these settings.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.alterel.boost.R;

public class CmPopupWindow extends PopupWindow {

    public CmPopupWindow(Context context) {
        this(context, null);
    }

    public CmPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passes a null view, so the four-argument constructor skips the touch and key listeners.
     */
    public CmPopupWindow() {
        this(null, 0, 0);
    }

    public CmPopupWindow(View contentView) {
        this(contentView, 0, 0);
    }

    public CmPopupWindow(int w, int h) {
        this(null, w, h);
    }

    public CmPopupWindow(View contentView, int w, int h) {
        this(contentView, w, h, false);
    }

    public CmPopupWindow(View contentView, int w, int h, boolean focus) {
        super(contentView, w, h, focus);
        setBackgroundDrawable(null);
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setTouchable(true);
        setOutsideTouchable(true);
        // the no-content constructors pass a null view
        if (contentView != null) {
            contentView.setFocusableInTouchMode(true);
            setOutSideTouch(contentView);
        }
        setAnimationStyle(R.style.menushow);
        // Applies the settings changed above to the popup.
        update();
    }

    public CmPopupWindow(View contentView, int w, int h, boolean focus,int animStyle) {
        super(contentView, w, h, focus);
        setBackgroundDrawable(null);
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setTouchable(true);
        setOutsideTouchable(true);
        // Unlike the four-argument constructor there is no null check, so contentView must not be
        // null.
        contentView.setFocusableInTouchMode(true);
        setOutSideTouch(contentView);
        setAnimationStyle(animStyle);
        update();
    }

    private void setOutSideTouch(final View contentView) {
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                // Only ACTION_DOWN is examined; every other action returns false and passes on.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!isInMenu(event.getX(), event.getY(), contentView)) {
                            dismiss();
                            result = true;
                        }
                        break;
                }
                return result;
            }
        });
        contentView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // MENU and BACK key-down events are consumed even when the popup is not showing;
                // key-up events return false.
                if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    result = true;
                    if (isShowing()) {
                        dismiss();
                    }
                }
                return result;
            }
        });
    }

    private boolean isInMenu(float x, float y, View contentView) {
        // The bounds are exclusive: a press exactly on an edge counts as outside and dismisses the
        // popup.
        return contentView.getLeft() < x && contentView.getRight() > x && contentView.getTop() < y
                && contentView.getBottom() > y;
    }
}
