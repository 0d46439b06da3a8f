/*
 * Turns horizontal drags on the rows of an AbsListView into swipe gestures: dragging right past a
 * width-based threshold toggles a row's locked state, and dragging left past another threshold
 * slides the row out and collapses its height before reporting the removal. onTouch routes DOWN,
 * MOVE and UP/CANCEL to three handlers that share the picked row, its main, front and back
 * sub-views, the down coordinates and the swiping flag. DOWN must come first to pick the row, and
 * UP clears all of that state. Once horizontal motion dominates, a cancel event is sent to the
 * list so it stops scrolling. Results go out through OnSwipeCallback; smoothDismissListViewItem
 * runs the same kind of removal from code.
 */
package com.alterel.ui.junk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.alterel.boost.R;
import com.alterel.common.Commons;
import com.alterel.ui.widget.ViewCompatHelper;
import com.ixvatra.security.util.MyAlertDialog;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("Recycle")
public class JunkListViewListener implements View.OnTouchListener {
	/**
	 * Starts at 1 so the first onTouch reads the list width; it keeps being re-read while the list
	 * still reports a width below 2, such as before layout.
	 */
	private int mViewWidth = 1;
	/** 要拖动的View */
	private JunkWrapLayout mCurrentSwipeView;
	/** 拖动View的主内容 */
	private View mCurrentMainLayout;
	/** 拖动View的前面的View */
	private View mCurrentFrontView;
	/** 拖动View的后面的View */
	private View mCurrentBackView;
	/** Click时候按下的位置的x */
	private float mDownX;
	/** Click时候按下的位置的y */
	private float mDownY;
	/** 是否正在拖动 */
	private boolean mSwiping;
	/** 锁定或删除控件的动画是否正在播放 */
	private boolean mPaused;
	/** 过滤掉的方向 */
	private boolean mDisallowSwipe;
	/** 汇报对应的类 */
	private SwipReport mSwipReport = null;
	/**
	 * Positions of the row picked on DOWN, starting at -2, a value distinct from the -1 a row may
	 * report. MOVE and UP compare them with the view's current positions to detect that the view
	 * now shows another item.
	 */
	private int groupPosition = -2;
	private int childPosition = -2;

	/** 最小拖动距离超过多少距离认为移动View */
	private int mSlop;
	/**
	 * Platform short animation time, used for every slide and collapse here and as the stagger
	 * step in smoothDismissListViewItem.
	 */
	private long mAnimationTime;
	/** 监听的ListView */
	private AbsListView mListView;
	/** 用户回调 */
	private OnSwipeCallback mOnDismissCallback;
	private OnDismissNotVisibleViewCallback dismissNotVisibleViewCallback;
	/**
	 * Fractions of the list width; the constructor replaces these defaults with values picked by
	 * screen width.
	 */
	private float mLockCompleteRate = 0.33f;
	private float mDismissCompleteRate = 0.375f;

	/**
	 * Wider screens get a smaller fraction: 360dp gives 0.33, 600dp gives 0.22, 800dp gives 0.18.
	 */
	private float getLockCompleteRate(int widthDP) {
		return widthDP<480 ? .33f : (widthDP<720 ? .22f : .18f);
	}

	/**
	 * Same stepping for the left-swipe dismiss threshold: 360dp gives 0.375, 600dp gives 0.25,
	 * 800dp gives 0.2.
	 */
	private float getDismissCompleteRate(int widthDP) {
		return widthDP<480 ? .375f : (widthDP<720 ? .25f : .2f);
	}

	/**
	 * 构造回调函数
	 * 
	 * @param dismiss
	 */
	public JunkListViewListener(AbsListView dismiss) {
		ViewConfiguration vc = ViewConfiguration.get(dismiss.getContext());
		mSlop = vc.getScaledTouchSlop();
		mAnimationTime = dismiss.getContext().getResources()
				.getInteger(android.R.integer.config_shortAnimTime);

		// The rates are chosen from the device's screen width in dp, not from the list's own
		// width.
		int deviceWidth = dismiss.getContext().getResources().getDisplayMetrics().widthPixels;
		int widthDP = Commons.px2dip(dismiss.getContext(), deviceWidth);
		mLockCompleteRate = getLockCompleteRate(widthDP);
		mDismissCompleteRate = getDismissCompleteRate(widthDP);

		mListView = dismiss;
	}

