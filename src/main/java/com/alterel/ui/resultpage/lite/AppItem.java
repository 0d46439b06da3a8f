/*
 * Builds result-page rows that show app icons with a green button; the four factories differ only
 * in the posid each sets. initView fills the ViewHolder shared from LiteBaseItem and picks between
 * a package icon strip and a fallback uninstall icon.
 */
package com.alterel.ui.resultpage.lite;

import android.view.LayoutInflater;

import com.alterel.boost.R;

import java.util.ArrayList;

public class AppItem extends LiteBaseItem{

	
	public static AppItem createJunkItem() {
		AppItem o = new AppItem();
		o.posid = 1008;
		return init(o);
	}
	
	public static AppItem createProcessItem() {
		AppItem o = new AppItem();
		o.posid = 3008;
		return init(o);
	}
	
	public static AppItem createSpeedItem() {
		AppItem o = new AppItem();
		o.posid = 2008;
		return init(o);
	}
	
	public static AppItem createForceBoostItem() {
		AppItem o = new AppItem();
		o.posid = 4009;
		return init(o);
	}
	
	/**
	 * Returns its argument unchanged; every factory returns through it.
	 */
	private static AppItem init(AppItem o) {
		return o;
	}
	
	@Override
	public void initView(LayoutInflater inflater) {
		mViewHolder.mCmViewAnimator.setDisplayedChild(1);
		this.showBtGreen();
		this.show_icon();
		ArrayList<String> pkgList = getPkgNameList();
		// As shown, getPkgNameList returns a fresh empty list, so the fallback icon branch runs
		// unless a subclass overrides that method.
		if(pkgList.size()>0){			
			mViewHolder.mNormalIcon.setPackages2(pkgList);
		}else{
			mViewHolder.mNormalIcon.setBackgroundResource(R.drawable.icon_uninstall);				

		}
		mViewHolder.mNormalTitlteView.setText(R.string.result_page_app_title);
		mViewHolder.mNormalContentView.setText("");
		mViewHolder.mNormalButton.setText(R.string.result_page_app_bt);
	}
	
	public ArrayList<String> getPkgNameList(){
		ArrayList<String> pkgList = new ArrayList<String>();
		return pkgList;
	}
}
