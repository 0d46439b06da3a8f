/*
 * Builds a vertical box with a large percent text and a smaller description line, and adds it to
 * the activity's content_push_container when that exists. Percent updates count from the shown
 * value to the new one with a ValueAnimator, and every displayed value passes through showPercent,
 * which also remembers it. onDestroy stops a running count.
 */
package com.alterel.ui.boost.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterel.boost.R;

/**
 * Header of the boost screen: the memory used percent (animated to each new value) and one line
 * of description with an optional warning icon, built into the screen's header container.
 */
public class MainClockViewController {
    private final TextView mPercentTv;
    private final TextView mDescTv;
    private ValueAnimator mAnimator;
    /**
     * Last value written to the percent text, and the start value of the next count.
     */
    private int mShownPercent = 0;

    public MainClockViewController(Activity activity) {
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.content_push_container);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        mPercentTv = new TextView(activity);
        mPercentTv.setTextColor(Color.WHITE);
        mPercentTv.setTextSize(48);
        mPercentTv.setGravity(Gravity.CENTER);
        mDescTv = new TextView(activity);
        mDescTv.setTextColor(Color.WHITE);
        mDescTv.setTextSize(14);
        mDescTv.setGravity(Gravity.CENTER);
        box.addView(mPercentTv);
        box.addView(mDescTv);
        // Without the container the views are still built and updated but never appear.
        if (container != null) {
            container.addView(box, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Starts at "0%", so the first update counts up from 0.
        showPercent(0);
    }

    /** Counts the shown percent from its current value to percent over 500 ms. */
    public void updateHeadPercentAnim(int percent) {
        if (mAnimator != null) {
            // Cancelling stops the old count at whatever value it reached, and mShownPercent keeps
            // that value, so the new count starts there. For example, a count from 0 to 80 stopped
            // at 40 by a call for 60 then counts from 40 to 60.
            mAnimator.cancel();
        }
        // An equal value needs no animation; the text is only rewritten.
        if (percent == mShownPercent) {
            showPercent(percent);
            return;
        }
        mAnimator = ValueAnimator.ofInt(mShownPercent, percent);
        mAnimator.setDuration(500);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                showPercent((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    public void updateHeadDescription(String desc, Drawable leftIcon) {
        mDescTv.setText(desc);
        if (leftIcon != null) {
            // setCompoundDrawables draws nothing without bounds, so the icon gets its intrinsic
            // size; a null icon removes any icon shown before.
            leftIcon.setBounds(0, 0, leftIcon.getIntrinsicWidth(), leftIcon.getIntrinsicHeight());
        }
        mDescTv.setCompoundDrawables(leftIcon, null, null, null);
    }

    /**
     * Stops the update listener from writing to the text view after the screen is gone.
     */
    public void onDestroy() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private void showPercent(int percent) {
        mShownPercent = percent;
        mPercentTv.setText(percent + "%");
    }
}
