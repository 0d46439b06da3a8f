/*
 * A header view shows scan-path text in a common row and can swap that row for a random-tip or
 * scene-tip line using vertical slide animations. Text goes through a ShowRecentTextView wrapped
 * around the title until notifyStopShowRecentText drops it; after that, setText writes to the
 * title directly. notifyPathScanStart records standard or advanced mode and rebuilds the tip list.
 * notifyPathScanEnd may show a safe-clean scene tip in standard mode, gated by counters and
 * timestamps persisted in ServiceConfigManager. turnOffTipShow blocks later tips and returns to
 * the common row.
 */
package com.alterel.commonactivity;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.util.ShowRecentTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class ScanPathAndTipsShowLayout extends RelativeLayout {
	
	private enum TIP_SHOW_TYPE
	{
		common,
		radom,
		scene
	}
	
	/**
	 * One hour in milliseconds; 24 times this is 86,400,000 ms, the one-day gap
	 * isOnTimeShowSceneTip enforces.
	 */
	private static final long ONEHOUR_INTERVAL = 3600 * 1000;
	private Context mContext = null;
	private View mRootLayout = null;
	
	private RelativeLayout mTvCommonLayout = null;
	private TextView mTvCommonTitle = null;
    
	private TextView mTvRadomTip = null;
	private TextView mTvSceneTip = null;
	
	private ShowRecentTextView mShowRecentInTopTextView = null;
	
	private Timer radomTipTimer = null;
	
	private Timer scanTimeoutTimer = null;
	
	
	private List<String> mTipsList = null;
	
	private View dismissView = null;
	private View appearView = null;
	
	private boolean mbTurnOffTip = false;
	
	/**
	 * Starts as the common layout, so the first switch slides that row out; switchTipShow keeps it
	 * pointing at the view most recently chosen to appear.
	 */
	private View mLastShowTipView = null;
	
	/**
	 * Set by notifyPathScanStart; initTipsList reads it to pick standard or advanced strings, and
	 * notifyPathScanEnd only considers the safe-clean tip when it is true.
	 */
	private boolean mbStd = true;
	/**
	 * True from the start to the end of a slide-out; switchTipShow returns early while it is set,
	 * so a switch requested mid-animation is dropped rather than queued.
	 */
	private boolean mbDurationSwtich = false;
	
	public ScanPathAndTipsShowLayout(Context context) {
		super(context);
		init(context);
	}

	public ScanPathAndTipsShowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public ScanPathAndTipsShowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Null parts count as empty: ("Path: ", null) gives "Path: " and (null, null) gives "". The
	 * text goes to the wrapper while it exists, otherwise straight to the title view.
	 */
	public void setText(String textTitle, String text){
		String showText = "";
		if(textTitle != null){
			showText = textTitle;
		}
		if(text != null)
		showText += text;
		
		if(mShowRecentInTopTextView != null){
			mShowRecentInTopTextView.setText(showText);
			
		}else{
			mTvCommonTitle.setText(showText);
			mTvCommonTitle.requestLayout();
		}
	}
	
	/**
	 * Once the wrapper is nulled, setText writes to the title view directly; a second call does
	 * nothing.
	 */
	public void notifyStopShowRecentText(){
		if(mShowRecentInTopTextView != null){
			mShowRecentInTopTextView.setFinalText("");
			mShowRecentInTopTextView.stop();
			mShowRecentInTopTextView = null;
		}
	}
	
	/**
	 * Must run before the tips are used, because initTipsList reads the mode stored here.
	 */
	public void notifyPathScanStart(boolean bStd){
		mbStd = bStd;
		
		initTipsList();
	}
	
	public void notifyPathScanEnd(){
		if(mLastShowTipView == mTvSceneTip && mTvSceneTip.getText().equals(mContext.getString(R.string.junk_scene_tips_timeout))){
			
		}
		stopTimeoutTipTimer();
		if(mbStd){
			if(isNeedShowSafeCleanTip()){
				// The stored count only grows when showSceneTip really displayed the tip, so
				// refusals for timing or turned-off tips use up none of the two allowed shows.
				if(showSceneTip(mContext.getString(R.string.junk_std_safe_clean) ))
				{
					ServiceConfigManager.getInstanse(mContext).addSafeCleanTipShowTimes();
				}
			}
		}
		
		if(!mbHaveLockedStdJunk)
		{
			ServiceConfigManager.getInstanse(mContext).setStdJunkConsecutiveIgnoreTimes(0);
		}
	}
	
	/**
	 * A second call does nothing; the common row is switched back in only when a random or scene
	 * tip is currently visible.
	 */
	public void turnOffTipShow() {
		if( !mbTurnOffTip )
		{
			mbTurnOffTip = true;
			stopRadomTipTimer();
			if(mTvRadomTip.getVisibility() == View.VISIBLE || mTvSceneTip.getVisibility() == View.VISIBLE){
				switchTipShow(TIP_SHOW_TYPE.common);
			}
		}
		
	}
	
	private void stopRadomTipTimer(){
		if(radomTipTimer != null){
			radomTipTimer.cancel();
			radomTipTimer = null;
		}
	}
	
	private void stopTimeoutTipTimer(){
		if(scanTimeoutTimer != null){
			scanTimeoutTimer.cancel();
			scanTimeoutTimer = null;
		}
	}
	
	private void init(Context context) {
		mContext = context;
		initView();
	}
	
	private void initView(){
		
		// Inflated without a parent, then attached with full width and content height so the slide
		// distance equals this row's height.
		mRootLayout = LayoutInflater.from(mContext).inflate(R.layout.scan_path_and_tips_layout, null);
		addView(mRootLayout, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

	    
	    mTvCommonLayout = (RelativeLayout)mRootLayout.findViewById(R.id.path_layout);
		mTvCommonTitle = (TextView)mRootLayout.findViewById(R.id.tv_path_title);
		mLastShowTipView = mTvCommonLayout;
		
		mTvRadomTip = (TextView)mRootLayout.findViewById(R.id.tv_radom_tip);
		mTvSceneTip = (TextView)mRootLayout.findViewById(R.id.tv_scene_tip);
		
		// Created once here; notifyStopShowRecentText discards it and nothing in this class
		// creates it again.
		mShowRecentInTopTextView = new ShowRecentTextView(mTvCommonTitle);
		
	}
	
	private void initTipsList() {
		
		mTipsList = new ArrayList<String>();
		if(mbStd){
			mTipsList.add(mContext.getString(R.string.junk_tips_1));
			mTipsList.add(mContext.getString(R.string.junk_tips_2));
			mTipsList.add(mContext.getString(R.string.junk_tips_3));
			mTipsList.add(mContext.getString(R.string.junk_tips_4));
		}else{
			mTipsList.add(mContext.getString(R.string.adv_junk_tips_1));
			mTipsList.add(mContext.getString(R.string.adv_junk_tips_2));
			mTipsList.add(mContext.getString(R.string.adv_junk_tips_3));
			mTipsList.add(mContext.getString(R.string.adv_junk_tips_4));
		}
	}
    
    private boolean mbHaveLockedStdJunk = false;
    private boolean mbHadShowedSceneTip = false;
    /**
     * Returns true only after setting the text and storing the current time as the last scene-tip
     * time. Nothing is shown if tips are turned off, if this instance already showed a scene tip
     * (the flag is only ever set), if the random tip is the current target view, or if
     * isOnTimeShowSceneTip refuses.
     */
    private boolean showSceneTip(String sceneTip){
    	boolean rslt = false;
    	/*
    	 * 如果处于radom提示
    	 * 两次显示之间的间隔小于一天
    	 */
    	if(!mbTurnOffTip  && 
    	   !mbHadShowedSceneTip &&
    	   appearView != mTvRadomTip && 
    	   isOnTimeShowSceneTip())
    	{
    		rslt = true;
    		mTvSceneTip.setText(sceneTip );
    		
             if(mTvSceneTip.getVisibility() == View.GONE)
                {
                }
    		
    		Handler handler = new Handler(mContext.getMainLooper());   
    		
    		Runnable runnable = new Runnable() {  
    		      @Override   
    		      public void run() {
    		      }  
    		 };  
    		 
             handler.postDelayed(runnable, 6 *1000);
    		 mbHadShowedSceneTip = true;
    		 ServiceConfigManager.getInstanse(mContext).setLastStdJunkSceneTipShowTime(System.currentTimeMillis());
    	}
    	
    	return rslt;
    }
    
    /**
     * Nothing happens during a running slide-out or when the target is already the last shown
     * view. Otherwise, over 500 ms, the old view slides up by the root height and is set to GONE
     * at the end, while the new view becomes VISIBLE and rises from the same distance below. For a
     * root height of 120 px, the old view moves 0 to -120 and the new one 120 to 0.
     */
    private void switchTipShow(TIP_SHOW_TYPE showType){
    	if(mbDurationSwtich)
    		return;
    	
    	dismissView = mLastShowTipView;
    	
    	if(showType == TIP_SHOW_TYPE.radom)
    	{
    		appearView = mTvRadomTip;
    	}else if(showType == TIP_SHOW_TYPE.common)
    	{
    		appearView = mTvCommonLayout;
    	}else
    	{
    		appearView = mTvSceneTip;
    	}
    	
    	if(dismissView == appearView)
    		return;
    	
    	// Updated before the animations start, so the next call treats this view as the one to
    	// dismiss.
    	mLastShowTipView = appearView;
    	
    	{//伞状消失动画
    		TranslateAnimation slideOut = new TranslateAnimation(0, 0, 0, 0 - mRootLayout.getHeight());
    		slideOut.setDuration(500);
    		slideOut.setAnimationListener(new Animation.AnimationListener(){
    			@Override
    			public void onAnimationStart(Animation animation) {
    				mbDurationSwtich = true;
    			}
    			@Override
    			public void onAnimationRepeat(Animation animation) {
    			}
    			@Override
    			public void onAnimationEnd(Animation animation) {
    				mbDurationSwtich = false;
    				dismissView.setVisibility(View.GONE);
    			}
    		});
    		dismissView.startAnimation(slideOut);
    	}
    	
	    {//伞状出现动画
	       	TranslateAnimation slideIn = new TranslateAnimation(0, 0, mRootLayout.getHeight(), 0);
			slideIn.setDuration(500);
			
			slideIn.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) {
					appearView.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			
			appearView.startAnimation(slideIn);
	    }

	}
    
    /**
     * The safe-clean tip is allowed while the persisted count is 0 or 1; after two shows it is
     * never offered again.
     */
    private boolean isNeedShowSafeCleanTip(){
		int times = ServiceConfigManager.getInstanse(mContext).getSafeCleanTipShowTimes();			
        return (times < 2);
	}
    
    /**
     * A random tip shown within the last 24 hours blocks the scene tip outright. Otherwise the
     * scene tip may show if it was never shown or was last shown at least 24 hours ago: shown 23 h
     * ago gives false, 25 h ago gives true.
     */
    private boolean isOnTimeShowSceneTip(){
		/*
		 * 两次显示之间的间隔时间必须大于1天
		 * 
		 */
    	boolean rslt = false;
    	
    	Long lastSceneNotify = ServiceConfigManager.getInstanse(mContext).getLastStdJunkSceneTipShowTime();
    	Long lastRadomNotify = ServiceConfigManager.getInstanse(mContext).getLastStdJunkRadomTipShowTime();
    	long currentTime = System.currentTimeMillis();
		
		// -1 marks a tip that has never been shown.
		if((lastRadomNotify != -1))
		{
			if(currentTime - lastRadomNotify < 24 * ONEHOUR_INTERVAL)
			{
				return false;
			}
		}
		
		if((-1 == lastSceneNotify ))
		{
			rslt = true;
		}else if(currentTime - lastSceneNotify >= 24 * ONEHOUR_INTERVAL){
			rslt = true;
		}
		
		return rslt;
    }

}
