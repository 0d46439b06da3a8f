package com.alterel.ui.resultpage.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * A view animation that moves no pixels but runs a number from "from" to "to"; the view reads it
 * through getValue() while drawing (e.g. a percent counting down).
 */
public class ObjectAnimation extends Animation implements Valuable {
    private final View mView;
    private final float mFrom;
    private final float mTo;
    private float mValue;

    public ObjectAnimation(View view, float from, float to) {
        mView = view;
        mFrom = from;
        mTo = to;
        mValue = from;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        mValue = mFrom + (mTo - mFrom) * interpolatedTime;
        if (mView != null) {
            mView.postInvalidate();
        }
    }

    @Override
    public float getValue() {
        return mValue;
    }
}