	/**
	 * 设置回调
	 * 
	 * @param onDismiss
	 */
	public void setOnDismissCallback(OnSwipeCallback onDismiss) {
		this.mOnDismissCallback = onDismiss;
	}

	public void setDismissNotVisibleViewCallback(OnDismissNotVisibleViewCallback dismissNotVisibleViewCallback) {
		this.dismissNotVisibleViewCallback = dismissNotVisibleViewCallback;
	}

	/** 如果返回false，允许事件传递，否则去掉事件传递 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		boolean ret = false;
		// Called for every event before any check, so setOnDismissCallback must be called before
		// touches arrive.
		mOnDismissCallback.onTouch();
		if (mViewWidth < 2) {
			mViewWidth = mListView.getWidth();
		}

		// Masking removes the pointer index, so secondary-pointer actions match no case and return
		// false.
		switch (MotionEventCompat.getActionMasked(motionEvent)) {

		case MotionEvent.ACTION_DOWN:
			mSwipReport = new SwipReport();
			mDisallowSwipe = false;
			// DOWN and MOVE are handed to the view's own onTouchEvent here because this listener
			// may return true and consume them; UP and CANCEL return false, so the view handles
			// them itself.
			view.onTouchEvent(motionEvent);
			ret = handleDownEvent(motionEvent);
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDisallowSwipe = false;
			ret = handleUpEvent(motionEvent);
			break;

		case MotionEvent.ACTION_MOVE:
			view.onTouchEvent(motionEvent);
			ret = handleMoveEvent(motionEvent);
			break;
		}

		return ret;

	}

	/**
	 * 按下时找到View
	 * 
	 * @param motionEvent
	 * @return
	 */
	private boolean handleDownEvent(MotionEvent motionEvent) {
		if (mPaused) {
			return false;
		}

		JunkWrapLayout downView = null;
		Rect rect = new Rect();
		int[] listViewCoords = new int[2];
		mListView.getLocationOnScreen(listViewCoords);
		// Raw screen coordinates minus the list's screen origin give list-local coordinates, the
		// same space as the children's hit rects. Example: list at (0, 200), touch at raw (50,
		// 260) gives (50, 60).
		int x = (int) motionEvent.getRawX() - listViewCoords[0];
		int y = (int) motionEvent.getRawY() - listViewCoords[1];
		int childCount = mListView.getChildCount();

		for (int i = 0; i < childCount && downView == null; i++) {
			View child = mListView.getChildAt(i);
			child.getHitRect(rect);
			if (rect.contains(x, y)) {
				if (child instanceof JunkWrapLayout) {
					downView = (JunkWrapLayout) child;
				} else {
					// A touch on a child that is not a JunkWrapLayout is left to the list.
					return false;
				}
			}
		}
		// If no child was hit, true is still returned but no row is picked, so MOVE and UP return
		// early.
		if (downView != null) {
			if (mSwipReport != null) {
				if (downView.getChildPosition() == -1) {
					mSwipReport.item = true;
				}
				mSwipReport.islock = downView.isLocked();
			}

			if (downView.isMoveable()) {
				mDownX = motionEvent.getRawX();
				mDownY = motionEvent.getRawY();
				mCurrentSwipeView = downView;
				mCurrentMainLayout = downView.findViewById(R.id.main_layout);
				mCurrentFrontView = downView.findViewById(R.id.front_layout);
				mCurrentBackView = downView.findViewById(R.id.back_layout);

				// Without all three sub-views the front and back fields are left null, which makes
				// MOVE and UP return early.
				if (mCurrentMainLayout == null || mCurrentFrontView == null
						|| mCurrentBackView == null) {
					return false;
				}

				groupPosition = downView.getGroupPosition();
				childPosition = downView.getChildPosition();
			}
		}
		return true;
	}

