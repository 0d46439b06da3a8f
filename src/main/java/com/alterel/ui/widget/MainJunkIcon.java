/*
 * Draws one of two bitmaps centered in the icon view: a trash icon decoded at construction, or a
 * clean bitmap that callers load with setCleanBitmap and then switch to through updateAlpha. Both
 * are drawn with the shared mBitmapPaint, so one alpha value fades whichever bitmap is current.
 * Nothing is drawn while the base class reports icon text showing.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.alterel.boost.R;

public class MainJunkIcon extends BaseMainIcon{
	
	private Bitmap mBitTrashBody;
	private Bitmap mCleanBitmap;
	private boolean mIsShowCleanBitmap = false;
	
	public MainJunkIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public MainJunkIcon(Context context){
		this(context,null);
	}
	
	private void initPaint() {
		mBitTrashBody = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cm_home_icon_junk);
	}
	
	@Override
	public void setCleanBitmap(int drawableId){
		// Loads only on the first call; later calls with another id keep the bitmap decoded first.
		if(mCleanBitmap == null){
			mCleanBitmap = BitmapFactory.decodeResource(mContext.getResources(), drawableId);
		}
	}
	
	@Override
	public boolean isShowingCleanBitmap(){
		return mIsShowCleanBitmap;
	}
	
	@Override
	public void updateAlpha(int alpha,boolean isShowCleanBitmap) {
		mIsShowCleanBitmap = isShowCleanBitmap;
		mBitmapPaint.setAlpha(alpha);
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(!isDrawIconText()){
			if(mIsShowCleanBitmap && mCleanBitmap != null){
				// Centering example: in a 100-pixel-wide view, a 45-pixel bitmap lands at 50 - 22
				// = 28, because the bitmap half-width uses integer division.
				canvas.drawBitmap(mCleanBitmap, (mWidth / 2.0f - mCleanBitmap.getWidth()/2), (mHeight / 2.0f - mCleanBitmap.getHeight()/2), mBitmapPaint);
			}else{
				canvas.drawBitmap(mBitTrashBody, (mWidth / 2.0f - mBitTrashBody.getWidth()/2), (mHeight / 2.0f - mBitTrashBody.getHeight()/2), mBitmapPaint);
			}
		}
	}
}
