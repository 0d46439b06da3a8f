/*
 * Builds the main screen's title bar from an inflated layout, plays a pop-in of the title text
 * after attachment, and runs a drop-down menu anchored on the menu icon. Clicking the menu area
 * toggles the popup, which is built on first use. Choosing an item closes and discards the popup,
 * then opens settings, feedback, the introduction page or the about screen, or starts an update
 * check. The update check needs a network and otherwise offers a dialog that opens network
 * settings. A listener can be told when the title animation finishes.
 */
package com.alterel.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.functionactivity.FeedBackActivity;
import com.alterel.settings.CnAboutActivity;
import com.alterel.settings.LocalWebActivity;
import com.alterel.ui.app.utils.MarketUtils;
import com.ixvatra.security.main.NewMainActivity;
import com.ixvatra.security.main.NewSettingActivity;
import com.ixvatra.security.update.UpdateUIHelper;
import com.ixvatra.security.util.MyAlertDialog;
import com.ixvatra.security.util.NetworkUtil;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class MainPageTitleLayout extends RelativeLayout {
	
	private Context mContext;
	private TextView mTvLite;
	private ImageView mMenuImageView;
	/**
	 * Set once the pop-in starts, so later attachments skip it.
	 */
	private boolean mIsPlayAnimed = false;		
	/**
	 * Created on the first update check and reused afterwards.
	 */
	private UpdateUIHelper mCheckUiHelper = null;
	private CmPopupWindow mCmPopupWindow;
	private View mPopupLayout;
	
	
	public MainPageTitleLayout(Context context) {
		this(context,null);
	}

	public MainPageTitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.main_page_layout, this);
		// Full-size params by default; needAdaptToSmallPhone replaces them with a fixed height.
		setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setPadding(Commons.dip2px(mContext, 12), 0, 0, 0);
		initView();
	}


	private void initView(){
		mTvLite =(TextView)findViewById(R.id.tv_lite);
		mMenuImageView = ((ImageView)findViewById(R.id.menu));
		findViewById(R.id.menu_layout).setOnClickListener(mMoreListener);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// add animation here
		if(!mIsPlayAnimed){
			// Waits 100 ms, then scales and fades the title text from 0.3 to 1 over 200 ms, but
			// only if the context is not finishing.
			this.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(!MarketUtils.checkIsFinishing(mContext)){
						mIsPlayAnimed = true;
						ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mTvLite, "scaleX", 0.3f, 1f);
						scaleXAnimator.setInterpolator(new OvershootInterpolator());
						ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mTvLite, "scaleY", 0.3f, 1f);
						scaleYAnimator.setInterpolator(new OvershootInterpolator());
						ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mTvLite, "alpha", 0.3f, 1f);
						alphaAnimator.setInterpolator(new OvershootInterpolator(2f));
						
						com.nineoldandroids.animation.AnimatorSet animSet = new com.nineoldandroids.animation.AnimatorSet();
						animSet.setDuration(200);
						animSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
						animSet.start();
						// The listener is attached to the alpha animator alone, and its finish
						// hook notifies the title-animation listener if one is set.
						new MyAnimationListenerControll(alphaAnimator) {
							@Override
							public void onFinish() {
								if (mOnTitleAnimFinished != null) {
									mOnTitleAnimFinished.onFinished();
								}
							}
						};
					}
				}
			}, 100);
		}
		
	}
	/**
	 * Callback run when the title pop-in animation finishes.
	 */
	public interface OnTitleAnimFinished {
		public void onFinished();
	}

	private OnTitleAnimFinished mOnTitleAnimFinished;

	public void setOnTitleAnimFinished(OnTitleAnimFinished onTitleAnimFinished) {
		mOnTitleAnimFinished = onTitleAnimFinished;
	}
	
	public void onClickMenu(){
        // The popup is rebuilt whenever a menu choice has discarded it.
        if (mCmPopupWindow == null || mPopupLayout == null) {
        	createPopupWindow();
        }

    	if(mCmPopupWindow.isShowing()){
    		mCmPopupWindow.dismiss();
    	}else{
    		// The x offset is the icon width minus the popup's measured width, which aligns their
    		// right edges, and the y offset moves the popup up by the icon height; for example, a
    		// 48-pixel icon and a 200-pixel popup give x = -152.
    		mCmPopupWindow.showAsDropDown(mMenuImageView, mMenuImageView.getWidth() - mPopupLayout.getMeasuredWidth(), -mMenuImageView.getHeight());
    	}
	}
	
	private void createPopupWindow(){
      LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      mPopupLayout = inflater.inflate(R.layout.main_setting_popup_layout, null);
      
      mPopupLayout.findViewById(R.id.main_menu_feedback).setOnClickListener(mMenuClickListener);
      mPopupLayout.findViewById(R.id.main_menu_about).setOnClickListener(mMenuClickListener);
      mPopupLayout.findViewById(R.id.main_menu_introduce).setOnClickListener(mMenuClickListener);
      mPopupLayout.findViewById(R.id.main_menu_setting).setOnClickListener(mMenuClickListener);
      mPopupLayout.findViewById(R.id.main_menu_update).setOnClickListener(mMenuClickListener);
      
      mPopupLayout.setBackgroundResource(R.drawable.cm_menu_bg);
      // UNSPECIFIED lets the layout measure to its content, so the width is known before
      // it is shown.
      int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
      mPopupLayout.measure(widthSpec, heightSpec);
      mCmPopupWindow = new CmPopupWindow(mPopupLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
	}
	
	/**
	 * 菜单选项点击事件
	 */
	private OnClickListener mMenuClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Closing and nulling the popup before acting means the next menu click builds a fresh
			// one.
			if(mCmPopupWindow!=null&&mCmPopupWindow.isShowing()){
				mCmPopupWindow.dismiss();
				mCmPopupWindow = null;
			}
			switch (v.getId()){
				case R.id.main_menu_setting:
					// From an Activity, settings opens for a result with NewMainActivity's request
					// code; otherwise it starts normally, since only an Activity can receive a
					// result.
					if(mContext instanceof Activity)
						((Activity)mContext).startActivityForResult(new Intent(mContext, NewSettingActivity.class),NewMainActivity.START_RESULT_FROM_SETTING);
					else
						mContext.startActivity(new Intent(mContext, NewSettingActivity.class));
					break;
				case R.id.main_menu_update:
					startUpdate(true);
					break;
				case R.id.main_menu_feedback:
					mContext.startActivity(FeedBackActivity.getLaunchIntent(mContext));
					break;
				case R.id.main_menu_introduce:
					LocalWebActivity.launchActivity(mContext, 0, false);
					break;
				case R.id.main_menu_about:
					mContext.startActivity(new Intent(mContext, CnAboutActivity.class));
					break;
			}
			
		}
		
	};
	
    private OnClickListener mMoreListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
        	onClickMenu();
        }
    };
	
    private void startUpdate(boolean newApk) {
        
        // Without a network only the dialog is shown, and both the check and the stored update
        // time are skipped.
        if (!NetworkUtil.IsNetworkAvailable(mContext)) {
      
            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(mContext);
            builder.setTitle(mContext.getString(R.string.update_dlg_title_tip));
            builder.setMessage(mContext.getString(R.string.update_dlg_no_available_network_msg));
            builder.setPositiveButton(mContext.getString(R.string.update_btn_setting_net), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NetworkUtil.startNetworkSettting(mContext);
                }
            });
            builder.enableShowWithSuitableHeight(true);
            builder.setNegativeButton(mContext.getString(R.string.update_cancel), null);
            builder.show();
            
            return;
        }
        
        if (mCheckUiHelper == null) {
            mCheckUiHelper = new UpdateUIHelper(mContext);
        }
        // After the check starts, the current time is stored as the update date.
        mCheckUiHelper.startCommonCheck(newApk);
        
        ServiceConfigManager mgr = ServiceConfigManager.getInstanse(mContext);
        mgr.setUpdateDate(System.currentTimeMillis());
    }

	public void needAdaptToSmallPhone(int halfHeightdp) {
		// Replaces the full-height params set in the constructor with a fixed height of 40 dp.
		setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Commons.dip2px(mContext, 40)));
	}
}
