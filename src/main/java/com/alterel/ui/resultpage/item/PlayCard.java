/*
 * A RelativeLayout card that paints a background drawable inside its padding box, beneath its
 * children, and shows the drawable's pressed state while the card is pressed. A pre-draw listener,
 * registered only while the card is attached, keeps the padding rectangle current. dispatchDraw
 * then uses that rectangle as the drawable's bounds, draws it, and lets the children draw on top.
 * Anti-alias, dither and bitmap filtering are set on the canvas for everything drawn there.
 */
package com.alterel.ui.resultpage.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.alterel.boost.R;

public class PlayCard extends RelativeLayout {
    /**
     * Padding box from left/top padding to width/height minus right/bottom padding; e.g. a 200x100
     * card with 10 px padding all round gives (10,10,190,90). It stays empty until the first
     * pre-draw pass.
     */
    Rect mBounds = new Rect();
    Drawable mBG;
    /**
     * When false, drawableStateChanged leaves mBG's state untouched, so presses show no feedback.
     */
    boolean isPressEnabled = true;
    private ViewTreeObserver.OnPreDrawListener mPreDrawListener;
    /**
     * Clears no flags (0) and adds anti-alias, dither and bitmap filtering to drawing on the
     * canvas.
     */
    PaintFlagsDrawFilter paintFilter = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);

    public PlayCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PlayCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayCard(Context context) {
        super(context);
        init();
    }

    /**
     * Called by every constructor; it only builds the listener, which onAttachedToWindow
     * registers.
     */
    protected void init() {
        mBG = getResources().getDrawable(R.drawable.playcard_bg);
        // Bounds are refreshed before every frame so size or padding changes are picked up;
        // returning true lets the frame draw. The listener is on the window only while attached.
        mPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mBounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                        getHeight() - getPaddingBottom());
                return true;
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pairs with the registration in onAttachedToWindow so the listener does not stay on the
        // tree observer after the card leaves the window.
        getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable d = mBG;
        if (d != null) {
            if (d.isStateful() && isPressEnabled) {
                // Only the pressed state is passed on: pressed gives {state_pressed}, anything
                // else an empty array, so focused or selected states never reach mBG.
                int[] state = new int[0];
                if (isPressed()) {
                    state = new int[] {
                        android.R.attr.state_pressed
                    };
                }
                d.setState(state);
                // Redraws so the new drawable state shows.
                invalidate();
            }
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        return more;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.setDrawFilter(paintFilter);
        mBG.setBounds(mBounds);
        // Below API 14 the canvas is clipped to the padding box with no save/restore, so the clip
        // also applies to the children drawn by super.dispatchDraw.
        if (Build.VERSION.SDK_INT < 14) {
            canvas.clipRect(mBounds);
            mBG.draw(canvas);
        } else {
            mBG.draw(canvas);
        }
        // Children are drawn after the background so they appear on top of it.
        super.dispatchDraw(canvas);
    }
}
