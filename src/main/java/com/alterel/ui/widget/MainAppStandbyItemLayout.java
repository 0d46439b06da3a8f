/*
 * Builds a main-screen list row once with a MainStandbyIcon, a title, a left text line and a
 * fixed-size green right button; updateItem later switches the left text to a message that
 * includes the stored standby app count.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.util.DimenUtils;
import com.ixvatra.security.MoSecurityApplication;

public class MainAppStandbyItemLayout extends BaseMainItemLayout
{
	public MainAppStandbyItemLayout(Context context, AttributeSet attrs){
		super(context, attrs);
		
		initMyView();
	}
	
	private void initMyView()
	{
		mIcon = new MainStandbyIcon(mContext);
		addIcon(mIcon);
		
		// 文字
		this.setTitle(mContext.getString(R.string.main_result_force_boost_item_title_main_list_item));
		this.setLeftContent(mContext.getString(R.string.main_result_force_boost_item_content_main_list_item), false);
		this.addColorListener();
		
		TextView tv_right = this.getRightTextView(false);
		
		RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) tv_right.getLayoutParams();
		// The button is fixed at 68 by 32 dp, converted to pixels for the layout params.
		rp.width = DimenUtils.dp2px(68.0f);
		rp.height = DimenUtils.dp2px(32.0f);
		tv_right.setTextColor(mContext.getResources().getColor(R.color.white));
		tv_right.setBackgroundResource(R.drawable.bottom_btn_green_pressed_bg);
		tv_right.setText(mContext.getString(R.string.main_result_force_boost_item_right_btn_text));

	}
	
	public void updateItem(boolean cleaned)
	{
		ServiceConfigManager scm = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance());
		int iStandby = scm.getLastAppStandByAppCount();
		
		// The count-bearing text appears only after a clean with a positive count; a count of 3 is
		// passed to the format string as "3".
		if (!cleaned || iStandby <= 0)
		{
			this.setLeftContent(mContext.getString(R.string.main_result_force_boost_item_content), false);
		}
		else
		{
			this.setLeftContent(mContext.getString(R.string.main_result_force_boost_item_boosted_content, "" + iStandby), false);
		}
	}
}
