/*
 * Plays a one-shot animation in which a UFO flies in from a tapped rectangle, lowers a light ray,
 * pulls up to ten app icons into itself while a percentage counts from 0 to 100, then flies back
 * and shrinks away. startUFO and onSizeChanged each post MSG_CHECK_INIT, and only when both have
 * run does asycRealStart lay out the geometry, load icons on a worker thread and post the
 * animation start to the UI thread. The animation object only triggers redraws. Each draw method
 * reads the elapsed time from getAnimedTime and picks its phase from the fixed millisecond
 * timeline held in the fields. IUFOListener is told at start, 300 ms before the end, and at the
 * end.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;

import com.alterel.boost.R;
import com.alterel.commonactivity.HardwareAccCheck;
import com.alterel.func.cache.BitmapLoader;
import com.alterel.util.DimenUtils;
import com.ixvatra.security.MoSecurityApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class UFOView extends View {

    /**
     * Callbacks fired on the UI thread: onStart when the animation is about to begin, onPreEnd
     * once when at most 300 ms remain (passing 300), and onEnd from the animation's end listener.
     */
    public interface IUFOListener {
        public void onPreEnd(long duration);

        public void onEnd();

        public void onStart();
    }

    public UFOView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private int mWidth;
    private int mHeight;
    private int centerX;
    private int centerY;

    private IUFOListener mListener;
    /**
     * Set by startUFO and never cleared, so a view instance runs the animation at most once.
     */
    private boolean mbCalledStart = false;
    private boolean mbSizeInited = false;
    private boolean mbPreEnded = false;

    /**
     * Timeline in milliseconds from the animation start, each value chained from the one before:
     * UFO flies in 0–200, settles 200–700, ray opens 700–1200, icons start flying 1400 and the
     * last starts before 2400, ray closes 3200–3700, UFO leaves 3900–4200.
     */
    private long mUFOStep1StartTime = 0;
    private long mUFOStep2StartTime = mUFOStep1StartTime + 200;
    private long mUFOStayStartTime = mUFOStep2StartTime + 500;
    private long mRayOpenStartTime = mUFOStayStartTime;
    private long mRayStayStartTime = mRayOpenStartTime + 500;
    private long mIconsFlyStartTime = mRayStayStartTime + 200;
    private long mIconsFlyEndTime = mIconsFlyStartTime + 1000;
    private long mRayCloseStartTime = mIconsFlyEndTime + 800;
    private long mRayCloseEndTime = mRayCloseStartTime + 500;
    private long mUFOStep3StartTime = mRayCloseEndTime + 200;
    private long mUFOStep4StartTime = mUFOStep3StartTime + 100;
    private long mUFOStopTime = mUFOStep4StartTime + 200;

    /**
     * Percent text fades in 800–1200, counts 1200–3300, then fades out at 100 from 3300 to 3700.
     */
    private long mPercentStart1Time = mRayOpenStartTime + 100;
    private long mPercentStop1Time = mRayStayStartTime;
    private long mPercentStart2Time = mRayCloseStartTime + 100;
    private long mPercentStop2Time = mRayCloseEndTime;

    /**
     * Total duration, 4200 ms, used both as the animation duration and for the 300 ms pre-end
     * check in onDraw.
     */
    private long mAnimAllTime = mUFOStopTime;
    private long mAnimStartTime;
    private final Random mRan = new Random();

    private ControlAnimation mAnimation;

    private BlurMaskFilter mBlurMaskFilter;

    // UFO
    private Bitmap mUFOBitmap;
    private Matrix mUFOMatrix;
    private Camera mUFOCamera;
    private Paint mUFOPaint;
    private int mUFOWidth;
    private int mUFOHeight;
    private Rect mUFORect;
    /**
     * Point one UFO width right of the center and one UFO height above or below it, where the
     * fly-in turns; set in asycRealStart.
     */
    private int mUFOStep1StopX;
    private int mUFOStep1StopY;

    // Icon
    private Matrix mIconMatrix;
    private Camera mIconCamera;
    private Paint mIconPaint;

    // Ray
    private Paint mRayBottomPaint;
    private Paint mRayLightPaint;
    private Paint mRayCiclePaint;
    private Path mRayLightPath;
    /**
     * Alpha values out of 255 that the ray paints fade up to, hold and fade down from.
     */
    private int mRayLightAlpha = 76;
    private int mRayBottomAlpha = 179;
    private int mRayCircleAlpha = 200;
    private int mRayBottomWidth;
    private int mRayBottomHeight;
    private RectF mRayBottomRect;
    /**
     * Six rising ring outlines drawn inside the ray during its stay phase, created in
     * asycRealStart.
     */
    private RayCircleOject[] mRayCircleOject = new RayCircleOject[6];

    /**
     * Rectangle the UFO flies out from and back into; startUFO replaces this empty placeholder
     * with the caller's rectangle.
     */
    private Rect mOneTapRect;

    // Percent
    private TextPaint mPercentPaint;
    /**
     * Widths of three-, two- and one-digit numbers at 35sp, used to right-align the counter so its
     * last digit stays put as digits are added.
     */
    private float mProgressTvWidth3 = 0;
    private float mProgressTvWidth2 = 0;
    private float mProgressTvWidth1 = 0;
    private float mProgressTvHeight = 0;
    private float mProgressPercentHeight = 0;

    /**
     * Package names from startUFO; only the first ten non-null names whose icons load and pass the
     * size check become IconObjects.
     */
    private ArrayList<String> mDataPackages = new ArrayList<String>();// 数据
    private List<IconObject> mProcessIconList = new ArrayList<IconObject>();
    private final int MAX_ICON_COUNT = 10;

    private boolean mbIconsInited;

    private long startElapsedTime = 0;

    /**
     * One flying icon with a random start point inside the ray bottom oval, a random spin and a
     * random start time inside the icon flight window.
     */
    private class IconObject {
        public IconObject(int index) {
            // The first half of the list (index up to size/2) starts left of center, the rest
            // right of it, each up to half the oval width away.
            if (index > mDataPackages.size() / 2) {
                startX = centerX + mRan.nextInt((int) (mRayBottomRect.width() / 2f));
            } else {
                startX = centerX - mRan.nextInt((int) (mRayBottomRect.width() / 2f));
            }
            startY = mRayBottomRect.bottom - mRan.nextInt((int) mRayBottomRect.height());
            // Upward distance from the start point to the UFO bottom; drawFlyIcon stops drawing
            // the icon once it has risen that far.
            maxDis = startY - mUFORect.bottom;
            // Spin multiplier of ±2 or ±3, so an icon turns up to 180° or 270° over its flight.
            int t = mRan.nextInt(2) + 2;
            rotateSpeed = (mRan.nextBoolean() ? 1 : -1) * t;
            // Start slots are spaced by the window divided by the package count; with four
            // packages the window of 1000 gives 250, so an icon starts at 1400, 1650, 1900 or
            // 2150.
            tOffset = mIconsFlyStartTime
                    + mRan.nextInt(mDataPackages.size())
                    * ((mIconsFlyEndTime - mIconsFlyStartTime) / mDataPackages.size());
        }

        public Bitmap icon;
        public float startX;
        public float startY;
        public float maxDis;
        public float rotateSpeed;
        public float tOffset;
    }

    private class RayCircleOject {
        public float tOffset;
        public RectF rectF;
    }

    /**
     * Carries no transform of its own; it just forces a redraw every frame, and the draw code
     * reads the real clock instead of interpolatedTime.
     */
    private class ControlAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            invalidate();
        }
    }

    Paint testP = new Paint();

    private void init() {
        testP.setColor(Color.GREEN);

        // Loads the UFO bitmap and sets up every paint, path and measurement once, so the draw
        // methods allocate nothing per frame.
        mUFOBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ufo_icon_);
        mUFOCamera = new Camera();
        mUFOMatrix = new Matrix();
        mUFOPaint = new Paint();
        mUFOPaint.setAntiAlias(true);
        mUFOPaint.setDither(true);
        mUFOWidth = mUFOBitmap.getWidth();
        mUFOHeight = mUFOBitmap.getHeight();

        mIconCamera = new Camera();
        mIconMatrix = new Matrix();
        mIconPaint = new Paint();
        mIconPaint.setAntiAlias(true);

        mRayLightPaint = new Paint();
        mRayLightPaint.setStyle(Style.FILL);
        mRayLightPaint.setStrokeWidth(2f);
        mRayLightPaint.setColor(getResources().getColor(R.color.ufo_ray_1));
        mRayBottomPaint = new Paint();
        mRayBottomPaint.setStyle(Style.FILL_AND_STROKE);
        mRayBottomPaint.setStrokeWidth(1f);
        mRayBottomPaint.setColor(getResources().getColor(R.color.ufo_ray_2));

        mRayCiclePaint = new Paint();
        mRayCiclePaint.setAntiAlias(true);
        mRayCiclePaint.setStrokeWidth(2f);
        mRayCiclePaint.setStyle(Style.STROKE);
        mRayCiclePaint.setColor(getResources().getColor(R.color.ufo_ray_3));

        mRayLightPath = new Path();

        mOneTapRect = new Rect();

        mPercentPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        mPercentPaint.setAntiAlias(true);
        mPercentPaint.setTextSize(DimenUtils.sp2px(35));
        mPercentPaint.setColor(Color.WHITE);
        mPercentPaint.setStrokeWidth(2);
        // The text metrics below are taken with this typeface at 35sp for digits and 15sp for "%",
        // the same sizes drawPercentText sets before drawing.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/GothamBook_number.ttf");
        mPercentPaint.setTypeface(typeface);
        mProgressTvWidth3 = mPercentPaint.measureText("100");
        mProgressTvWidth2 = mPercentPaint.measureText("99");
        mProgressTvWidth1 = mPercentPaint.measureText("9");
        Rect progressRect = new Rect();
        mPercentPaint.getTextBounds("9", 0, 1, progressRect);
        mProgressTvHeight = progressRect.height();
        // The paint is left at 15sp here, which is why drawPercentText sets the size again before
        // each drawText.
        mPercentPaint.setTextSize(DimenUtils.sp2px(15));
        mPercentPaint.getTextBounds("%", 0, 1, progressRect);
        mProgressPercentHeight = progressRect.height();

    }

    private final int MSG_CHECK_INIT = 1;
    /**
     * Both startUFO and onSizeChanged send this message. Start proceeds only after both the data
     * and the view size are known, whichever comes first.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_INIT:
                    if (mbCalledStart && mbSizeInited) {
                        asycRealStart();
                    }
                    break;
            }
        }
    };

    /**
     * Builds all geometry from the current view size, then loads icons off the UI thread and
     * starts the animation once they are ready.
     */
    private void asycRealStart() {
        // UFO box is centered horizontally with its bottom on the vertical center line.
        mUFORect = new Rect(centerX - mUFOWidth / 2, centerY - mUFOHeight, centerX + mUFOWidth / 2,
                centerY);
        mRayBottomWidth = mUFOWidth * 9 / 10;
        mRayBottomHeight = mUFOHeight / 2;
        // Ray bottom oval is 90% of the UFO width and half its height, its bottom at 1.9 times the
        // UFO's center Y; with UFO center Y 400 and height 200 the oval spans Y 660 to 760.
        mRayBottomRect = new RectF((mWidth - mRayBottomWidth) / 2, mUFORect.centerY()
                + mUFORect.centerY() * 9 / 10 - mRayBottomHeight, (mWidth + mRayBottomWidth) / 2,
                mUFORect.centerY() + mUFORect.centerY() * 9 / 10);
        for (int i = 0; i < mRayCircleOject.length; i++) {
            RayCircleOject rco = new RayCircleOject();
            // Rings start every (3200−1200)/10 = 200 ms, at 1200, 1400 … 2200, so each one gets
            // its full 2000 ms rise before the ray closes.
            rco.tOffset = mRayStayStartTime + i
                    * (mRayCloseStartTime - mRayStayStartTime) / 10;
            rco.rectF = new RectF(mRayBottomRect);
            mRayCircleOject[i] = rco;
        }

        mUFOStep1StopX = mUFORect.centerX() + mUFORect.width();
        // The turn point goes below the UFO's resting box when the tap rectangle is lower than it,
        // and above otherwise.
        if (mOneTapRect.centerY() > mUFORect.centerY()) {
            mUFOStep1StopY = mUFORect.centerY() + mUFORect.height();
        } else {
            mUFOStep1StopY = mUFORect.centerY() - mUFORect.height();
        }

        // 载入图标
        new Thread("UFOView init Icon Thread") {
            @Override
            public void run() {
                // Locks on the view and checks mbIconsInited, so icons load at most once; a later
                // size change re-runs the geometry, but the early return also skips posting a
                // second animation start.
                synchronized (UFOView.this) {
                    if (mbIconsInited) {
                        return;
                    }

                    mProcessIconList.clear();
                    for (String info : mDataPackages) {
                        if (info == null) {
                            continue;
                        }
                        // Caps the flying icons at MAX_ICON_COUNT.
                        if (mProcessIconList.size() >= MAX_ICON_COUNT) {
                            break;
                        }

                        Bitmap loadInstalledIcon = loadIconOfInstalledPackage(info);
                        if (loadInstalledIcon != null) {
                            int scaledWidth = loadInstalledIcon.getScaledWidth(240);
                            // Keeps only icons whose width scaled to 240 dpi is between 37 and 107
                            // pixels, that is, within 36 of 72.
                            if (Math.abs(scaledWidth - 72) < 36) {
                                IconObject io = new IconObject(
                                        UFOView.this.mProcessIconList.size());
                                io.icon = loadInstalledIcon;
                                UFOView.this.mProcessIconList.add(io);
                            }
                        }
                    }

                    mbIconsInited = true;
                }

                // Animation setup and the onStart callback must run on the UI thread, so they are
                // posted from the loader thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onStart();
                        }

                        // Resets the clock that getAnimedTime measures against, so the timeline
                        // starts from this moment, not from an earlier draw.
                        mAnimStartTime = SystemClock.elapsedRealtime();
                        mAnimation = new ControlAnimation();
                        mAnimation.setDuration(mAnimAllTime);
                        mAnimation.setAnimationListener(new AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (mListener != null) {
                                    mListener.onEnd();
                                }
                            }
                        });
                        startAnimation(mAnimation);
                    }
                });
            }
        }.start();
    }

    /**
     * Ignores a second call or any null list or rectangle. It copies the names so later changes to
     * the caller's list do not affect the loading.
     */
    public void startUFO(ArrayList<String> list, Rect oneTapRect, IUFOListener l) {
        if (mbCalledStart || oneTapRect == null || list == null) {
            return;
        }

        startElapsedTime = SystemClock.elapsedRealtime();
        mbCalledStart = true;
        mListener = l;
        mOneTapRect = oneTapRect;
        mDataPackages.clear();
        mDataPackages.addAll(list);
        mHandler.sendEmptyMessage(MSG_CHECK_INIT);
    }

    /**
     * Milliseconds since the animation start. It sets the start lazily if a draw runs before the
     * start was recorded.
     */
    private long getAnimedTime() {
        if (mAnimStartTime == 0) {
            mAnimStartTime = SystemClock.elapsedRealtime();
        }
        return SystemClock.elapsedRealtime() - mAnimStartTime;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        centerX = w / 2;
        centerY = h / 2;

        mbSizeInited = true;
        mHandler.sendEmptyMessage(MSG_CHECK_INIT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // mUFORect and the ray rectangles are created in asycRealStart before the loader thread
        // sets this flag, so drawing before then would have no geometry.
        if (!mbIconsInited) {
            return;
        }
        if (mHeight == 0) {
            mHeight = getHeight();
        }
        if (mWidth == 0) {
            mWidth = getWidth();
        }

        centerX = mWidth / 2;
        centerY = mHeight / 2;

        // Order sets the stacking: ray behind the UFO, icons over both, then the percent text on
        // top.
        drawRay(canvas);
        drawUFO(canvas);
        drawFlyIcon(canvas);
        drawPercentText(canvas);
        // Fires onPreEnd once, at the first frame from 3900 ms on.
        if (!mbPreEnded && mAnimAllTime - getAnimedTime() <= 300) {
            mbPreEnded = true;
            if (mListener != null) {
                mListener.onPreEnd(300);
            }
        }
    }

    /**
     * Draws the ray for the current phase: fade-in while opening, a wobbling ray with rising rings
     * while staying, then a narrowing fade-out while closing.
     */
    private void drawRay(Canvas canvas) {
        long t = getAnimedTime();
        if (t < mRayOpenStartTime) {
            return;
        } else if (t >= mRayOpenStartTime && t < mRayStayStartTime) {
            float p = (t - mRayOpenStartTime)
                    / Float.valueOf((mRayStayStartTime - mRayOpenStartTime));
            // The beam shape runs from just below the UFO top to the two ends of the oval's middle
            // line and closes over the oval's upper arc.
            mRayLightPath.moveTo(mUFORect.centerX(), mUFORect.top + 15);
            mRayLightPath.lineTo(mRayBottomRect.left, mRayBottomRect.centerY());
            mRayLightPath.lineTo(mRayBottomRect.right, mRayBottomRect.centerY());
            mRayLightPath.addArc(mRayBottomRect, 180.0f, 180.0f);
            mRayLightPath.close();
            // Opacity scales with progress; halfway through opening the beam is at 38 of 255 and
            // the bottom oval at 89.
            mRayLightPaint.setAlpha((int) (mRayLightAlpha * p));
            mRayBottomPaint.setAlpha((int) (mRayBottomAlpha * p));
            canvas.drawPath(mRayLightPath, mRayLightPaint);
            canvas.drawOval(mRayBottomRect, mRayBottomPaint);
        } else if (t < mRayCloseStartTime) {
            float p = (t - mRayStayStartTime)
                    / Float.valueOf((mRayCloseStartTime - mRayStayStartTime));
            // One sine cycle over the 2000 ms stay, at most 0.3 px per frame, added to the oval's
            // current position so the ray sways slightly.
            float rotateP = (float) Math.sin(360 * p * Math.PI / 180) * (+0.30f);
            mRayBottomRect.left += rotateP;
            mRayBottomRect.right += rotateP;
            mRayBottomRect.top += rotateP;
            mRayBottomRect.bottom += rotateP;

            mRayLightPath.reset();
            mRayLightPath.moveTo(mUFORect.centerX(), mUFORect.top + 15);
            mRayLightPath.lineTo(mRayBottomRect.left, mRayBottomRect.centerY());
            mRayLightPath.lineTo(mRayBottomRect.right, mRayBottomRect.centerY());
            mRayLightPath.addArc(mRayBottomRect, 180.0f, 180.0f);
            mRayLightPath.close();

            canvas.drawPath(mRayLightPath, mRayLightPaint);
            canvas.drawOval(mRayBottomRect, mRayBottomPaint);

            // circle
            for (int i = 0; i < mRayCircleOject.length; i++) {
                RayCircleOject rco = mRayCircleOject[i];
                if (rco == null) {
                    continue;
                }
                float rp = Float.valueOf(t - rco.tOffset)
                        / Float.valueOf((mRayCloseStartTime - mRayStayStartTime));

                if (rp < 0) {
                    // not started yet
                    continue;
                }

                RectF rf = rco.rectF;
                // Rings rise with rp squared, so they speed up. At rp 0.5 a ring has risen a
                // quarter of the way to the UFO top, its half-width has shrunk to three quarters,
                // its height has halved, and its alpha is 200×0.5+55 = 155.
                float rdy = (mRayBottomRect.centerY() - mUFORect.top) * rp * rp;
                rf.bottom = mRayBottomRect.bottom - rdy;
                rf.top = rf.bottom - (1 - rp) * mRayBottomHeight;
                // Half-width falls in proportion to height risen, reaching zero as the ring
                // reaches the UFO top at rp 1.
                float rdx = mRayBottomRect.width() / 2f - mRayBottomRect.width() / 2f * rdy
                        / ((mRayBottomRect.centerY() - mUFORect.top));
                rf.left = mRayBottomRect.centerX() - rdx;
                rf.right = mRayBottomRect.centerX() + rdx;

                mRayCiclePaint.setAlpha((int) (mRayCircleAlpha * (1f - rp)) + (255 - mRayCircleAlpha));
                canvas.drawOval(rf, mRayCiclePaint);
            }
        } else if (t < mRayCloseEndTime) {
            float p = (t - mRayCloseStartTime)
                    / Float.valueOf((mRayCloseEndTime - mRayCloseStartTime));
            // Each frame moves both sides in by half the current width times progress, so the ray
            // narrows quickly to a sliver while it fades.
            mRayBottomRect.left += mRayBottomRect.width() * p / 2;
            mRayBottomRect.right -= mRayBottomRect.width() * p / 2;
            mRayLightPath.reset();
            mRayLightPath.moveTo(mUFORect.centerX(), mUFORect.top + 15);
            mRayLightPath.lineTo(mRayBottomRect.left, mRayBottomRect.centerY());
            mRayLightPath.lineTo(mRayBottomRect.right, mRayBottomRect.centerY());
            mRayLightPath.addArc(mRayBottomRect, 180.0f, 180.0f);
            mRayLightPath.close();

            mRayLightPaint.setAlpha((int) (mRayLightAlpha * (1 - p)));
            mRayBottomPaint.setAlpha((int) (mRayBottomAlpha * (1 - p)));
            canvas.drawPath(mRayLightPath, mRayLightPaint);
            canvas.drawOval(mRayBottomRect, mRayBottomPaint);
        }
    }

    float dUfoX = 0.0f;
    float dUfoY = 0.0f;
    float dUfoZ = 0.0f;

    /**
     * Positions the UFO with a Camera transform measured from the tap rectangle's center; Camera Y
     * points up, hence the sign flips on every vertical offset.
     */
    private void drawUFO(Canvas canvas) {
        long t = getAnimedTime();
        if (t >= mUFOStep1StartTime && t <= mUFOStopTime) {
            mUFOCamera.save();
            float scale = 1;

            float p;
            // Flying in: moves from the tap center toward the turn point, pushed back in depth by
            // up to centerX, growing from half to full size and tilting to 15°.
            if (t <= mUFOStep2StartTime && t >= mUFOStep1StartTime) { // step 1
                p = (t - mUFOStep1StartTime)
                        / Float.valueOf(mUFOStep2StartTime - mUFOStep1StartTime);
                dUfoX = (mUFOStep1StopX - mOneTapRect.centerX()) * p;
                dUfoY = (mOneTapRect.centerY() - mUFOStep1StopY) * p;
                dUfoZ = centerX * p;
                scale = 0.5f + 0.5f * p;
                mUFOCamera.translate(dUfoX, dUfoY, dUfoZ);
                mUFOCamera.rotateZ(15 * p);
            } else if (t <= mUFOStayStartTime) { // step 2
                p = (t - mUFOStep2StartTime)
                        / Float.valueOf(mUFOStayStartTime - mUFOStep2StartTime);
                // Settling: eases from the turn point to the resting box with p squared, back to
                // zero depth, untilting from 15° to 0°.
                float tdX = dUfoX - (mUFOStep1StopX - mUFORect.centerX()) * (float) Math.pow(p, 2);
                float tdY = dUfoY + (mUFOStep1StopY - mUFORect.centerY()) * (float) Math.pow(p, 2);

                float tdZ = dUfoZ * (1 - (float) Math.pow(p, 2));
                // Keeps the horizontal offset from going below the resting box's offset.
                if (mUFORect.centerX() - mOneTapRect.centerX() > tdX) {
                    tdX = mUFORect.centerX() - mOneTapRect.centerX();
                }
                mUFOCamera.translate(tdX, tdY, tdZ);
                mUFOCamera.rotateZ((1 - p) * 15);
            } else if (t <= mUFOStep3StartTime) {
                // Staying: fixed over the resting box, rocking ±3° through one sine cycle over
                // 3200 ms.
                mUFOCamera.translate(mUFORect.centerX() - mOneTapRect.centerX(), mOneTapRect.centerY() - mUFORect.centerY(), 0);
                p = (t - mUFOStayStartTime)
                        / Float.valueOf(mUFOStep3StartTime - mUFOStayStartTime);
                float degress = 3 * (float) Math.sin(360 * p * Math.PI / 180);
                mUFOCamera.rotateZ(degress);
            } else if (t <= mUFOStopTime) {
                p = (t - mUFOStep3StartTime) / Float.valueOf(mUFOStopTime - mUFOStep3StartTime);
                // Leaving: offsets shrink with (1−p) squared back toward the tap center while
                // depth grows to 4×centerX, so the UFO recedes toward where it came from.
                float tdX = (mUFORect.centerX() - mOneTapRect.centerX())
                        * (float) Math.pow((1 - p), 2);
                float tdY = (-mUFORect.centerY() + mOneTapRect.centerY())
                        * (float) Math.pow((1 - p), 2);
                float tdZ = 4 * centerX * p;

                mUFOCamera.translate(tdX, tdY, tdZ);
            }

            mUFOCamera.getMatrix(mUFOMatrix);
            mUFOCamera.restore();

            // During the rocking phase the pivot is the bitmap's right-middle edge, not its
            // center.
            if (t > mUFOStayStartTime && t <= mUFOStep3StartTime) {
                mUFOMatrix.preTranslate(-mUFOWidth * scale, -mUFOHeight * scale / 2);
                mUFOMatrix.postTranslate(mUFOWidth, mUFOHeight / 2f);
            } else {
                mUFOMatrix.preTranslate(-mUFOWidth * scale / 2, -mUFOHeight * scale / 2);
                mUFOMatrix.postTranslate(mUFOWidth * scale / 2, mUFOHeight * scale / 2);
            }

            if (scale != 1) {
                mUFOMatrix.preScale(scale, scale);
            }

            // Canvas origin is placed so the unscaled bitmap would sit centered on the tap
            // rectangle; the camera offsets above move it from there.
            float dx = mOneTapRect.centerX() - mUFOWidth * scale / 2;
            float dy = mOneTapRect.centerY() - mUFOHeight * scale / 2;
            canvas.translate(dx, dy);
            canvas.drawBitmap(mUFOBitmap, mUFOMatrix, mUFOPaint);
            canvas.translate(-dx, -dy);

            // The matrix is shared between frames, so it is cleared after use.
            mUFOMatrix.reset();
        }
    }

    /**
     * Draws each loaded icon from 1400 ms until the UFO leaves at 3900, each starting at its own
     * tOffset.
     */
    private void drawFlyIcon(Canvas canvas) {
        long t = getAnimedTime();
        if (t >= mIconsFlyStartTime && t < mUFOStep3StartTime) {
            for (int i = 0; i < mProcessIconList.size(); i++) {
                IconObject io = mProcessIconList.get(i);
                if (io == null || io.icon == null) {
                    continue;
                }

                int width = io.icon.getWidth();
                int height = io.icon.getHeight();
                float p = Float.valueOf(t - io.tOffset)
                        / Float.valueOf((mIconsFlyEndTime - mIconsFlyStartTime));
                if (p < 0) {
                    // not started yet
                    continue;
                }

                // Over a one-second flight the icon shrinks from 0.8 to 0.3 scale and fades from
                // alpha 255 to 55.
                float scale = 0.8f - 0.5f * p;
                float alpha = 55f + 200f * (1 - p);
                float rotateZ = 90 * io.rotateSpeed * p;

                // Drifts horizontally toward the view center in proportion to progress.
                float tdx = (centerX - width * scale / 2 - io.startX) * p;
                // Rise grows with p squared. With the UFO center at Y 400 and maxDis 200, an icon
                // vanishes once 400p² reaches 200, near p 0.71.
                float tdy = mUFORect.centerY() * (p * p);
                if (io.maxDis <= tdy) {
                    // moved down the max distance.
                    continue;
                }

                mIconCamera.save();
                mIconCamera.translate(tdx, tdy, 0);
                mIconCamera.rotateZ(rotateZ);
                mIconCamera.getMatrix(mIconMatrix);
                mIconCamera.restore();

                mIconMatrix.preTranslate(-width * scale / 2, -height * scale / 2);
                mIconMatrix.postTranslate(width * scale / 2, height * scale / 2);

                if (scale != 1) {
                    mIconMatrix.preScale(scale, scale);
                }

                mIconPaint.setAlpha((int) alpha);
                float dx = io.startX;
                float dy = io.startY - height * scale / 2;
                canvas.translate(dx, dy);
                canvas.drawBitmap(io.icon, mIconMatrix, mIconPaint);
                canvas.translate(-dx, -dy);

                mIconMatrix.reset();
            }
        }
    }

    /**
     * Draws the counter above the UFO: a faded-in 0, then 0 to 100 over the stay, then a fading
     * 100.
     */
    private void drawPercentText(Canvas canvas) {
        long t = getAnimedTime();
        if (t < mPercentStart1Time || t >= mPercentStop2Time) {
            return;
        }
        float progressTvWidth = 0;
        int percent = 0;
        if (t < mPercentStop1Time) {
            progressTvWidth = mProgressTvWidth1;
            int alpha = (int) ((t - mPercentStart1Time) / Float
                    .valueOf((mPercentStop1Time - mPercentStart1Time)) * 255);
            mPercentPaint.setAlpha(alpha);
        } else if (t >= mPercentStop1Time && t < mPercentStart2Time) {
            // Counts over 2100 ms; at t = 2250 the value is (1050/2100)×100 = 50.
            percent = (int) ((t - mPercentStop1Time) / Float
                    .valueOf((mPercentStart2Time - mPercentStop1Time)) * 100);
            if (percent < 10) {
                progressTvWidth = mProgressTvWidth1;
            } else {
                if (percent < 100) {
                    progressTvWidth = mProgressTvWidth2;
                } else {
                    progressTvWidth = mProgressTvWidth3;
                }
            }
        } else if (t < mPercentStop2Time) {
            progressTvWidth = mProgressTvWidth3;
            percent = 100;
            float p = (t - mPercentStart2Time) / Float
                    .valueOf((mPercentStop2Time - mPercentStart2Time));
            mPercentPaint.setAlpha((int) ((1 - p) * 255));
        }
        mPercentPaint.setTextSize(DimenUtils.sp2px(35));
        // Right-aligns the number at half a two-digit width past center, where the "%" then
        // starts, raised above the digits.
        canvas.drawText(String.valueOf(percent), (mWidth / 2 + mProgressTvWidth2 / 2 - progressTvWidth),
                (mUFORect.top - mProgressTvHeight), mPercentPaint);
        mPercentPaint.setTextSize(DimenUtils.sp2px(15));
        canvas.drawText("%", (mWidth / 2 + mProgressTvWidth2 / 2),
                (mUFORect.top - (mProgressTvHeight + mProgressPercentHeight)), mPercentPaint);
    }

    /**
     * Fetches an app icon synchronously. Ordinary exceptions are logged and give null.
     */
    private Bitmap loadIconOfInstalledPackage(String pkgName) {
        long nSize = -1;
        Bitmap b = null;
        try {
            b = BitmapLoader.getInstance().loadIconSyncByPkgName(pkgName);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError err) {
            // On out-of-memory it looks up the package's APK size, leaving −1 if that lookup
            // fails, and throws a new OutOfMemoryError whose message carries the package name and
            // size.
            try {
                PackageManager pm = MoSecurityApplication.getInstance().getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, 0);
                String sourceDir = appInfo.publicSourceDir;
                File file = new File(sourceDir);
                nSize = file.length();
            } catch (Throwable t) {
            }
            throw new OutOfMemoryError("Load Installed Icon: " + pkgName + " - size:" + nSize);
        }
        return b;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Passes the view to HardwareAccCheck each time it is attached to a window.
        HardwareAccCheck.disableHardwareAcce(this);
    }
}
