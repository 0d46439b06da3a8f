package com.alterel.ui.anim;

import android.view.animation.Animation;

/**
 * Empty Animation.AnimationListener, so callers override only the callbacks they need.
 */
public class AnimationListenerAdapter implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
