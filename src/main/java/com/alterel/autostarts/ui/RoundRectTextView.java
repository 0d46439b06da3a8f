/*
 * Draws its own background: onDraw fills a rounded rectangle covering the whole view with the
 * orange paint, then lets TextView draw the centred white text over it.
 */
package com.alterel.autostarts.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.alterel.util.DimenUtils;

/**
 * Small flag label ("new", "hot") drawn as white text on a filled rounded rectangle.
 */
public class RoundRectTextView extends TextView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public RoundRectTextView(Context context) {
        this(context, null);
    }

    public RoundRectTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFFFF8A00);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        // Horizontal padding is larger than vertical so the text stays clear of the curved ends.
        int h = DimenUtils.dp2px(6), v = DimenUtils.dp2px(2);
        setPadding(h, v, h, v);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRect.set(0, 0, getWidth(), getHeight());
        // A radius of half the height turns both short ends into full semicircles; a 20px-tall
        // label gets a 10px radius.
        float r = getHeight() / 2f;
        canvas.drawRoundRect(mRect, r, r, mPaint);
        // Runs after the fill so the text lands on top of it; calling it first would hide the
        // text.
        super.onDraw(canvas);
    }
}
