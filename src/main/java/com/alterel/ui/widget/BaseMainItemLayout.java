/*
 * Builds a main-screen item by inflating base_main_item_layout into itself: an icon frame, paired
 * title and content text views, and a CmViewAnimator whose displayed child decides which view of
 * each L/R pair is visible. The content setters find the first number-like run in a string and
 * style it with the icon's current RGB colour and a larger size. They write it to the visible view
 * of the pair, or with isSwitch to the hidden one. setStat records the state and fresh() reacts to
 * it through hooks such as changeTvToCleaning and onAnimFinished, which are empty here for
 * subclasses. mIcon is never assigned in this class, so every method that reads it needs it set
 * first.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.common.Commons;
import com.nineoldandroids.animation.Animator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseMainItemLayout extends FrameLayout {

    protected Context mContext;
    protected CmViewAnimator mAnimator;
    /**
     * Digits, optional dots and digits, then any run of %, M, K, G, B, °, C or F; in "Freed 12.5MB
     * now" it matches "12.5MB".
     */
    private static Pattern sPattern = Pattern.compile("([0-9]+[.]*[0-9]*[%MKGB°CF]*)");

    protected BaseMainIcon mIcon;
    private TextView mTitleL;
    private TextView mTitleR;
    private FrameLayout mIconFrame;
    private View mIndicator;
    private TextView mContentL;
    private TextView mRightContentL;
    private MainItemCircleGradientIcon mCircleGradientIcon;
    private ImageView mIvNewTag;

    private TextView mContentR;
    private TextView mRightContentR;
    
    /**
     * Stored by setToScanedValue and reset to 0 by animationForCleaned.
     */
    protected long mScanedValue = 0;

    public enum STAT {
        SCANNING, CLEANED, CLEANING, SCAN_FINISH
    }

    protected STAT mCurrentStat = STAT.SCANNING;
    /**
     * Stays -1 until the item enters CLEANING, when the icon's current goal is recorded.
     */
    protected int mLastGoal = -1;

    public BaseMainItemLayout(Context context) {
        this(context, null);
    }

    public BaseMainItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Passing this as root attaches the inflated children to this FrameLayout, which initView
        // then looks up by id.
        LayoutInflater.from(context).inflate(R.layout.base_main_item_layout, this);
        initView();
    }

    private void initView() {
        mTitleL = (TextView) findViewById(R.id.title);
        mTitleR = (TextView) findViewById(R.id.title1);
        mIconFrame = (FrameLayout) findViewById(R.id.icon);
        mIndicator = findViewById(R.id.indicator);
        mContentL = (TextView) findViewById(R.id.content);
        mRightContentL = (TextView) findViewById(R.id.right_content);
        mCircleGradientIcon = (MainItemCircleGradientIcon) findViewById(R.id.circle_gradient_view);
        mIvNewTag = (ImageView) findViewById(R.id.main_item_tag_new);

        mContentR = (TextView) findViewById(R.id.content1);
        mRightContentR = (TextView) findViewById(R.id.right_content1);

        mAnimator = (CmViewAnimator) findViewById(R.id.anim);
    }
    
    public void startLeftIconGradientAnimation(){
    	mCircleGradientIcon.setBaseMainIcon(this.mIcon);
    	// When the gradient ends, its view is hidden and the icon text is cleared, leaving the
    	// plain icon.
    	mCircleGradientIcon.startGradientAnimation(new Animator.AnimatorListener() {
    		
    		@Override
    		public void onAnimationStart(Animator arg0) {
    			
    		}
    		
    		@Override
    		public void onAnimationRepeat(Animator arg0) {
    			
    		}
    		
    		@Override
    		public void onAnimationEnd(Animator arg0) {
    			mCircleGradientIcon.setVisibility(View.GONE);
    			mIcon.setIconText("");
    		}
    		
    		@Override
    		public void onAnimationCancel(Animator arg0) {
    			
    		}
    	});
    }
    
    public void startCleanFinishIconAnimation(){
    }

	/**
	 * Resizes the square icon frame from half the item's height. The method does nothing when
	 * mIcon is null or the frame has no layout params yet.
	 */
	public void needAdaptToSmallPhone(int mainItemHalfHeight){
        if(mIcon != null){
            // The integer division happens before the float conversion: 100 gives 33, not 33.33.
            // Half of that, 16.5, then goes to dip2px as dp.
            final float myHeight = mainItemHalfHeight / 3;
            ViewGroup.LayoutParams lp = mIconFrame.getLayoutParams();
            if(lp != null){
                final int frameSize = Commons.dip2px(mContext, myHeight / 2f);
                lp.height = frameSize;
                lp.width = frameSize;
                mIconFrame.setLayoutParams(lp);
                if(mIcon != null){
                	mIcon.needAdaptToSmallPhone(frameSize);
                }
                if(mCircleGradientIcon != null){
                	// The gradient circle is sized 24 dp larger than the icon frame.
                	mCircleGradientIcon.needAdaptToSmallPhone(frameSize + Commons.dip2px(mContext, 24f));
                }
            }
        }
    }

    public void setIconTxt(String str) {
        mIcon.setIconText(str);
    }

    public void resetIconTxt() {
        mIcon.resetIconText();
    }

    /**
     * Re-renders the content text on each colour step so the highlighted number follows
     * mIcon.mCurrentRGB. toString() drops the old spans, so re-applying them does not stack.
     * onChangeFinished repeats the refresh once more and then calls onAnimFinished.
     */
    protected void addColorListener() {
        mIcon.setOnColorChangeListener(new BaseMainIcon.OnColorChangeListener() {

            @Override
            public void onColorChanged(int[] rgb, int goal) {
                onGoalChanged(goal);
                if (mContentL != null) {
                    setLeftContent(getLeftTextView(false).getText().toString(), false);
                }
                if(mRightContentL != null){
                    // This right-side refresh takes effect only while the state is CLEANING.
                    setCleaningRightContent(getRightTextView(false).getText().toString() ,false);
                }
            }

            @Override
            public void onChangeFinished() {
                if(mContentL != null){
                    setLeftContent(getLeftTextView(false).getText().toString(), false);
                }
                if(mRightContentL != null){
                    setCleaningRightContent(getRightTextView(false).getText().toString(), false);
                }
                onAnimFinished();
            }
        });
    }

    protected void onAnimFinished(){
    }

    protected void onGoalChanged(int goal) {
    }

    public void playCleanAnim(int goal) {
    }

    public void setGoal(int goal, boolean isCleaning) {
        mIcon.setGoal(goal, isCleaning);
    }

    /**
     * A null or empty str returns without touching either view. Only the first pattern match is
     * styled, fully opaque in the icon's current colour and 19 dp in size.
     */
    public void setLeftContent(String str, boolean isSwitch) {    	
        int[] rgb = mIcon.mCurrentRGB;
        if(TextUtils.isEmpty(str)){
            return;
        }
        Matcher m = sPattern.matcher(str);
        Spannable mess = new SpannableString(str);
        if(m.find()){
            mess.setSpan(new ForegroundColorSpan(Color.argb(0xff, rgb[0], rgb[1], rgb[2])), m.start(), m.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mess.setSpan(new AbsoluteSizeSpan(19, true), m.start(), m.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Child 0 means the L views are showing. isSwitch writes to the hidden pair so it is ready
        // for the next flip.
        if (mAnimator.getDisplayedChild() == 0) {
            if (isSwitch) {
            	mContentR.setText(mess);
            } else {
            	mContentL.setText(mess);
            }
            
        } else {
            if (isSwitch) {
            	mContentL.setText(mess);
            } else {
            	mContentR.setText(mess);
            }
        }
    }

    /**
     * Works like setLeftContent, but the number is 22 dp. Each write also clears the view's
     * background, such as the arrow drawable that fresh() sets while SCANNING.
     */
    protected void setRightContent(String str, boolean isSwitch) {
        int[] rgb = mIcon.mCurrentRGB;

        if(TextUtils.isEmpty(str)){
            return;
        }
        Matcher m = sPattern.matcher(str);
        Spannable mess = new SpannableString(str);
        if(m.find()){
            mess.setSpan(new ForegroundColorSpan(Color.argb(0xff, rgb[0], rgb[1], rgb[2])), m.start(), m.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mess.setSpan(new AbsoluteSizeSpan(22, true), m.start(), m.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Same pair selection as setLeftContent: with child 0 shown, isSwitch targets the R view,
        // otherwise the L view.
        if (mAnimator.getDisplayedChild() == 0) {
            if (isSwitch) {
            	mRightContentR.setBackgroundResource(0);
            	mRightContentR.setText(mess);
            } else {
            	mRightContentL.setBackgroundResource(0);
            	mRightContentL.setText(mess);
            }
        } else {
            if (isSwitch) {
            	mRightContentL.setBackgroundResource(0);
            	mRightContentL.setText(mess);
            } else {
            	mRightContentR.setBackgroundResource(0);
            	mRightContentR.setText(mess);
            }
        }
    }

    protected void setCleaningRightContent(String str, boolean isSwitch) {
        // In any other state the text is ignored.
        if (mCurrentStat == STAT.CLEANING) {
            setRightContent(str, isSwitch);
        }
    }

    /**
     * Both titles get the text, so the title stays the same whichever child the animator shows.
     */
    public void setTitle(String str) {
        mTitleL.setText(str);
        mTitleR.setText(str);
    }

    public void setStat(STAT stat) {
        mCurrentStat = stat;
        // The goal is recorded here even when isShowFreshAnim() returns false, so mLastGoal is
        // kept either way.
        if (mCurrentStat == STAT.CLEANING) {
            mLastGoal = mIcon.getCurrentGoal();
        }
        fresh();
    }

    /**
     * Subclasses can return false to skip the CLEANING and CLEANED animations in fresh().
     */
    protected boolean isShowFreshAnim() {
        return true;
    }

    protected void fresh() {
        switch (mCurrentStat) {
            case SCANNING:
                // While scanning, the visible right view shows the arrow drawable and no text.
                getRightTextView(false).setBackgroundResource(R.drawable.cm_trash_item_arrow_big);
                getRightTextView(false).setText("");
                break;
            case CLEANING:
                if (isShowFreshAnim()) {
                    mLastGoal = mIcon.getCurrentGoal();
                    animationForCleaning();
                }
                break;
            case CLEANED:
                if (isShowFreshAnim()) {
                    animationForCleaned();
                }
                break;
            // SCAN_FINISH reaches this branch, and nothing happens here for it.
            default:
        }
    }

    protected void changeTvToCleaning(boolean mode) {
    }

    protected void changeTvToCleaned(boolean mode) {
    }

    public void animationForCleaning() {
        if (mCurrentStat == STAT.CLEANING) {
            changeTvToCleaning(false);
        }
    }

    public void animationForCleaned() {
        if (mCurrentStat == STAT.CLEANED) {
        	mScanedValue = 0;
            changeTvToCleaned(false);
        }
    }

    /**
     * With child 0 shown, false returns mContentL and true returns mContentR; with any other child
     * the two answers are swapped.
     */
    public TextView getLeftTextView(boolean isSwitch) {
        if (mAnimator.getDisplayedChild() == 0) {
            return isSwitch ? mContentR : mContentL;
        } else {
            return isSwitch ? mContentL : mContentR;
        }
    }

    public TextView getRightTextView(boolean isSwitch) {
        if (mAnimator.getDisplayedChild() == 0) {
            return isSwitch ? mRightContentR : mRightContentL;
        } else {
            return isSwitch ? mRightContentL : mRightContentR;
        }
    }

    public void addIcon(BaseMainIcon icon) {
        // Only the frame's views change here; mIcon is a separate field that this method leaves as
        // it was.
        mIconFrame.removeAllViews();
        // The icon fills the frame. Any previous icon is removed first.
        mIconFrame.addView(icon, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
    
    /**
     * fresh() has no case for SCAN_FINISH, so in this class this only stores the value and the
     * state.
     */
    public void setToScanedValue(long scanedValue){
    	this.mScanedValue = scanedValue;
    	setStat(STAT.SCAN_FINISH);
    }
}
