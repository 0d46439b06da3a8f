/*
 * Draws the round icon of a result card. The constructor decodes the picture once and fixes the
 * type and text. onDraw paints a filled circle, then the picture, then the text below it for any
 * type other than 1 when the text is not empty.
 */
package com.alterel.ui.resultpage.lite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.alterel.ui.widget.MainColorController;

/**
 * Round icon of a result card: a coloured circle with a picture; type 2 and 3 (temperature) also
 * write the text under the picture, type 3 in the warning colour.
 */
public class ResultIcon extends View {
    private final int mType;
    private final Bitmap mBitmap;
    private final String mText;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ResultIcon(Context context, int type, int resId, String text) {
        super(context);
        mType = type;
        // A resource id of 0 means no picture, and only the circle and any text are drawn.
        mBitmap = resId != 0 ? BitmapFactory.decodeResource(context.getResources(), resId) : null;
        // Null text becomes empty, which turns the text off in onDraw.
        mText = text == null ? "" : text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // Type 3 uses the RgbBackOrange values and every other type uses RgbBackBottomGreen.
        int[] rgb = mType == 3 ? MainColorController.RgbBackOrange : MainColorController.RgbBackBottomGreen;
        mPaint.setColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
        canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, mPaint);
        boolean withText = mType != 1 && mText.length() > 0;
        if (mBitmap != null) {
            // With text, the picture's bottom edge sits on the centre line, leaving the lower half
            // for text. Otherwise the picture is centred: a 40 px picture in a 100 px view starts
            // at 30.
            float top = withText ? h / 2f - mBitmap.getHeight() : (h - mBitmap.getHeight()) / 2f;
            canvas.drawBitmap(mBitmap, (w - mBitmap.getWidth()) / 2f, top, null);
        }
        if (withText) {
            mPaint.setColor(Color.WHITE);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(Math.min(w, h) / 5f);
            // The baseline sits one text size below the centre, so the text lies just under the
            // picture.
            canvas.drawText(mText, w / 2f, h / 2f + mPaint.getTextSize(), mPaint);
        }
    }
}
