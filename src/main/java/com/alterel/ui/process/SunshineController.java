/*
 * A single ValueAnimator at a time writes the used percent into the ShadowSizeView; animatePercent
 * cancels the previous one before it starts. mOriginalPercent holds the last target percent and is
 * the base for the next drop, a restart and the background colour. While the freeable-size state
 * is on, percent updates skip the view so the size stays shown. Colours go through ColorGradual,
 * whose callback paints the background view. Only a finished count-up tells the
 * IncreaseEndCallback.
 */
package com.alterel.ui.process;

import android.view.ViewGroup;

import com.alterel.ui.widget.AnimListener;
import com.alterel.ui.widget.BillowView;
import com.alterel.ui.widget.ShadowSizeView;
import com.ixvatra.security.util.ColorGradual;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * Top area of the memory boost screen: counts the used-memory percent up after a scan, down
 * after a boost, switches between "% used" and the freeable size, and colours the background
 * (blue, yellow, red) by the memory state. Ripples play under it unless the phone is slow.
 */
public class SunshineController {
    public interface IncreaseEndCallback {
        void end();
    }

    private final ShadowSizeView mShadowView;
    private final ViewGroup mColorView;
    private final BillowView mBillowView;
    private final boolean mIsLow;
    /**
     * The callback bound in the constructor applies each colour ColorGradual produces to
     * mColorView.
     */
    private final ColorGradual mColorGradual = new ColorGradual();
    private IncreaseEndCallback mIncreaseEnd;
    private ValueAnimator mPercentAnim;
    private String mUsedText = "";
    /**
     * Last target percent, set before or when an animation starts, not when it ends.
     */
    private int mOriginalPercent;
    private long mFreeableSize;
    private boolean mFreeableState = false;
    private boolean mInIncrease = false;
    /**
     * Once a result is shown, setBillowViewVisiable no longer starts the ripples.
     */
    private boolean mShowResult = false;
    /**
     * Forces the red level whatever the percent.
     */
    private boolean mAlert = false;
    private boolean mDecreaseOver = true;

    /**
     * 0 means decreasePercent uses its default duration of 500 ms.
     */
    private long mDecreaseTime = 0;

    public SunshineController(ShadowSizeView shadowView, ViewGroup colorView, BillowView billowView, boolean isLow) {
        mShadowView = shadowView;
        mColorView = colorView;
        mBillowView = billowView;
        mIsLow = isLow;
        mColorGradual.bindCallBack(new ColorGradual.RefreshColorCallBack() {
            @Override
            public void refreshColor(int color) {
                if (mColorView != null) mColorView.setBackgroundColor(color);
            }
        });
    }

    public void setIncreaseEndCallback(IncreaseEndCallback cb) {
        mIncreaseEnd = cb;
    }

    public void setUsedText(String text) {
        mUsedText = text;
        // While the freeable size is shown, the label is only stored and appears on the next
        // switch back to percent.
        if (mShadowView != null && !mFreeableState) mShadowView.setText(text);
    }

    public ColorGradual getColorGradual() {
        return mColorGradual;
    }

    public int getOrignalSize() {
        return mOriginalPercent;
    }

    /** Counts the percent up from 0 to percent, then tells the callback. */
    public void increasePercentFrom(int percent) {
        mOriginalPercent = percent;
        // Leaves the freeable state so that the animator's updates reach the view.
        mFreeableState = false;
        if (mShadowView != null) mShadowView.setText(mUsedText);
        animatePercent(0, percent, true);
    }

    /** Lets the drop of the percent last as long as the list's removal animation. */
    public void setDecreaseTotalTime(long time) {
        mDecreaseTime = time;
    }

    /** After a boost: the shown percent drops by the freed percent. */
    public void decreasePercent(int selectPercent) {
        mDecreaseOver = false;
        // Example: original 70 and selectPercent 25 gives 45; selectPercent 90 is clamped to 0.
        int to = Math.max(0, mOriginalPercent - selectPercent);
        mFreeableState = false;
        if (mShadowView != null) mShadowView.setText(mUsedText);
        animatePercent(mOriginalPercent, to, false);
        // Stored at once, so a later call starts from 45 even if this animation is cancelled.
        mOriginalPercent = to;
    }

