package com.alterel.ui.widget;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * Removes one list row with an animation: the row slides out to the right while fading, then the
 * callback is told that it is dismissed, and the row's offset and alpha are put back for reuse.
 */
public class DismissItemFunction {
    private static final long DURATION = 300;
    private final View mView;
    private final DismissCallbacks mCallbacks;

    public interface DismissCallbacks {
        void onDismiss(View view);
    }

    public DismissItemFunction(View view, DismissCallbacks callbacks) {
        mView = view;
        mCallbacks = callbacks;
    }

    public void removeSingleItemAnimate(View view) {
        final View target = view != null ? view : mView;
        if (target == null) {
            return;
        }
        final float width = target.getWidth();
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(DURATION);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                target.setTranslationX(width * f);
                target.setAlpha(1f - f);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCallbacks != null) {
                    mCallbacks.onDismiss(target);
                }
                target.setTranslationX(0f);
                target.setAlpha(1f);
            }
        });
        anim.start();
    }
}
