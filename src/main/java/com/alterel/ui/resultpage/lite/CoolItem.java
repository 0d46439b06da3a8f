/*
 * Builds temperature rows. One factory reports how far cooling lowered the temperature with
 * isEffet true; the other three show the current reading with a cool button and differ only in
 * posid. Each factory returns null when its temperature argument is exactly 0, so callers must
 * handle null. initView formats values in Celsius or Fahrenheit as WeatherUtils reports and draws
 * a ResultIcon into the boost frame.
 */
package com.alterel.ui.resultpage.lite;

import android.view.LayoutInflater;
import android.view.View;

import com.alterel.boost.R;
import com.alterel.util.WeatherUtils;
import com.ixvatra.security.MoSecurityApplication;

public class CoolItem extends LiteBaseItem {
	
	/**
	 * Readings at or above 46 switch the row to the error title and summary; the check uses the
	 * stored value, not the displayed unit.
	 */
	public static final int MAX_TEM = 46;
	
	/**
	 * Size of the drop achieved by cooling; only createCoolEffectItem sets it.
	 */
	private float coolTem = 0;
	private float nowTem = 0;

	public static CoolItem createCoolEffectItem(float coolTem,float nowTem) {
		if (coolTem == 0) {
			return null;
		}
		CoolItem o = new CoolItem();
		o.posid = 2106;
		o.coolTem = coolTem;
		o.nowTem = nowTem;
		o.isEffet = true;
		return o;
	}

	public static CoolItem createCoolItem(float temRealTime) {
		if (temRealTime == 0) {
			return null;
		}
		CoolItem o = new CoolItem();
		o.posid = 2025; 
		o.nowTem = temRealTime;
		o.isEffet = false;
		return o;
	}
	
	public static CoolItem createCoolJunkItem(float temRealTime) {
		if (temRealTime == 0) {
			return null;
		}
		CoolItem o = new CoolItem();
		o.posid = 1006; 
		o.nowTem = temRealTime;
		o.isEffet = false;
		return o;
	}

	public static CoolItem createCoolProcessItem(float temRealTime) {
		if (temRealTime == 0) {
			return null;
		}
		CoolItem o = new CoolItem();
		o.posid = 3025;
		o.nowTem = temRealTime;
		o.isEffet = false;
		return o;
	}

	@Override
	public void initView(LayoutInflater inflater) {
		mViewHolder.mCmViewAnimator.setDisplayedChild(1);
		this.showBoostIcon();
		this.showBtGreen();
		// In Fahrenheit mode the reading is cast to int before conversion, so 38.6 becomes 38
		// first; in Celsius it prints as the float, e.g. "38.6".
		String nowTemDesStr = String.valueOf(WeatherUtils.iTempF() ? WeatherUtils.changeTemperatureCToF((int)nowTem) : nowTem)+WeatherUtils.getCurrentTempSign();
		
		if (isEffet) {
			String titlefmt = MoSecurityApplication.getInstance().getResources().getString(R.string.result_page_cool_effect_title);
			// coolTem is a difference, so subtracting the conversion of 0 cancels the conversion's
			// constant term and scales the drop without shifting it.
			String temDesStr = String.valueOf(WeatherUtils.iTempF() ? WeatherUtils.changeTemperatureCToF((int)coolTem) - WeatherUtils.changeTemperatureCToF(0) : coolTem) + WeatherUtils.getCurrentTempSign(); 
			mViewHolder.mNormalTitlteView.setText(safeFormat(titlefmt, titlefmt, temDesStr));
			String descfmt = MoSecurityApplication.getInstance().getResources().getString(R.string.result_page_cool_effect_summery);
			// The pre-cooling reading is drop plus current; in Fahrenheit each part is truncated
			// separately, so 2.7 and 38.6 give 40 rather than 41 before conversion.
			String beforeTem = String.valueOf((WeatherUtils.iTempF() ? WeatherUtils.changeTemperatureCToF((int)coolTem + (int)nowTem) : coolTem + nowTem)) + WeatherUtils.getCurrentTempSign();
			mViewHolder.mNormalContentView.setText(safeFormat(descfmt, descfmt, beforeTem, nowTemDesStr));
			
			mViewHolder.mNormalButton.setVisibility(View.GONE);
			
			ResultIcon iconView = new ResultIcon(
					MoSecurityApplication.getInstance(), 
					2, 
					R.drawable.cm_boost_result_cpu_temp_ico_phone, 
					nowTemDesStr);
			// Clearing first keeps a reused row from stacking icons from an earlier bind; -1, -1
			// is MATCH_PARENT for width and height.
			mViewHolder.mBoostIcon.removeAllViews();
			mViewHolder.mBoostIcon.addView(iconView, -1,-1);
		}else{
			mViewHolder.mNormalButton.setVisibility(View.VISIBLE);
			mViewHolder.mNormalButton.setText(R.string.result_page_cool_bt);
			if (nowTem >= MAX_TEM) {
				mViewHolder.mNormalTitlteView.setText(R.string.result_page_cool_error_title);
				mViewHolder.mNormalContentView.setText(R.string.result_page_cool_error_summery);
			}else{
				mViewHolder.mNormalTitlteView.setText(R.string.result_page_cool_normal_title);
				mViewHolder.mNormalContentView.setText(R.string.result_page_cool_normal_summery);
			}
			ResultIcon iconView = new ResultIcon(
					MoSecurityApplication.getInstance(), 
					3, 
					R.drawable.cm_boost_result_cpu_temp_ico_phone, 
					nowTemDesStr);
			mViewHolder.mBoostIcon.removeAllViews();
			mViewHolder.mBoostIcon.addView(iconView, -1, -1);
		}
	}
}
