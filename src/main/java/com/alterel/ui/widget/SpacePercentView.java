/*
 * Draws a progress ring: a faint full circle, a white arc sweeping clockwise from the top for the
 * progress fraction, and a centered integer percent with a small "%" at its upper right and a
 * short text below. The view's size comes from its height alone: onSizeChanged makes the width
 * equal the height and insets the radius by a density-dependent padding, and nothing is drawn
 * until that has happened. The inner PercentCircle draws the arc and, as it does, rewrites
 * mNumText from its progress, so the number drawn right after always matches the arc.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.alterel.boost.R;
import com.alterel.util.DimenUtils;
import com.ixvatra.security.MoSecurityApplication;
import com.nineoldandroids.animation.AnimatorSet;

/**
 * 带百分比的圆环view
 *
 */
public class SpacePercentView extends View {

    private int mWidth;
    private int mHeight;
    private int mRadius;
    private boolean mbInited;
    private Paint mGrayPaint;
    private Paint mWhitePaint;
    private Paint mNumPaint;
    private Paint mUnitPaint;
    private Paint mExtPaint;
    private PercentCircle mPercentCircle;
    private int mPadding;
    private String mNumText = "0";
    private String mUnitText = "%";
    /**
     * Resolved from the application instance when the view is constructed.
     */
    private String mExtText = MoSecurityApplication.getInstance().getString(R.string.save_space_percent_view_used);
    
    public SpacePercentView(Context context,
            AttributeSet attrs) {
        super(context, attrs);
        // The ring's inset from the view edge; init lowers it to 15 scaled dp on low-density or
        // small screens.
        mPadding = DimenUtils.dp2pxScaleH(25);
        init();
    }
    
