/*
 * Draws three coloured dots that slide right and back on a repeating cycle, growing, shrinking and
 * fading as they go. A background thread sleeps intervalTime between ticks, calls the optional
 * listener and posts an invalidate. Each onDraw then advances every dot by mMoveFactor and redraws
 * it, so the dots move once per draw rather than once per tick. Each ColorPoint keeps its own
 * phase, radius and alpha and writes the alpha into its Paint. Construction starts the thread,
 * setVisibility starts or stops it, and detaching from the window stops it through setVisibility.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.alterel.boost.R;

/**
 * 五环球彩色圆点水平移动加载界面
 */
public class ColorPointMoveLoadingView extends View {
	private  final float DEFAULT_SCALE_FACTOR = 0.3f;//放大缩小系数
	private  final int DEFAULT_MOVE_FACTOR = 1;//移动速度
	/**
	 * Radius change applied on each draw while a dot is in its first or second quarter; init
	 * scales it.
	 */
	private float mScaleFactor = DEFAULT_SCALE_FACTOR;
	/**
	 * Phase step each dot takes per draw; init scales it.
	 */
	private int mMoveFactor = DEFAULT_MOVE_FACTOR;
	
	private ColorPoint colorPoints[];
    /**
     * Cleared by stopAnimation; the refresh loop exits when it reads false after its current
     * sleep.
     */
    private volatile boolean animateSwitch=false;
    /**
     * The loop also exits once this no longer points at its own thread, so a thread left over from
     * an earlier start ends when a newer one replaces it.
     */
    private volatile Thread mAnimThread;
	private int intervalTime=20;                     //刷新间隔时间，毫秒

	private float commonRadius=10;									//常规半径
	/**
	 * init recomputes this; onDraw shifts the canvas right by it and both measure methods size the
	 * view from it.
	 */
	private float maxRadius=30;									//最大半径
	/**
	 * Length of one dot cycle in phase steps; also sets the dots' starting phases and the measured
	 * width.
	 */
	private int distance=80;
	/**
	 * Any value of 1 or more gives a speed scale of 1; smaller values slow the cycle through
	 * getSpeedScale.
	 */
	private float mSpeed = 1.0f;
	
	public ColorPointMoveLoadingView(Context context) {
		super(context);
        init(null);
	}

