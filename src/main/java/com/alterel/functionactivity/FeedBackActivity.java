/*
 * Hosts the feedback screen: a ViewPager with a tab strip showing the single FeedbackFragment held
 * in mTabList. onCreate sets the layout, reads the "from_type" extra, wires the title bar and
 * builds the pager, in that order because the later steps look up views in that layout. Events
 * delivered by BaseFragmentActivity are forwarded to the fragment. The back button in the title
 * hides the soft keyboard before finishing.
 */
package com.alterel.functionactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import client.core.Core;
import client.core.model.Event;

import com.alterel.bitmapcache.AppIconImageView;
import com.alterel.boost.R;
import com.alterel.functionfragment.BaseFragment;
import com.alterel.functionfragment.FeedbackFragment;
import com.alterel.ui.widget.FlatTitleLayout;
import com.alterel.ui.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

public class FeedBackActivity extends BaseFragmentActivity {
	/**
	 * Value callers pass to getLaunchIntent(context, from); it ends up in mFromType, which stays 0
	 * when the extra is missing.
	 */
	public static final int FROM_CPU = 1;
    public static final String FROM = "from_type";
    private PagerSlidingTabStrip mTab;
    private ViewPager mPager;
    private int mFromType = 0;
    
    private String mIconUrl;
        
    private ArrayList<Fragment> mTabList = new ArrayList<Fragment>();
    private FeedbackFragment mFragFeedback;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_feedback);   	    
    	
    	handleIntent();
    	initTitleView();
    	initView();
    }
    
    private void handleIntent(){
    	mFromType = getIntent().getIntExtra(FROM, 0);
    }
    
    private void initTitleView(){
        FlatTitleLayout title = (FlatTitleLayout)findViewById(R.id.feedback_title_layout);
        title.setBackgroundResource(R.drawable.task_title_repeat);
        title.setTitle(this.getResources().getString(R.string.feedback_by_alterel));
        title.setMenuVisibility(View.GONE);
        title.setOnTitleClickListener(new FlatTitleLayout.OnTitleClickListener(){

			@Override
			public void onTitleClick(FlatTitleLayout.ClickType type) {
				// Only BACK is handled; other click types are ignored.
				switch(type){
				case BACK:
					hideInput();
					finish();
					break;
				}
			}});
    }
    
    private void initView(){
    	mFragFeedback = FeedbackFragment.newInstance();   	
    	// The fragment must be in mTabList before the adapter is attached, because the adapter
    	// reads its page count and pages from this list.
    	mTabList.add(mFragFeedback);
    	
    	mTab = (PagerSlidingTabStrip)findViewById(R.id.pst_indicator);
        mPager = (ViewPager)findViewById(R.id.vPager);
        
        MyPagerAdapter pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(pagerAdapter);
        
        mTab.setViewPager(mPager);
        mTab.setUnderlineHeight(0);
        mTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }
    
    public static Intent getLaunchIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, FeedBackActivity.class);
        return intent;
    }
    
    public static Intent getLaunchIntent(Context context, int from) {
        Intent intent = new Intent();
        intent.setClass(context, FeedBackActivity.class);
        intent.putExtra(FROM, from);
        return intent;
    }
    
    /**
     * Does nothing when the input method is inactive, when no view has focus, or when the focused
     * view has no window token.
     */
    public void hideInput() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen = inputManager.isActive();
		if (isOpen) {
			View focusView = getCurrentFocus();
			if (focusView != null) {
				IBinder token = focusView.getWindowToken();
				if (token != null) {
					inputManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}
    
    @Override
	protected void onPause() {
		super.onPause();
		
		// Runs after the base onPause has detached the listener, so this activity keeps receiving
		// "ui" events while paused.
		Core.I().addListener("ui", this);
	}
    
    @Override
	protected void onEventInUiThread(Event event) {
		super.onEventInUiThread(event);
		
		// Null until initView has run, which guards events that arrive before the pager is built.
		if(mFragFeedback != null){
			mFragFeedback.onEventInUiThread(event);
		}
	}
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		
		AppIconImageView.handleWhenActivityDestroy(this);
	}
    
    public class MyPagerAdapter extends FragmentStatePagerAdapter {
        
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        
        @Override
        public Fragment getItem(int position) {
            return mTabList.get(position);
        }
        
        @Override
        public int getCount() {
            return mTabList.size();
        }
        
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed, so notifyDataSetChanged
            // recreates the pages instead of keeping them.
            return POSITION_NONE;
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            // Every entry in mTabList must be a BaseFragment, or this cast throws
            // ClassCastException.
            BaseFragment fragment = (BaseFragment)mTabList.get(position);
            return fragment.getTitle();
        }
    }
}
