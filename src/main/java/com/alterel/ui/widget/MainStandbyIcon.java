/*
 * Draws a circular icon filled with two translucent waves whose level follows mCurrentGoal, with a
 * bitmap in the middle when no icon text is drawn. A repeating animator sweeps a phase from 0 to
 * 360 every 2 s. onChangeStart starts or restarts it, onChangeFinish lets the current cycle end,
 * and each frame reports to mNotifyHelper. calculWidth must run before onDraw, because it builds
 * the circular clip path.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.alterel.boost.R;
import com.alterel.commonactivity.HardwareAccCheck;
import com.nineoldandroids.animation.ValueAnimator;

public class MainStandbyIcon extends BaseMainIcon{

	private Paint mWavePaint;
	private Path mPath;
	private Path mClipPath;
	
	private int mCurrentSweep = 0;
	private Bitmap mBitmap = null;
	ValueAnimator mWaveValue = null;
	public MainStandbyIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public MainStandbyIcon(Context context) {
		this(context, null);
	}
	
	@Override
	protected int getMyFixGoal(int currentGoal) {
		// Snaps any goal to one end: 5 or less gives 0, and 6 and up gives 100.
		return currentGoal<=5 ? 0 : 100;
	}
	
	
	private void initPaint(){
		mColorController.setUseFixColor(true);
		mWavePaint = new Paint();
		mWavePaint.setColor(0x33FFFFFF);
		mWavePaint.setAntiAlias(true);
		mWavePaint.setDither(true);
		mWavePaint.setStyle(Paint.Style.FILL);
		
		mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cm_home_icon_thin_hibernate);
		
	}
	
	@Override
	protected void calculWidth(int w_input, int h_input) {
		mWidth = w_input;
		mHeight = h_input;
		mClipPath = new Path();
		// Centre and radius both come from the width, so a view 120 px wide clips to a circle of
		// radius 60 at (60, 60).
		mClipPath.addCircle(mWidth/2f, mWidth/2f, mWidth/2f, Path.Direction.CCW);
		mClipPath.close();
	}

	@Override
	protected void onChangeStart() {
		if(mWaveValue!=null){
			// Reusing the animator restores endless repeat, which onChangeFinish had set to 0.
			mWaveValue.setRepeatCount(ValueAnimator.INFINITE);
			mWaveValue.start();
		}else{
			mWaveValue = new ValueAnimator();
			mWaveValue.setIntValues(0, 360);
			mWaveValue.setDuration(2000);
			mWaveValue.setInterpolator(new LinearInterpolator());
			mWaveValue.setRepeatCount(ValueAnimator.INFINITE);
			mWaveValue.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mCurrentSweep = (Integer) animation.getAnimatedValue();
					if(mNotifyHelper!=null){
						// Passes true only on the frame whose fraction is exactly 1, the end of a
						// cycle.
						mNotifyHelper.add(animation.getAnimatedFraction() == 1.0f);
					}
				}});
			mWaveValue.start();
		}
	}

	@Override
	protected void onChangeFinish() {
		super.onChangeFinish();
		if(mWaveValue != null){
			// Repeat count 0 lets the running cycle finish instead of stopping it mid-sweep.
			mWaveValue.setRepeatCount(0);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Hardware acceleration is turned off when the view is attached, before any onDraw with
		// clipPath.
		HardwareAccCheck.disableHardwareAcce(this);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		canvas.clipPath(mClipPath);
		setPath(mCurrentSweep, 0);
		mWavePaint.setColor(0x25FFFFFF);
		canvas.drawPath(mPath, mWavePaint);
		
		
		// The second wave is the same curve half a phase (180 degrees) ahead and drawn more
		// opaque, so the two waves cross.
		setPath(mCurrentSweep+180, 0);
		mWavePaint.setColor(0x40FFFFFF);
		canvas.drawPath(mPath, mWavePaint);
		canvas.restore();
		if(!isDrawIconText()){
			canvas.drawBitmap(mBitmap, mWidth/2f - mBitmap.getWidth()/2, mWidth/2f - mBitmap.getWidth()/2, mBitmapPaint);
		}
	}
	
	private void setPath(int sweep, float offset){
		mPath = new Path();
		// The level y is goal/100 of the width from the top: goal 40 at width 150 gives y = 60,
		// goal 0 sits at the top and goal 100 at the bottom. The amplitude is width/15, here 10
		// px, so at sweep 0 the four offsets are 0, 10, -10 and 0.
		float currentGoalY = mCurrentGoal/100f * mWidth + offset;
		
		float diff =  (mWidth/15f);
		float diff1 = (float) Math.sin(sweep*Math.PI/180)*diff;
		float diff2 = (float) Math.sin((sweep+90)*Math.PI/180)*diff;
		float diff3 = (float) Math.sin((sweep+270)*Math.PI/180)*diff;
		float diff4 = (float) Math.sin((sweep+360)*Math.PI/180)*diff;
		
		
		mPath.moveTo(0, currentGoalY + diff1);
		// The curve ends at 1.5 widths, past the right edge. With the lines down to the bottom
		// corners it closes a filled shape, which the circular clip trims.
		mPath.cubicTo(mWidth/2f, currentGoalY+diff2, mWidth, currentGoalY+diff3, mWidth/2f*3, currentGoalY+diff4);
		mPath.lineTo(mWidth, mWidth);
		mPath.lineTo(0, mWidth);
		mPath.close();
		
	}

	@Override
	protected void onChangeValue(int to) {
		super.onChangeValue(to);
		this.mCurrentGoal = to;
	}

}