	public ColorPointMoveLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ColorPointMoveLoadingView);
        init(typedArray);
        typedArray.recycle();
	}

	public ColorPointMoveLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ColorPointMoveLoadingView);
        init(typedArray);
        typedArray.recycle();
	}
	
	/**
	 * A null attribute array keeps the field defaults. This also starts the refresh thread, so a
	 * constructed view animates at once.
	 */
	private void init(TypedArray ta) {
		// Each attribute missing from the array keeps the field's current default.
		if (ta != null) {
			commonRadius = ta.getDimension(R.styleable.ColorPointMoveLoadingView_circleRadius, commonRadius);
			intervalTime = ta.getInteger(R.styleable.ColorPointMoveLoadingView_frameInterval, intervalTime);
			distance = ta.getInteger(R.styleable.ColorPointMoveLoadingView_dotDistance, distance);
			mSpeed = ta.getFloat(R.styleable.ColorPointMoveLoadingView_moveSpeed, mSpeed);
		}
		// Example: moveSpeed 0.5 gives scale 2, so a tick every 40 ms instead of 20, with each
		// draw growing a radius by 0.6 and stepping the phase by 2.
		intervalTime = intervalTime * getSpeedScale();
		mScaleFactor = DEFAULT_SCALE_FACTOR * getSpeedScale();
		mMoveFactor = DEFAULT_MOVE_FACTOR * getSpeedScale();
		// Must follow the scaling above, because calMaxRadium reads mScaleFactor and mMoveFactor.
		maxRadius = calMaxRadium(commonRadius);
		
		Paint paint1 = new Paint();
		paint1.setColor(getResources().getColor(R.color.cm_color_point_loading_orange)); //橙色圆点
		paint1.setAntiAlias(true); // 设置画笔的锯齿效果
		
		Paint paint2 = new Paint();
		paint2.setColor(getResources().getColor(R.color.cm_color_point_loading_green)); //绿色圆点
		paint2.setAntiAlias(true);
		
		Paint paint3 = new Paint();
		paint3.setColor(getResources().getColor(R.color.cm_color_point_loading_blue)); //蓝色圆点
		paint3.setAntiAlias(true);
		
		// Starting phases are a third of a cycle apart; with distance 80 they are 0, 26 and 53.
		this.colorPoints = new ColorPoint[3];
		this.colorPoints[0] = new ColorPoint(paint1, commonRadius, 255, distance, 0);
		this.colorPoints[1] = new ColorPoint(paint2, commonRadius, 255, distance, distance / 3);
		this.colorPoints[2] = new ColorPoint(paint3, commonRadius, 255, distance, distance * 2 / 3);
		
        startAnimation();
	}
	
	/**
	 * Adds mScaleFactor once per phase step across a whole cycle. With defaults that is 80 steps ×
	 * 0.3 = 24, giving 10 + 24 = 34. A radius only grows during the first quarter, so this bounds
	 * it.
	 */
	private float calMaxRadium(float commonRadius2) {
		float tmp= commonRadius2;
		for(int i=0; i < distance; i += mMoveFactor){
			tmp += mScaleFactor;
		}
		return tmp;
	}
	
	/**
	 * Truncates 1/mSpeed to an int with a floor of 1: mSpeed 0.3 gives 3, 0.6 gives 1 and 2.0
	 * gives 1.
	 */
	private int getSpeedScale() {
		return Math.max(1, (int)(1f / mSpeed));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Moves the origin so a dot at x 0 with the largest radius is not cut off on the left.
		canvas.translate(maxRadius, 0);
		
		// getOffsetTime applies the radius and alpha change for the current phase and wraps a
		// phase at or past the cycle length to 0 before the step is added.
		this.colorPoints[0].setOffsetTime(this.colorPoints[0].getOffsetTime() + mMoveFactor);
		this.colorPoints[1].setOffsetTime(this.colorPoints[1].getOffsetTime() + mMoveFactor);
		this.colorPoints[2].setOffsetTime(this.colorPoints[2].getOffsetTime() + mMoveFactor);
		
		for (ColorPoint cp : this.colorPoints) {
			canvas.drawCircle(cp.getMoveOffset(), getMeasuredHeight() / 2, cp.getRadius(), cp.getPaint());
		}
	}
	
	public void startAnimation() {
        // Repeated calls while running create no extra thread.
        if (!animateSwitch) {
            animateSwitch = true;
            mAnimThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (animateSwitch && mAnimThread == Thread.currentThread()) {
                        try {
                            Thread.sleep(intervalTime);
                        } catch (InterruptedException e) {
                            // An interrupt is only printed; the loop carries on to its exit check.
                            e.printStackTrace();
                        }
                        // The listener runs on this background thread, not the UI thread.
                        if(mOnApplyTransformationListener!=null){
                        	mOnApplyTransformationListener.applyTransformation();	
                        }
                        // Only schedules a redraw; the dots move in onDraw.
                        postInvalidate();
                    }
                }
            });
            mAnimThread.start();
        }
    }
	
	public void stopAnimation() {
		if (animateSwitch) {
			// The thread is not interrupted; it ends after its current sleep.
			animateSwitch = false;
		}
	}
	
	@Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height, width;
		height = measureHeight(heightMeasureSpec);		
		width = measureWidth(widthMeasureSpec);
		setMeasuredDimension(width, height);
  }
	
	/**
	 * AT_MOST gives maxRadius + 10 (44 with defaults), EXACTLY takes the spec size, and any other
	 * mode gives 50.
	 */
	private int measureHeight(int measureSpec) {
    int specMode = MeasureSpec.getMode(measureSpec);
    int specSize = MeasureSpec.getSize(measureSpec);
    int result = 50;
    if (specMode == MeasureSpec.AT_MOST) {
    	result = (int)maxRadius + 10;
    } else if (specMode == MeasureSpec.EXACTLY) {
    	result = specSize;
    }
    return result;
	}
	
	/**
	 * AT_MOST gives twice maxRadius plus half the cycle length, since the sine of π/2 is 1; with
	 * defaults that is 68 + 40 = 108. EXACTLY takes the spec size, and any other mode gives 60.
	 */
	private int measureWidth(int measureSpec) {
    int specMode = MeasureSpec.getMode(measureSpec);
    int specSize = MeasureSpec.getSize(measureSpec);
    int result = 60;
    if (specMode == MeasureSpec.AT_MOST) {
    	int dis = distance/2;
    	Log.i("MAGE",  "距离dis:" + dis);
    	result = (int)(maxRadius*2 + Math.sin(Math.PI * dis /distance)*dis);
    	
    	Log.i("MAGE",  "rsluit:" + result);
    } else if (specMode == MeasureSpec.EXACTLY) {
    	result = specSize;
    }
    return result;
	 }
	

	/**
	 * One dot's phase within a cycle of totalTime steps, plus the radius and alpha that phase
	 * produces. It writes alpha into its Paint, so each dot needs a Paint of its own.
	 */
	class ColorPoint {

		private Paint paint;
		private float radius;
		private float defaultRadius;
		private int alpha;
		private int totalTime;
		private int offsetTime;
		private int moveOffset;
		int times=0;
		public ColorPoint(Paint paint,float radius, int alpha, int totalTime, int offsetTime) {
			this.paint = paint;
			this.radius = radius;
			this.defaultRadius = radius;
			this.alpha = alpha;
			this.totalTime = totalTime;
			this.offsetTime = offsetTime;
		}

		public Paint getPaint() {
			return paint;
		}

		public float getRadius() {
			return radius;
		}
		
		private double getCal(){
			return Math.sin(Math.PI * offsetTime / totalTime);
		}
		
		/**
		 * The x offset is phase × sin(π·phase/total), clamped at 0. With total 80, phase 20 gives
		 * 14, 40 gives 40, 60 gives 42 and 80 gives 0. A phase past total, such as 81 after
		 * stepping 2 from 79, makes the sine negative, and the clamp then returns 0.
		 */
		public int getMoveOffset() {
			double cal = getCal();
			if (cal < 0) {
				cal = 0;
			}
			moveOffset = (int) (offsetTime * cal);
			return moveOffset;
		}
	
		/**
		 * Not a plain getter: each call advances radius and alpha once, so extra calls outside
		 * onDraw would speed up the size and fade changes.
		 */
		public int getOffsetTime(){
			processChange();
			if (offsetTime >= totalTime) {
				offsetTime = 0;
			}
			return offsetTime;
		}
		/**
		 * 在半径和透明度改变
		 */
		private void processChange() {
			// 后半程
			if (offsetTime >= totalTime / 2) {
				// Second half: the radius returns to its starting value.
				radius = defaultRadius;
				// From five eighths of the cycle, alpha drops by 30 per call as long as it stays
				// at 0 or above.
				if (offsetTime >= totalTime / 2 + totalTime/8 && offsetTime <= totalTime && (alpha - 30) >= 0) {
					alpha -= 30;
				}
				// From three quarters, alpha also rises by 30 while it stays below 255. When a
				// drop and a rise both happen in one call, alpha ends unchanged.
				if (offsetTime >= totalTime - totalTime/4 && offsetTime <= totalTime && (alpha + 30) < 255) {
					alpha += 30;
				}
			}
			// 前半程
			else {
				// 第二个四分之一程
				if (offsetTime >= totalTime / 4) {
					// Second quarter: shrinks by the same step the first quarter grew by.
					radius -= mScaleFactor;
				}
				// 第一个四分之一程
				else {
					radius += mScaleFactor;
					// Each new cycle restores full opacity.
					alpha = 255;
				}
			}
			this.paint.setAlpha(alpha);
		}


		public void setOffsetTime(int offsetTime) {
			this.offsetTime = offsetTime;
		}
	}
	
	public interface OnApplyTransformationListener{
		public void applyTransformation();
	}
	
	
	/**
	 * Package-private and read on the animation thread on every tick; when it is null the call is
	 * skipped.
	 */
	OnApplyTransformationListener mOnApplyTransformationListener;
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Goes through the overridden setVisibility below, which stops the refresh thread.
		this.setVisibility(View.GONE);
	}

	@Override
	public void setVisibility(int visibility) {
		// Any state other than VISIBLE stops the thread; VISIBLE starts one if none is running.
		if (visibility != View.VISIBLE) {
			stopAnimation();
		} else {
			startAnimation();
		}
		super.setVisibility(visibility);
	}
	
}