    private void animatePercent(int from, final int to, final boolean increase) {
        // Any running animation is cancelled first, so two animators never write the percent at
        // the same time.
        stopTimerHandler();
        mInIncrease = increase;
        mPercentAnim = ValueAnimator.ofInt(from, to);
        // The count-up always takes 800 ms; the drop follows setDecreaseTotalTime, or 500 ms when
        // that is 0.
        mPercentAnim.setDuration(increase ? 800 : (mDecreaseTime > 0 ? mDecreaseTime : 500));
        mPercentAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mShadowView != null && !mFreeableState) {
                    mShadowView.setPercent((Integer) animation.getAnimatedValue());
                }
            }
        });
        mPercentAnim.addListener(new AnimListener() {
            private boolean mDone = false;

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled animator has already been unset from mPercentAnim, so its end is
                // ignored: no final percent, colour or callback. mDone stops a second end call
                // from running this twice.
                if (mDone || animation != mPercentAnim) return;
                mDone = true;
                mPercentAnim = null;
                // Sets the exact target, since the last update may not land on it.
                if (mShadowView != null && !mFreeableState) mShadowView.setPercent(to);
                updateColor(to);
                if (increase) {
                    mInIncrease = false;
                    // A drop never calls the callback.
                    if (mIncreaseEnd != null) mIncreaseEnd.end();
                }
            }
        });
        mPercentAnim.start();
    }

    private void updateColor(int percent) {
        int level;
        // Example: 90 gives red, 72 gives yellow, 40 gives blue; the alert state gives red at any
        // percent.
        if (mAlert || percent >= 85) {
            level = ColorGradual.BG_LEVEL_EXTREME_ABNORMAL_RED;
        } else if (percent >= 60) {
            level = ColorGradual.BG_LEVEL_ABNORMAL_YELLOW;
        } else {
            level = ColorGradual.BG_LEVEL_PERFECT_BLUE;
        }
        mColorGradual.gradual(level);
    }

    public boolean isInPercentIncreaseState() {
        return mInIncrease;
    }

    public boolean isTimerHandlerStop() {
        // The "timer" is the percent animator; it is null when none is running, after it ends and
        // after a cancel.
        return mPercentAnim == null;
    }

    public void stopTimerHandler() {
        if (mPercentAnim != null) {
            ValueAnimator a = mPercentAnim;
            // Cleared before cancel() so that the end listener fired by the cancel sees a stale
            // animator and does nothing.
            mPercentAnim = null;
            a.cancel();
        }
        mInIncrease = false;
    }

    /** Back on screen without a rescan: shows the current used percent again. */
    public void setRestartState(int percent) {
        mOriginalPercent = percent;
        if (!mFreeableState && mShadowView != null) {
            mShadowView.setText(mUsedText);
            mShadowView.setPercent(percent);
        }
        updateColor(percent);
    }

    public void restartIncreaseState() {
        // Replays the count-up from 0 to the last target percent, ending with the callback again.
        increasePercentFrom(mOriginalPercent);
    }

    public void setProcessSize(int usedPercent, long freeableSize) {
        mOriginalPercent = usedPercent;
        mFreeableSize = freeableSize;
        // The view is changed only while the size is shown; otherwise the size is kept for later.
        if (mFreeableState && mShadowView != null) mShadowView.DirectSetSize(freeableSize);
    }

    public boolean isFreeableSizeState() {
        return mFreeableState;
    }

    /** true shows the freeable size instead of the used percent. */
    public void setFreeableSizeState(boolean freeable, long size) {
        // Only records the state; whoever calls it sets the text and size itself, as
        // DisplayNextView does.
        mFreeableState = freeable;
        mFreeableSize = size;
    }

    public void setAlertState(boolean alert) {
        mAlert = alert;
        // Recolours at once using the last target percent.
        updateColor(mOriginalPercent);
    }

    public void setIsShowResult(boolean show) {
        mShowResult = show;
        if (show) stopBillowView();
    }

    public void setDecreaseOver(boolean over) {
        mDecreaseOver = over;
    }

    public void resetBackground() {
        mAlert = false;
        // Clears the alert so that later colour updates go by the percent alone.
        mColorGradual.setColorByLevel(ColorGradual.BG_LEVEL_PERFECT_BLUE);
    }

    public void setBillowViewVisiable(boolean visible) {
        if (mBillowView == null) return;
        // Ripples run only when they are asked for, the phone is not marked slow and no result is
        // shown; every other case stops and hides them.
        if (visible && !mIsLow && !mShowResult) {
            mBillowView.setVisibility(android.view.View.VISIBLE);
            mBillowView.start();
        } else {
            mBillowView.stop();
            mBillowView.setVisibility(android.view.View.INVISIBLE);
        }
    }

    public void stopBillowView() {
        if (mBillowView != null) mBillowView.stop();
    }
}
