/*
 * A full-screen popup lists radio options, each carrying an integer value as its tag; picking one
 * reports that value to an OnFinishListener and closes the popup. Callers build it with setTitle
 * and addOption, then call checkOriValue to mark the current setting. Button ids are assigned 0,
 * 1, 2… in the order options are added, which lets the loops find a button by index with
 * findViewById. A click on root_layout just dismisses; Back dismisses and rechecks the original
 * option.
 */
package com.alterel.commonactivity;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.common.Commons;
import com.ixvatra.security.MoSecurityApplication;

public class SettingOptionDlg extends PopupWindow
 {
   private Context mContext = null ;  
   private RadioGroup mRadioGroup = null ;
   private View mLayout = null ;
  
   /**
    * Next button id; it equals the option's insertion index, which the index loops in
    * checkOriValue and the group listener rely on.
    */
   private int mId = 0 ;
   
   /**
    * Last reported value; it stays -1 until a button with a tag gets checked.
    */
   private int mSelectValue = -1 ;
   
   private OnFinishListener mOnFinishListener = null ;
   
   private int mOriSelect = -1 ;//初始选中的设置
   private int mCurSelectId = 0 ;//当前设置id
   
   public SettingOptionDlg(Activity activity) 
   {
       // The content is inflated with the application context, not the activity, and the popup
       // fills the whole window.
       super(LayoutInflater.from(MoSecurityApplication.getInstance().getApplicationContext()).inflate(R.layout.setting_option_layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
       mContext = MoSecurityApplication.getInstance().getApplicationContext() ; 
       
 		mLayout = super.getContentView() ;
		LinearLayout ll = (LinearLayout)mLayout.findViewById(R.id.setting_option);
		// The option panel is fixed at 272 dp wide and centred in the full-screen content.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Commons.dip2px(mContext, 272), ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		ll.setLayoutParams(params);
		// Focusable so the popup's content can receive key events such as Back.
		this.setFocusable(true) ;
		initView() ;
   }
   
   public void setOnFinishListener(OnFinishListener l){
	   mOnFinishListener = l;
   }
 
   public void setTitle(String title){
	   
	   TextView tv = (TextView)mLayout.findViewById(R.id.option_title) ;
	   tv.setText(title) ;
   }
    
   /**
    * The value is kept as an Integer tag, which the group listener reads back and passes to
    * onFinish.
    */
   public void addOption(String option,int value) 
   {
	   View view = LayoutInflater.from(mContext).inflate(R.layout.setting_option_item, null);
	   RadioButton rBtn = (RadioButton) view.findViewById(R.id.option_btn) ;  
	   rBtn.setId(mId);
	   rBtn.setText(option);
	   rBtn.setTag(Integer.valueOf(value));
	   rBtn.setOnClickListener(new OptionClickListener());   
	   
	   mRadioGroup.addView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	   
	   mId++ ;
   }
   

   
   /**
    * The first option whose value matches wins. With no match the selection stays as it is and
    * mOriSelect stays -1. check() notifies GroupCheckedChangeListener, so the finish listener also
    * receives the initial value.
    */
   public void checkOriValue(int value){
	   
	   for(int i = 0 ; i < mRadioGroup.getChildCount() ; ++i){
	   
		   View v = mRadioGroup.findViewById(i) ;
		   if(v != null && v instanceof RadioButton){
			   
			   if(v.getTag() != null && ((Integer)v.getTag()).intValue() == value){
				   
				   mRadioGroup.check(i) ;
				   mOriSelect = i ;
				   break ;
			   }
		   }
	   }
   }

   
   public interface OnFinishListener
   {
	   public void onFinish(int value) ;
   }
   
   private class GroupCheckedChangeListener implements RadioGroup.OnCheckedChangeListener{
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
        	
        	// RadioGroup reports -1 after clearCheck; every index-numbered button is then
        	// unchecked explicitly.
        	if( -1 == checkedId )
        	{
        		//取消所有选择
        		for(int i = 0 ; i < group.getChildCount() ; ++i){
        			View view = group.findViewById(i) ;
        			if(view != null && view instanceof RadioButton)
        			{
        				RadioButton rBtn = (RadioButton)view ;
        				rBtn.setChecked(false);
        			}
        		}
        			
        	}else
        	{
	        	
				// Runs for every check of a tagged button, including those made by checkOriValue
				// and by the Back handler, so onFinish can fire without a user tap.
				View c = group.findViewById(checkedId);
				if( null!=c && c instanceof RadioButton  )
				{
					RadioButton rBtn = (RadioButton)c ;
					rBtn.setChecked(true);
			        mCurSelectId = rBtn.getId() ;
			        if(rBtn.getTag()!=null){
				        mSelectValue = ((Integer)rBtn.getTag()).intValue() ;
					    
					    if(mOnFinishListener != null)
					    	mOnFinishListener.onFinish(mSelectValue) ;
				    }
				}
        	}
        }
   }
   
   private class ClickListener implements View.OnClickListener{
     
		@Override
		public void onClick(View v) {
			
			int id = v.getId() ;
			
			if(R.id.root_layout== id){
				dismiss() ;
			}
		}
	   
   }
   
    /**
     * Clearing first sends -1 to the group listener; checking the tapped button then makes it
     * report the tapped id, so onFinish receives the new value before the popup closes.
     */
    private class OptionClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			mRadioGroup.clearCheck(); 
            RadioButton optionsBtn = (RadioButton)v;
        	optionsBtn.setChecked(true);  
            mRadioGroup.check(v.getId()) ;
            dismiss() ;
		}
   }
    
    private class ImageOptionClickListener implements View.OnClickListener{
    	
    	private int mTag = 0 ;
    	
    	public ImageOptionClickListener(int tag){
    		
    		mTag = tag; 
    	}

		@Override
		public void onClick(View view) {
			
			// The tag is looked up only inside the clicked view; if no RadioButton there carries
			// it, the popup still closes with the selection unchanged.
			View v = view.findViewWithTag(mTag) ;
			if( null != v && v instanceof RadioButton ){
				mRadioGroup.check(v.getId()) ;
			}
			dismiss() ;
		}
    }
    
    private void initView(){
    	
 		mRadioGroup = (RadioGroup)mLayout.findViewById(R.id.option_rg);
 		mRadioGroup.setOnCheckedChangeListener(new GroupCheckedChangeListener());
 		
 		// A click on root_layout closes the popup without changing the selection or calling
 		// onFinish.
 		mLayout.findViewById(R.id.root_layout).setOnClickListener(new ClickListener()) ;
 		
 		// The content must be focusable in touch mode for the key listener below to receive Back.
 		mLayout.setFocusableInTouchMode(true);
 		mLayout.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN)
				{
					// Back acts on key-down only; after dismissing, it rechecks the original
					// option when one was found, which calls onFinish again with that value, and
					// returns true to consume the key.
					dismiss() ;
					if(mOriSelect >= 0)
						mRadioGroup.check(mOriSelect) ;
					return true ;
				}
				return false ;
			}
		});
    }
}
