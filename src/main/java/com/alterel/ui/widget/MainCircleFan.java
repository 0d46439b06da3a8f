/*
 * Draws a faint ring, a white progress arc starting at the top, the score number, the scanned path
 * and a warning dot. It also runs a small state machine: calculating becomes scanned when progress
 * reaches 100, a tap turns scanned into cleaning, and cleaning becomes cleaned when progress
 * reaches 100 again. The screen drives it through setCurrentProgress and the setters, and hears
 * back through OnClickCleanListener. The position of each press is recorded so the click handler
 * can tell which part of the circle was tapped. The finish callbacks are held back while paused
 * and sent on onResume.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * The big circle of the main screen. It shows the score (0-100), the progress of the running
 * scan or clean as an arc, the path being scanned and a "space insufficient" mark. A tap after
 * the scan starts the one-tap clean; a tap while cleaning asks to stop. When the clean reaches
 * 100% it asks the screen for the cover animation and then for the result page.
 */
public class MainCircleFan extends View {
    public interface OnClickCleanListener {
        void onClickToClean();

        void onClickToStop();

        void onUnEnableItems();

        void onShowResultPage();

        void onClickSpaceInsufficient();

        void onLeftGoalClicked();

        void onShowBigBo();

        void onShowReducedPercent();
    }

    /**
     * Only setCalculatingStat, setCurrentProgress and onFanClicked change mStat.
     */
    private static final int STAT_CALCULATING = 0;
    private static final int STAT_SCANNED = 1;
    private static final int STAT_CLEANING = 2;
    private static final int STAT_CLEANED = 3;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSmallTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mWarnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();

    private OnClickCleanListener mListener;
    private int mStat = STAT_CALCULATING;
    private int mGoal = 100;
    private int mProgress = 0;
    private int[] mRGB = MainColorController.RgbBackBottomGreen.clone();
    private boolean mShowTeaching = false;
    private boolean mShowSpaceInsufficient = false;
    private String mCurrentPath = "";
    private boolean mPaused = false;
    /**
     * True from the moment cleaning hits 100% until runFinish is posted, so onResume can send a
     * finish that a pause held back.
     */
    private boolean mFinishPending = false;
    /**
     * Position of the last ACTION_DOWN, or -1 when no press has been recorded since the last
     * click.
     */
    private float mTouchX = -1, mTouchY = -1;

    public MainCircleFan(Context context) {
        this(context, null);
    }

