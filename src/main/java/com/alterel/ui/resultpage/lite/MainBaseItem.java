/*
 * Builds one row of a result list from a single inflated layout whose root view animator switches
 * between several child layouts. getView inflates or reuses the row, caches its child views in a
 * MainViewHolder kept as the row's tag, and then calls the initView hook. Subclasses override that
 * hook to pick a layout through setOneLayout, setTwoLayout, setMoreLayout or setImageLayout and to
 * fill it. Each setter inflates its ViewStub on first use, switches the animator to a fixed child
 * index and reads that child's views into the holder. The separator line is toggled only after
 * initView, so it acts on the line of whichever layout was chosen.
 */
package com.alterel.ui.resultpage.lite;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import client.core.model.TimeStamp;

import com.alterel.autostarts.ui.RoundRectTextView;
import com.alterel.boost.R;
import com.alterel.ui.resultpage.item.BottomItem;
import com.alterel.ui.resultpage.item.FourIconView;
import com.alterel.ui.resultpage.item.SpecialPercentCircleView;
import com.alterel.ui.widget.CmViewAnimator;
import com.alterel.ui.widget.IconView;

public class MainBaseItem extends BottomItem {

	/**
	 * Caches view references for one inflated row so that a reused row skips findViewById. It
	 * travels with the row as its tag, so its fields describe whichever item last bound that row.
	 */
	public static class MainViewHolder {

		public CmViewAnimator mCmViewAnimator;

		/**
		 * A ViewStub can be inflated only once, so each stub has a matching flag below that
		 * records whether it has already been replaced by its layout. Because the holder belongs
		 * to the row, the flags persist when the row is recycled for another item.
		 */
		public ViewStub mShareStub;
		public ViewStub mOneStub;
		public ViewStub mTwoStub;
		public ViewStub mMoreStub;
		public ViewStub mImageStub;
		public boolean mShareInflated = false;
		public boolean mOneInflated = false;
		public boolean mTwoStubInflated = false;
		public boolean mMoreStubInflated = false;
		public boolean mImageStubInflated = false;
		
		/**
		 * Views of the default layout, looked up once when the row is first inflated.
		 */
		public RelativeLayout mNormalRoot;
		public ImageView mNormalIconView;
		public SpecialPercentCircleView mNormalPercentCircleView;
		public IconView mNormalIcon;
		public TextView mNormalTitlteView;
		public TextView mNormalContentView;
		public TextView mNormalButton;
		public TextView mNormalRightText;
		public FourIconView mNormalIcons;
		public FrameLayout mBoostIcon;
		/**
		 * Starts as the line in the row root. Every layout setter replaces it with the line found
		 * in its own child layout, and getView toggles whichever line is held at that moment.
		 */
		public View mLine;
		
		//share item
		public View mShared_Wx;
		public View mShare_Pyq;
		public View mShare_Qq;
		public View mShare_Wb;
		
		//one item
		public TextView mOneTitle;
		public RoundRectTextView mOneFlag;
		public ImageView mOneIcon;
		public TextView mOneName;
		public TextView mOneDesc;

		// two item
		public TextView mTwoTitle;
		public RoundRectTextView mTwoFlag;
		public ImageView mTwoIcon1;
		public TextView mTwoName1;
		public TextView mTwoDesc1;
		public ImageView mTwoIcon2;
		public TextView mTwoName2;
		public TextView mTwoDesc2;

		// more item
		public TextView mMoreTitle;
		public RoundRectTextView mMoreFlag;
		public ImageView mMoreIcon1;
		public ImageView mMoreIcon2;
		public ImageView mMoreIcon3;
		public ImageView mMoreIcon4;
		public View mMoreLayout;

		// image
		public TextView mImageTitleRight;
		public ImageView mImageTitleIcon;
		public TextView mImageTitle;
		public ImageView mImageSubImage1;
		public ImageView mImageSubImage2;
		public ImageView mImageSubImage3;
		public View mImageSubImageLayout;
		
	}

