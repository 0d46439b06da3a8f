/*
 * Shows a row of app icons, choosing the one-app, two-app or more-app layout of MainBaseItem by
 * how many package names the item holds. creatMainIconLaggingItem builds the item from a list of
 * package names and a formatted title. getSize and getPkg read the same list with the same
 * precedence, and initView uses them on every bind to load names and icons.
 */
package com.alterel.ui.resultpage.lite;

import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.alterel.autostarts.core.AutostartDefine;
import com.alterel.boost.R;
import com.alterel.func.cache.BitmapLoader;
import com.alterel.func.cache.LabelNameUtil;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.List;

public class MainIconItem extends MainBaseItem{
	private boolean mShowFlag = false;
	/**
	 * When non-empty, this list takes precedence over mLaggingAutoStartList in getSize and getPkg.
	 */
	private List<AutostartDefine.AutostartResult> mAutoStartList;
	private List<String> mLaggingAutoStartList;
	private Spanned mTitle;
	
	@Override
	public void initView(LayoutInflater inflater) {

		// Exactly one app uses the one layout and exactly two apps use the two layout; any other
		// count, including zero, uses the more layout.
		int size = getSize();
		
		if(size == 1){
			setOneLayout();
			String pkg = getPkg(0);
			mViewHolder.mOneName.setText(LabelNameUtil.getInstance().getLabelNameOut(pkg, null));
			
			// The title is set only when it is non-empty, so an empty title leaves the text the
			// view already shows.
			if (!TextUtils.isEmpty(mTitle)) {
				mViewHolder.mOneTitle.setText(mTitle);
			}
			
			// Descriptions are hidden in both the one-app and two-app branches.
			mViewHolder.mOneDesc.setVisibility(View.GONE);
			BitmapLoader.getInstance().loadDrawable(mViewHolder.mOneIcon, pkg, BitmapLoader.TaskType.INSTALLED_APK);
			if(mShowFlag){
				mViewHolder.mOneFlag.setVisibility(View.VISIBLE);
			}else{
				mViewHolder.mOneFlag.setVisibility(View.GONE);
			}
		}else if(size == 2){
			setTwoLayout();
			String pkg1 = getPkg(0);
			String pkg2 = getPkg(1);
			mViewHolder.mTwoName1.setText(LabelNameUtil.getInstance().getLabelNameOut(pkg1, null));
			mViewHolder.mTwoName2.setText(LabelNameUtil.getInstance().getLabelNameOut(pkg2, null));
			
			if (!TextUtils.isEmpty(mTitle)) {
				mViewHolder.mTwoTitle.setText(mTitle);
			}
			
			mViewHolder.mTwoDesc1.setVisibility(View.GONE);
			mViewHolder.mTwoDesc2.setVisibility(View.GONE);
			
			BitmapLoader.getInstance().loadDrawable(mViewHolder.mTwoIcon1, pkg1, BitmapLoader.TaskType.INSTALLED_APK);
			BitmapLoader.getInstance().loadDrawable(mViewHolder.mTwoIcon2, pkg2, BitmapLoader.TaskType.INSTALLED_APK);
			
			if(mShowFlag){
				mViewHolder.mTwoFlag.setVisibility(View.VISIBLE);
			}else{
				mViewHolder.mTwoFlag.setVisibility(View.GONE);
			}
		}else{
			setMoreLayout();
			ArrayList<ImageView> array = new ArrayList<ImageView>();
			array.add(mViewHolder.mMoreIcon1);
			array.add(mViewHolder.mMoreIcon2);
			array.add(mViewHolder.mMoreIcon3);
			array.add(mViewHolder.mMoreIcon4);
			// Only four icon slots exist. With six packages, icons 0 to 3 are loaded and
			// mMoreLayout is shown. With three, the fourth slot is not loaded and mMoreLayout is
			// hidden. With zero, no icon is loaded.
			int imagesize = (size > 4) ? 4 : size;
			if (!TextUtils.isEmpty(mTitle)) {
				mViewHolder.mMoreTitle.setText(mTitle);
			}
			
			for(int i = 0 ; i < imagesize; i++){
				BitmapLoader.getInstance().loadDrawable(array.get(i), getPkg(i), BitmapLoader.TaskType.INSTALLED_APK);
			}
			if(size > 4){
				mViewHolder.mMoreLayout.setVisibility(View.VISIBLE);
			}else{
				mViewHolder.mMoreLayout.setVisibility(View.GONE);
			}
			if(mShowFlag){
				mViewHolder.mMoreFlag.setVisibility(View.VISIBLE);
			}else{
				mViewHolder.mMoreFlag.setVisibility(View.GONE);
			}
		}
	}
	
	public static final int SLOW = 0; //耗电慢
	public static final int AUTO = 1;  //自启动
	public static final int STUBBORN = 2; //顽固
	
	/**
	 * Returns null for a null or empty list, so callers must check for null. The title is HTML
	 * built from a string resource formatted with the list size, for example 3 for three packages,
	 * and the flag badge stays hidden.
	 */
	public static MainIconItem creatMainIconLaggingItem(List<String> laggingAutoStartList, int type){
		if(laggingAutoStartList == null || laggingAutoStartList.isEmpty()){
			return null;
		}
		MainIconItem item = new MainIconItem();

		item.mLaggingAutoStartList = laggingAutoStartList;
		item.posid = 4001;
		Resources res = MoSecurityApplication.getInstance().getResources();
		item.mTitle = Html.fromHtml(res.getString(R.string.result_main_slow_title , laggingAutoStartList.size()));
		item.mShowFlag = false;
		
		return item;
	}

	/**
	 * Counts whichever list getPkg reads, so indices below this count stay within that same list;
	 * returns 0 when both lists are null or empty.
	 */
	private int getSize(){
		if(mAutoStartList != null && mAutoStartList.size() > 0){
			return mAutoStartList.size();
		}else if(mLaggingAutoStartList != null && mLaggingAutoStartList.size() > 0){
			return mLaggingAutoStartList.size();
		}

		return 0;
	}
	
	/**
	 * Follows the same precedence as getSize and returns an empty string when both lists are null
	 * or empty.
	 */
	private String getPkg(int i){
		if(mAutoStartList != null && mAutoStartList.size() > 0){
			return mAutoStartList.get(i).mstrPkgName;
		}else if(mLaggingAutoStartList != null && mLaggingAutoStartList.size() > 0){
			return mLaggingAutoStartList.get(i);
		}
		return "";
	}
	
	
}
