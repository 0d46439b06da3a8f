/*
 * Geometry is worked out again in each onDraw from the view's current size, so the picture follows
 * any resize. start() only drives a ValueAnimator whose updates store the position inside the
 * current sweep in mProgress and invalidate the view, and onDraw reads that value. The sweep line
 * is drawn only while the animator runs.
 */
package com.alterel.boost.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.alterel.util.DimenUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * Scanning picture of the app standby screen: a battery outline with a bright line sweeping over
 * it a few times. start() runs the sweep and calls IAnimCb.onEnd when it is over.
 */
public class BatteryScanningLayout extends FrameLayout {
    private static final int SWEEPS = 3;
    private static final long SWEEP_MS = 800;

    private final Paint mOutline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLine = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBody = new RectF();
    private final RectF mCap = new RectF();
    private float mProgress = 0f;
    private ValueAnimator mAnimator;

    public interface IAnimCb {
        void onEnd();
    }

    public BatteryScanningLayout(Context context) {
        this(context, null);
    }

    public BatteryScanningLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default, so without this only the children would be drawn
        // and the battery would not appear.
        setWillNotDraw(false);
        setMinimumHeight(DimenUtils.dp2px(160));
        mOutline.setStyle(Paint.Style.STROKE);
        mOutline.setStrokeWidth(DimenUtils.dp2px(3));
        mOutline.setColor(0xCCFFFFFF);
        mLine.setColor(0xFFFFFFFF);
        mLine.setStrokeWidth(DimenUtils.dp2px(2));
    }

    public void start(final IAnimCb cb) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // The value runs from 0 to SWEEPS over SWEEP_MS * SWEEPS, which is one unit per 800 ms
        // sweep and 2400 ms for all three.
        mAnimator = ValueAnimator.ofFloat(0f, SWEEPS);
        mAnimator.setDuration(SWEEP_MS * SWEEPS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (Float) animation.getAnimatedValue();
                // Only the fractional part is kept, so each whole unit starts the line again at
                // the top. For example, v = 1.25 gives 0.25, which puts the line a quarter of the
                // way down the body on the second sweep.
                mProgress = v - (int) v;
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgress = 0f;
                invalidate();
                if (cb != null) {
                    cb.onEnd();
                }
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach stops the updates from invalidating a view that is no longer shown.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a 400 x 300 px view: h = 210, w = 105, left = 147.5 and top = 45 + 12.6 = 57.6. The
        // extra h * 0.06 moves the body down by the cap's height, so the cap drawn above it keeps
        // the same offset.
        float h = getHeight() * 0.7f, w = h * 0.5f;
        float left = (getWidth() - w) / 2f, top = (getHeight() - h) / 2f + h * 0.06f;
        mBody.set(left, top, left + w, top + h);
        mCap.set(left + w * 0.3f, top - h * 0.06f, left + w * 0.7f, top);
        float r = DimenUtils.dp2px(4);
        canvas.drawRoundRect(mBody, r, r, mOutline);
        canvas.drawRect(mCap, mOutline);
        // After the end, mProgress is 0 but the animator no longer runs, so no line is left
        // resting at the top of the body.
        if (mAnimator != null && mAnimator.isRunning()) {
            float y = top + h * mProgress;
            canvas.drawLine(left, y, left + w, y, mLine);
        }
    }
}