	/**
	 * Set on each getView call to the holder of the row being bound. The layout setters called
	 * from initView work on that row, so they must only be called after getView has set it.
	 */
	public MainViewHolder mViewHolder;
	
	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		// Collects labeled marks during first inflation; its dump is logged only on that path.
		TimeStamp ts = new TimeStamp();
		// A null convertView means there is no row to recycle, so the layout is inflated and every
		// cached view is looked up. Otherwise the holder stored in the tag is reused and no
		// lookups are repeated.
		if(convertView == null){
			mViewHolder = new MainViewHolder();
			convertView = inflater.inflate(R.layout.main_result_item, null);
			
			mViewHolder.mCmViewAnimator = (CmViewAnimator) convertView.findViewById(R.id.root);

			mViewHolder.mShareStub = (ViewStub) convertView.findViewById(R.id.item_share);
			mViewHolder.mOneStub = (ViewStub) convertView.findViewById(R.id.item_one);
			mViewHolder.mTwoStub = (ViewStub) convertView.findViewById(R.id.item_two);
			mViewHolder.mMoreStub = (ViewStub) convertView.findViewById(R.id.item_more);
			mViewHolder.mImageStub = (ViewStub) convertView.findViewById(R.id.item_normal_with_image);
			ts.put("-----");
			mViewHolder.mNormalRoot = (RelativeLayout) convertView.findViewById(R.id.item_nromal_root);
			mViewHolder.mNormalIconView = (ImageView) convertView.findViewById(R.id.result_view_item_nromal_icon);
			mViewHolder.mNormalPercentCircleView = (SpecialPercentCircleView) convertView.findViewById(R.id.result_view_item_nromal_icon_percent);
			mViewHolder.mNormalIcon = (IconView) convertView.findViewById(com.google.firebase.R.id.icon);
			mViewHolder.mNormalTitlteView = (TextView) convertView.findViewById(R.id.result_view_item_nromal_title);
			mViewHolder.mNormalContentView = (TextView) convertView.findViewById(R.id.result_view_item_nromal_content);
			mViewHolder.mNormalButton = (TextView) convertView.findViewById(R.id.result_view_item_nromal_button);
			mViewHolder.mNormalRightText = (TextView) convertView.findViewById(R.id.right_text);
			mViewHolder.mNormalIcons = (FourIconView) convertView.findViewById(R.id.icons);
			mViewHolder.mBoostIcon = (FrameLayout) convertView.findViewById(R.id.boost_icon);
			mViewHolder.mLine = convertView.findViewById(R.id.result_group_line);
			ts.put(" 初始化小图标item ");

			// Storing the holder as the tag is what lets the else branch recover it when this row
			// is recycled.
			convertView.setTag(mViewHolder);
			ResultHelper.printLog(ts.getDumpString());
		}else{
			mViewHolder = (MainViewHolder) convertView.getTag();
		}
		
		// Runs on every bind, not only on first inflation, because a recycled row may have shown
		// another item and layout. Subclasses must refresh all their views here.
		initView(inflater);
		// Clicks on the normal button are forwarded to the row, so the button triggers the same
		// action as tapping the row.
		initChildClick(convertView, mViewHolder.mNormalButton);

