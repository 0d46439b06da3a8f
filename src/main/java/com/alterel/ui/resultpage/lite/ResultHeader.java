/*
 * Fills a result-page header from a ResultPadInfo and plays a chained entrance animation. The icon
 * block slides in first. When it ends, the title, number and description texts, four star views
 * and a sliding intro strip all start. setInfo fills the views and stores the listener that the
 * description animation calls when it ends. The intro strip replays its slide-and-fade through
 * posted runnables until a counter passes 2. clear cancels those posts and hides the strip.
 */
package com.alterel.ui.resultpage.lite;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.common.Commons;
import com.alterel.ui.anim.AnimationListenerAdapter;
import com.alterel.ui.resultpage.ResultPadInfo;
import com.alterel.util.DimenUtils;
import com.ixvatra.security.MoSecurityApplication;

public class ResultHeader extends RelativeLayout {

	/**
	 * Raised just before each intro play and checked when a play ends. Trace: the first play sets
	 * it to 1 and the second to 2, and both schedule a repeat; the third sets it to 3, and its end
	 * sees 3 > 2 and calls clear. The strip therefore plays three times. Nothing in this class
	 * sets it back to 0.
	 */
	private int mIntroRunableCount = 0;

	private ResultPadInfo mPadInfo;
	/**
	 * Receives onFinished when the description text's move-in ends; it may be null, in which case
	 * nothing is called.
	 */
	private HeaderAnimaFinishL mL;

	private ImageView mIcon;
	private TextView mTitle;
	private TextView mTotal;

	private RelativeLayout mIconLayout;
	private RelativeLayout mCleanRl;
	private TextView mCleanNumber;
	private TextView mCleanUnit;
	
	private LinearLayout introView;

	public ResultHeader(Context context) {
		this(context, null);
	}

	public ResultHeader(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The layout is inflated into this view itself, so init's findViewById lookups can find
		// its children; init must come after the inflate.
		LayoutInflater.from(context).inflate(R.layout.result_view_header, this);
		init();

	}

	/**
	 * 设置header内容
	 */
	public void setInfo(ResultPadInfo padInfo, HeaderAnimaFinishL l) {
		mPadInfo = padInfo;
		mL = l;
		initView();
	}

	private void initView() {
		// Only a positive resource id replaces the icon background; 0 or less keeps whatever the
		// layout set.
		if (mPadInfo.mIconId > 0) {
			mIcon.setBackgroundResource(mPadInfo.mIconId);
		}
		mTitle.setText(mPadInfo.mTitle);

		// With a unit, the number and the unit go into separate views, and the number font is
		// loaded from assets on every call. Without one, the plain subtitle goes into the number
		// view at 16sp with a 5dp margin change, and the unit view is hidden.
		if (mPadInfo.mHasUnit) {
			Typeface typeface = Typeface.createFromAsset(MoSecurityApplication
					.getInstance().getAssets(),
					"fonts/GothamBook_number.ttf");
			mCleanNumber.setTypeface(typeface);
			mCleanNumber.setText(mPadInfo.mNumberSubTitle);
			mCleanUnit.setText(mPadInfo.mUnitSubTitle);
		} else {
			// 加速页面
			mCleanNumber.setTextSize(16f);
			mCleanNumber.setText(mPadInfo.mSubTitle);
			DimenUtils
					.updateLayoutMargin(mCleanNumber, DimenUtils.dp2px(5f), -3,
							-3, -3);
			mCleanUnit.setVisibility(View.GONE);
		}
		mTotal.setText(mPadInfo.mDescText);
		// When no share button is wanted, every compound drawable is removed from the description
		// text; otherwise the layout's drawables stay.
		if (!mPadInfo.mShowShareButton) {
			mTotal.setCompoundDrawables(null, null, null, null);
		}
	}

	private void init() {
		mIcon = (ImageView) findViewById(R.id.result_header_icon);
		mTitle = (TextView) findViewById(R.id.result_header_title);
		mTotal = (TextView) findViewById(R.id.total);
		mIconLayout = (RelativeLayout) findViewById(R.id.header_icon_layout);
		mCleanRl = (RelativeLayout) findViewById(R.id.clean_layout);
		mCleanNumber = (TextView) findViewById(R.id.clean_number);
		mCleanUnit = (TextView) findViewById(R.id.clean_unit);
		introView = (LinearLayout) findViewById(R.id.header_sliding_intro);
	}

	public void startAnima() {
		startIconAnima();
	}