	/**
	 * 移动时动画
	 * 
	 * @param motionEvent
	 * @return
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	private boolean handleMoveEvent(MotionEvent motionEvent) {
		if (mCurrentFrontView == null || mCurrentBackView == null
				|| mCurrentSwipeView == null || mPaused) {
			return false;
		}

		// The view may now show another item, so the gesture is ignored.
		if (groupPosition != mCurrentSwipeView.getGroupPosition()
				|| childPosition != mCurrentSwipeView.getChildPosition()) {
			return false;
		}
		View swipeView = mCurrentFrontView;

		float currentX = motionEvent.getRawX();
		float currentY = motionEvent.getRawY();
		float deltaX = currentX - mDownX;
		float deltaY = currentY - mDownY;
		// stop listview from scrolling vertically
		if (!mDisallowSwipe && Math.abs(deltaX) > mSlop * 2
				&& Math.abs(deltaX) > Math.abs(deltaY) * 2) {
			// A swipe starts once |deltaX| is more than twice the slop and more than twice
			// |deltaY|. Example with slop 16px: deltaX 40 and deltaY 15 pass (40 > 32 and 40 >
			// 30); deltaY 25 would not.
			mSwiping = true;
			// A copy of the event turned into CANCEL, with its pointer index kept, makes the list
			// drop its own scroll or press handling.
			MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
			cancelEvent
					.setAction(MotionEvent.ACTION_CANCEL
							| (MotionEventCompat.getActionIndex(motionEvent) << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
			mListView.onTouchEvent(cancelEvent);
		}

		// Until the thresholds above are met, MOVE does nothing and returns false.
		if (!mSwiping) {
			return false;
		}

		// 处理动画
		final boolean isRight = (deltaX > 0);
		// Direction comes from the sign of the total drag since DOWN, so it can flip during a
		// gesture; the report keeps only the first direction seen.
		if (isRight) {
			if (mSwipReport != null) {
				mSwipReport.setDirection(true);
			}

			mCurrentSwipeView.beginRightSwipe();

			boolean locked = false;
			// Past the lock threshold the extra drag moves the row at a third of the finger's
			// speed. Example: width 1080 and rate 0.33 give 356.4px; deltaX 500 becomes 356.4 +
			// 143.6 / 3 ≈ 404.3.
			if (deltaX > mViewWidth * mLockCompleteRate) {
				locked = true;
				deltaX = mViewWidth * mLockCompleteRate
						+ (deltaX - mViewWidth * mLockCompleteRate) / 3;
			}
			mCurrentSwipeView.changeLockText(locked);
			ViewHelper.setTranslationX(swipeView, deltaX);
			// The back view fades in, reaching full opacity at the lock threshold.
			ViewCompatHelper.setAlpha(
					mCurrentBackView,
					Math.min(1, Math.abs(deltaX) / (mViewWidth * mLockCompleteRate)));
		} else {
			if (mSwipReport != null) {
				mSwipReport.setDirection(false);
			}
			mCurrentSwipeView.beginLeftSwipe();
			ViewHelper.setTranslationX(swipeView, deltaX);
			// The back view is fully opaque at the dismiss threshold and the front view fades to 0
			// at twice it. Example: width 1080 and rate 0.375 give 405px; at deltaX -405 the front
			// alpha is 0.5.
			ViewCompatHelper.setAlpha(mCurrentBackView,
					Math.min(1, Math.abs(deltaX) / (mViewWidth * mDismissCompleteRate)));
			ViewCompatHelper.setAlpha(
					mCurrentFrontView,
					Math.min(1, Math.min(1, 1 - Math.abs(deltaX) / (mViewWidth * 2 * mDismissCompleteRate))));
		}

		return true;
	}

	/**
	 * 放下的时候处理动画
	 * 
	 * @param motionEvent
	 * @return
	 */
	private boolean handleUpEvent(MotionEvent motionEvent) {
		if (mCurrentFrontView == null || mCurrentSwipeView == null) {
			return false;
		}

		// The picked view now shows another item: it is reverted and the state cleared without a
		// report.
		if (groupPosition != mCurrentSwipeView.getGroupPosition()
				|| childPosition != mCurrentSwipeView.getChildPosition()) {
			mCurrentSwipeView.revert();
			mCurrentSwipeView = null;
			mCurrentMainLayout = null;
			mCurrentFrontView = null;
			mCurrentBackView = null;
			mSwiping = false;
			return false;
		}
		// Copied into finals because the fields are cleared at the end of this method, before the
		// animation and dialog callbacks run.
		final View frontView = mCurrentFrontView;
		final View backView = mCurrentBackView;
		final JunkWrapLayout swipeView = mCurrentSwipeView;
		final View mainView = mCurrentMainLayout;
		final int swipeGroup = groupPosition;
		final int swipeChild = childPosition;

		final float deltaX = motionEvent.getRawX() - mDownX;
		boolean dismiss = false;
		boolean dismissRight = false;
		// Uses the raw, undamped drag; right uses the lock threshold and left uses the dismiss
		// threshold.
		if (deltaX > mViewWidth * mLockCompleteRate || deltaX < -mViewWidth * mDismissCompleteRate) {
			dismiss = true;
			dismissRight = (deltaX > 0);
		}
		// Without a swipe (a tap or a short drag) nothing is animated, but the state is still
		// cleared below.
		if (mSwiping) {

			if (dismiss) {
				if (dismissRight) {
					if (mSwipReport != null) {
						mSwipReport.setLastDirection(true);
						mSwipReport.isdone = true;
					}
					// Right swipe: the front view slides back to 0, then the row's lock state is
					// flipped and onRightSwipe is posted to run after the animation callback
					// returns.
					ViewPropertyAnimator.animate(frontView)
							.translationX(0)
							.setDuration(mAnimationTime)
							.setListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									// 视图恢复到原位置
									swipeView.setLocked(!swipeView.isLocked());
									swipeView.revert();
									mListView.post(new Runnable() {
										@Override
										public void run() {
											mOnDismissCallback.onRightSwipe(swipeGroup, swipeChild);
										}
									});
								}
							});
				} else {
					if (mSwipReport != null) {
						mSwipReport.setLastDirection(false);
						mSwipReport.isdone = true;
					}

					// Still the positions from DOWN at this point. If the callback returns true, a
					// dialog asks first: cancelling it or the negative button slides the row back,
					// the positive button runs startDismiss.
					if (mOnDismissCallback.alertBeforeDismiss(groupPosition, childPosition)) {
						MyAlertDialog.Builder dialogBuild = new MyAlertDialog.Builder(
								mListView.getContext());
						if (swipeView.getItemName() != null) {
							dialogBuild.setTitle(swipeView.getItemName());
						}
						dialogBuild.setMessage(R.string.clean_locked_item_tips);
						dialogBuild.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								ViewPropertyAnimator.animate(frontView)
										.translationX(0)
										.setDuration(mAnimationTime)
										.setListener(new AnimatorListenerAdapter() {
											@Override
											public void onAnimationEnd(Animator animation) {
												swipeView.revert();
											}
										});
							}
						});
						dialogBuild.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								ViewPropertyAnimator.animate(frontView)
										.translationX(0)
										.setDuration(mAnimationTime)
										.setListener(new AnimatorListenerAdapter() {
											@Override public void onAnimationEnd(Animator animation) {
												swipeView.revert();
											}
										});
							}
						});
						dialogBuild.setPositiveButton(R.string.btn_clean, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								startDismiss(deltaX, swipeView, mainView, frontView, backView);
							}
						});
						// Touching outside the dialog cancels it, which takes the slide-back path
						// in onCancel.
						dialogBuild.show().setCanceledOnTouchOutside(true);
					} else {
						startDismiss(deltaX, swipeView, mainView, frontView, backView);
					}
				}
			} else {
				// Released below both thresholds: the front view slides back and the row reverts.
				ViewPropertyAnimator.animate(frontView)
						.translationX(0)
						.setDuration(mAnimationTime)
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								swipeView.revert();
							}
						});
			}
		}

		// Returning false lets the list handle the UP as well.
		if (mSwipReport != null) {
			mSwipReport.report();
			mSwipReport = null;
		}
		mDownX = 0;
		mCurrentSwipeView = null;
		mCurrentMainLayout = null;
		mCurrentFrontView = null;
		mCurrentBackView = null;
		mSwiping = false;
		return false;
	}

	protected void startDismiss(float deltaX, final JunkWrapLayout swipeView, final View mainView, final View frontView,
			final View backView) {
		// The whole main layout slides left by the list width, and only then does its height
		// collapse.
		ViewPropertyAnimator.animate(mainView)
				.translationX(-mViewWidth)
				.setDuration(mAnimationTime)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						performDismiss(swipeView, mainView, frontView, backView);
					}
				});
	}

	final private void performDismiss(final JunkWrapLayout swipeItemView,
			final View mainView, final View frontView, final View backView) {
		// Animate the dismissed list item to zero-height and fire the
		// dismiss callback when the animation has completed. This triggers
		// layout on each animation frame.

		final ViewGroup.LayoutParams lp = mainView.getLayoutParams();
		// Height animates from its measured value down to 1, setting the layout params on every
		// frame so the rows below move up.
		final int originalHeight = mainView.getHeight();

		ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1)
				.setDuration(mAnimationTime);

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				lp.height = (Integer) valueAnimator.getAnimatedValue();
				mainView.setLayoutParams(lp);
			}
		});

		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// 删除或者锁定动画执行完毕

				mListView.post(new Runnable() {
					@Override
					public void run() {
						// Positions are read from the view when the collapse ends, and the
						// callback runs before the view is reset.
						mOnDismissCallback.onDismiss(swipeItemView.getGroupPosition(),
								swipeItemView.getChildPosition());
						// Reset view presentation
						ViewGroup.LayoutParams lp = mainView.getLayoutParams();
						lp.height = originalHeight;
						mainView.setLayoutParams(lp);
						ViewHelper.setTranslationX(frontView,0);
						ViewCompatHelper.setAlpha(frontView, 1f);

						backView.setVisibility(View.GONE);
						backView.setBackgroundColor(0);
						ViewCompatHelper.setAlpha(backView, 1f);
						ViewHelper.setTranslationX(mainView,0);
						swipeItemView.revertStatus();
					}
				});
			}
		});
		animator.start();
	}

	public void smoothDismissListViewItem(int groupPosition, int childPosition) {
		// -1 and -1 select every visible row whose isEnableDelete is true; otherwise only the
		// first visible row matching both positions. Only rows that are laid out now are searched.
		boolean bAll = groupPosition == -1 && childPosition == -1 ? true : false;
		final AbsListView listView = mListView;
		final int viewWidth = listView.getWidth();
		// 找移动view
		int childCount = listView.getChildCount();
		List<JunkWrapLayout> movingViewList = new ArrayList<JunkWrapLayout>();

		for (int i = 0; i < childCount; i++) {
			View child = listView.getChildAt(i);
			if (child instanceof JunkWrapLayout) {
				JunkWrapLayout swipeChild = (JunkWrapLayout) child;
				if (bAll && swipeChild.isEnableDelete()) {
					movingViewList.add(swipeChild);
					continue;
				}
				if (swipeChild.getGroupPosition() == groupPosition && swipeChild.getChildPosition() == childPosition) {
					movingViewList.add(swipeChild);
					break;
				}
			}
		}

		if (!movingViewList.isEmpty()) {
			int pos = 0;
			// Each row starts a quarter of mAnimationTime after the previous one; with 200ms that
			// is 0, 50, 100ms.
			for (final JunkWrapLayout movingView : movingViewList) {
				final long animationTime = listView.getContext().getResources()
						.getInteger(android.R.integer.config_shortAnimTime);
				final View frontView = movingView.findViewById(R.id.front_layout);
				View backView = movingView.findViewById(R.id.back_layout);
				// These are the method arguments, so with -1 and -1 onDismiss is called with -1,
				// -1 once for each animated row.
				final int g = groupPosition;
				final int c = childPosition;

				if (backView != null) {
					backView.setVisibility(View.GONE);
					backView.setBackgroundColor(0);
					ViewCompatHelper.setAlpha(backView, 1f);
				}
				// Here only the front view slides out and collapses, not the main layout as in
				// performDismiss.
				ViewPropertyAnimator
						.animate(frontView)
						.translationX(-viewWidth)
						.setDuration(animationTime)
						.setStartDelay(pos * mAnimationTime / 4)
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								// 缩放
								final ViewGroup.LayoutParams lp = frontView.getLayoutParams();
								final int originalHeight = frontView.getHeight();
								ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(
										animationTime);

								animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
									@Override
									public void onAnimationUpdate(ValueAnimator valueAnimator) {
										lp.height = (Integer) valueAnimator.getAnimatedValue();
										frontView.setLayoutParams(lp);
									}
								});

								animator.addListener(new AnimatorListenerAdapter() {
									@Override
									public void onAnimationEnd(Animator animation) {
										// 删除动画执行完毕
										listView.post(new Runnable() {
											@Override
											public void run() {
												// final removing
												mOnDismissCallback.onDismiss(g, c);
												// The front view's translation and height are
												// restored after the callback.
												ViewHelper.setTranslationX(frontView, 0);
												ViewGroup.LayoutParams lp = frontView.getLayoutParams();
												lp.height = originalHeight;
												frontView.setLayoutParams(lp);
											}
										});
									}
								});
								animator.start();
							}
						});
				pos++;
			}
		} else if (dismissNotVisibleViewCallback != null) {
			dismissNotVisibleViewCallback.onDismissNotVisibleView(groupPosition, childPosition);
		}

	}

	/**
	 * Gathers facts about one gesture: the first direction dragged, the final direction of a
	 * completed swipe, whether the row was locked at DOWN, and whether its child position was -1.
	 */
	private class SwipReport {

		public boolean mbHaveSetDirection = false;
		public boolean isdone = false;
		private boolean isRight = true;
		public boolean islock = false;
		public boolean item = false;

		/**
		 * Only the first call sets the direction; setLastDirection overwrites it.
		 */
		public void setDirection(final boolean bRight) {
			if (!mbHaveSetDirection) {
				isRight = bRight;
				mbHaveSetDirection = true;
			}
		}

		public void setLastDirection(final boolean bRight) {
			isRight = bRight;
		}

		public void report() {
			if (!mbHaveSetDirection) {
				return;
			}
		}
	}

	/**
	 * alertBeforeDismiss is asked before a left dismiss and a true result shows a confirmation
	 * dialog; onRightSwipe follows a lock toggle, onDismiss follows a collapse, and onTouch runs
	 * for every event.
	 */
	public interface OnSwipeCallback {

		boolean alertBeforeDismiss(int groupPosition, int childPosition);

		void onDismiss(int groupPosition, int childPosition);

		void onLeftSwipe(int groupPosition, int childPosition);

		void onRightSwipe(int groupPosition, int childPosition);

		void onTouch();
	}

	/**
	 * Used by smoothDismissListViewItem when no matching row is on screen.
	 */
	public interface OnDismissNotVisibleViewCallback {
		void onDismissNotVisibleView(int groupPosition, int childPosition);
	}
}
