/*
 * Shows a byte count as a large centered number, with a KB/MB/GB unit to its right and an optional
 * tip label below that unit. DirectSetSize and DirectSetSizeWithOutCallBack clamp negative sizes
 * to zero. They then rebuild the number text and unit through formatSize and request a redraw, but
 * only DirectSetSize notifies the registered SizeChangedCallBack. onDraw hands the three strings
 * to drawNumber, which draws them all with one shared TextPaint and resets its size and alpha
 * before each piece. A unit given to setUnitText is replaced the next time a size is set.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.alterel.boost.R;
import com.alterel.common.Commons;
import com.alterel.util.DimenUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class LiteHeaderDrawView extends View {

	private String mNumberText;
	private String mRightBottomText;
	private String mRightTopText;

	private int mNumberFontSize;
	private int mRightUnitSize; 
	private int mRightTipsSize; 
	
	/**
	 * Half the height of the digit 0 at the number font size, recomputed on every draw.
	 */
	int mNumberHeight;
	
	TextPaint textPaint;
	private long mCurrentSize; 
	
	private PaintFlagsDrawFilter mPaintFilter = null;
	
	private float mAlpha = 1.0f;
	

	private boolean mIsShowTips; 
	
	/**
	 * init runs last because it configures textPaint, which must already exist.
	 */
	public LiteHeaderDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRightTopText = "KB";
		mNumberFontSize = Commons.sp2px(getContext(), 90);
		mRightUnitSize = Commons.sp2px(getContext(), 16);
		mRightTipsSize = Commons.sp2px(getContext(), 16); 
		mNumberHeight = 0;
		mIsShowTips = false;
		textPaint = new TextPaint();
		mSizeChangedCallback = null;
		init();
	}

	public LiteHeaderDrawView(Context context) {
		super(context);
		mRightTopText = "KB";
		mNumberFontSize = Commons.sp2px(getContext(), 90);
		mRightUnitSize = Commons.sp2px(getContext(), 16);
		mRightTipsSize = Commons.sp2px(getContext(), 16);
		mNumberHeight = 0;
		mIsShowTips = false;
		mSizeChangedCallback = null;
		textPaint = new TextPaint();
		init();
	}

	public void setUnitVisibly(boolean isShow){
		mIsShowUnit = isShow;
	}
	
	
	public void setTipsVisibly(boolean b){
		mIsShowTips = b;
	}
	
	private boolean mIsShowUnit;

	public static interface SizeChangedCallBack {
		public void onSizeChanged(float size);
	}

	public void SetSizeChangedCallBack(SizeChangedCallBack callback) {
		mSizeChangedCallback = callback;
	}

	private void init() {
		mIsShowUnit = true;
		// While set on the canvas, this filter adds anti-aliasing, bitmap filtering and dithering
		// to every paint and clears no flags.
		mPaintFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		mRightBottomText = getResources().getString(R.string.junk_clean_advice);
		textPaint.setColor(Color.WHITE);
		Typeface numberTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/GothamBook_number.ttf");
		textPaint.setTypeface(numberTypeface);
		textPaint.setTextSize(mNumberFontSize);
		// Formats the initial size of zero, so the view shows "0.00" with KB instead of skipping
		// the number while the text is null.
		calcSizeStr();
	}

	public void setNumText(String text) {
		mNumberText = text;
		invalidate();
	}

	public void setNumFontSize(float size) {
		mNumberFontSize = Commons.sp2px(getContext(), size);
		invalidate();
	}
	
	public void setTipsViewText(String string) {
		mRightBottomText = string;
		invalidate();
	}
	
	public void setTipsFontSize(float size) {
		mRightTipsSize = Commons.sp2px(getContext(), size);
		invalidate();
	}

	public void setUnitText(String string) {
		mRightTopText = string;
		invalidate();
	}
	
	public void setUnitFontSize(float size) {
		mRightUnitSize = Commons.sp2px(getContext(), size);
		invalidate();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The extra layer is only used when mAlpha is below full opacity; 1.0 maps to 255.
		if (mAlpha != 1.0f)
			canvas.saveLayerAlpha(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight(), (int) (mAlpha * 255),
					Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
		super.onDraw(canvas);
		// With no number text, nothing but the base view is drawn.
		if (mNumberText != null) {
			canvas.save();
			canvas.setDrawFilter(mPaintFilter);
			textPaint.setTextAlign(Paint.Align.LEFT);
			drawNumber(canvas, mNumberText, mRightTopText, mRightBottomText);
			canvas.restore();
		}
	}

	private void drawLabel(Canvas canvas, String text, int x, int y,
			TextPaint tPaint) {
		canvas.drawText(text, x, y, tPaint);
	}

	private void drawUnit(Canvas canvas, String text, int x, int y,
			TextPaint tPaint) {
		canvas.drawText(text, x, y, tPaint);
	}

	/**
	 * Scratch rectangle reused for text measurement so drawing does not allocate.
	 */
	Rect bounds = new Rect();

	/***
	 * 返回数字的宽度
	 * 
	 * @param c
	 * @param number
	 * @param unit
	 * @param label
	 */
	private float drawNumber(Canvas c, String number, String unit, String label) {
		textPaint.setTextSize(mNumberFontSize);

		textPaint.getTextBounds("0", 0, 1, bounds);
		// Placing the baseline half a digit height below the view's center centers the digits
		// vertically.
		mNumberHeight = (bounds.bottom - bounds.top) / 2;

		// Adding a 5dp gap and centering number plus gap makes the unit and tip start right after
		// that gap. For example, with width 1080 and nLen 300, the number starts at x=390 and the
		// unit at x=690.
		float nLen = textPaint.measureText(number) + DimenUtils.dp2px(5.0f);
		 
		textPaint.setTextScaleX(1.0f);
		
		c.save();
		c.translate((getWidth() - nLen) / 2, getHeight() / 2 + mNumberHeight);
		
		textPaint.setAlpha(234);
		c.drawText(number, 0, 0, textPaint);
		c.restore();
		
		if (mIsShowUnit) {
			textPaint.setTextSize(mRightUnitSize);
			textPaint.getTextBounds("0", 0, 1, bounds);
			float uHeight = bounds.bottom - bounds.top;

			textPaint.setAlpha(234);
			// Baseline at center minus mNumberHeight plus the unit's digit height, which lines the
			// unit's top up with the digits' top.
			drawUnit(c, mRightTopText, (int) ((getWidth() + nLen) / 2), (int) (getHeight() / 2 - mNumberHeight + uHeight),
					textPaint);
		}

	
		if (mIsShowTips) {
			textPaint.setTextSize(mRightTipsSize);
			textPaint.setAlpha(138);
			// The tip shares the number's baseline.
			drawLabel(c, mRightBottomText, (int) ((getWidth() + nLen) / 2), getHeight() / 2 + mNumberHeight, textPaint);
		}

		return nLen;
	}

	/***
	 * 设置目前的尺寸，尺寸单位是字节
	 * 
	 * @param size
	 */
	public void DirectSetSize(long size) {
		if (size < 0) {
			mCurrentSize = 0;
		} else {
			// The callback fires only when the size actually changes; negative input becomes zero
			// without a callback.
			if (size != mCurrentSize && null != mSizeChangedCallback) {
				mSizeChangedCallback.onSizeChanged(size);
			}

			mCurrentSize = size;
		}

		calcSizeStr();
		invalidate();
	}
	

	/***
	 * 设置目前的尺寸，尺寸单位是字节
	 * 不会回调
	 * 
	 * @param size
	 */
	public void DirectSetSizeWithOutCallBack(long size) {
		if (size < 0) {
			mCurrentSize = 0;
		} else {
			mCurrentSize = size;
		}

		calcSizeStr();
		invalidate();
	}
	

	private SizeChangedCallBack mSizeChangedCallback;

	private void calcSizeStr() {
		
		mNumberText = formatSize(mCurrentSize);

	}

	/***
	 * 
	 * @param size
	 *            字节
	 * @return
	 */
	private String formatSize(long size) {
		float fSize;
		String formatString;
		// Units switch at 1000 of the smaller unit. For example, 1048576000 bytes shows as 0.98 GB
		// and 1024000 bytes as 0.98 MB.
		if (size >= 1048576000l) {
			mRightTopText = "GB";
			fSize = (float) (size / (1073741824.0));
		} else if (size >= 1024000) {
			mRightTopText = "MB";
			fSize = (float) (size / (1048576.0));
		} else {
			mRightTopText = "KB";
			fSize = (float) (size / (1024.0));
		}
		// Fewer decimals for larger values. For example, 12345 bytes gives 12.06 KB, which prints
		// as "12.1".
		if(fSize>=100){
			formatString = "#0";
		}else if(fSize>=10){
			formatString = "#0.0";
		}else{
			formatString = "#0.00";
		}
		DecimalFormat df = new DecimalFormat(formatString);
		DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
		// Forces a period as the decimal separator whatever the default locale uses.
		symbols.setDecimalSeparator('.');
		df.setDecimalFormatSymbols(symbols);
		return df.format(fSize).replaceAll("-", ".");
	}
}
