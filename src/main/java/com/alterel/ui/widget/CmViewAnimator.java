package com.alterel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewAnimator;

/**
 * ViewAnimator that shows one of its children (layout variants of a list row or item).
 * A request for a child index that does not exist is ignored instead of throwing.
 */
public class CmViewAnimator extends ViewAnimator {
    public CmViewAnimator(Context context) {
        super(context);
    }

    public CmViewAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setDisplayedChild(int whichChild) {
        if (whichChild < 0 || whichChild >= getChildCount()) {
            return;
        }
        super.setDisplayedChild(whichChild);
    }
}
