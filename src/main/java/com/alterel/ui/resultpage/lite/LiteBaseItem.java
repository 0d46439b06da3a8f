/*
 * Base row for the lite result page: one inflated layout holds several alternative child layouts
 * inside a CmViewAnimator, and subclasses choose one and fill it. getView creates or recovers the
 * shared ViewHolder from the row view's tag, wires button clicks through to the row, calls the
 * initView hook, then sets separator visibility from isLast. The show helpers and setWizardLayout
 * all read mViewHolder, so they work only after getView has run for this item.
 */
package com.alterel.ui.resultpage.lite;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.ui.resultpage.item.BottomItem;
import com.alterel.ui.resultpage.item.FourIconView;
import com.alterel.ui.resultpage.item.SpecialPercentCircleView;
import com.alterel.ui.resultpage.item.wizard.ScreenGallery;
import com.alterel.ui.widget.CmViewAnimator;
import com.alterel.ui.widget.IconView;
import com.ixvatra.security.MoSecurityApplication;

public class LiteBaseItem extends BottomItem {
	/**
	 * Values 0 to 3 name the animator's alternative layouts; AppItem and CoolItem display child 1,
	 * the GROUP_NORMALICON value, and setWizardLayout displays 2, the GROUP_WIZARDS value.
	 */
	public static final int GROUP_LARGEICON = 0;
	public static final int GROUP_NORMALICON = 1;
	public static final int GROUP_WIZARDS = 2;
	public static final int GROUP_FOURICON = 3;
	/**
	 * Holder of the view this item was last bound to; replaced on every getView and null before
	 * the first call.
	 */
	public ViewHolder mViewHolder;
	
	/**
	 * Groups the child views of every alternative layout so a recycled row can be rebound without
	 * new lookups; it travels with the view through setTag.
	 */
	public static class ViewHolder {
		public CmViewAnimator mCmViewAnimator;
		/**
		 * Stubs inflate their layouts on demand; the matching flated flags record whether that has
		 * happened, since a stub can be inflated only once.
		 */
		public ViewStub mWizardStub;
		public ViewStub mFourStub;

		/*大图*/
		public ImageView mLargeIconView;
		public TextView mLargeTitlteView;
		public TextView mLargeContentView;
		public TextView mLargeButton;
		public View mLargeLine;

		public ImageView mNormalIconView;
		public SpecialPercentCircleView mNormalPercentCircleView;
		public IconView mNormalIcon;
		public FourIconView mNormalIcons;
		public TextView mNormalTitlteView;
		public TextView mNormalContentView;
		public TextView mNormalButton;
		public TextView mNormalRightText;
		public FrameLayout mBoostIcon;
		public View mNormalLine;

		public ScreenGallery mWizardGallery;
		public LinearLayout mWizardParent;
		public boolean mWizardflated = false;

