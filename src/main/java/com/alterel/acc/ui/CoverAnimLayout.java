/*
 * Plays a queued sequence of cover animations, one per app icon. Each event's icon scales and
 * fades in, then a ban icon scales in over it, and the next icon follows a fade-out of both.
 * addEvent queues events and restarts the sequence when it is idle or paused. The queue head stays
 * in place until its ban animation ends, so the fade step can still read it. clear() nulls the
 * handler and callback, after which each pending step ends through callbackFinish instead of
 * posting more work.
 */
package com.alterel.acc.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alterel.boost.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用遮盖一键加速动画效果
 * 
 */
public final class CoverAnimLayout extends RelativeLayout {

	private static final String TAG = "CoverAnimLayout";
	private static final boolean DEBUG = false;

	// animation start time + duration = fade start time;
	private static final long FADE_START_OFFSET = 150L;
	/**
	 * Each scale/alpha step lasts 150 ms; the fade starts 150 ms after it begins, so it runs from
	 * 150 to 300 ms.
	 */
	private static final long ALPHA_SCALE_DURATION = 150L;


	/**
	 * The first event draws its icon directly; each later one fades the previous icons out first.
	 */
	private boolean mFirstAnim = true;
	private View mRootView;
	private ImageView mBanIv;
	private ImageView mIconIv;
	private Handler mHandler = new Handler();
	/**
	 * Starts true so the first valid addEvent starts the sequence. mPause is set when the queue
	 * runs dry after a ban step.
	 */
	private boolean mFinished = true;
	private boolean mPause;
	private IAnimCallback mCallback;
	private List<Event> mListEvent = new ArrayList<Event>();

	public CoverAnimLayout(Context context) {
		super(context);
		init();
	}

	public CoverAnimLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CoverAnimLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public synchronized void setCallback(IAnimCallback cb) {
		mCallback = cb;
	}

	/**
	 * After this, startAnim and the animation listeners call callbackFinish instead of posting;
	 * since the callback is null too, nothing is reported.
	 */
	public synchronized void clear() {
		mHandler = null;
		mCallback = null;
	}

	/**
	 * Events without an icon are dropped. The sequence is started only when it is finished or
	 * paused; while it runs, the event is just queued.
	 */
	public synchronized void addEvent(Event event) {
		if (event == null || !event.isValid()) {
			return;
		}

		mListEvent.add(event);

		if (mFinished) {
			mFinished = false;
		} else if (mPause) {
			mPause = false;
		} else {
			return;
		}

		startAnim();
	}

	private void init() {
		Context context = getContext();
		mRootView = LayoutInflater.from(context).inflate(
				R.layout.cover_anim_layout, this);
		mIconIv = (ImageView) mRootView.findViewById(R.id.iconIv);
		mBanIv = (ImageView) mRootView.findViewById(R.id.banIv);
		
		// The ban icon stays invisible until DrawBanIconRunnable shows it.
		mBanIv.setImageDrawable(context.getResources().getDrawable(R.drawable.acc_tag_cover_ban));
		mBanIv.setVisibility(View.INVISIBLE);
	}

	private synchronized void startAnim() {
		if (mHandler == null) { // clear
			callbackFinish();
			return;
		}

		// An empty queue pauses the sequence; the next addEvent resumes it.
		if (mListEvent.isEmpty()) {
			mPause = true;
			return;
		}

		// The head is not removed here. It is removed only after its ban animation ends.
		Event event = mListEvent.get(0);
		if (mFirstAnim) {
			mFirstAnim = false;
			mHandler.post(new DrawAppIconRunnable(event.icon));
		} else {
			mHandler.post(new FadeRunnable());
		}
	}

	/**
	 * Reports onAnimProgress(true) and marks the sequence finished, both only when a callback is
	 * set.
	 */
	public synchronized void callbackFinish() {
		if (mCallback != null) {
			mCallback.onAnimProgress(true);
			mFinished = true;
		}
	}

	/**
	 * 画应用图标
	 * 
	 */
	public final class DrawAppIconRunnable implements Runnable {

		private Drawable icon;

		public DrawAppIconRunnable(Drawable d) {
			icon = d;
		}

