package com.alterel.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * Background of the main screen, coloured by the score (see MainColorController). A new score
 * is reached by animation; each step is passed on to the listener, so the fan follows. After its
 * first layout on a small screen it asks the items to shrink.
 */
public class ColorBackLayout extends RelativeLayout {
    public interface OnColorChangeListener {
        void onColorChanged(int[] rgb, int currentValue, int goal);

        void onNeedAdpatToSmallPhone(int itemHalfHeight);
    }

    private final MainColorController mController = new MainColorController();
    private OnColorChangeListener mListener;
    private int mCurrent = 100;
    private int mGoal = 100;
    private int[] mRGB = MainColorController.RgbBackBottomGreen.clone();
    private ValueAnimator mAnim;
    private boolean mAdapted = false;

    public ColorBackLayout(Context context) {
        this(context, null);
    }

    public ColorBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        apply(mCurrent);
    }

    public void setOnColorChangeListener(OnColorChangeListener l) {
        mListener = l;
    }

    public int[] getCurrentRGB() {
        return mRGB;
    }

    public void setGoal(int goal, boolean animate) {
        mGoal = Math.max(0, Math.min(100, goal));
        if (mAnim != null) {
            mAnim.removeAllListeners();
            mAnim.cancel();
        }
        if (!animate || mGoal == mCurrent) {
            apply(mGoal);
            return;
        }
        mAnim = ValueAnimator.ofInt(mCurrent, mGoal);
        mAnim.setDuration(600);
        mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                apply((Integer) animation.getAnimatedValue());
            }
        });
        mAnim.addListener(new AnimListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                apply(mGoal);
            }
        });
        mAnim.start();
    }

    private void apply(int value) {
        mCurrent = value;
        mRGB = mController.getRGB(value);
        setBackgroundColor(Color.rgb(mRGB[0], mRGB[1], mRGB[2]));
        if (mListener != null) {
            mListener.onColorChanged(mRGB, value, mGoal);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!mAdapted && b - t > 0 && mListener != null) {
            mAdapted = true;
            float density = getResources().getDisplayMetrics().density;
            int heightDp = (int) ((b - t) / density);
            // under 560dp the three items (half of the screen) don't fit at their full size
            if (heightDp < 560) {
                mListener.onNeedAdpatToSmallPhone(heightDp / 2 / 3);
            }
        }
    }
}
