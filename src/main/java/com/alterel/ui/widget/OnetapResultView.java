/*
 * Result banner that inflates its own layout into itself and shows a title, a subtitle and two
 * icons. setResultText fills in the texts. showWithAnim slides the view up while fading it in, and
 * dismissWithAnim only fades it out, both with nineoldandroids animators. Callers pass a listener
 * to act when either animation ends.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterel.boost.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class OnetapResultView extends LinearLayout {
	
    private TextView mResultTitleTv;
    private TextView mResultSubTitleTv;
    private ImageView mResultLeftImg;
    private ImageView mResultRightImg;
	public OnetapResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
    /**
     * Inflating with this as the root attaches the layout's children here, so the findViewById
     * calls that follow find them. The constructor calls this before any setter can run.
     */
    private void init () {
        LayoutInflater.from(getContext()).inflate(R.layout.onetap_clean_result_layout, this);
        mResultLeftImg = (ImageView) findViewById(R.id.result_left_icon);
        mResultRightImg = (ImageView) findViewById(R.id.result_right_icon);
        mResultTitleTv = (TextView) findViewById(R.id.result_title);
        mResultSubTitleTv = (TextView) findViewById(R.id.result_subtitle);
    }
    
    /**
     * A null or empty argument leaves the current text as it is, so this method cannot clear a
     * line.
     */
    public void setResultText (CharSequence titleString, CharSequence subtitleString){
        if(!TextUtils.isEmpty(titleString)){
            mResultTitleTv.setText(titleString);
        }
        if(!TextUtils.isEmpty(subtitleString)){
            mResultSubTitleTv.setText(subtitleString);
        }
    }
    
    public void showWithAnim (long duration, Animator.AnimatorListener animListener) {
        // The view starts 200 pixels below its laid-out position and at 10 % opacity, then moves
        // to offset 0 and full opacity over the same duration.
        final ObjectAnimator translateAnim = ObjectAnimator.ofFloat(this, "translationY", 200f,
                0f);
        final ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this, "alpha", 0.1f, 1f);
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(duration);
        animSet.playTogether(translateAnim, alphaAnim);
        if (null != animListener) {
            animSet.addListener(animListener);
        }
        animSet.start();
    }
    
    /**
     * Only alpha is animated, to 0, and visibility is never changed, so the view keeps its place
     * in the layout unless the listener hides or removes it.
     */
    public void dismissWithAnim (long duration, Animator.AnimatorListener animListener){
        final ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        alphaAnim.setDuration(duration);
        if (null != animListener) {
            alphaAnim.addListener(animListener);
        }
        alphaAnim.start();
    }
}
