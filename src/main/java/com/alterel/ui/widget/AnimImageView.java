/*
 * Spins its image round its centre, one full turn per second and without end, while it is visible.
 * setVisibility starts or clears the rotation, and attaching to or detaching from the window
 * starts or clears it as well.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Loading indicator: an ImageView that turns round while it is visible.
 */
public class AnimImageView extends ImageView {
    public AnimImageView(Context context) {
        super(context);
    }

    public AnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            // Each call builds a new rotation, so setting VISIBLE again restarts the turn from 0
            // degrees.
            startRotate();
        } else {
            clearAnimation();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == VISIBLE) startRotate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The rotation repeats forever, so it is cleared before the base detach and does not stay
        // on a view that has left the window.
        clearAnimation();
        super.onDetachedFromWindow();
    }

    private void startRotate() {
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        startAnimation(rotate);
    }
}
