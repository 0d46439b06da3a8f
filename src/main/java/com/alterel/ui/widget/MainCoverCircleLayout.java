/*
 * Animates a fraction from 0 to 1 over 500 ms and redraws a filled circle whose radius grows with
 * it. The circle takes the ColorBackLayout's current colour when one is set, and the green
 * constant otherwise. The caller's listener gets the animator's events, including its end.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * Cover shown when the one-tap clean ends: a circle in the background's colour grows from the
 * centre until it covers the screen; the listener hears the end.
 */
public class MainCoverCircleLayout extends FrameLayout {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ColorBackLayout mColorBack;
    private float mFraction = 0f;

    public MainCoverCircleLayout(Context context) {
        this(context, null);
    }

    public MainCoverCircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; without this the circle would never be painted.
        setWillNotDraw(false);
    }

    public void setColorBackLayout(ColorBackLayout back) {
        mColorBack = back;
    }

    public void startShowCoverAnimation(Animator.AnimatorListener listener) {
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(500);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        if (listener != null) anim.addListener(listener);
        anim.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The colour is read on every frame, so a colour change during the animation shows at
        // once.
        int[] rgb = mColorBack != null ? mColorBack.getCurrentRGB() : MainColorController.RgbBackBottomGreen;
        mPaint.setColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
        float w = getWidth(), h = getHeight();
        // Half the diagonal reaches the corners from the centre: a 1080 x 1920 view ends at about
        // 1101 px.
        float radius = (float) Math.sqrt(w * w + h * h) / 2f * mFraction;
        canvas.drawCircle(w / 2f, h / 2f, radius, mPaint);
        // The circle is painted before super, so it lies under whatever super draws.
        super.onDraw(canvas);
    }
}
