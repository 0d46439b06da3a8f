package com.alterel.ui.process;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;

import com.alterel.commonactivity.Rotate3dAnimation;
import com.alterel.ui.widget.ShadowSizeView;

/**
 * Second half of the number flip on the memory screen: when the view has turned edge-on, it
 * switches from the used percent to the freeable size (with its label) and turns back.
 */
public class DisplayNextView implements Animation.AnimationListener {
    private final SunshineController mController;
    private final ShadowSizeView mView;
    private final float mFrom;
    private final float mTo;
    private final long mSize;
    private final String mText;

    public DisplayNextView(SunshineController controller, ShadowSizeView view, float from, float to,
            long changedSize, String replaceText) {
        mController = controller;
        mView = view;
        mFrom = from;
        mTo = to;
        mSize = changedSize;
        mText = replaceText;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (mView == null) return;
        if (mController != null) mController.setFreeableSizeState(true, mSize);
        mView.setText(mText);
        mView.DirectSetSize(mSize);
        Rotate3dAnimation back = new Rotate3dAnimation(mTo, mFrom, mView.getWidth() / 2f,
                mView.getHeight() / 2f, 360, false);
        back.setDuration(300);
        back.setFillAfter(true);
        back.setInterpolator(new AccelerateInterpolator());
        mView.startAnimation(back);
    }
}
