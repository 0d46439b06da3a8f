/*
 * Turns horizontal drags on ListView rows into a lock gesture (drag right) or a dismiss request
 * (drag left), and animates rows away once a removal is confirmed. onTouch carries each gesture
 * through handleDownEvent, which finds the touched row and its data position, handleMoveEvent,
 * which slides the row's childLayout and fades the side icon views, and handleUpEvent, which by
 * distance either asks DismissCallbacks to show a dismiss dialog, springs the row back and then
 * locks it, or just springs it back. A confirmed removal goes through confirmDismiss, which slides
 * the row off, then performDismiss, which collapses its height. Collapses are batched in
 * mPendingDismisses and reported to onDismiss only when the last running one ends. Per-gesture
 * fields are set at down and cleared at up, so they are only meaningful between those two events.
 */
package com.alterel.ui.widget;

import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.func.process.ProcessModel;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class LockAndDimissListTouchListener implements View.OnTouchListener {
    /**
     * Scaled touch slop in pixels; horizontal travel must exceed it before the row starts
     * following the finger.
     */
    private int mSlop;                  // Slop
    private int mViewWidth = 1;         // 1 and not 0 to prevent dividing by zero
    private ListView mListView;           // listview

    // cache drawable item
    private View mLeftIconView;
    /**
     * Shown while dragging left, as mLeftIconView is while dragging right; handleUpEvent drops
     * both references at the end of every gesture.
     */
    private View mRightIconView;
    /**
     * The row's inner childLayout, which is what actually slides and fades.
     */
    private View mDownMoveView;

    /**
     * Rows whose height collapse is running. They are reported to onDismiss and reset once every
     * running collapse has ended.
     */
    private List<PendingDismissData> mPendingDismisses = new ArrayList<PendingDismissData>();
    /**
     * Counts height collapses started by performDismiss that have not ended yet; onDismiss fires
     * only when it falls back to zero.
     */
    private int mDismissAnimationRefCount = 0;

    private DismissCallbacks mCallbacks;  // listview的操作监听
    /**
     * System short animation duration in ms, used for every slide, fade and collapse, and in
     * quarter steps for the stagger in removeListAnimate.
     */
    private long mAnimationTime;

    private float mDownX;             // 按下开始坐标
    private int mDownPosition;        // 按下时的选中条目
    private boolean mSwiping;         // 手指移动距离是否大于mSlop

    private boolean mPaused;          // 不能操作

    /**
     * Data of the touched row when it is a ProcessModel; its checked state picks the left icon's
     * text, and it is cleared at up.
     */
    private ProcessModel mCurrentModel = null;
    /**
     * Coordinates of the previous move, used to accumulate xDistance and yDistance step by step.
     */
    private float xLast, yLast;

    /**
     * The list width is not read here because the list may not be laid out yet; onTouch and the
     * remove methods read it lazily.
     */
    public LockAndDimissListTouchListener(ListView listView, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        mSlop = vc.getScaledTouchSlop();
        mAnimationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        mListView = listView;
        mCallbacks = callbacks;
        if (Build.VERSION.SDK_INT >= 14) {
            isLowFlag = false;
        } else {
            isLowFlag = true;
        }
    }

    /**
     * deltaX seen at the previous move, so the right-drag resistance can scale only the newest
     * step.
     */
    private float lastX = 0;
    private boolean isLowFlag = false; // API 14 以下的系统

    /**
     * When false, onTouch only forwards each event to the view and no swipe handling happens.
     */
    private boolean isAllowTouchRemove = true;
    private float xDistance, yDistance;   // down up差
    private int[] mUnRemovePosition = null; // 不能移除的pos

    /**
     * Row offset used once a right drag passes a third of the width; 0 means the row follows
     * deltaX directly.
     */
    float translateX = 0;
    /**
     * mRemoveAllTime is the total ms of removeListAnimate's staggered slide and is what
     * getRemoveAllTimeLong returns.
     */
    private long startTime = 0, mRemoveAllTime = 0;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Values below 2 (the initial 1, or 0 from an unmeasured list) trigger a re-read of the
        // width.
        if (mViewWidth < 2) {
            mViewWidth = mListView.getWidth();
        }

        if (!isAllowTouchRemove) {
            view.onTouchEvent(motionEvent);
        } else {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Axis travel is accumulated per gesture, so both sums start from zero at each
                    // down.
                    xDistance = yDistance = 0f;
                    xLast = motionEvent.getX();
                    yLast = motionEvent.getY();
                    // The list sees the down first so its own press and scroll handling start;
                    // only for down does onTouch return handleDownEvent's result.
                    view.onTouchEvent(motionEvent);
                    return handleDownEvent(view, motionEvent);
                }

                case MotionEvent.ACTION_UP: {
                    handleUpEvent(view, motionEvent);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (!mPaused) {
                        final float curX = motionEvent.getX();
                        final float curY = motionEvent.getY();
                        // Absolute steps are summed per axis; once vertical travel is larger,
                        // moves are left to the list for scrolling. Steps (5,2) then (3,6) give
                        // x=8, y=8, which still counts as horizontal.
                        xDistance += Math.abs(curX - xLast);
                        yDistance += Math.abs(curY - yLast);
                        xLast = curX;
                        yLast = curY;
                        if (xDistance < yDistance) {
                            break;
                        }
                        handleMoveEvent(view, motionEvent);
                    }
                    break;
                }
            }
        }
        // Returning false lets the list's own onTouchEvent also process moves and ups, so
        // scrolling and clicks keep working.
        return false;
    }

    /**
     * Hit-tests the touch point against visible children and records the row's data position and
     * slide view. Returns false when paused, outside every row, when isTouchValidNow refuses, or
     * when canDismiss rejects the position.
     */
    private boolean handleDownEvent(View view, MotionEvent motionEvent) {
        if (mPaused) {
            return false;
        }
        translateX = 0;
        lastX = 0;
        mDownX = 0;
        Rect rect = new Rect();
        int childCount = mListView.getChildCount();
        int[] listViewCoords = new int[2];
        mListView.getLocationOnScreen(listViewCoords);
        // Raw screen coordinates are shifted into list coordinates because getHitRect reports
        // child bounds in the parent's space.
        int x = (int) motionEvent.getRawX() - listViewCoords[0];
        int y = (int) motionEvent.getRawY() - listViewCoords[1];
        View child = null;
        boolean inValidArea = false;
        for(int i = 0; i < childCount; i ++) {
            child = mListView.getChildAt(i);
            child.getHitRect(rect);
            if(rect.contains(x,y)) {
                inValidArea = true;
                break;
            }
        }

        // child still holds the last child when nothing was hit, so this flag and not a null check
        // tells whether a row was touched.
        if (!inValidArea) {
            return false;
        }

        if (!mCallbacks.isTouchValidNow()) {
            return false;
        }

        if (child != null) {
            // Find out which item to dismiss
            mDownX = motionEvent.getRawX();
            // Subtracting header rows makes the position an adapter data index; touching a header
            // gives a negative value.
            mDownPosition = mListView.getPositionForView(child) - mListView.getHeaderViewsCount();
            if (!mCallbacks.canDismiss(mDownPosition)) {
                return false;
            }
            mDownMoveView = child.findViewById(R.id.childLayout);
            if (mLeftIconView != null && mRightIconView != null) {
                // 不能移除的不点击
                if (null != mUnRemovePosition && mUnRemovePosition.length > 0) {
                    // The position is already recorded here, so the later move and up handlers
                    // also stop early for this row.
                    for (int pos : mUnRemovePosition)
                        if (mDownPosition == pos)
                            return true;
                }

                // Bounds check so getItemAtPosition is only asked for an index inside the list.
                if (mDownPosition >= 0 && mListView.getCount() > mDownPosition) {
                    boolean isChecked = false;
                    if (mListView.getItemAtPosition(mDownPosition) instanceof ProcessModel) {
                        mCurrentModel = (ProcessModel) mListView.getItemAtPosition(mDownPosition);
                        if (mCurrentModel != null) {
                            isChecked = mCurrentModel.isChecked();
                        }
                    }
                    if (!isChecked) {
                        ((TextView) mLeftIconView).setText(R.string.pm_item_unlock);
                        if (isLowFlag) {

                        } else {

                        }
                    } else {
                        ((TextView) mLeftIconView).setText(R.string.pm_item_lock);
                        if (isLowFlag) {

                        } else {

                        }
                    }
                }

                lastX = 0;
                if (isLowFlag) {

                } else {
                    // Icons start dim at 0.4 and handleMoveEvent raises their alpha as the drag
                    // grows.
                    ViewHelper.setAlpha(mLeftIconView, 0.4f);
                    ViewHelper.setAlpha(mRightIconView, 0.4f);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Decides the gesture's outcome from horizontal travel since down, finds which row the finger
     * was released over, and then resets every per-gesture field.
     */
    private void handleUpEvent(View view, MotionEvent motionEvent) {
        // 不能移除的不点击
        if (null != mUnRemovePosition && mUnRemovePosition.length > 0) {
            for (int pos : mUnRemovePosition)
                if (mDownPosition == pos)
                    return;
        }

        float deltaX = motionEvent.getRawX() - mDownX;
        boolean dismiss = false;
        boolean dismissRight = false;
        // 获取point位置
        Rect rect = new Rect();
        int childCount = mListView.getChildCount();
        int[] listViewCoords = new int[2];
        mListView.getLocationOnScreen(listViewCoords);
        int x = (int) motionEvent.getRawX() - listViewCoords[0];
        int y = (int) motionEvent.getRawY() - listViewCoords[1];
        View child;
        // upPosition is first visible position plus child index, minus header rows. The
        // dialog only opens when it equals mDownPosition.
        int upPosition = ListView.INVALID_POSITION;
        for (int i = 0; i < childCount; i++) {
            child = mListView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                upPosition = mListView.getFirstVisiblePosition() + i - mListView.getHeaderViewsCount();
                break;
            }
        }

        // With a width of 800 a left drag must exceed 300 px (800*3/8) and a right drag 266 px
        // (integer 800/3).
        if ((deltaX < 0 && Math.abs(deltaX) > mViewWidth * 3 / 8) || deltaX > mViewWidth / 3) { // 向左移动超过3/8，向右移动超过1/3 认为触发
            dismiss = true;
            dismissRight = deltaX > 0;
        }

        // Copied into finals because the fields are cleared at the end of this method, before the
        // animation listener runs.
        final View leftView = mLeftIconView;
        final View rightView = mRightIconView;
        final View downView = mDownMoveView;
        // canLock is asked with -1, not a row position, and is decided now rather than when the
        // animation ends.
        final boolean isLocked = dismiss && dismissRight && (mCallbacks == null || mCallbacks.canLock(-1));
        final int downPosition = mDownPosition;
        if (dismiss && !dismissRight) {
            // dismiss left 触发 dismiss 并弹出提示 dialog
            if (downView != null && mCallbacks != null && upPosition == mDownPosition) {
                mCallbacks.onShowDismissDialog(downView, leftView, rightView, null, downPosition);
            } else {
                performCancel(downView, leftView, rightView);
            }
        } else {
            // 复位；dismiss right 时在动画结束后触发lock
            if (deltaX < 0 && !isLowFlag && rightView != null) {
                ViewPropertyAnimator.animate(rightView).alpha(0).setDuration(mAnimationTime);
            }

            if (downView != null) {
                // Row springs back; the end listener hides both icons, restores their alpha and
                // offset, and only then reports onLock for a right dismiss.
                ViewPropertyAnimator.animate(mDownMoveView).translationX(0).alpha(1).setDuration(mAnimationTime).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (leftView != null) {
                            leftView.setVisibility(View.INVISIBLE);
                            if (!isLowFlag) {
                                ViewHelper.setAlpha(leftView, 1.0f);
                                ViewHelper.setTranslationX(leftView, 0.0f);
                            }
                        }
                        if (rightView != null) {
                            rightView.setVisibility(View.INVISIBLE);
                            if (!isLowFlag) {
                                ViewHelper.setAlpha(rightView, 1.0f);
                                ViewHelper.setTranslationX(rightView, 0.0f);
                            }
                        }

                        ViewHelper.setTranslationX(downView, 0f);
                        ViewHelper.setAlpha(downView, 1.0f);

                        if (isLocked && null != mCallbacks) {
                            mCallbacks.onLock(downPosition);
                        }
                    }
                });
            }
        }


        translateX = 0;
        lastX = 0;
        mLeftIconView = null;
        mRightIconView = null;
        mDownMoveView = null;
        mCurrentModel = null;
        mDownX = 0;
        // INVALID_POSITION marks that no gesture is in progress until the next successful down.
        mDownPosition = ListView.INVALID_POSITION;
        mSwiping = false;
    }

    /**
     * Follows a horizontal drag: past the slop the row tracks the finger, the icon on the revealed
     * side fades in, and a right drag meets growing resistance past a third of the width.
     */
    private boolean handleMoveEvent(View view, MotionEvent motionEvent) {
        // 不能移除的不点击
        if (null != mUnRemovePosition && mUnRemovePosition.length > 0) {
            for (int pos : mUnRemovePosition)
                if (mDownPosition == pos)
                    return true;
        }

        float deltaX = motionEvent.getRawX() - mDownX;
        // Once past the slop mSwiping stays true until up; the parent stops intercepting and the
        // list gets a cancel so its pressed highlight clears.
        if (Math.abs(deltaX) > mSlop) {
            mSwiping = true;
            mListView.requestDisallowInterceptTouchEvent(true);

            // Cancel ListView's touch (un-highlighting the item)
            MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
            cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
            mListView.onTouchEvent(cancelEvent);
            // The event came from obtain, so it is recycled here after use.
            cancelEvent.recycle();
        }

        if (mSwiping) {
            if (deltaX < 0) {
                if (!isLowFlag && mRightIconView != null && mDownMoveView != null) { // right side
                    // The icon is fully opaque at a third of the width and the row fades twice as
                    // slowly; width 900 and deltaX -150 give icon 0.5 and row 0.75.
                    ViewHelper.setAlpha(mRightIconView, Math.min(1.0f, 3 * (Math.abs(deltaX)) / mViewWidth));
                    ViewHelper.setAlpha(mDownMoveView, Math.min(1.0f, Math.min(1.0f, 1 - 3 * (Math.abs(deltaX)) / (mViewWidth * 2))));
                }
                translateX = 0;
            } else {
                // A right drag does nothing at all when the callbacks refuse locking.
                if (mCallbacks != null && !mCallbacks.canLock(-1)) {
                    return true;
                }

                if (deltaX > mViewWidth / 3) {
                    // Past a third of the width each new step is scaled by width/deltaX^1.5 and
                    // added to translateX, which starts at width/3. Width 900, lastX 390, deltaX
                    // 400: step 10*900/(20*400)=1.125, so the row sits at 301.125.
                    float temp = (deltaX - lastX);
                    temp = temp * mViewWidth / ((float) Math.sqrt(deltaX) * deltaX);
                    if (translateX == 0) {
                        translateX = mViewWidth / 3;
                    }
                    translateX += temp;
                } else {
                    translateX = 0;
                }

                if (!isLowFlag && mLeftIconView != null) { // left side
                    ViewHelper.setAlpha(mLeftIconView, Math.min(1.0f, 3 * (Math.abs(deltaX)) / mViewWidth));
                }
            }

            lastX = deltaX;
            if (mDownMoveView != null) {
                // Zero translateX means no resistance is active, so the row takes the raw deltaX.
                ViewHelper.setTranslationX(mDownMoveView, translateX == 0 ? deltaX : translateX);
            }

            // Only the icon on the side being revealed is visible: left for right drags, right for
            // left drags.
            if (mLeftIconView != null && mRightIconView != null) {
                int leftVisibility = mLeftIconView.getVisibility();
                int rightVisibility = mRightIconView.getVisibility();

                if (deltaX > 0) {
                    if (rightVisibility != View.INVISIBLE) {
                        mRightIconView.setVisibility(View.INVISIBLE);
                    }
                    if (leftVisibility != View.VISIBLE) {
                        mLeftIconView.setVisibility(View.VISIBLE);
                    }
                } else if (deltaX < 0) {
                    if (leftVisibility != View.INVISIBLE) {
                        mLeftIconView.setVisibility(View.INVISIBLE);
                    }
                    if (rightVisibility != View.VISIBLE) {
                        mRightIconView.setVisibility(View.VISIBLE);
                    }
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Slides the row back to rest and, when that ends, leaves both icons invisible with alpha and
     * offset reset; nothing happens when dismissView is null.
     */
    public void performCancel(final View dismissView, final View leftView, final View rightView) {
        if (dismissView != null) {
            ViewPropertyAnimator.animate(dismissView).translationX(0).alpha(1).setDuration(mAnimationTime).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    ViewHelper.setAlpha(dismissView, 1f);
                    ViewHelper.setTranslationX(dismissView, 0);

                    if (leftView != null) {
                        if (!isLowFlag) {
                            ViewHelper.setAlpha(leftView, 1.0f);
                            ViewHelper.setTranslationX(leftView, 0.0f);
                        }
                        leftView.setVisibility(View.INVISIBLE);
                    }
                    if (rightView != null) {
                        if (!isLowFlag) {
                            ViewHelper.setAlpha(rightView, 1.0f);
                            ViewHelper.setTranslationX(rightView, 0.0f);
                        }
                        rightView.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Slides the row a full width to the left while fading it, then hands it to performDismiss to
     * collapse. Below API 14 with both icons given, they are hidden at once instead of animated.
     * With a null dismissView no collapse starts and onDismiss is not called for this position.
     */
    public void confirmDismiss(final View dismissView, final View leftView, final View rightView, final int dismissPosition) {
        if (mViewWidth < 2) {
            mViewWidth = mListView.getWidth();
        }

        if (isLowFlag && leftView != null && rightView != null) {
            leftView.setVisibility(View.INVISIBLE);
            rightView.setVisibility(View.INVISIBLE);
        } else if (rightView != null) {
            ViewPropertyAnimator.animate(rightView)
                    .translationX(-mViewWidth)
                    .alpha(0.0f)
                    .setDuration(mAnimationTime);
        }

        if (dismissView != null) {
            ViewPropertyAnimator.animate(dismissView).translationX(-mViewWidth).alpha(0).setDuration(mAnimationTime).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    performDismiss(dismissView, leftView, rightView, dismissPosition);
                }
            });
        }
    }

    /**
     * Removes a row by its inner childLayout, passing the cached icon views along; null views and
     * negative positions are ignored.
     */
    public void removeSingleViewAnimate(View deleteView, int dismissPosition) {
        if (null == deleteView || dismissPosition < 0) {
            return;
        }
        if (mViewWidth < 2) {
            mViewWidth = mListView.getWidth();
        }
        startTime = System.currentTimeMillis();
        if (isLowFlag) {
            confirmDismiss(deleteView.findViewById(R.id.childLayout), mLeftIconView, mRightIconView, dismissPosition);
        } else {
            confirmDismiss(deleteView.findViewById(R.id.childLayout), mLeftIconView, mRightIconView, dismissPosition);
        }
    }

    /**
     * Removes the given view itself, with no icon views to hide or reset; null views and negative
     * positions are ignored.
     */
    public void removeSingleItemAnimate(View deleteView, int dismissPosition) {
        if (null == deleteView || dismissPosition < 0) {
            return;
        }
        if (mViewWidth < 2) {
            mViewWidth = mListView.getWidth();
        }
        startTime = System.currentTimeMillis();
        confirmDismiss(deleteView, null, null, dismissPosition);
    }

    /**
     * One row whose collapse is running: its data position plus the views whose alpha, offset and
     * height are reset after the batch ends.
     */
    class PendingDismissData implements Comparable<PendingDismissData> {
        public int position;
        public View view;
        public View lockView;
        public View leftView;
        public View rightView;

        public PendingDismissData(int position, View view, View leftView, View rightView) {
            this.position = position;
            this.view = view;
            this.leftView = leftView;
            this.rightView = rightView;
        }

        @Override
        public int compareTo(PendingDismissData other) {
            // Subtracting this from other sorts in descending position order: positions 2 and 5
            // sort as 5, 2.
            return other.position - this.position;
        }
    }

    /**
     * Sorts ascending and then fills the array back to front, so onDismiss gets positions highest
     * first: {3, 1, 2} becomes [3, 2, 1].
     */
    private void invokeCallback(Collection<Integer> positions) {
        ArrayList<Integer> positionsList = new ArrayList<Integer>(positions);
        Collections.sort(positionsList);

        int[] dismissPositions = new int[positionsList.size()];
        for (int i = 0; i < positionsList.size(); i++) {
            dismissPositions[i] = positionsList.get(positionsList.size() - 1 - i);
        }

        mCallbacks.onDismiss(mListView, dismissPositions);
    }

    public long getRemoveAllTimeLong() {
        return mRemoveAllTime;
    }

    /**
     * Slides every visible child off to the left in a stagger and calls onRemoveFinish when the
     * last one ends. Without animation the callback fires at once; with no visible children
     * nothing animates and onRemoveFinish is not called.
     */
    public void removeListAnimate(boolean needAnimate) {
        if (!needAnimate) {
            if (mCallbacks != null)
                mCallbacks.onRemoveFinish();
            return;
        }

        if (null == mListView) {
            return;
        }
        if (mViewWidth < 2) {
            mViewWidth = mListView.getWidth();
        }
        int childCount = mListView.getChildCount();
        final ArrayList<View> childList = new ArrayList<View>();
        for (int i = 0; i < childCount; i++) {
            int pos = i;
            if (pos < 0) {
                pos = 0;
            }
            View child = mListView.getChildAt(pos);
            childList.add(child);
            if (child != null) {
                if (i < childCount - 1) {
                    // Child i waits (i+1) quarter durations. With 3 children and 200 ms, the first
                    // two start at 50 and 100 ms, the last at 100 ms, so mRemoveAllTime is 300 ms.
                    ViewPropertyAnimator.animate(child).translationX(-mViewWidth).alpha(1).setStartDelay((pos + 1) * mAnimationTime / 4).setDuration(mAnimationTime);
                } else {
                    mRemoveAllTime = pos * mAnimationTime / 4 + mAnimationTime;
                    ViewPropertyAnimator.animate(child).translationX(-mViewWidth).setStartDelay(pos * mAnimationTime / 4).setDuration(mAnimationTime).alpha(1).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (mCallbacks != null)
                                mCallbacks.onRemoveFinish();
                            for (View view : childList) {
                                // Offsets are reset after the callback so the rows show in place
                                // again.
                                ViewHelper.setTranslationX(view, 0);
                            }
                            childList.clear();
                        }
                    });
                }
            }
        }
    }

    /**
     * Collapses the row's height frame by frame through its layout params. Each call joins the
     * shared batch, and only the collapse that brings the count back to zero reports all pending
     * positions and restores their views.
     */
    private void performDismiss(final View dismissView, final View leftView, final View rightView, final int dismissPosition) {
        if (leftView != null) {
            leftView.setVisibility(View.GONE);
        }
        if (rightView != null) {
            rightView.setVisibility(View.GONE);
        }
        final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
        final int originalHeight = dismissView.getHeight();

        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(mAnimationTime);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                --mDismissAnimationRefCount;
                if (mDismissAnimationRefCount > 0) {
                    return;
                }
                // Sorting uses compareTo, so positions reach onDismiss highest first and each
                // index stays valid if the items are removed in array order.
                Collections.sort(mPendingDismisses);

                int[] dismissPositions = new int[mPendingDismisses.size()];
                for (int i = mPendingDismisses.size() - 1; i >= 0; i--) {
                    dismissPositions[i] = mPendingDismisses.get(i).position;
                }

                mCallbacks.onDismiss(mListView, dismissPositions);

                ViewGroup.LayoutParams lp;
                for (PendingDismissData pendingDismiss : mPendingDismisses) {
                    if (pendingDismiss.leftView != null && !isLowFlag) {
                        ViewHelper.setAlpha(pendingDismiss.leftView, 1f);
                        ViewHelper.setTranslationX(pendingDismiss.leftView, 0);
                    }

                    if (pendingDismiss.rightView != null && !isLowFlag) {
                        ViewHelper.setAlpha(pendingDismiss.rightView, 1f);
                        ViewHelper.setTranslationX(pendingDismiss.rightView, 0);
                    }

                    if (pendingDismiss.lockView != null && !isLowFlag) {
                        ViewHelper.setAlpha(pendingDismiss.lockView, 1f);
                        ViewHelper.setTranslationX(pendingDismiss.lockView, 0);
                    }

                    if (pendingDismiss.view != null) {
                        ViewHelper.setAlpha(pendingDismiss.view, 1f);
                        ViewHelper.setTranslationX(pendingDismiss.view, 0);
                        lp = pendingDismiss.view.getLayoutParams();
                        // Height goes back to WRAP_CONTENT so the view takes its natural height
                        // again when the list reuses it for another row.
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        pendingDismiss.view.setLayoutParams(lp);
                    }
                }

                mPendingDismisses.clear();
            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                dismissView.setLayoutParams(lp);
            }
        });

        // Registered before start so the end listener finds it; two rows dismissed 50 ms apart are
        // reported together, because the first collapse to end sees the count still at 1 and
        // returns.
        mPendingDismisses.add(new PendingDismissData(dismissPosition, dismissView, leftView, rightView));
        mDismissAnimationRefCount++;
        animator.start();
    }

    /**
     * canDismiss and isTouchValidNow are asked at down, canLock with -1 during right drags and at
     * up, onShowDismissDialog after a left release on the same row (lockView is null), onLock
     * after the row springs back, onDismiss after a collapse batch, and onRemoveFinish after
     * removeListAnimate.
     */
    public interface DismissCallbacks {
        boolean canDismiss(int position);

        boolean canLock(int position);

        void onDismiss(ListView listView, int[] position);

        boolean isTouchValidNow();

        void onShowDismissDialog(View downView, View leftView, View rightView, View lockView, int dismissPosition);

        void onLock(int dismissPosition);

        void onRemoveFinish();
    }
}