		public LinearLayout mFourIconView;
		public TextView mFourTitlteView;
		public TextView mFourButton;
		public View mFourLine;
		public boolean mFourflated = false;
	}
	protected boolean isEffet = false;
	@Override
	public View getView(LayoutInflater inflater, View view) {
		// Only a null view triggers inflation and lookups; any other view has its tag cast to
		// ViewHolder without a check.
		if(view == null){
			mViewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.result_view_group_item, null);
			mViewHolder.mCmViewAnimator = (CmViewAnimator)view.findViewById(R.id.root);
			mViewHolder.mWizardStub = (ViewStub)view.findViewById(R.id.item_wizard);
			mViewHolder.mFourStub = (ViewStub)view.findViewById(R.id.item_four);
			mViewHolder.mLargeIconView = (ImageView) view.findViewById(R.id.result_view_item_large_icon);
			mViewHolder.mLargeTitlteView = (TextView) view.findViewById(R.id.result_view_item_large_title);
			mViewHolder.mLargeContentView = (TextView) view.findViewById(R.id.result_view_item_large_content);
			mViewHolder.mLargeButton = (TextView) view.findViewById(R.id.result_view_item_large_button);
			mViewHolder.mLargeLine = (View)view.findViewById(R.id.result_group_normal_large_line);

			mViewHolder.mNormalIconView = (ImageView) view.findViewById(R.id.result_view_item_nromal_icon);
			mViewHolder.mNormalPercentCircleView = (SpecialPercentCircleView) view.findViewById(R.id.result_view_item_nromal_icon_percent);
			mViewHolder.mNormalIcon = (IconView) view.findViewById(com.google.firebase.R.id.icon);
			mViewHolder.mNormalTitlteView = (TextView) view.findViewById(R.id.result_view_item_nromal_title);
			mViewHolder.mNormalContentView = (TextView) view.findViewById(R.id.result_view_item_nromal_content);
			mViewHolder.mNormalButton = (TextView) view.findViewById(R.id.result_view_item_nromal_button);
			mViewHolder.mNormalRightText = (TextView) view.findViewById(R.id.right_text);
			mViewHolder.mNormalIcons = (FourIconView)view.findViewById(R.id.icons);
			mViewHolder.mBoostIcon = (FrameLayout)view.findViewById(R.id.boost_icon);
			mViewHolder.mNormalLine = (View)view.findViewById(R.id.result_group_line);

			view.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder)view.getTag();
		}
		initChildClick(view, mViewHolder.mLargeButton);
		initChildClick(view, mViewHolder.mNormalButton);
		// initView runs after the holder and click forwarding are set and before separators are
		// adjusted, so subclass code can rely on mViewHolder.
		this.initView(inflater);
		isShowLine();
		return view;
	}
	private void initChildClick(final View parent, View child) {
		// A null parent or child is ignored; otherwise a tap calls the inherited click() first and
		// then performClick on the row.
		if(parent == null || child == null) return;
		child.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				click();
				parent.performClick();
			}	
		});
	}
	/**
	 * The last row hides its normal and large separators; other rows show each separator that
	 * exists, since a recycled view may have had them hidden.
	 */
	private void isShowLine(){
		if(isLast){
			if(mViewHolder.mNormalLine != null){
				mViewHolder.mNormalLine.setVisibility(View.GONE);
			}
			if(mViewHolder.mLargeLine != null){
				mViewHolder.mLargeLine.setVisibility(View.GONE);
			}
		}else{
			if(mViewHolder.mNormalLine != null){
				mViewHolder.mNormalLine.setVisibility(View.VISIBLE);
			}
			if(mViewHolder.mFourLine!= null){
				mViewHolder.mFourLine.setVisibility(View.VISIBLE);
			}
			if(mViewHolder.mLargeLine != null){
				mViewHolder.mLargeLine.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Gives the normal button the green background and white text; AppItem and CoolItem call it
	 * from initView.
	 */
	protected void showBtGreen(){
		if(mViewHolder.mNormalButton != null){
			mViewHolder.mNormalButton.setBackgroundResource(R.drawable.bottom_btn_green_pressed_bg);
			mViewHolder.mNormalButton.setTextColor(MoSecurityApplication.getInstance().getResources().getColor(R.color.white));
		}
	}
	/**
	 * Visibility presets: hide shows only the plain ImageView icon, show_icon only the IconView,
	 * showBoostIcon only the FrameLayout; each also sets the percent circle and four-icon strip
	 * gone and the summary visible, so these views keep no state from an earlier bind.
	 */
	protected void hide(){
		if(mViewHolder.mNormalPercentCircleView != null){
			mViewHolder.mNormalPercentCircleView.setVisibility(View.GONE);
		}
		if(mViewHolder.mNormalIcon != null){
			mViewHolder.mNormalIcon.setVisibility(View.GONE);
		}
		if(mViewHolder.mNormalIcons != null){
			mViewHolder.mNormalIcons.setVisibility(View.GONE);
		}
		if(mViewHolder.mBoostIcon != null){
			mViewHolder.mBoostIcon.setVisibility(View.GONE);
		}
		if(mViewHolder.mNormalIconView != null){
			mViewHolder.mNormalIconView.setVisibility(View.VISIBLE);
		}
		if(mViewHolder.mNormalContentView != null){
			mViewHolder.mNormalContentView.setVisibility(View.VISIBLE);
		}
	}
	protected void show_icon(){
		
		if(mViewHolder.mNormalPercentCircleView != null){
			mViewHolder.mNormalPercentCircleView.setVisibility(View.GONE);
		}
		if(mViewHolder.mNormalIcon != null){
			mViewHolder.mNormalIcon.setVisibility(View.VISIBLE);
		}
		if(mViewHolder.mNormalContentView != null){
			mViewHolder.mNormalContentView.setVisibility(View.VISIBLE);
		}
		if(mViewHolder.mNormalIcons != null){
			mViewHolder.mNormalIcons.setVisibility(View.GONE);
		}
		if(mViewHolder.mNormalIconView != null){
			mViewHolder.mNormalIconView.setVisibility(View.GONE);
		}
		if(mViewHolder.mBoostIcon != null){
			mViewHolder.mBoostIcon.setVisibility(View.GONE);
		}
	}
	protected void showBoostIcon(){
		if(mViewHolder.mNormalPercentCircleView != null){
			mViewHolder.mNormalPercentCircleView.setVisibility(View.GONE);
		}
		if(mViewHolder.mNormalIcon != null){
			mViewHolder.mNormalIcon.setVisibility(View.GONE);
		}
		if(mViewHolder.mNormalIcons != null){
			mViewHolder.mNormalIcons.setVisibility(View.GONE);
		}
		if(mViewHolder.mNormalIconView != null){
			mViewHolder.mNormalIconView.setVisibility(View.GONE);
		}
		if(mViewHolder.mNormalContentView != null){
			mViewHolder.mNormalContentView.setVisibility(View.VISIBLE);
		}
		if(mViewHolder.mBoostIcon != null){
			mViewHolder.mBoostIcon.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Empty hook; subclasses override it to fill mViewHolder, and getView calls it on each bind.
	 */
	public void initView(LayoutInflater inflater) {
		
	}
	
	public void setWizardLayout() {
		// Inflating a ViewStub twice throws, so the holder flag guards it; because the flag lives
		// in the tagged holder, a recycled row reuses the earlier inflation.
		if (mViewHolder.mWizardflated) {
			mViewHolder.mCmViewAnimator.setDisplayedChild(2);
		} else {
			mViewHolder.mWizardStub.inflate();
			mViewHolder.mWizardflated = true;
			mViewHolder.mCmViewAnimator.setDisplayedChild(2);
		}
		// Looked up after switching, so getCurrentView returns the wizard layout at index 2; these
		// lookups repeat on every call.
		mViewHolder.mWizardGallery = (ScreenGallery) mViewHolder.mCmViewAnimator.getCurrentView().findViewById(R.id.wizard_gallery);
		mViewHolder.mWizardParent = (LinearLayout) mViewHolder.mCmViewAnimator.getCurrentView().findViewById(R.id.wizard_parent);
	}
}