		// Runs after initView, so it hides or shows the line of the layout just chosen. A layout
		// without that id leaves mLine null, and this check skips it.
		if(mViewHolder.mLine != null) {
			if (isLast) {
				mViewHolder.mLine.setVisibility(View.GONE);
			} else {
				mViewHolder.mLine.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}
	
	/**
	 * Hook for subclasses; the base version leaves the default layout as inflated.
	 */
	public void initView(LayoutInflater inflater){

	}
	
	/**
	 * Shows animator child 2, the index that GROUP_ONE_ICON names. On a fresh row mOneInflated is
	 * false, so the stub is inflated once and the flag is set; on a recycled row that already
	 * showed this layout, only the displayed child changes. The lookups then run on the current
	 * child every time, because a recycled holder may still point at views of another layout.
	 */
	public void setOneLayout(){
		if(mViewHolder.mOneInflated){
			mViewHolder.mCmViewAnimator.setDisplayedChild(2);
		}else{
			mViewHolder.mOneStub.inflate();
			mViewHolder.mOneInflated = true;
			mViewHolder.mCmViewAnimator.setDisplayedChild(2);
		}
		
		mViewHolder.mOneTitle = (TextView)mViewHolder.mCmViewAnimator.getCurrentView().findViewById(R.id.result_view_item_one_title);
		mViewHolder.mOneFlag = (RoundRectTextView)mViewHolder.mCmViewAnimator.getCurrentView().findViewById(R.id.result_view_item_one_flag);
		mViewHolder.mOneIcon = (ImageView)mViewHolder.mCmViewAnimator.getCurrentView().findViewById(R.id.result_view_item_one_icon);
		mViewHolder.mOneName = (TextView)mViewHolder.mCmViewAnimator.getCurrentView().findViewById(R.id.result_view_item_one_name);
		mViewHolder.mOneDesc = (TextView)mViewHolder.mCmViewAnimator.getCurrentView().findViewById(R.id.result_view_item_one_desc);
		mViewHolder.mLine = mViewHolder.mCmViewAnimator.getCurrentView().findViewById(R.id.result_group_line);
	}
	
	/**
	 * Same pattern as setOneLayout, for child 3 (GROUP_TWO_ICON), filling the two-app views.
	 */
	public void setTwoLayout(){
		if(mViewHolder.mTwoStubInflated){
			mViewHolder.mCmViewAnimator.setDisplayedChild(3);
		}else{
			mViewHolder.mTwoStub.inflate();
			mViewHolder.mTwoStubInflated = true;
			mViewHolder.mCmViewAnimator.setDisplayedChild(3);
		}
		
		mViewHolder.mTwoTitle = (TextView)mViewHolder.mCmViewAnimator.getCurrentView().findViewById(R.id.result_view_item_two_title);
		mViewHolder.mTwoFlag = (RoundRectTextView)mViewHolder.mCmViewAnimator.getCurrentView().findViewById(R.id.result_view_item_two_flag);
		mViewHolder.mTwoIcon1 = (ImageView)mViewHolder.mCmViewAnimator.getCurrentView().findViewById(R.id.result_view_item_two_icon1);
		mViewHolder.mTwoName1 = (TextView)mViewHolder.mCmViewAnimator.getCurrentView().findViewById(R.id.result_view_item_two_name1);
		mViewHolder.mTwoDesc1 = (TextView)mViewHolder.mCmViewAnimator.getCurrentView().findViewById(R.id.result_view_item_two_desc1);
		mViewHolder.mTwoIcon2 = (ImageView)mViewHolder.mCmViewAnimator.getCurrentView().findViewById(R.id.result_view_item_two_icon2);
		mViewHolder.mTwoName2 = (TextView)mViewHolder.mCmViewAnimator.getCurrentView().findViewById(R.id.result_view_item_two_name2);
		mViewHolder.mTwoDesc2 = (TextView)mViewHolder.mCmViewAnimator.getCurrentView().findViewById(R.id.result_view_item_two_desc2);
		mViewHolder.mLine = mViewHolder.mCmViewAnimator.getCurrentView().findViewById(R.id.result_group_line);
	}
	
	/**
	 * Same pattern for child 4 (GROUP_MORE_ICON); all four icon slots are looked up regardless of
	 * how many the caller fills.
	 */
	public void setMoreLayout(){
		if(mViewHolder.mMoreStubInflated){
			mViewHolder.mCmViewAnimator.setDisplayedChild(4);
		}else{
			mViewHolder.mMoreStub.inflate();
			mViewHolder.mMoreStubInflated = true;
			mViewHolder.mCmViewAnimator.setDisplayedChild(4);
		}
		mViewHolder.mMoreTitle = (TextView)mViewHolder.mCmViewAnimator.getCurrentView().findViewById(R.id.result_view_item_more_title);
		mViewHolder.mMoreFlag = (RoundRectTextView)mViewHolder.mCmViewAnimator.getCurrentView().findViewById(R.id.result_view_item_more_flag);
		mViewHolder.mMoreIcon1 = (ImageView)mViewHolder.mCmViewAnimator.getCurrentView().findViewById(R.id.result_view_item_more_icon1);
		mViewHolder.mMoreIcon2 = (ImageView)mViewHolder.mCmViewAnimator.getCurrentView().findViewById(R.id.result_view_item_more_icon2);
		mViewHolder.mMoreIcon3 = (ImageView)mViewHolder.mCmViewAnimator.getCurrentView().findViewById(R.id.result_view_item_more_icon3);
		mViewHolder.mMoreIcon4 = (ImageView)mViewHolder.mCmViewAnimator.getCurrentView().findViewById(R.id.result_view_item_more_icon4);
		mViewHolder.mMoreLayout = mViewHolder.mCmViewAnimator.getCurrentView().findViewById(R.id.result_view_item_more_icon_more_layout);
		mViewHolder.mLine =  mViewHolder.mCmViewAnimator.getCurrentView().findViewById(R.id.result_group_line);
	}

	/**
	 * Same pattern for child 5 (GROUP_CONTAIN_IMAGE). The current child is read once into a local
	 * and reused for every lookup.
	 */
	public void setImageLayout(){
		if(mViewHolder.mImageStubInflated){
			mViewHolder.mCmViewAnimator.setDisplayedChild(5);
		}else{
			mViewHolder.mImageStub.inflate();
			mViewHolder.mImageStubInflated = true;
			mViewHolder.mCmViewAnimator.setDisplayedChild(5);
		}
		View mAnimatorView = mViewHolder.mCmViewAnimator.getCurrentView();
		mViewHolder.mMoreTitle = (TextView)mAnimatorView.findViewById(R.id.result_view_item_more_title);
		mViewHolder.mImageTitleIcon = (ImageView)mAnimatorView.findViewById(R.id.result_view_item_image_title_icon);
		mViewHolder.mImageTitle = (TextView)mAnimatorView.findViewById(R.id.result_view_item_image_title);

		mViewHolder.mImageTitleRight = (TextView)mAnimatorView.findViewById(R.id.result_view_item_image_right_text);
		mViewHolder.mImageSubImage1 = (ImageView)mAnimatorView.findViewById(R.id.result_view_item_sub_image1);
		mViewHolder.mImageSubImage2 = (ImageView)mAnimatorView.findViewById(R.id.result_view_item_sub_image2);
		mViewHolder.mImageSubImage3 = (ImageView)mAnimatorView.findViewById(R.id.result_view_item_sub_image3);
		mViewHolder.mImageSubImageLayout = mAnimatorView.findViewById(R.id.result_view_item_image_sub_layout);
		mViewHolder.mLine = mAnimatorView.findViewById(R.id.result_group_line);
	}

	/**
	 * The parent is final so that the anonymous listener can capture it. performClick runs the
	 * parent's own click listener, if one is set.
	 */
	private void initChildClick(final View parent, View child) {
		child.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parent.performClick();
			}
		});
	}

	/**
	 * GROUP_ONE_ICON to GROUP_CONTAIN_IMAGE equal the animator child indices 2, 3, 4 and 5 that
	 * the layout setters use.
	 */
	public static final int GROUP_DEFAULT = 0;
	public static final int GROUP_SHARE = 1;
	public static final int GROUP_ONE_ICON = 2;
	public static final int GROUP_TWO_ICON = 3;
	public static final int GROUP_MORE_ICON = 4;
	public static final int GROUP_CONTAIN_IMAGE = 5;
}
