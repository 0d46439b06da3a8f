package com.alterel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView of the boost, memory and CPU screens. A touch that the list can't handle (for example
 * while its adapter changes during an animation) is dropped instead of crashing the screen.
 */
public class TouchListView extends ListView {
    public TouchListView(Context context) {
        super(context);
    }

    public TouchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    protected void layoutChildren() {
        try {
            super.layoutChildren();
        } catch (IllegalStateException e) {
            // the adapter changed without notifying; the next layout pass catches up
        }
    }
}
