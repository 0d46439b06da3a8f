/*
 * Draws a rocket bitmap or a complete bitmap, both decoded at construction, centered in the icon
 * view with the shared mBitmapPaint. updateAlpha sets that paint's alpha and which bitmap to show.
 * Nothing is drawn while the base class reports icon text showing, and the view redraws once
 * measurement completes.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.alterel.boost.R;

public class MainProcessIcon extends BaseMainIcon{
	
	private Paint mPaintSweep;
	private Bitmap mRocketBitmap;
	private Bitmap mCleanBitmap;
	private boolean mIsShowCleanBitmap = false;
	
	public MainProcessIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public MainProcessIcon(Context context){
		this(context,null);
	}
	
	private void initPaint() {
		mPaintSweep = new Paint();
		mPaintSweep.setAntiAlias(true);
		mPaintSweep.setColor(0x33ffffff);
		
		mRocketBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cm_home_icon_rocket);
		mCleanBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cm_home_icon_complete);
	}
	
	@Override
	protected void updateAlpha(int alpha,boolean isShowCleanBitmap){
		mIsShowCleanBitmap = isShowCleanBitmap;
		mBitmapPaint.setAlpha(alpha);
		invalidate();
	}
	
	@Override
	protected void setCleanBitmap(int drawableId){
		// initPaint already decodes the complete bitmap, so this loads drawableId only if that
		// decode returned null.
		if(mCleanBitmap == null){
			mCleanBitmap = BitmapFactory.decodeResource(mContext.getResources(), drawableId);
		}
	}
	
	@Override
	protected boolean isShowingCleanBitmap(){
		return mIsShowCleanBitmap;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(!isDrawIconText()){
			if(mIsShowCleanBitmap && mCleanBitmap != null){
				canvas.drawBitmap(mCleanBitmap, (mWidth / 2.0f - mCleanBitmap.getWidth()/2), (mHeight / 2.0f - mCleanBitmap.getHeight()/2), mBitmapPaint);
			}else if (mRocketBitmap != null) {
				canvas.drawBitmap(mRocketBitmap, (mWidth / 2.0f - mRocketBitmap.getWidth()/2), (mHeight / 2.0f - mRocketBitmap.getHeight()/2), mBitmapPaint);
			}
		}
	}

	@Override
	protected void onMesureCompleted() {
		super.onMesureCompleted();
		
		// Redraws after measurement, since the bitmap positions depend on mWidth and mHeight.
		invalidate();
	}

	@Override
	protected void onChangeValue(int goalValue) {
		super.onChangeValue(goalValue);
		
	}
	
}
