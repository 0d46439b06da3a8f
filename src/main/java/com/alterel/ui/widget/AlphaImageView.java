/*
 * Dims an image while it is pressed by switching its image alpha between two values each time the
 * drawable state changes. The switching stays off until setEnablePressed(true) is called.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its pressed state by alpha: the pressed alpha while touched, the normal
 * alpha otherwise.
 */
public class AlphaImageView extends ImageView {
    private boolean mEnablePressed = false;
    /**
     * Alpha runs from 0 to 255, so the default pressed value of 160 draws the image at about 63%
     * opacity.
     */
    private int mPressedAlpha = 160;
    private int mNormalAlpha = 255;

    public AlphaImageView(Context context) {
        super(context);
    }

    public AlphaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnablePressed(boolean enable) {
        mEnablePressed = enable;
    }

    public void setPerformAlpha(int pressedAlpha, int normalAlpha) {
        mPressedAlpha = pressedAlpha;
        mNormalAlpha = normalAlpha;
        // The normal alpha is applied at once, so the new value shows before the next state
        // change.
        setImageAlpha(mNormalAlpha);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mEnablePressed) {
            setImageAlpha(isPressed() ? mPressedAlpha : mNormalAlpha);
        }
    }
}
