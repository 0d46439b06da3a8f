/*
 * playAnim picks a fresh random direction and speed for each of 24 dots, then runs a one-second
 * animator. onDraw uses the animator's fraction to move the dots outward and fade them. The end
 * listener sets the fraction back to -1, and at that value nothing is drawn.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.alterel.util.DimenUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.Random;

/**
 * Confetti burst of the result title: on playAnim() coloured dots fly out from the middle and
 * fade away; afterwards the view is empty again.
 */
public class CelebrateView extends View {
    private static final int COUNT = 24;
    private static final int[] COLORS = {0xFFFFD54F, 0xFFFF8A65, 0xFF81C784, 0xFF64B5F6, 0xFFFFFFFF};
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] mAngles = new float[COUNT];
    private final float[] mSpeeds = new float[COUNT];
    /**
     * -1 marks the idle state; onDraw returns early for any value below 0.
     */
    private float mFraction = -1f;

    public CelebrateView(Context context) {
        this(context, null);
    }

    public CelebrateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The minimum size of 160 by 80 dp gives the burst room even when the layout wraps its
        // content.
        setMinimumWidth(DimenUtils.dp2px(160));
        setMinimumHeight(DimenUtils.dp2px(80));
    }

    public void playAnim() {
        Random r = new Random();
        for (int i = 0; i < COUNT; i++) {
            // The dots are spread evenly around the circle, 15 degrees apart, plus up to 0.2
            // radians of random jitter.
            mAngles[i] = (float) (2 * Math.PI * i / COUNT + r.nextFloat() * 0.2f);
            // Speeds from 0.6 to 1.0 make the dots stop at different distances.
            mSpeeds[i] = 0.6f + r.nextFloat() * 0.4f;
        }
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(1000);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mFraction = -1f;
                invalidate();
            }
        });
        anim.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFraction < 0) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // reach grows to half the shorter side. In a 160 by 80 dp view that is 40 dp, so a dot
        // with speed 1.0, doubled below, ends 80 dp from the centre.
        float reach = Math.min(cx, cy) * mFraction, dot = DimenUtils.dp2px(3);
        for (int i = 0; i < COUNT; i++) {
            // The dots cycle through the five colours, so dot i and dot i+5 share a colour.
            mPaint.setColor(COLORS[i % COLORS.length]);
            // Alpha falls linearly: 255 at the start, about 128 halfway and 0 at the end.
            mPaint.setAlpha(Math.round(255 * (1f - mFraction)));
            float d = reach * mSpeeds[i] * 2;
            canvas.drawCircle(cx + (float) Math.cos(mAngles[i]) * d, cy + (float) Math.sin(mAngles[i]) * d, dot, mPaint);
        }
    }
}
