/*
 * Keeps one current fill colour in mColor and copies it into mPaint on each change. setBgColor
 * jumps straight to a level's colour, while animBgColor blends from the showing colour to the new
 * one in ten handler steps: the first runs at once and each later one 30 ms after the one before,
 * so the fade ends about 270 ms after the call. Both cancel any fade in progress, so only the
 * latest request completes.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.alterel.ui.boost.adapter.BaseBoostItem;

/**
 * Round icon of a boost row, filled with the colour of the row's level (1 normal, 2 warning,
 * 3 danger). animBgColor fades to a new level's colour in steps driven by mHandler (message 0).
 * Subclasses draw on top; initPaint runs while constructing, initRes once the view has a size.
 */
public class BaseBoostIcon extends View {
    private static final int COLOR_STEPS = 10;
    private static final int STEP_MS = 30;

    protected Context mContext;
    protected Paint mPaint;
    protected int mWidth;
    protected int mHeight;
    protected Handler mHandler;
    private int mColor;
    private int mFromColor;
    private int mToColor;
    private int mStep;
    private boolean mResReady;

    public BaseBoostIcon(Context context) {
        this(context, null);
    }

    public BaseBoostIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mColor = colorOf(BaseBoostItem.ABNORMAL_LEVEL_1);
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 0) return;
                mStep++;
                // The blend fraction is mStep/10: step 1 moves 0.1 of the way, and step 10 lands
                // exactly on the target colour.
                mColor = blend(mFromColor, mToColor, mStep / (float) COLOR_STEPS);
                applyColor();
                if (mStep < COLOR_STEPS) {
                    sendEmptyMessageDelayed(0, STEP_MS);
                }
            }
        };
        // initPaint runs last, after mColor is set, so an override sees the starting level-1
        // colour; it runs before a subclass's own field initialisers, which then assign their
        // values.
        initPaint();
    }

    protected void initPaint() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(mColor);
    }

    protected void initRes() {
        mResReady = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        initRes();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // initRes is normally reached from onSizeChanged; this call covers a draw that comes
        // before any size change.
        if (!mResReady) {
            initRes();
        }
    }

    private static int colorOf(int level) {
        // Levels 3 and above map to red, exactly 2 maps to orange, and anything else, including 1,
        // 0 or a negative level, maps to green.
        int[] rgb = level >= BaseBoostItem.ABNORMAL_LEVEL_3 ? MainColorController.RgbBackRed
                : level == BaseBoostItem.ABNORMAL_LEVEL_2 ? MainColorController.RgbBackOrange
                : MainColorController.RgbBackBottomGreen;
        return Color.rgb(rgb[0], rgb[1], rgb[2]);
    }

    private static int blend(int from, int to, float f) {
        // Each channel is mixed linearly and rounded, so halfway between red 200 and red 100 gives
        // 150; the result is always opaque.
        return Color.rgb(Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }

    private void applyColor() {
        if (mPaint != null) {
            mPaint.setColor(mColor);
        }
        invalidate();
    }

    public void setBgColor(int level) {
        // Removing message 0 stops a running fade, which would otherwise overwrite this colour on
        // its next step.
        mHandler.removeMessages(0);
        mColor = colorOf(level);
        applyColor();
    }

    public void animBgColor(int level) {
        mHandler.removeMessages(0);
        // The fade starts from whatever colour is showing, even in the middle of a fade, so a new
        // fade continues without a jump.
        mFromColor = mColor;
        mToColor = colorOf(level);
        mStep = 0;
        mHandler.sendEmptyMessage(0);
    }
}
