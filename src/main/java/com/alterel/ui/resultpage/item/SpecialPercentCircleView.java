/*
 * Draws a percent as a ring. setProgress clamps the value and redraws, and onDraw sizes everything
 * from the smaller side of the view: a full background ring, an arc that runs clockwise from the
 * top for the percent, and the number centred inside.
 */
package com.alterel.ui.resultpage.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Percent circle of a result card: a grey ring, an arc for the percent and the number inside.
 */
public class SpecialPercentCircleView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mProgress = 0;

    public SpecialPercentCircleView(Context context) {
        super(context);
    }

    public SpecialPercentCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Clamped to 0..100 so the arc never passes a full turn; 120 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10f;
        // Insetting by half the stroke keeps the thick line inside the view; for a 100 px view the
        // stroke is 10 px and the oval spans 5 to 95.
        mRect.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(0xFFE0E0E0);
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        // At 85 percent and above the arc uses the second colour.
        mPaint.setColor(mProgress >= 85 ? Color.rgb(229, 57, 53) : Color.rgb(44, 100, 217));
        // Starts at -90 degrees, the top of the circle, with 3.6 degrees per percent, so 50 sweeps
        // 180 degrees.
        canvas.drawArc(mRect, -90, mProgress * 3.6f, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(size / 4f);
        // The text is a quarter of the size tall, and its baseline sits a twelfth of the size
        // below the centre so the number looks centred.
        canvas.drawText(mProgress + "%", size / 2f, size / 2f + size / 12f, mPaint);
    }
}
