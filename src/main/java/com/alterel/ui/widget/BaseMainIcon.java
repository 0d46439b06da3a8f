/*
 * Fills a circle with the colour that MainColorController gives for a score from 0 to 100, and can
 * draw centred text on top. setGoal clamps the score and either applies it at once or animates it
 * over 500 ms. Each step goes through applyGoal, which updates mCurrentRGB, stores the score
 * through onChangeValue and tells the listener, and every change ends in onChangeFinish.
 * Subclasses hook in through getMyFixGoal, the change callbacks, the clean-bitmap methods and
 * onMesureCompleted.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.alterel.boost.R;
import com.alterel.ui.app.ListNotifyHelper;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * Round icon of a main-screen item (junk, memory, storage, standby). It fills a circle with the
 * colour of its goal (score 0-100) and moves to a new goal by animation; subclasses draw their
 * picture on top. A non-empty icon text (e.g. "-5") is drawn instead of the picture.
 */
public class BaseMainIcon extends View {
    public interface OnColorChangeListener {
        void onColorChanged(int[] rgb, int goal);

        void onChangeFinished();
    }

    protected Context mContext;
    protected Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int mWidth;
    protected int mHeight;
    protected int mCurrentGoal = 100;
    /**
     * The constant is cloned, so changing this public array in place leaves MainColorController's
     * green values as they are.
     */
    public int[] mCurrentRGB = MainColorController.RgbBackBottomGreen.clone();
    protected MainColorController mColorController = new MainColorController();
    protected ListNotifyHelper mNotifyHelper;
    private OnColorChangeListener mListener;
    private ValueAnimator mGoalAnim;
    private String mIconText = "";

    public BaseMainIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics()));
        mNotifyHelper = new ListNotifyHelper(context) {
            @Override
            protected void onNeedNotify() {
                invalidate();
            }
        };
    }

    public BaseMainIcon(Context context) {
        this(context, null);
    }

    public void setOnColorChangeListener(OnColorChangeListener l) {
        mListener = l;
    }

    public int getCurrentGoal() {
        return mCurrentGoal;
    }

    /** Moves to goal; animate shows the way there (used while scanning and cleaning). */
    public void setGoal(int goal, boolean animate) {
        // Clamping turns -5 into 0 and 140 into 100.
        goal = Math.max(0, Math.min(100, goal));
        if (mGoalAnim != null) {
            // The previous change is stopped so that two animators do not write the goal in turn.
            mGoalAnim.cancel();
        }
        // An equal goal skips the animation but still runs onChangeFinish, so the listener hears a
        // finish on every call.
        if (!animate || goal == mCurrentGoal) {
            applyGoal(goal);
            onChangeFinish();
            return;
        }
        // ofInt steps through whole scores, so a move from 40 to 100 reports only the integers
        // between them.
        mGoalAnim = ValueAnimator.ofInt(mCurrentGoal, goal);
        mGoalAnim.setDuration(500);
        mGoalAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyGoal((Integer) animation.getAnimatedValue());
            }
        });
        final int target = goal;
        new MyAnimationListenerControll(mGoalAnim) {
            @Override
            public void onFinish() {
                // The target is applied again, so the end state does not depend on the value of
                // the last update frame.
                applyGoal(target);
                onChangeFinish();
            }
        };
        // onChangeStart runs only for animated changes; immediate ones go straight to
        // onChangeFinish.
        onChangeStart();
        mGoalAnim.start();
    }

    private void applyGoal(int value) {
        // The colour follows the subclass's adjusted goal, while mCurrentGoal and the listener get
        // the unadjusted value.
        mCurrentRGB = mColorController.getRGB(getMyFixGoal(value));
        onChangeValue(value);
        if (mListener != null) {
            mListener.onColorChanged(mCurrentRGB, value);
        }
        invalidate();
    }

    /** Goal used for the colour; subclasses may snap it. */
    protected int getMyFixGoal(int currentGoal) {
        return currentGoal;
    }

    protected void onChangeStart() {
    }

    protected void onChangeValue(int goalValue) {
        mCurrentGoal = goalValue;
    }

    /** End of a goal change: a goal of 100 shows the "done" picture. */
    protected void onChangeFinish() {
        // The picture changes only when the score crosses 100. Reaching 100 sets the complete
        // drawable at full alpha, and dropping below 100 while it shows calls updateAlpha with
        // false. In this class isShowingCleanBitmap is always false, so only the first branch can
        // run.
        if (mCurrentGoal >= 100 && !isShowingCleanBitmap()) {
            setCleanBitmap(R.drawable.cm_home_icon_complete);
            updateAlpha(255, true);
        } else if (mCurrentGoal < 100 && isShowingCleanBitmap()) {
            updateAlpha(255, false);
        }
        if (mListener != null) {
            mListener.onChangeFinished();
        }
    }

    protected void setCleanBitmap(int drawableId) {
    }

    protected boolean isShowingCleanBitmap() {
        return false;
    }

    protected void updateAlpha(int alpha, boolean isShowCleanBitmap) {
        mBitmapPaint.setAlpha(alpha);
        invalidate();
    }

    public void setIconText(String text) {
        // A null text is stored as "", so isDrawIconText can call length without a null check.
        mIconText = text == null ? "" : text;
        invalidate();
    }

    public void resetIconText() {
        setIconText("");
    }

    protected boolean isDrawIconText() {
        return mIconText.length() > 0;
    }

    /** Makes the icon size x size on small screens. */
    public void needAdaptToSmallPhone(int size) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // A size of 0 or less is ignored, and so is a view that has no layout params yet.
        if (lp != null && size > 0) {
            lp.width = size;
            lp.height = size;
            setLayoutParams(lp);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculWidth(w, h);
        onMesureCompleted();
    }

    protected void calculWidth(int w_input, int h_input) {
        mWidth = w_input;
        mHeight = h_input;
    }

    protected void onMesureCompleted() {
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mGoalAnim != null) mGoalAnim.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mCirclePaint.setColor(Color.rgb(mCurrentRGB[0], mCurrentRGB[1], mCurrentRGB[2]));
        // The radius is half the shorter side, so a view that is not square still gets a round,
        // centred circle.
        float r = Math.min(mWidth, mHeight) / 2f;
        canvas.drawCircle(mWidth / 2f, mHeight / 2f, r, mCirclePaint);
        if (isDrawIconText()) {
            // Moving the baseline down by half of ascent plus descent centres the glyphs
            // vertically; for example, an ascent of -15 and a descent of 4 move it 5.5 below the
            // middle.
            float y = mHeight / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
            canvas.drawText(mIconText, mWidth / 2f, y, mTextPaint);
        }
    }
}
