/*
 * startGradientAnimation makes the view visible and animates a fraction from 0 to 1 over 800 ms.
 * Each frame draws a stroked circle in the linked BaseMainIcon's current colour, or green when
 * none is linked. The circle grows and fades as the fraction rises, and the listener, if given,
 * gets the animator's events.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * Ring around a main item's icon that grows and fades out in the icon's colour, to draw the eye
 * to a changed score.
 */
public class MainItemCircleGradientIcon extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BaseMainIcon mIcon;
    private float mFraction = 0f;

    public MainItemCircleGradientIcon(Context context) {
        this(context, null);
    }

    public MainItemCircleGradientIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBaseMainIcon(BaseMainIcon icon) {
        mIcon = icon;
    }

    public void startGradientAnimation(Animator.AnimatorListener listener) {
        // Nothing here hides the view again, so it stays visible after the ring has faded out.
        setVisibility(VISIBLE);
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(800);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        if (listener != null) {
            anim.addListener(listener);
        }
        anim.start();
    }

    public void needAdaptToSmallPhone(int size) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Only a positive size is applied, and width and height are set equal so the ring stays
        // round.
        if (lp != null && size > 0) {
            lp.width = size;
            lp.height = size;
            setLayoutParams(lp);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] rgb = mIcon != null ? mIcon.mCurrentRGB : MainColorController.RgbBackBottomGreen;
        float max = Math.min(getWidth(), getHeight()) / 2f;
        mPaint.setStrokeWidth(max / 6f);
        // Alpha falls in step with the fraction: 255 at the start, 127 halfway and 0 at the end.
        mPaint.setColor(Color.argb((int) (255 * (1f - mFraction)), rgb[0], rgb[1], rgb[2]));
        // The radius grows from 60% to 90% of half the smaller side: in a 100 px view it goes from
        // 30 to 45 px with a stroke of about 8.3 px.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * (0.6f + 0.3f * mFraction), mPaint);
    }
}