    private void init() {
        if(DimenUtils.isLowDensity()
        || DimenUtils.isSmallSize()) {
            mPadding = DimenUtils.dp2pxScaleH(15);
        }
        mPercentCircle = new PercentCircle();
        mGrayPaint = new Paint();
        mGrayPaint.setColor(Color.WHITE);
        // Alpha 80 of 255 makes the track faint. Both ring paints use the same 8 dp stroke, so the
        // arc exactly covers the track.
        mGrayPaint.setAlpha(80);
        mGrayPaint.setStrokeWidth(DimenUtils.dp2pxScaleH(8));
        mGrayPaint.setStyle(Paint.Style.STROKE);
        mGrayPaint.setAntiAlias(true);
        mWhitePaint = new Paint();
        mWhitePaint.setColor(Color.WHITE);
        mWhitePaint.setStrokeWidth(DimenUtils.dp2pxScaleH(8));
        mWhitePaint.setStyle(Paint.Style.STROKE);
        mWhitePaint.setAntiAlias(true);
        mNumPaint = new Paint();
        mNumPaint.setColor(Color.WHITE);
        mNumPaint.setAntiAlias(true);
        mNumPaint.setTextSize(DimenUtils.dp2pxScaleH(28));
        mUnitPaint = new Paint();
        mUnitPaint.setColor(Color.WHITE);
        mUnitPaint.setAlpha(200);
        mUnitPaint.setAntiAlias(true);
        mUnitPaint.setTextSize(DimenUtils.dp2pxScaleH(14));
        mExtPaint = new Paint();
        mExtPaint.setColor(Color.WHITE);
        mExtPaint.setAlpha(200);
        mExtPaint.setAntiAlias(true);
        mExtPaint.setTextSize(DimenUtils.dp2pxScaleH(12));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHight(heightMeasureSpec));
    }

    /**
     * EXACTLY takes the given size; otherwise the wanted size is mWidth plus padding, capped under
     * AT_MOST. mWidth stays 0 until the first onSizeChanged, so the first request is padding only.
     */
    private int measureWidth (int wMeasureSpec){
        int mode = MeasureSpec.getMode(wMeasureSpec);  
        int size = MeasureSpec.getSize(wMeasureSpec);  
        int result=0;  
        if(mode == MeasureSpec.EXACTLY){  
           result = size;  
        }else{  
           result = mWidth + getPaddingLeft() + getPaddingRight();  
           if(mode == MeasureSpec.AT_MOST){  
               result=Math.min(result,size);  
           }  
        }  
        return result;  
    }
    
    private int measureHight(int hMeasureSpec){
        int mode = MeasureSpec.getMode(hMeasureSpec);  
        int size = MeasureSpec.getSize(hMeasureSpec);  
        int result=0;  
        if(mode == MeasureSpec.EXACTLY){  
           result = size;  
        }else{  
           int paddingT = getPaddingTop();  
           int paddingB = getPaddingBottom();  
           result = mHeight + paddingT + paddingB;  
           if(mode == MeasureSpec.AT_MOST){  
               result=Math.min(result,size);  
           }  
        }       
        return result;       
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Width is forced to the height, so the ring is centered at (h/2, h/2) and any extra width
        // stays to its right. Example: h 200 and padding 50 px give radius 100 - 50 = 50.
        mHeight = h;
        mWidth = mHeight;
        mRadius = mWidth / 2 - mPadding;
        mbInited = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if(mbInited) {
            drawGrayCircle(canvas);
            // The arc is drawn after the track to cover it, and before the text because its draw
            // refreshes mNumText.
            mPercentCircle.draw(canvas);
            drawCenterNum(canvas);
        }
    }
    
    private void drawGrayCircle(Canvas canvas) {
        canvas.drawCircle(mWidth / 2, mHeight / 2, mRadius, mGrayPaint);
    }
    
    /**
     * Centers the number and the lower text as one block. With height 200, number height 40 and
     * lower text height 10, the number baseline is 100 + 20 - 5 = 115. The unit baseline is the
     * number's top plus the unit height, aligning their tops, and the lower text's baseline sits
     * one text height below the number's. One Rect is reused for each measurement.
     */
    private void drawCenterNum(Canvas canvas) {
        float fNumLen = mNumPaint.measureText(mNumText);
        Rect rt = new Rect();
        mNumPaint.getTextBounds(mNumText, 0, mNumText.length(), rt);
        float fNumHeight = rt.height();
        mUnitPaint.getTextBounds(mUnitText, 0, mUnitText.length(), rt);
        float fUnitHeight = rt.height();
        mExtPaint.getTextBounds(mExtText, 0, mExtText.length(), rt);
        float fExtHeight = rt.height();
        float fExtLen = mExtPaint.measureText(mExtText);
        canvas.save();
        canvas.translate((mWidth - fNumLen) / 2, mHeight / 2 + fNumHeight / 2 - fExtHeight / 2);
        canvas.drawText(mNumText, 0, 0, mNumPaint);
        canvas.restore();
        canvas.save();
        canvas.translate((mWidth + fNumLen) / 2, mHeight / 2 - fNumHeight / 2 - fExtHeight / 2 + fUnitHeight);
        canvas.drawText(mUnitText, 0, 0, mUnitPaint);
        canvas.restore();
        canvas.save();
        canvas.translate((mWidth - (fExtLen)) / 2, mHeight / 2 + fNumHeight / 2 + fExtHeight);
        canvas.drawText(mExtText, 0, 0, mExtPaint);
        canvas.restore();
    }
    
    /**
     * 进度圆环
     *
     */
    private class PercentCircle extends Drawable {
        private AnimatorSet anim = null;
        private float progress = 0;
        private boolean disableAnim = false;

        @Override
        public void draw(Canvas canvas) {
            // Starts at -90 degrees (12 o'clock) and sweeps progress * 360, e.g. 0.25 gives a
            // quarter ring, inside the same bounds as the track.
            canvas.drawArc(new RectF(mWidth / 2 - mRadius, mHeight / 2 - mRadius,
                    mWidth / 2 + mRadius, mHeight / 2 + mRadius),
                    -90, progress * 360, false, mWhitePaint);
            // Truncates rather than rounds, so 0.456 shows "45".
            mNumText = String.valueOf((int)(progress * 100));
        }

        protected void onFinish() {
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public int getOpacity() {
            return 0;
        }
    }
}