    public MainCircleFan(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setColor(0x33FFFFFF);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setColor(Color.WHITE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mSmallTextPaint.setColor(0xCCFFFFFF);
        mSmallTextPaint.setTextAlign(Paint.Align.CENTER);
        mSmallTextPaint.setTextSize(sp(12));
        mWarnPaint.setColor(Color.rgb(MainColorController.RgbBackRed[0], MainColorController.RgbBackRed[1],
                MainColorController.RgbBackRed[2]));
        // Every click the View reports goes to onFanClicked, which reads the press position
        // recorded in onTouchEvent.
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFanClicked();
            }
        });
    }

    private float sp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
    }

    public void setOnClickCleanListener(OnClickCleanListener l) {
        mListener = l;
    }

    public void setGoal(int goal, boolean animate) {
        // Clamped to 0-100: 120 becomes 100 and -5 becomes 0.
        mGoal = Math.max(0, Math.min(100, goal));
        setContentDescription(String.valueOf(mGoal)); // the score that the circle shows
        invalidate();
    }

    public void setShowTeaching(boolean show) {
        mShowTeaching = show;
        invalidate();
    }

    /** Back to the scanning state (new scan). */
    public void setCalculatingStat() {
        mStat = STAT_CALCULATING;
        mProgress = 0;
        mFinishPending = false;
        setEnabled(true);
        invalidate();
    }

    public void setCurrentProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        // Reaching 100 ends the running phase. A scan becomes STAT_SCANNED and asks for the
        // reduced-percent display when the score is below 100. A clean becomes STAT_CLEANED and
        // starts the finish unless paused. In any other state, 100 only redraws the arc.
        if (mProgress == 100) {
            if (mStat == STAT_CALCULATING) {
                mStat = STAT_SCANNED;
                if (mListener != null && mGoal < 100) {
                    mListener.onShowReducedPercent();
                }
            } else if (mStat == STAT_CLEANING) {
                mStat = STAT_CLEANED;
                mFinishPending = true;
                if (!mPaused) runFinish();
            }
        }
        invalidate();
    }

    private void runFinish() {
        // The flag is cleared before posting so a later onResume does not post a second finish;
        // after 300 ms onShowBigBo is sent and then onShowResultPage.
        mFinishPending = false;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) return;
                mListener.onShowBigBo();
                mListener.onShowResultPage();
            }
        }, 300);
    }

    public void setShowCurrentPath(String path) {
        mCurrentPath = path == null ? "" : path;
        invalidate();
    }

    public void setShowSpaceInsufficient(boolean show) {
        mShowSpaceInsufficient = show;
        invalidate();
    }

    public boolean isShowSpaceInsufficient() {
        return mShowSpaceInsufficient;
    }

    public void onChangeColor(int[] rgb, int value, int goal) {
        if (rgb != null) mRGB = rgb;
        invalidate();
    }

    public void needAdaptToSmallPhone(int itemHalfHeight) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null && lp.height > 0 && itemHalfHeight > 0) {
            float density = getResources().getDisplayMetrics().density;
            // Caps the side at six item half-heights in dp: with itemHalfHeight 40 at density 2.0
            // the cap is 480 px, so a 600 px circle becomes 480 x 480. Only a fixed positive
            // height is changed; match_parent and wrap_content are negative and are left alone.
            int max = (int) (itemHalfHeight * 6 * density);
            if (lp.height > max) {
                lp.height = max;
                lp.width = max;
                setLayoutParams(lp);
            }
        }
    }

    public void onPause() {
        mPaused = true;
    }

    public void onResume() {
        mPaused = false;
        if (mFinishPending) runFinish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchX = event.getX();
            mTouchY = event.getY();
        }
        // Only the down position is kept here; super still does the press and click detection.
        return super.onTouchEvent(event);
    }

    private void onFanClicked() {
        float x = mTouchX, y = mTouchY;
        // Reset so a click with no recorded press, such as performClick, sees -1 and skips the
        // position checks.
        mTouchX = mTouchY = -1;
        if (mListener == null) return;
        // While the warning mark is shown, the bottom fifth of the view is its tap area, in any
        // state.
        if (y >= 0 && mShowSpaceInsufficient && y > getHeight() * 0.8f) {
            mListener.onClickSpaceInsufficient();
            return;
        }
        switch (mStat) {
            case STAT_SCANNED:
                // Once scanned, a tap in the left quarter with a score under 100 opens the goal
                // instead of starting the clean.
                if (x >= 0 && x < getWidth() * 0.25f && mGoal < 100) {
                    mListener.onLeftGoalClicked();
                    return;
                }
                mStat = STAT_CLEANING;
                // Progress restarts at 0 so the arc refills during the clean; items are disabled
                // before the clean is requested.
                mProgress = 0;
                mShowTeaching = false;
                mListener.onUnEnableItems();
                mListener.onClickToClean();
                invalidate();
                break;
            case STAT_CLEANING:
                mListener.onClickToStop();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // A 10% margin inside the smaller side, with a stroke of a twelfth of the radius: a 300 x
        // 400 view gives r = 135 and a stroke of 11.25.
        float r = Math.min(w, h) / 2f * 0.9f;
        float cx = w / 2f, cy = h / 2f;
        float stroke = r / 12f;
        mRingPaint.setStrokeWidth(stroke);
        mArcPaint.setStrokeWidth(stroke);
        canvas.drawCircle(cx, cy, r, mRingPaint);
        mArcRect.set(cx - r, cy - r, cx + r, cy + r);
        // Full circle once scanned; otherwise 3.6 degrees per percent from 12 o'clock, so 25%
        // sweeps 90 degrees.
        float sweep = (mStat == STAT_SCANNED ? 100 : mProgress) * 3.6f;
        canvas.drawArc(mArcRect, -90, sweep, false, mArcPaint);
        if (mShowTeaching && mStat == STAT_SCANNED) {
            // The teaching ring borrows mRingPaint and then puts its colour back, because the same
            // paint draws the base ring.
            mRingPaint.setColor(Color.argb(0x55, 255, 255, 255));
            canvas.drawCircle(cx, cy, r * 0.8f, mRingPaint);
            mRingPaint.setColor(0x33FFFFFF);
        }
        mTextPaint.setTextSize(r * 0.6f);
        mTextPaint.setColor(Color.WHITE);
        // Baseline lowered by a third of the text size so the digits sit near the centre.
        canvas.drawText(String.valueOf(mGoal), cx, cy + mTextPaint.getTextSize() / 3f, mTextPaint);
        if (mCurrentPath.length() > 0 && mStat == STAT_CALCULATING) {
            // Paths longer than 40 characters show "..." plus their last 37 characters, 40
            // characters in all.
            String p = mCurrentPath.length() > 40 ? "..." + mCurrentPath.substring(mCurrentPath.length() - 37) : mCurrentPath;
            canvas.drawText(p, cx, cy + r * 0.55f, mSmallTextPaint);
        }
        if (mShowSpaceInsufficient) {
            // The dot sits 0.75 r below the centre and its radius equals the stroke width.
            canvas.drawCircle(cx, cy + r * 0.75f, stroke, mWarnPaint);
        }
    }
}
