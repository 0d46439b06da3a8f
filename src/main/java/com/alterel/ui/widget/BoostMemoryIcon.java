/*
 * Draws a round memory badge: a circle filled with the inherited mPaint, the percent number with a
 * smaller "%" to its right, and a dimmer "used" label below. setPercentDirectly sets the number at
 * once. changePercentAnimation runs a 300 ms ObjectAnimation, and while mIsAnimation is set, each
 * onDraw reads that animation's current value and re-measures the number's width. When the
 * animation ends, the caller's listener runs, the background colour is animated toward the target
 * rating and the flag clears. The initPaint and initRes overrides measure the text sizes used to
 * centre and align the three pieces.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import com.alterel.boost.R;
import com.alterel.ui.boost.adapter.BaseBoostItem;
import com.alterel.ui.resultpage.anim.ObjectAnimation;
import com.alterel.ui.resultpage.anim.Valuable;
import com.alterel.util.DimenUtils;

public class BoostMemoryIcon extends BaseBoostIcon {
  
    private int mTextWidth;
    private int mUnitWidth;
    private int mTextHeight;
    private int mUnitHeight;
    private int mLabelWidth;
    private int mTextSize = DimenUtils.sp2px(18);
    private int mUnitSize = DimenUtils.sp2px(12);
    private int mLabelSize = DimenUtils.sp2px(12);
    private int mPercent = 0;
    private String mUnit = "%";
    private String mUsedLabel = null;
    private Paint mPaintSweep;
    private Animation animation;
    
    private boolean mIsAnimation;
    
    @Override
    protected void initPaint() {
        super.initPaint();
    	// A zero here means the field initializers have not run yet, which in Java happens when a
    	// superclass constructor calls this override. In that case the unit size falls back to 15
    	// sp, not the 12 sp initializer.
    	if (mUnitSize == 0) {
    	    mUnitSize = DimenUtils.sp2px(15);
    	}
    	if (mTextSize == 0) {
    	    mTextSize = DimenUtils.sp2px(18);
    	}
    	if (mLabelSize == 0) {
    	    mLabelSize = DimenUtils.sp2px(12);
    	}
        mPaintSweep = new Paint();
        mPaintSweep.setAntiAlias(true);
        mPaintSweep.setTextSize(mTextSize);
        mPaintSweep.setColor(0xEEFFFFFF);
        Rect rectText = new Rect();
    	// Only the first character of the number is measured, and its height is used as the digit
    	// height for vertical offsets.
    	mPaintSweep.getTextBounds(mPercent + "", 0, 1, rectText);
        mTextHeight = rectText.height();
        mPaintSweep.setTextSize(mUnitSize);
        mPaintSweep.getTextBounds("%", 0, 1, rectText);
        mUnitHeight = rectText.height();
    }
    
    @Override
    protected void initRes(){
        super.initRes();
    	if (mUnitSize == 0) {
    	    mUnitSize = DimenUtils.sp2px(15);
    	}
    	if (mTextSize == 0) {
    	    mTextSize = DimenUtils.sp2px(18);
    	}
    	if (mLabelSize == 0) {
    	    mLabelSize = DimenUtils.sp2px(12);
    	}
        mUsedLabel = mContext.getResources().getString(R.string.boost_memory_item_used);
        // The label and unit widths are measured only if initPaint has already created the paint;
        // otherwise they stay 0 and the centring in onDraw is off by those widths.
        if (mPaintSweep != null) {
        	mPaintSweep.setTextSize(mLabelSize);
            mLabelWidth = (int)mPaintSweep.measureText(mUsedLabel);
            mUnitWidth = (int)mPaintSweep.measureText(mUnit);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaintSweep.setColor(0xEEFFFFFF);
        mPaintSweep.setTextSize(mTextSize);
        // The shadow applies to the number and the unit only; it is cleared before the label is
        // drawn.
        mPaintSweep.setShadowLayer(5, 3, 3, 0x33000000);
        if (mIsAnimation) {
        	// The animation's float value is truncated, so 42.9 is shown as 42.
        	mPercent = (int)getValue();
        	updateTextWidth();
        }
        // The circle is skipped until a width is known. Its radius is half the width, centred in
        // the view.
        if (0 != mWidth) {
            canvas.drawCircle(mWidth / 2f, mHeight / 2f, mWidth / 2f, mPaint);
        }
        // The number and unit are centred as one block. With width 100, number 30 and unit 10, the
        // number starts at x 30 and the unit at (100+30-10)/2 = 60, right where the number ends.
        canvas.drawText(mPercent + "", (mWidth - mTextWidth - mUnitWidth) / 2f, mHeight / 2f, mPaintSweep);
        mPaintSweep.setTextSize(mUnitSize);
        // The unit's baseline is h/2 - textHeight + unitHeight, which puts its top level with the
        // number's top at h/2 - textHeight.
        canvas.drawText(mUnit, (mWidth + mTextWidth - mUnitWidth) / 2f, mHeight / 2f - mTextHeight + mUnitHeight, mPaintSweep);
        mPaintSweep.clearShadowLayer();
        mPaintSweep.setTextSize(mLabelSize);
        mPaintSweep.setColor(0x99FFFFFF);
        // The label baseline sits one digit-height below the centre.
        canvas.drawText(mUsedLabel, (mWidth - mLabelWidth) / 2f, mHeight / 2f + mTextHeight, mPaintSweep);
    }
    
    public BoostMemoryIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoostMemoryIcon(Context context) {
        super(context);
    }
    
    private void updateTextWidth() {
    	mPaintSweep.setTextSize(mTextSize);
    	mTextWidth = (int) mPaintSweep.measureText(mPercent + "");
    }
    
    /**
     * If an animation is running, the next onDraw replaces this percent with the animated value.
     */
    public void setPercentDirectly(int percent, int rating) {
    	mPercent = percent;
    	updateTextWidth();
        setBgColor(rating);
    	invalidate();
    }
    
    public void changePercentAnimation(final BaseBoostItem.AnimEndListener listener, int from, int to, final int toRating) {
    	// A call made while an animation is still running is ignored, including its from, to and
    	// rating.
    	if (!mIsAnimation) {
    		mIsAnimation = true;
    		animation = new ObjectAnimation(this, from, to);
    		animation.setDuration(300);
    		animation.setInterpolator(new LinearInterpolator());
    		animation.setAnimationListener(new Animation.AnimationListener() {
    			
    			@Override
    			public void onAnimationStart(Animation animation) { }
    			
    			@Override
    			public void onAnimationRepeat(Animation animation) { }
    			
    			@Override
    			public void onAnimationEnd(Animation animation) {
    			    if (null != listener) {
    			        listener.end();
    			    }
    				animBgColor(toRating);
    				mIsAnimation = false;
    			}
    		});
    		BoostMemoryIcon.this.startAnimation(animation);
    	}
    }
    
    /**
     * Cancels the view animation and removes what-0 messages from the inherited mHandler.
     */
    public void stopAnim() {
    	if(animation != null) {
    		animation.cancel();
    	}
    	if(mHandler != null) {
    		mHandler.removeMessages(0);
    	}
    }
    
    /**
     * Returns 0 when no animation has started or it does not implement Valuable.
     */
    private float getValue() {
    	if (animation != null && animation instanceof Valuable) {
    		Valuable v = (Valuable) animation;
    		return v.getValue();
    	}
    	return 0f;
    }
    
}
