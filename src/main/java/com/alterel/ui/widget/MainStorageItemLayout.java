/*
 * Shows the storage row on a main screen. On construction it installs an icon, a title, a scanning
 * message and an arrow on the right-hand text view. Later, updateStatus turns the free-space
 * percentage it receives into a used percentage and picks a left-hand message by threshold. It
 * then restyles the right-hand view either as an arrow that wraps its content or as a fixed-size
 * button. It works through helpers and fields of the base class (mContext, mIcon, setLeftContent,
 * setRightContent, getRightTextView).
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alterel.boost.R;
import com.alterel.common.Commons;

public class MainStorageItemLayout extends BaseMainItemLayout {
	/**
	 * Button-state flag that updateStatus sets back to false at the start of every call and may
	 * then change further down in the same call.
	 */
	private boolean mIsShowCleanFinish = false;
	
	public MainStorageItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Runs right after the base constructor, so the base-class fields that initMyView reads
		// are already set up by then.
		initMyView();
	}

	protected void initMyView() {
		mIcon = new MainStorageIcon(mContext);
		addIcon(mIcon);

		setTitle(mContext.getString(R.string.main_storage_item_title));
		setLeftContent(mContext.getString(R.string.main_space_item_canning), false);
		addColorListener();
		// The starting arrow with empty text matches what updateStatus shows in its low-usage
		// branch, so the row looks the same before and after the first update.
		getRightTextView(false).setBackgroundResource(R.drawable.cm_trash_item_arrow_big);
		getRightTextView(false).setText("");
	}

	@Override
	protected void onGoalChanged(int goal) {
		super.onGoalChanged(goal);
	}

	@Override
	protected void fresh() {
	}

	/**
	 * Thresholds apply to the converted used value: 95 or more uses the insufficient message,
	 * above 45 uses the problem message, and anything else uses the normal one. For example,
	 * passing 3 gives 97 (insufficient), 40 gives 60 (problem) and 70 gives 30 (normal).
	 */
	public void updateStatus(int usedPercent, boolean showCleanFinish, boolean showSimilarPhotoButton) {
		usedPercent = 100 - usedPercent; // 原本传进来的是可用比，现在要显示已用比，所以处理一下。

		mIsShowCleanFinish = false;
		boolean isShowCleanButton = false;

		mIcon.resetIconText();
		// The similar-photo message takes priority over the percentage messages, but the
		// percentage still decides how the right-hand view is styled below.
		if(showSimilarPhotoButton) {
			setLeftContent(mContext.getString(R.string.main_space_item_similar_photo), false);
			getRightTextView(false).setText("");
			setRightContent(!mIsShowCleanFinish && !isShowCleanButton ? ""
					: mContext.getString(R.string.main_space_item_immediately_button), false);
		} else if (usedPercent >= 95) {
			// 磁盘空间不足
			setLeftContent(mContext.getString(R.string.main_space_item_insufficient, usedPercent), false);
			setRightContent(!mIsShowCleanFinish && !isShowCleanButton ? ""
					: mContext.getString(R.string.main_space_item_immediately_button), false);
			getRightTextView(false).setText("");
		} else if (usedPercent > 45) {
			// 磁盘空间不足
			setLeftContent(mContext.getString(R.string.main_space_item_problem, usedPercent), false);
			setRightContent(!mIsShowCleanFinish && !isShowCleanButton ? ""
					: mContext.getString(R.string.main_space_item_immediately_button), false);
			getRightTextView(false).setText("");
		} else {
			// 磁盘空间正常
			setLeftContent(mContext.getString(R.string.main_space_item_normal, usedPercent), false);
			getRightTextView(false).setText("");
		}

		// 根据百分比切换不同的状态
		if (usedPercent <= 45) {
			// At 45 % used or less, the right-hand view goes back to the arrow background whatever
			// message was chosen above.
			getRightTextView(false).setBackgroundResource(R.drawable.cm_trash_item_arrow_big);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getRightTextView(false)
					.getLayoutParams();
			// The cast assumes the view sits in a RelativeLayout, and getLayoutParams can return
			// null before the view has any params, so the resize is skipped in that case.
			if (null != layoutParams) {
				layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				getRightTextView(false).setLayoutParams(layoutParams);
			}
		} else if (mIsShowCleanFinish) {
			getRightTextView(false).setBackgroundResource(R.drawable.btn_junk_clean_cancel_selector);
			getRightTextView(false).setTextColor(Color.argb(0xff, 0x1f, 0x7d, 0xdf));

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getRightTextView(false)
					.getLayoutParams();
			if (null != layoutParams) {
				// The button form is a fixed 72×36 dp box with blue text, converted to pixels for
				// this device.
				layoutParams.width = Commons.dip2px(mContext, 72f);
				layoutParams.height = Commons.dip2px(mContext, 36f);
				getRightTextView(false).setLayoutParams(layoutParams);
			}
		} else if (isShowCleanButton) {
			getRightTextView(false).setBackgroundResource(R.drawable.btn_junk_clean_cancel_selector);
			getRightTextView(false).setTextColor(Color.argb(0xff, 0x1f, 0x7d, 0xdf));

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getRightTextView(false)
					.getLayoutParams();
			if (null != layoutParams) {
				layoutParams.width = Commons.dip2px(mContext, 72f);
				layoutParams.height = Commons.dip2px(mContext, 36f);
				getRightTextView(false).setLayoutParams(layoutParams);
			}

			mIsShowCleanFinish = isShowCleanButton;
		} else {
			// Any other case falls back to the same wrap-content arrow used for low usage.
			getRightTextView(false).setBackgroundResource(R.drawable.cm_trash_item_arrow_big);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getRightTextView(false)
					.getLayoutParams();
			if (null != layoutParams) {
				layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				getRightTextView(false).setLayoutParams(layoutParams);
			}
		}
	}
}
