/*
 * Shows the quick-camera row in the image layout of MainBaseItem. createQCameraItem fixes the
 * title, icon, count and right-hand text. initView, called on each bind, then takes one of two
 * paths. It either shows thumbnails of recent photos whose files still exist, with the first
 * number in the right text enlarged and tinted, or it hides the thumbnails and shows a plain
 * status text.
 */
package com.alterel.ui.resultpage.lite;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.bitmapcache.ImageUtil;
import com.alterel.boost.R;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.ui.resultpage.item.BottomItem;
import com.alterel.ui.widget.MainColorController;
import com.alterel.util.DimenUtils;
import com.ixvatra.security.MoSecurityApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainGridItem extends MainBaseItem{
	private int type;
	private int resId;
	private String rightText = "";
	private String topText = "";
	/**
	 * A value above zero selects the thumbnail branch of initView; zero or less selects the
	 * status-text branch.
	 */
	private int count = 0;
	/**
	 * Matches the first run of digits plus any dots and digits after it, for example "12" in "Used
	 * 12 times" or "3.5" in "3.5 MB".
	 */
	private static Pattern sPattern =  Pattern.compile("([0-9]+[.]*[0-9]*)");
	@Override
	public void initView(LayoutInflater inflater) {
		// Must run first, because it switches to the image layout and fills the holder fields used
		// below.
		setImageLayout();
		// main title
		mViewHolder.mImageTitle.setText(topText);
		mViewHolder.mImageTitleIcon.setImageDrawable(MoSecurityApplication.getInstance().getResources().getDrawable(resId));
		
		if(count > 0){
			// gallery
			mViewHolder.mImageTitle.setCompoundDrawables(null, null, null, null);
			setRightContent(rightText, mViewHolder.mImageTitleRight);
			// The paths come as one string split on '|', and only paths whose file still exists
			// are kept, in order. For example, "a.jpg|b.jpg" with b.jpg deleted keeps only a.jpg,
			// so the first image view shows it and the other two are cleared.
			String pathlist = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).getLastQuickPhotos();
			String[] paths = pathlist.split("\\|");
			ArrayList<String> pathArray = new ArrayList<String>();
			for(int i = 0; i < paths.length; i++){
				File file = new File(paths[i]);
				if(file.exists()){
					pathArray.add(paths[i]);
				}
			}
			if(pathArray.size() > 0){
				mViewHolder.mImageSubImageLayout.setVisibility(View.VISIBLE);
				ArrayList<ImageView> imagelist = new ArrayList<ImageView>();
				imagelist.add(mViewHolder.mImageSubImage1);
				imagelist.add(mViewHolder.mImageSubImage2);
				imagelist.add(mViewHolder.mImageSubImage3);
				ImageOnClick click = new ImageOnClick();
				for(int i = 0 ; i < pathArray.size(); i++){
					imagelist.get(i).setVisibility(View.VISIBLE);
					Bitmap bmp = ImageUtil.getImageByUri(pathArray.get(i));
					imagelist.get(i).setImageBitmap(bmp);
					imagelist.get(i).setTag(pathArray.get(i));
					imagelist.get(i).setOnClickListener(click);
				}
				// Clearing the bitmap, tag and visibility of the unused views stops a recycled row
				// from showing earlier thumbnails. INVISIBLE keeps their space in the layout.
				for(int i = pathArray.size(); i < imagelist.size(); i++){
					imagelist.get(i).setImageBitmap(null);
					imagelist.get(i).setTag(null);
					imagelist.get(i).setVisibility(View.INVISIBLE);
				}
			}else{
				mViewHolder.mImageSubImageLayout.setVisibility(View.GONE);
			}
			
		}else{
			mViewHolder.mImageSubImageLayout.setVisibility(View.GONE);
			// With the new tag flag set, the right text is blanked. Otherwise the enabled or
			// disabled status from createQCameraItem is shown as plain text, without number
			// styling.
			if(ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).getQuickCamerNewTag()){
				mViewHolder.mImageTitleRight.setText("");
			}else{
				// right text if not set any gallery pic  
				mViewHolder.mImageTitle.setCompoundDrawables(null, null, null, null);
				mViewHolder.mImageTitleRight.setText(rightText);
			}
		}
		
		DimenUtils.updateLayout(mViewHolder.mNormalRoot, -3, DimenUtils.dp2px(74));
	}


	private class ImageOnClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
		}
		
	}

	/**
	 * The argument becomes count. Zero picks an enabled or disabled status text from the quick
	 * camera setting; any other value is formatted into the times string.
	 */
	public static BottomItem createQCameraItem(int i) {
		MainGridItem item = new MainGridItem();
		item.topText = MoSecurityApplication.getInstance().getString(R.string.quick_camera_title);
		item.type = 1;
		item.resId = R.drawable.main_result_camera;
		item.count = i;
		if(i == 0){
			if(ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).getQuickCameraOn()){
				item.rightText = MoSecurityApplication.getInstance().getString(R.string.quick_camera_setting_enabled);
			}else{
				item.rightText = MoSecurityApplication.getInstance().getString(R.string.quick_camera_setting_disabled);
			}
		}else{
			item.rightText = MoSecurityApplication.getInstance().getString(R.string.quick_camera_main_result_times,i);
		}
        item.posid = 4008;
		return item;
	}

	/**
	 * For "Taken 12 photos" the match covers "12", which gets the RgbBackBottomGreen color at full
	 * alpha and a 22dp size through the dip flag. Text without digits is set unstyled. A null or
	 * empty string changes nothing, so the view keeps its previous text and background.
	 */
	protected void setRightContent(String mRightContent, TextView mRightContentR) {
		int[] mRgb = MainColorController.RgbBackBottomGreen;
		if(!TextUtils.isEmpty(mRightContent)){
			Matcher matcher = sPattern.matcher(mRightContent);
			Spannable spanableInfo = new SpannableString(mRightContent);
			if(matcher.find()){
				spanableInfo.setSpan(
						new ForegroundColorSpan(Color.argb(0xff, mRgb[0], mRgb[1], mRgb[2])), 
						matcher.start(),
						matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanableInfo.setSpan(new AbsoluteSizeSpan(22, true), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// Resource id 0 removes any background the view had.
			mRightContentR.setBackgroundResource(0);
			mRightContentR.setText(spanableInfo);
			
		}
		
	}
	
}