	/**
	 * Each star gets its own loaded instance of the same resource, so the start offsets of 0, 100,
	 * 200 and 300 ms stagger them without affecting one another.
	 */
	private void startStarAnimation() {
		AnimationSet a1 = (AnimationSet) AnimationUtils.loadAnimation(getContext(),
				R.anim.result_start_animation);
		AnimationSet a2 = (AnimationSet) AnimationUtils.loadAnimation(getContext(),
				R.anim.result_start_animation);
		a2.setStartOffset(100);
		AnimationSet a3 = (AnimationSet) AnimationUtils.loadAnimation(getContext(),
				R.anim.result_start_animation);
		a3.setStartOffset(200);
		AnimationSet a4 = (AnimationSet) AnimationUtils.loadAnimation(getContext(),
				R.anim.result_start_animation);
		a4.setStartOffset(300);

		findViewById(R.id.first_star).startAnimation(a1);
		findViewById(R.id.second_star).startAnimation(a2);
		findViewById(R.id.three_star).startAnimation(a3);
		findViewById(R.id.four_star).startAnimation(a4);
	}

	/**
	 * Nothing plays if the icon layout was not found, and then the later steps never run either.
	 * setAnimation plus VISIBLE starts the animation on the next draw. Its end triggers the texts,
	 * the stars and the intro together.
	 */
	private void startIconAnima() {
		if (mIconLayout != null) {
			Animation mAnimation = AnimationUtils.loadAnimation(getContext(),
					R.anim.result_icon_move_in);
			mIconLayout.setAnimation(mAnimation);
			mIconLayout.setVisibility(View.VISIBLE);

			mAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {

					startTitleAndSizeAnima();
					startStarAnimation();
					startIntroAnim() ;
				}
			});
		}
	}

	private void startTitleAndSizeAnima() {
		Animation mAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.result_title_move_in);
		mCleanRl.setAnimation(mAnimation);
		mCleanRl.setVisibility(View.VISIBLE);

		// Title and number block use separate instances of the same move-in resource so each runs
		// its own timing.
		Animation mAnimationT = AnimationUtils.loadAnimation(getContext(),
				R.anim.result_title_move_in);
		mTitle.setAnimation(mAnimationT);
		mTitle.setVisibility(View.VISIBLE);

		Animation mTotalAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.result_share_move_in);
		mTotalAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (mL != null) {
					mL.onFinished();
				}
			}
		});

		mTotal.setAnimation(mTotalAnimation);
		mTotal.setVisibility(View.VISIBLE);
	}

	public interface HeaderAnimaFinishL {
		public void onFinished();
	}
	
	/**
	 * introRunnable is posted on this view, but repeatIntroRunnable is posted on introView, so
	 * each must be removed from the queue it was posted to. Only the most recent repeat runnable
	 * is referenced, which is the only one that can still be pending.
	 */
	public void clear() {
		clearAnimation();
		if (introView != null) {
			removeCallbacks(introRunnable);
			if (repeatIntroRunnable != null) {
				introView.removeCallbacks(repeatIntroRunnable);
			}
			introView.clearAnimation();
			introView.setVisibility(View.GONE);
		}
	}
	

	void startIntroAnim() {
		// The intro is skipped only when a group list exists with fewer than two entries; a null
		// pad info or null groups still show the strip. The slide itself is posted only for
		// mFromPage 1, 2 or 3; other values leave the strip visible but still.
		if (mPadInfo != null && mPadInfo.groups != null && mPadInfo.groups.size() < 2) {
			return;
		}
		if (introView != null) {
			introView.setVisibility(View.VISIBLE);
		}
		if (mPadInfo != null && (mPadInfo.mFromPage == 2 || mPadInfo.mFromPage == 3 || mPadInfo.mFromPage == 1)) {
			postDelayed(introRunnable,200);
		}
	}
	
	
	Runnable repeatIntroRunnable;
	Runnable introRunnable = new Runnable() {
		@Override
		public void run() {
			// Screens 480 pixels tall or shorter slide up by 10% of the strip's own height, and
			// taller ones by 30%.
			boolean isShortScreen = (Commons
					.getScreenHeight(MoSecurityApplication.getInstance())<=480)?true:false;
			TranslateAnimation translateAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					(isShortScreen ? -0.1f : -0.3f));
			translateAnimation.setDuration(500);
			
			AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
			// The offset matches the 500 ms slide, so the fade of 300 ms begins when the movement
			// ends. fillAfter keeps the strip raised and transparent until the next start resets
			// it.
			alphaAnimation.setStartOffset(500);
			alphaAnimation.setDuration(300);
			AnimationSet animationSet = new AnimationSet(false);
			animationSet.addAnimation(translateAnimation);
			animationSet.addAnimation(alphaAnimation);
			animationSet.setFillAfter(true);
			animationSet.setAnimationListener(new AnimationListenerAdapter() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// Each repeat reuses the same AnimationSet after a 500 ms pause. This listener
					// stays attached, so every later end runs this check again.
					if (mIntroRunableCount > 2) {
						clear();
					} else {
						repeatIntroRunnable = new Runnable() {
							@Override
							public void run() {
								mIntroRunableCount++;
								introView.startAnimation(animationSet);
							}
						};
						introView.postDelayed(repeatIntroRunnable, 500);
					}
				}
			});

			mIntroRunableCount++;
			introView.startAnimation(animationSet);
		}
	};
}
