/*
 * Draws the level-coloured circle with the base paint and centres a decoded resource bitmap over
 * it.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * Boost row icon: the level-coloured circle with a picture (e.g. the CPU chip) in its middle.
 */
public class BoostNormalIcon extends BaseBoostIcon {
    private Bitmap mIcon;

    public BoostNormalIcon(Context context) {
        super(context);
    }

    public BoostNormalIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconBmp(int resId) {
        // The bitmap is decoded on every call and is not scaled to fit the view.
        mIcon = BitmapFactory.decodeResource(mContext.getResources(), resId);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A width of 0 means onSizeChanged has not run yet, so no circle is drawn.
        if (mWidth != 0) {
            canvas.drawCircle(mWidth / 2f, mHeight / 2f, Math.min(mWidth, mHeight) / 2f, mPaint);
        }
        if (mIcon != null) {
            // The bitmap is centred: a 48-pixel bitmap in a 96-pixel view starts at 24.
            canvas.drawBitmap(mIcon, (mWidth - mIcon.getWidth()) / 2f, (mHeight - mIcon.getHeight()) / 2f, null);
        }
    }
}
