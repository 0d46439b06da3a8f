/*
 * Renders a single-icon row with title, summary and button into a recycled list row view, caching
 * the child views in a holder stored as the view's tag. getView binds the four public fields on
 * each call, hides the percent circle and four-icon strip, forwards button taps to the row's own
 * click and hides the separator on the last row.
 */
package com.alterel.ui.resultpage.lite;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.ui.resultpage.item.BottomItem;
import com.alterel.ui.resultpage.item.FourIconView;
import com.alterel.ui.resultpage.item.SpecialPercentCircleView;

/**
 * 一图标＋文字说明＋按钮
 * 
 */
public class BaseBoostResultItem extends BottomItem {
		
	/**
	 * Holder kept in the row view's tag so a reused view skips the findViewById lookups.
	 */
	private static class NormalVH {
		ImageView mNormalIconView;
		SpecialPercentCircleView mNormalPercentCircleView;
		TextView mNormalTitlteView;
		TextView mNormalContentView;
		TextView mNormalButton;
		FourIconView mNormalIcons;
		View mLine;
	}
	protected boolean isEffet = true;
	public boolean isShowStar = false;
	/**
	 * 标题
	 */
	public CharSequence mTitle;
	/**
	 * 图标
	 */
	public Drawable mIcon;
	/**
	 * 简述
	 */
	public CharSequence mSummary;
	/**
	 * 按钮
	 */
	public CharSequence mButtonText;
	public String mUrl;
	/**
	 * 公共构造
	 */
	public BaseBoostResultItem() {
	}

	/**
	 * 构造方法
	 * @param title
	 * 标题
	 * @param icon
	 * 图标
	 * @param summary
	 * 简述
	 * @param buttonText
	 * 按钮
	 */
	public BaseBoostResultItem(CharSequence title, 
			Drawable icon, CharSequence summary, CharSequence buttonText) {
		this.mTitle = title;
		this.mIcon = icon;
		this.mSummary = summary;
		this.mButtonText = buttonText;
	}
	
	@Override
	public View getView(LayoutInflater inflater, View view) {
		NormalVH holder;
		// A new view is inflated when none is given or when the inherited checkViewHolder call
		// returns true for this holder class; otherwise the tag is cast back to NormalVH.
		if (view == null || checkViewHolder(view, NormalVH.class)) {
			holder = new NormalVH();
			view = inflater.inflate(R.layout.result_view_boost_group_item, null);
			holder.mNormalIconView = (ImageView) view.findViewById(R.id.result_view_item_nromal_icon);
			holder.mNormalPercentCircleView = (SpecialPercentCircleView) view.findViewById(R.id.result_view_item_nromal_icon_percent);
			holder.mNormalTitlteView = (TextView) view.findViewById(R.id.result_view_item_nromal_title);
			holder.mNormalContentView = (TextView) view.findViewById(R.id.result_view_item_nromal_content);
			holder.mNormalButton = (TextView) view.findViewById(R.id.result_view_item_nromal_button);
			holder.mNormalIcons = (FourIconView) view.findViewById(R.id.icons);
			holder.mLine = view.findViewById(R.id.result_group_line);
			view.setTag(holder);
		} else {
			holder = (NormalVH) view.getTag();
		}
		// All fields are rebound on every call, since a reused view still shows the previous
		// item's content.
		holder.mNormalIconView.setBackgroundDrawable(mIcon);
		holder.mNormalPercentCircleView.setVisibility(View.GONE);
		
		holder.mNormalTitlteView.setText(mTitle);
		holder.mNormalContentView.setText(mSummary);
		holder.mNormalButton.setText(mButtonText);
		holder.mNormalIcons.setVisibility(View.GONE);
		// The listener is set again on each bind because it captures this particular row view.
		initChildClick(view, holder.mNormalButton);
		if(holder.mLine != null){
			if(isLast){
				holder.mLine.setVisibility(View.GONE);
			}else{
				holder.mLine.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}
	/**
	 * Tapping the button calls performClick on the row, so the row's own click handling runs for
	 * both.
	 */
	private void initChildClick(final View parent, View child) {
		child.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parent.performClick();
			}
		});
	}
	@Override
	public String toString() {
		// Debug text of posid, title and summary; the button text and icon are not included.
		final StringBuilder res = new StringBuilder();
		res.append("ONE-ICON: ").append("\n");
		res.append("  + posid   = ").append(this.posid).append("\n");
		res.append("  + title   = ").append(this.mTitle).append("\n");
		res.append("  + summory = ").append(this.mSummary).append("\n");
		return res.toString();
	}
}
