/*
 * Paints a round icon holding two translucent waves whose height tracks mCurrentGoal, with a
 * bitmap centred on top whenever icon text is not drawn. A looping animator moves a phase from 0
 * to 360 over 2 s. onChangeStart starts or resumes it, onChangeFinish allows the running cycle to
 * end, and every frame reports to mNotifyHelper. onDraw needs the clip path built by calculWidth.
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

public class MainStorageIcon extends BaseMainIcon{

	private Paint mWavePaint;
	private Path mPath;
	private Path mClipPath;
	
	private int mCurrentSweep = 0;
	private Bitmap mBitmap = null;
	ValueAnimator mWaveValue = null;
	public MainStorageIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public MainStorageIcon(Context context) {
		this(context, null);
	}
	
	@Override
	protected int getMyFixGoal(int currentGoal) {
		// Any goal is pushed to an end: up to 5 becomes 0 and anything above becomes 100.
		return currentGoal<=5 ? 0 : 100;
	}
	
	
	private void initPaint(){
		mColorController.setUseFixColor(true);
		mWavePaint = new Paint();
		mWavePaint.setColor(0x33FFFFFF);
		mWavePaint.setAntiAlias(true);
		mWavePaint.setDither(true);
		mWavePaint.setStyle(Paint.Style.FILL);
		
		mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cm_home_icon_thin);
		
	}
	
	@Override
	protected void calculWidth(int w_input, int h_input) {
		mWidth = w_input;
		mHeight = h_input;
		mClipPath = new Path();
		// The width sets both centre coordinates and the radius, so a view 90 px wide clips to a
		// circle of radius 45 at (45, 45).
		mClipPath.addCircle(mWidth/2f, mWidth/2f, mWidth/2f, Path.Direction.CCW);
		mClipPath.close();
	}

	@Override
	protected void onChangeStart() {
		if(mWaveValue!=null){
			// A reused animator gets endless repeat back, since onChangeFinish had set it to 0.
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
						// Reports true only when the animated fraction is exactly 1, which marks
						// the end of a cycle.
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
			// Setting zero repeats lets the running cycle complete instead of cutting it off.
			mWaveValue.setRepeatCount(0);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Hardware acceleration is switched off once the view is attached, ahead of any onDraw
		// that clips to a path.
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
		
		
		// The second wave uses the phase shifted by 180 degrees and a stronger alpha, so the two
		// waves move against each other.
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
		// The water line sits goal/100 of the width below the top: goal 50 at width 90 gives y =
		// 45, goal 0 is the top and goal 100 the bottom. The amplitude is width/15, 6 px here, so
		// at sweep 90 the offsets are 6, 0, 0 and 6.
		float currentGoalY = mCurrentGoal/100f * mWidth + offset;
		
		float diff = (mWidth/15f);
		float diff1 = (float) Math.sin(sweep*Math.PI/180)*diff;
		float diff2 = (float) Math.sin((sweep+90)*Math.PI/180)*diff;
		float diff3 = (float) Math.sin((sweep+270)*Math.PI/180)*diff;
		float diff4 = (float) Math.sin((sweep+360)*Math.PI/180)*diff;
		
		
		mPath.moveTo(0, currentGoalY + diff1);
		// The curve runs to 1.5 widths, beyond the right edge. The lines to the bottom corners
		// close it into a filled area, and the circular clip cuts it down.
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
