package com.alterel.ui.widget;

import com.nineoldandroids.animation.Animator;

/**
 * Listener that attaches itself to the animator given to it. onFinish runs once, when the
 * animator ends or is cancelled.
 */
public class MyAnimationListenerControll extends AnimListener {
    private boolean mFinished = false;

    public MyAnimationListenerControll(Animator animator) {
        if (animator != null) {
            animator.addListener(this);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        callFinish();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        callFinish();
    }

    private void callFinish() {
        if (!mFinished) {
            mFinished = true;
            onFinish();
        }
    }

    public void onFinish() {
    }
}
