/*
 * One start runs a 3-second animator that moves a phase from 0 to 3. onDraw turns that phase into
 * up to three rings, each half a unit behind the one before, that grow from the centre to half the
 * shorter side while fading. A phase of -1 means nothing is drawn, and stop, the animator's end
 * and detaching all set it back to -1.
 */
package com.alterel.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * Ripples (billows) behind the memory number: three rings grow from the centre and fade.
 * One start plays one round of ripples.
 */
public class BillowView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Activity mActivity;
    private ValueAnimator mAnim;
    private float mPhase = -1f;

    public BillowView(Context context) {
        this(context, null);
    }

    public BillowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3f);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void start() {
        // No round starts for an activity that is finishing; without setActivity the check is
        // skipped.
        if (mActivity != null && mActivity.isFinishing()) return;
        // Stopping first means a second start restarts the round instead of running two animators.
        stop();
        mAnim = ValueAnimator.ofFloat(0f, 3f);
        mAnim.setDuration(3000);
        mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mPhase = -1f;
                invalidate();
            }
        });
        mAnim.start();
    }

    public void stop() {
        if (mAnim != null) {
            mAnim.cancel();
            mAnim = null;
        }
        mPhase = -1f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPhase < 0) return;
        float max = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < 3; i++) {
            // Ring i takes the fractional part of the phase minus i times 0.5. At phase 0.7, ring
            // 0 is at 0.7 and ring 1 at 0.2, while ring 2 gets -0.3 and is skipped.
            float f = (mPhase - i * 0.5f) % 1f;
            if (f < 0 || mPhase - i * 0.5f > 3f) continue;
            // Alpha falls from 120 at the centre to 0 at the edge; for example, f of 0.25 gives
            // 90.
            mPaint.setARGB((int) (120 * (1f - f)), 255, 255, 255);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * f, mPaint);
        }
    }
}
