/*
 * Shows the result-page title. It inflates its layout, sets an asset font on the goal text and
 * plays a crown move-in animation with overshoot. When that animation ends, the celebrate view
 * plays 100 ms later and the crown-finish listener is told, if one is set. isInShareButton lets a
 * caller hit-test raw screen coordinates against the share text.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.boost.R;

public class MainResultTitleLayout extends RelativeLayout {
	private ImageView mCrown;
	private CelebrateView mCelebrate;
	private TextView mTvGoal;
	private TextView mTvShare;
	private Context mContext;

	public MainResultTitleLayout(Context context) {
		this(context,null);
	}

	public MainResultTitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.main_result_title, this);
		initView();
	}
	
	private void initView(){
		mCrown = (ImageView) findViewById(R.id.crown);
		mCelebrate = (CelebrateView) findViewById(R.id.celebrate);
		mTvGoal = (TextView) findViewById(R.id.goal);
		mTvShare = (TextView) findViewById(R.id.result_title_share);
		mTvGoal.setTypeface(Typeface.createFromAsset(mContext.getAssets(),
				"fonts/GothamBook_number.ttf"));
		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.main_crwon_move_in);
		anim.setInterpolator(new OvershootInterpolator());
		// The animation is attached with setAnimation and the crown is made visible. The listener
		// field is read only when the animation ends, so a listener set after construction is
		// still called if it is set before then.
		mCrown.setAnimation(anim);
		mCrown.setVisibility(View.VISIBLE);
		anim.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				mCelebrate.postDelayed(new Runnable(){

					@Override
					public void run() {
						mCelebrate.playAnim();
					}}, 100);
				if(mOnCrownAnimFinishListener!=null){
					mOnCrownAnimFinishListener.onFinish();
				}
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
		});
	}
	
	/**
	 * Tests against the share view's on-screen rectangle, with left and top inclusive and right
	 * and bottom exclusive. With the view at (100, 200) and 50 by 40 px, x = 149 is inside and x =
	 * 150 is not. Returns false when the share view is absent.
	 */
	public boolean isInShareButton(float x, float y){
		if(mTvShare != null){
			int[] startPos = new int[2];
			mTvShare.getLocationOnScreen(startPos);
			if(x<startPos[0] || y<startPos[1] 
					|| x>=startPos[0]+mTvShare.getWidth() || y>=startPos[1]+mTvShare.getHeight()){
				return false;
			}
			return true;
		}
		return false;
	}
	
	private OnCrownAnimFinishListener mOnCrownAnimFinishListener;
	public void setOnCrownAnimFinishListener(OnCrownAnimFinishListener l){
		mOnCrownAnimFinishListener = l;
	}
	
	
	private IOptionListener mOptionListener = null;
	public interface IOptionListener {
		public void onClickShare();
	}
	public void setOptionListener(IOptionListener listener){
		mOptionListener = listener;
	}
	
	public static interface OnCrownAnimFinishListener{
		public void onFinish();
	}
}
