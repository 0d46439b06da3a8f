/*
 * Drives the junk row of the main screen through its scanning, cleaning and cleaned states, using
 * MainJunkIcon for the picture and the base layout's goal and text helpers for everything else.
 * Scan events set the size text and the goal, and they record the scanned value once scanning
 * finishes. playCleanAnim then counts the shown size down for each cleaning percent and reaches
 * CLEANED at 100. On CLEANED, changedToCleaned picks its text from the engine's cleaned and
 * scanned sizes, and startCleanFinishIconAnimation cross-fades to the complete icon.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.alterel.boost.R;
import com.alterel.common.Commons;
import com.alterel.ui.app.utils.MarketUtils;
import com.drarivik.cloudconfig.ipc.CloudConfigDataGetter;
import com.ixvatra.security.main.engine.MainActEngineManager;
import com.ixvatra.security.main.engine.event.MEJunkScanEvent;
import com.ixvatra.security.util.MainScanScoreCalculate;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class MainJunkItemLayout extends BaseMainItemLayout {
	/**
	 * The running size count-down, kept so that a newer cleaning step can cancel it.
	 */
	private ValueAnimator mNumAnim;

	public MainJunkItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMyView();
	}
	
	private void initMyView(){

		mIcon = new MainJunkIcon(mContext);
		addIcon(mIcon);

		setTitle(mContext.getString(R.string.main_junk_item_title));
		setLeftContent(mContext.getString(R.string.main_junk_item_scanning, Commons.formatSize2(0)), false);
		
		setStat(STAT.SCANNING);
		
		addColorListener();
	}
	
	@Override
	protected void changeTvToCleaning(boolean isSwitch) {
		super.changeTvToCleaning(isSwitch);
		
		setLeftContent(mContext.getString(R.string.main_junk_item_cleaning), isSwitch);
	}

	@Override
	protected void changeTvToCleaned(boolean isSwitch) {
		super.changeTvToCleaned(isSwitch);
		
		changedToCleaned(isSwitch);
	}

	
	public void onHandleScanJunkEvent(MEJunkScanEvent event){
		
		long junkSize = event.getJunkSize();
		// Threshold in MB from cloud config, default 500
		MainScanScoreCalculate.SERIOUS_JUNK_SIZE = CloudConfigDataGetter.getIntValue(3, "junk_color_control", "junk_quantity", 500) * 1024 * 1024l;
		// Example: the default 500 becomes 500 * 1024 * 1024 = 524,288,000 bytes, stored in the
		// shared static field. A junk size at or above it sets goal 0, and anything below sets
		// 100.
		int goalValue = junkSize >= MainScanScoreCalculate.SERIOUS_JUNK_SIZE ? 0 : 100;
		
		mIcon.resetIconText();
		
		// A zero or negative size shows the no-junk text, and the complete icon appears only once
		// the event reports that scanning finished.
		if(junkSize <= 0){
			setLeftContent(mContext.getString(R.string.main_junk_no_junk), false);
			if(event.isFinished()){
				mIcon.setCleanBitmap(R.drawable.cm_home_icon_complete);
				mIcon.updateAlpha(0xff, true);
			}
		}else{
			setLeftContent(mContext.getString(R.string.main_junk_item_scanning, Commons.formatSizeForJunkHeader(junkSize)), false);
			mIcon.updateAlpha(0xff, false);
		}
		setGoal(goalValue ,true);
		
		if(event.isFinished())
			setToScanedValue(junkSize);
		
	}

	@Override
	public void startCleanFinishIconAnimation(){
		if(MainActEngineManager.getInstance().getCurrentCleanedSize() == 0){
			return;
		}
		
		// Skips the cross-fade when the complete icon is already showing, as after a finished scan
		// that found no junk.
		if(mIcon.isShowingCleanBitmap() == false){
			mIcon.setCleanBitmap(R.drawable.cm_home_icon_complete);
			ValueAnimator animator = new ValueAnimator();
			// Runs 0..510 over 2000 ms. The first half fades the junk icon from 255 to 0, and the
			// second fades the clean icon in from 0. The value 255 itself changes
			// nothing.
			animator.setIntValues(0, 255 * 2);
			animator.setDuration(2000L);
			animator.setInterpolator(new LinearInterpolator());
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int value = (Integer) animation.getAnimatedValue();
					// Fade out the junk icon, then fade in the clean icon
					if (value < 255) {
						mIcon.updateAlpha(255 - value, false);
					} else if (value > 255 && value <= 510) {
						mIcon.updateAlpha(value - 255, true);
					}
				}
			});
			animator.start();
		}
	}
	

	private void changedToCleaned(boolean isSwitch) {
		getRightTextView(isSwitch).setBackgroundResource(R.drawable.cm_trash_item_arrow_big);
		getRightTextView(isSwitch).setText("");
		// Nothing cleaned and nothing scanned gives the no-junk line, nothing cleaned with
		// something scanned shows the scanned size, and otherwise the cleaned size is shown.
		if(MainActEngineManager.getInstance().getCurrentCleanedSize() == 0){
			if(MainActEngineManager.getInstance().getCurrentScanSize() == 0){
				setLeftContent(mContext.getString(R.string.main_junk_no_junk), isSwitch);
			}else{
				setLeftContent(mContext.getString(R.string.main_junk_no_clean, Commons.formatSize2(MainActEngineManager.getInstance().getCurrentScanSize())), isSwitch);
			}
		}else{
			setLeftContent(mContext.getString(R.string.main_junk_item_content_cleaned, Commons.formatSize2(MainActEngineManager.getInstance().getCurrentCleanedSize())), isSwitch);
		}

		// After 500 ms the right-hand view grows from 30% to full size over 600 ms with overshoot,
		// unless the context is finishing by then.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!MarketUtils.checkIsFinishing(mContext)){
					ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(getRightTextView(false), "scaleX", 0.3f, 1f).setDuration(600);
					scaleXAnimator.setInterpolator(new OvershootInterpolator());
					ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(getRightTextView(false), "scaleY", 0.3f, 1f ).setDuration(600);
					scaleYAnimator.setInterpolator(new OvershootInterpolator());
					
					com.nineoldandroids.animation.AnimatorSet animSet = new com.nineoldandroids.animation.AnimatorSet();
					animSet.playTogether(scaleXAnimator, scaleYAnimator);
					animSet.start();
				}
			}
		}, 500);
	}

	@Override
	public void playCleanAnim(int percent) {
		if (mCurrentStat == STAT.CLEANING) {
			// With nothing scanned there is nothing to count down, so the row goes straight to
			// CLEANED.
			if(mScanedValue == 0) {
				setStat(STAT.CLEANED);
				return;
			}
			
			if(mNumAnim != null && mNumAnim.isRunning()){
				mNumAnim.cancel();
			}
			
			mNumAnim = new ValueAnimator();
			// Moves the goal the given percent of the remaining way to 100; for example, last goal
			// 20 at percent 50 gives 20 + 80 * 0.5 = 60.
			setGoal((int)(mLastGoal + (100 - mLastGoal) * ((float)percent) / 100), false);
			
			float fromJunkSize = mScanedValue;
			// The view's tag holds the last number shown, so a step that cancels a running
			// count-down continues from there instead of the full scanned value.
			if(getRightTextView(false).getTag() != null)
				fromJunkSize = (Float) getRightTextView(false).getTag();
			// Example: scanned 1000 at percent 40 counts down to 1000 * 0.6 = 600.
			mNumAnim.setFloatValues(fromJunkSize, mScanedValue * (1.0f - ((float) percent / 100)));
			mNumAnim.setInterpolator(new LinearInterpolator());
			mNumAnim.setDuration(400);
			mNumAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float fValue = (Float) animation.getAnimatedValue();
					setCleaningRightContent(Commons.formatSize2((long) fValue), false);
					getRightTextView(false).setTag(fValue);
				}
			});
			mNumAnim.start();
			
			new MyAnimationListenerControll(mNumAnim) {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					if(MarketUtils.checkIsFinishing(mContext))
						return;
					// Only the 100 percent step moves to CLEANED, and only when the animator now
					// held in mNumAnim has reached its end.
					if (100 == percent && mNumAnim.getAnimatedFraction() == 1) {
						setStat(STAT.CLEANED);
					}
				}
			};
		}
	}
	
	public void setReallyCleaned(){
		// Acts only in the scan-finished or cleaned states; in any other state the row is left
		// unchanged.
		switch(mCurrentStat){
			case SCAN_FINISH:
			case CLEANED:
				mScanedValue = 0;
				changedToCleaned(false);
				break;
		}
	}
}