		@Override
		public final void run() {
			Animation alphaAnim = new AlphaAnimation(0, 1.0f);
			Animation scale = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

			AnimationSet animGroup = new AnimationSet(true);

			alphaAnim.setDuration(ALPHA_SCALE_DURATION);
			scale.setDuration(ALPHA_SCALE_DURATION);
			animGroup.addAnimation(alphaAnim);
			animGroup.addAnimation(scale);
			animGroup.setFillAfter(true);

			animGroup.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// Each icon start asks the callback to refresh its number; with no callback
					// the sequence is finished instead.
					synchronized (CoverAnimLayout.this) {
						if (mCallback == null) {
							callbackFinish();
						} else {
							mCallback.onAnimRefreshNumber();
						}
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					synchronized (CoverAnimLayout.this) {
						if (mHandler == null) {
							callbackFinish();
						} else {
							// Timeline: the icon grows over 0–150 ms and the ban icon starts about
							// 100 ms after that, running for another 150 ms.
							mHandler.postDelayed(new DrawBanIconRunnable(), 100L);
						}
					}
				}
			});

			mIconIv.setImageDrawable(icon);
			mIconIv.startAnimation(animGroup);
			// The ban icon is hidden while the new app icon grows.
			mBanIv.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 画禁止图标
	 * 
	 */
	private final class DrawBanIconRunnable implements Runnable {

		@Override
		public final void run() {
			Animation alphaAnim = new AlphaAnimation(0, 1.0f);
			Animation scale = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

			AnimationSet animGroup = new AnimationSet(true);
			alphaAnim.setDuration(ALPHA_SCALE_DURATION);
			scale.setDuration(ALPHA_SCALE_DURATION);
			animGroup.addAnimation(alphaAnim);
			animGroup.addAnimation(scale);
			animGroup.setFillAfter(true);

			animGroup.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					synchronized (CoverAnimLayout.this) {
						// Example queue [progress a, progress b, finish c]: after a's ban step,
						// onAnimProgress(false) fires and a is removed. The same happens for b;
						// after c, it is removed and onAnimProgress(true) fires. Any id other than
						// ID_FINISH counts as progress.
						if (mListEvent.isEmpty()) {
							mPause = true;
						} else {
							Event event = mListEvent.get(0);
							if (event == null) {
								callbackFinish();
							} else if (Event.ID_FINISH != event.id) {
							    if (mCallback != null) {
							        mCallback.onAnimProgress(false);
							    }
								mListEvent.remove(0);
								startAnim();
							} else {
								mListEvent.remove(0);
								callbackFinish();
							}
						}
					}
				}
			});

			mBanIv.setVisibility(View.VISIBLE);
			mBanIv.startAnimation(animGroup);
		}
	}

	/**
	 * Fades both icons out with one shared animation, then draws the queue head's icon. startAnim
	 * posts this only when the queue is non-empty, and the head is removed only after a ban step
	 * ends.
	 */
	private final class FadeRunnable implements Runnable {

		@Override
		public final void run() {
			Animation animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setDuration(ALPHA_SCALE_DURATION);
			animation.setStartOffset(FADE_START_OFFSET);
			animation.setFillAfter(true);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					synchronized (CoverAnimLayout.this) {
						if (mHandler == null) {
							callbackFinish();
						} else {
							Event event = mListEvent.get(0);
							if (event == null) {
								callbackFinish();
							} else {
								mHandler.post(new DrawAppIconRunnable(event.icon));
							}
						}
					}
				}
			});

			mBanIv.startAnimation(animation);
			mIconIv.startAnimation(animation);
		}
	}

	/**
	 * One queued cover step: id is ID_PROGRESS or ID_FINISH, and icon must be non-null for
	 * addEvent to accept it.
	 */
	public final static class Event {
	    public final static byte ID_PROGRESS = 1;
		public final static byte ID_FINISH = 2;
		public int id;
		/** 要画应用图标 */
		public Drawable icon;

		public boolean isValid() {
			return icon != null;
		}
	}

	/**
	 * onAnimRefreshNumber fires at each icon start; onAnimProgress(false) fires after each
	 * progress event, and onAnimProgress(true) fires at the end.
	 */
	public interface IAnimCallback {
		public void onAnimRefreshNumber();


		/**
		 * 单个应用动画完成会回调
		 * @param bStop 全部应用动画完成时为true
		 */
		public void onAnimProgress(boolean bStop);
	}
}
