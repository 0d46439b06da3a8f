/*
 * Draws a centered number with a smaller unit to its right and, optionally, a translucent label
 * under the unit; the number is a byte size shown in KB, MB or GB, a percent or a temperature.
 * DirectSetSize jumps straight to a size: it cancels any running step animator, notifies the
 * SizeChangedCallBack when the value changes and reformats mText and mPostFix through formatSize.
 * smoothlyUpdateSize instead moves mCurrentSize toward mTotalSize in chained 200 ms ValueAnimator
 * steps, with this view as the listener: onAnimationUpdate applies throttled values, and
 * onAnimationEnd starts the next step unless scanning has stopped or the step was cancelled. When
 * mIsAnimanAuto is set, onDraw counts mText up from an attached Animation's value instead.
 * onLayout derives scale and translation fields through computeTranslate.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;

import com.alterel.boost.R;
import com.alterel.common.Commons;
import com.alterel.ui.resultpage.anim.Valuable;
import com.alterel.util.DimenUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.TypeEvaluator;
import com.nineoldandroids.animation.ValueAnimator;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class ShadowSizeView extends View implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

	private Paint mPaint;
	private int mDisHeight;
	private boolean isTaskMode = false;
	private boolean isShiftToCenter = false;
	private PaintFlagsDrawFilter mPaintFilter = null;
	private boolean isShowLable = false;
	private boolean isStopScan = false;
	private String mText;
	private boolean			mIsShowPerecent = false;
	private boolean         mIsHideUnit = false;
	/**
	 * Task-mode scale factor: computeTranslate multiplies the view height by it and divides by
	 * 282.
	 */
	private float             mScaleStardand = 0.63f;
	private boolean mIsTranslateY = true;	
	
	public void setText(String text)
	{
		// Replaces the label drawn beside the number (shown only when isShowLable is set), not the
		// number in mText.
		this.mUsedText = text;		
		invalidate();
	}
	/**
	 * Receives the new size whenever DirectSetSize changes it and on each accepted animation
	 * update.
	 */
	public interface SizeChangedCallBack 
	{
		void onSizeChanged(float size);
	}

	private SizeChangedCallBack mSizeChangedCallback = null;

	private int mShadowBitmapHeight = 0;
	private int mActualBitmapHeight = 0;

	TextPaint textPaint = new TextPaint();

	float scaleX = 1.0f;
	float scaleY = 1.0f;
	/**
	 * Keeps its default of 200 until computeTranslate runs for a non-zero measured width.
	 */
	float translateY = 200f;

	int mWidth = 0;
	int mHeight = 0;
	private long mCurrentSize;
	private long mTotalSize;
	/**
	 * mLastValue is the highest animation value onDraw has acted on; animValue 30 is the final
	 * value, at which the full size is shown.
	 */
	private int mLastValue = 0;
	private long animValue = 30;
	private boolean mIsAnimanAuto = false;
	public float fraction = 0.0f;

	public ShadowSizeView(Context context) {
		super(context);
		init();
	}

	public ShadowSizeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init(){
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);
		mPaintFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		mActualBitmapHeight = mShadowBitmapHeight;
		mUsedText = getResources().getString(R.string.pm_ram_used);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAlpha(125);
		paint.setTextSize(50);
		textPaint.setColor(Color.WHITE);
		Typeface face = Typeface.createFromAsset(getContext().getAssets(),"fonts/GothamBook_number.ttf");
		textPaint.setTypeface(face);
		DisplayMetrics dm = new DisplayMetrics();
		mDensity = getResources().getDisplayMetrics().density;
		// With mCurrentSize still 0, this sets mText to "0.00" and mPostFix to "KB".
		calcSizeStr();
	}
	
	private String mUsedText;
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		computeTranslate();
	}

	private float mDensity = 0;

	/**
	 * 计算绘制缩放参数
	 */
	private void computeTranslate() {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		// Recomputes only when the measured size actually changes, so a later setTaskMode or
		// setShiftToCenter does not rerun this unless the size also changes.
		if (width == 0 || (mWidth == width && mHeight == height))
			return;
		mWidth = width;
		mHeight = height;
		if (scaleX > 0.99f)
			scaleX = 1;

		if (scaleY > 0.99f)
			scaleY = 1;

		if (isTaskMode) {
			// Example: height 282 gives scale 0.63; at density 3 this becomes 0.63 * 2 / 3 = 0.42,
			// and the uncentered translateY is 282 * 0.35 * 0.42 * 0.42, about 17.4.
			scaleX = mHeight * mScaleStardand / 282;
			scaleY = mHeight * mScaleStardand / 282;
			if (mDensity != 0) {
				scaleX = scaleX * 2f / mDensity;
				scaleY = scaleY * 2f / mDensity;
			}
			if(mIsTranslateY)
			{
			    float centerRatio = isShiftToCenter ? 1.0f : 0.35f;
			    translateY = (mHeight) * (centerRatio) * scaleY * scaleY;
            }else
            {
            	translateY = 0f;
            }

			// The 0.3 floor is applied after translateY, so translateY uses the unclamped scale.
			if (scaleX < 0.3f)
				scaleX = 0.3f;
			if (scaleY < 0.3f)
				scaleY = 0.3f;
		} else {
			// Fits the bitmap height into 60% of the view height, e.g. bitmap 400 and view 500:
			// 300 <= 400 gives scale 0.75 and translateY (500 - 400 * 0.75) / 2 = 100.
			float fRate = 0.6f;
			if (mHeight*fRate > mShadowBitmapHeight) {
				scaleY = 1f;
				scaleX = 1f;
				translateY = (mHeight - mActualBitmapHeight) / 2;
			} else {
				scaleX = (mHeight * fRate) / mShadowBitmapHeight;
				scaleY = (mHeight * fRate) / mShadowBitmapHeight;
				 
				translateY = (mHeight - mActualBitmapHeight*scaleX) / 2;
			}
		}
		// Overrides every branch above so the scaled bitmap's bottom sits 20 dp above the view's
		// bottom.
		if(mIsGravityBottom) {
			translateY = (mHeight - mActualBitmapHeight*scaleX) - DimenUtils.dp2px(20);
		}
	}
	
	public void setTaskMode(boolean isTaskMode) {
		this.isTaskMode = isTaskMode;
		invalidate();
	}

	public void setShiftToCenter(boolean isShiftToCenter) {
		this.isShiftToCenter = isShiftToCenter;
		invalidate();
	}

	/**
	 * Returns 0 when no Animation is attached or it does not implement Valuable.
	 */
	private float getValue() {
		if (animation != null && (animation instanceof Valuable)) {
			return ((Valuable) animation).getValue();
		}
		return 0f;
	}

	private Animation animation;
	private float mAlpha = 1f;
	@Override
	protected void onDraw(Canvas canvas) {

	    if(mAlpha != 1f){
	        // Draws what follows into an offscreen layer at mAlpha * 255, e.g. 0.5 gives 127.
	        canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), (int)(mAlpha * 0xFF), Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
	    }
	    
		// Counts up in 30 steps: with mCurrentSize 600 and value 10, the scale is 20 and mText
		// becomes "200". mText is updated only when the value rises, and at value 30 it shows the
		// full size. These texts are raw numbers without formatSize.
		if (mIsAnimanAuto) {
			int value = (int) getValue();
			if (mLastValue < value) {
				float fScaleSize = (float)mCurrentSize / 30.f;
				if ((float)value * fScaleSize < (float)mCurrentSize)
					mText = "" + (int)(value * fScaleSize);
				else
					mText = "" + mCurrentSize;
				mLastValue = value;
			} else if (value == animValue) {
				mText = "" + mCurrentSize;
			}
		}
		super.onDraw(canvas);
	
		if (mText != null) {
			canvas.save();
			canvas.setDrawFilter(mPaintFilter);
			textPaint.setTextAlign(Paint.Align.LEFT);
			// The number's size is 40% of the view height and is reset on each draw, which undoes
			// the smaller unit size drawNumber leaves on textPaint.
			textPaint.setTextSize((float)(getHeight()) * 0.4f);
			drawNumber(canvas,mText,mPostFix, mUsedText);
			canvas.restore();
		}
	}
	
	private void drawLabel(Canvas canvas, String text, int left, int y, TextPaint textPaint) {
		canvas.drawText(text, left, y, textPaint);
	}
	
	
	 private void drawUnit(Canvas canvas, String text, int left, int y, TextPaint textPaint) {
		 canvas.drawText(text, left, y, textPaint);
	 }
	 
	 private float drawNumber(Canvas canvas, String number, String unit, String textName) {	
		 // Half the number size; the unit's baseline is raised by this much so it sits above the
		 // label.
		 float fsmallTextSize = textPaint.getTextSize() / 2;
		 textPaint.setColor(Color.WHITE);
		 // The width includes a 5 dp gap. Shifting left by half of it centers the number, and the
		 // unit and label start at (width + nNumLen) / 2, which is 5 dp past the number's end.
		 float nNumLen = textPaint.measureText(number) + DimenUtils.dp2px(5);
		 textPaint.setTextScaleX(1.0F);	
		 canvas.save();
		 canvas.translate((getWidth() - nNumLen) / 2, getHeight() / 2);
		 canvas.drawText(number, 0, 0, textPaint);	
		 canvas.restore();	
		 // Example: number size 120 px at density 2 gives a unit size of 60 - 20 = 40 px.
		 float fUnitSize = ((textPaint.getTextSize() / 2) - Commons.dip2px(getContext(), 10));
		 textPaint.setTextSize(fUnitSize);
		 if(!mIsHideUnit)
		     drawUnit(canvas, mPostFix, (int)((getWidth() + nNumLen) / 2),(int)(getHeight() / 2 - fsmallTextSize),textPaint);	
		 // The label shares the unit's x, but its baseline is the vertical center, so it falls
		 // below the raised unit.
		 textPaint.setColor(0x99FFFFFF);	
		 if(isShowLable)
		     drawLabel(canvas, mUsedText, (int)((getWidth() + nNumLen) / 2),getHeight() / 2,textPaint);	
		 return nNumLen;	
	 } 
	    
	public void DirectSetSize(long currentSize) {
	    	    
	    // Canceling first triggers onAnimationCancel, so the pending onAnimationEnd does not chain
	    // another step over the value set here.
	    if (mValueAnimator != null) {
	    	mValueAnimator.cancel();
	    }
	    
        mIsShowPerecent  = false;
	    // A negative size resets everything to 0 without notifying the callback.
	    if (currentSize < 0) {
	      mCurrentSize = 0;
	      mTotalSize = 0;
	      mPreTotalSize = 0;
	    } else {
	        if (currentSize != mCurrentSize) {
		        if (mSizeChangedCallback != null) {
		            mSizeChangedCallback.onSizeChanged(currentSize);
		        }
	    	}
		  // Making total and previous total equal to the current size leaves smoothlyUpdateSize
		  // nothing to animate.
		  mCurrentSize = currentSize;
		  mTotalSize=currentSize;
		  mPreTotalSize = currentSize;
	    }
	    calcSizeStr(); 
	    invalidate();
	}

	private void calcSizeStr() {
		  // formatSize also sets mPostFix as a side effect.
		  mText = formatSize(mCurrentSize);
	}
	
    ValueAnimator mValueAnimator = null;    
	private boolean mAnimationCancel = false;
	private long mAnimationUpdateLastTime = 0;
	@Override
	public void onAnimationStart(Animator animation) {
		mAnimationCancel = false;
		// Zeroing the timestamp lets the first update of each step through the 100 ms throttle.
		mAnimationUpdateLastTime = 0;
	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// Must be cleared before chaining, because smoothlyUpdateSize refuses to start while an
		// animator is held.
		this.mValueAnimator = null;
		if (!isStopScan && !mAnimationCancel)
			smoothlyUpdateSize();
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		mAnimationCancel = true;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		if(isStopScan){
			animation.cancel();
			return;
		}
		long nValue = (Long)animation.getAnimatedValue();
		if (nValue == this.mCurrentSize)
			return;

		long currentTime = System.currentTimeMillis();
		// Updates within 100 ms of the last accepted one are dropped, so a step's end value can be
		// skipped and the next step then starts from the last accepted value.
		if ((currentTime - this.mAnimationUpdateLastTime) < 100)
			return;
		
		this.mAnimationUpdateLastTime = currentTime;
		this.mCurrentSize = nValue;
		if (mSizeChangedCallback != null) {
			mSizeChangedCallback.onSizeChanged(mCurrentSize);
		}
		calcSizeStr();
		invalidate();
	}

	/**
	 * Linear interpolation truncated to long and clamped so it never passes the end value in
	 * either direction, e.g. 100 to 200 at fraction 0.55 gives 155.
	 */
	TypeEvaluator<Long> mLongEvaluator = new TypeEvaluator<Long>() {
		@Override
		public Long evaluate(float fraction, Long startValue, Long endValue) {
			long nStart = startValue;
			long nEnd = endValue;
			long nValue = (long) (nStart + (nEnd - nStart) * fraction);
			if (nStart < nEnd) {
				if (nValue > nEnd)
					nValue = nEnd;
			} else {
				if (nValue < nEnd)
					nValue = nEnd;
			}
			return nValue;
		}
	};
	

	
	private long mPreTotalSize = 0;
	private int mAnimatorDuration = 200;
	
	private long getNextStepSize() {
		long nStep = 0;

		// A changed total closes half the gap, otherwise a tenth. Example: 0 toward a new total of
		// 1000 steps to 500, then (1000 - 500) / 10 = 50 gives 550. Once the gap is under 10 with
		// an unchanged total, the step is 0.
		if(mPreTotalSize != mTotalSize) {
			nStep = (mTotalSize - mCurrentSize) / 2;
		} else {
			nStep = (mTotalSize - mCurrentSize) / 10;
		}
		
		mPreTotalSize = mTotalSize;

		return mCurrentSize + nStep;
	}

	private void smoothlyUpdateSize() {
		if (mCurrentSize == mTotalSize || mValueAnimator != null)
			return;
		long nNextStepSize = getNextStepSize();
		
		// A zero step ends the chain without starting an animator.
		if (nNextStepSize == mCurrentSize)
			return;
		mValueAnimator = new ValueAnimator();
		mValueAnimator.setDuration(mAnimatorDuration);
		mValueAnimator.addListener(this);
		mValueAnimator.addUpdateListener(this);
		mValueAnimator.setObjectValues(mCurrentSize, nNextStepSize);
		mValueAnimator.setEvaluator(mLongEvaluator);
		mValueAnimator.start();
	}
	
	/**
	 * set percent
	 * @param percent
	 */
	public void setPercent(int percent) {
		// mText is set directly, so the "%" unit and the label are drawn next to the raw percent.
		mText = "" + percent;
		mTotalSize = 100;
		mCurrentSize = percent;
		mPostFix = "%";
		mIsShowPerecent = true;
		isShowLable = true;
		invalidate();
	}
	
	/**
	 * set temp
	 * @param temp
	 */
	public void setTemperature(int temp, boolean isFarenheit) {
		mText = "" + temp;
		mTotalSize = 100;
		mCurrentSize = temp;
		String postFix = "";
		if(isFarenheit) {
			// The Fahrenheit and Celsius degree signs as single Unicode characters; unlike
			// setPercent, the label is not switched on here.
			postFix = "\u2109";
		} else {
			postFix = "\u2103";
		}
		
		mPostFix = postFix;
		mIsShowPerecent = true;
		invalidate();
	}

	private String mPostFix = "";
	private boolean mIsGravityBottom = false;
	
	private String formatSize(long size) {

		float fNumber;
		// Size is taken as bytes, and the unit switches at 1000 of the smaller unit, so 1,024,000
		// bytes already shows as "0.98" MB.
		if (size >= 1000l * 1024 * 1024) {
			mPostFix = "GB";
			fNumber = (float) ((double) size / (double) (1024 * 1024 * 1024));
		} else if (size >= 1000l * 1024) {
			mPostFix = "MB";
			fNumber = (float) ((double) size / (double) (1024 * 1024));
		} else {
			mPostFix = "KB";
			fNumber = (float) ((double) size / (double) 1024);
		}
		// Decimal places shrink as the number grows: 150 shows "150", 15.5 shows "15.5" and 5
		// shows "5.00".
		String pattern = "#0";
		if (fNumber >= 100) {
			pattern = "#0";			
		}else if (fNumber >= 10) {
			pattern = "#0.0";			
		} else {
			pattern = "#0.00";
		}
		String ret = null;
		DecimalFormat df = new DecimalFormat(pattern);
		DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
		// Forces '.' as the decimal separator whatever the default locale uses.
		symbols.setDecimalSeparator('.');
		df.setDecimalFormatSymbols(symbols);
		ret = df.format(fNumber);
		ret = ret.replaceAll("-", ".");

		return ret;
	}

}
