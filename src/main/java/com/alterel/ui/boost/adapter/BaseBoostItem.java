/*
 * Provides the shared state and view handling for one row of the boost main list. Subclasses
 * supply the icon view and the default title and content. getView inflates the row layout or
 * reuses a recycled one through its ViewHolder tag. It stores that holder in mViewHolder, so later
 * calls to setTitle, setContent and setRightIconState update the visible row directly. Text set
 * before any holder exists is kept in mDefaultTitleText and mDefaultContentText, and the
 * subclass's setDefaultText applies it when the row is first inflated.
 */
package com.alterel.ui.boost.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.common.Commons;
import com.alterel.ui.boost.BoostScanWrapper;
import com.alterel.ui.widget.AnimImageView;

abstract public class BaseBoostItem {
    public static final int ABNORMAL_LEVEL_1 = 1;
    public static final int ABNORMAL_LEVEL_2 = 2;
    public static final int ABNORMAL_LEVEL_3 = 3;
    /**
     * mAbnormalLevel and mBgColorLevel are separate. Subclasses set the background level to
     * ColorGradual values and tint their icon with it.
     */
    private int mAbnormalLevel = ABNORMAL_LEVEL_1;
    public int type;
    public Context mContext;
    public int mBgColorLevel = ABNORMAL_LEVEL_1;
    public static final int ICON_STATE_ARROW = 0;//加速页中右侧箭头icon的状态
    public static final int ICON_STATE_CHECKED = 1;
    public static final int ICON_STATE_LOADING = 2;
    /**
     * This is one of the three ICON_STATE constants. updateRightIconView shows exactly one
     * matching right-side widget for it.
     */
    private int mRightIconState = ICON_STATE_ARROW;
    /**
     * These fields hold text requested before a holder existed. setDefaultText falls back to
     * resource strings only when they are empty.
     */
    public String mDefaultTitleText = null;
    public String mDefaultContentText = null;
    /**
     * The holder of the last view this item returned from getView. It stays null until getView
     * runs, and all setters guard on that.
     */
    protected  ViewHolder mViewHolder = null;
    protected AnimEndListener mAnimEnd = null;
    public boolean mIsBottom = false;

    public BaseBoostItem(int type, Context context) {
        this.type = type;
        mContext = context;
    }

    /**
     * The box counts as checked only while it is visible, which happens in ICON_STATE_CHECKED.
     * isUnChecked is not the plain negation: both return false when there is no holder or the box
     * is hidden.
     */
    public boolean isChecked() {
        boolean ischecked = false;
        if(mViewHolder != null && mViewHolder.rightCheckBox != null && mViewHolder.rightCheckBox.getVisibility() == View.VISIBLE){
            ischecked = mViewHolder.rightCheckBox.isChecked();
        }
        return ischecked;
    }
    public boolean isUnChecked() {
        return  (mViewHolder != null && mViewHolder.rightCheckBox != null && mViewHolder.rightCheckBox.getVisibility() == View.VISIBLE && !mViewHolder.rightCheckBox.isChecked());
    }

    /**
     * The state is always stored. The views change only if a holder is already bound; otherwise
     * getView applies the state later.
     */
    public void setRightIconState(int state) {
        mRightIconState = state;
        updateRightIconView();
    }

    public int getBgColorLevel() {
        return mBgColorLevel;
    }
    public void setBgColorLevel(int level) {
        mBgColorLevel = level;
    }

    public int mStartCleanMsgWhat = 0;
    public void setAbnormalLevel(int level) {
        mAbnormalLevel = level;
    }
    public int getAbnormalLevel() {
        return mAbnormalLevel;
    }

    public void  setAminEndListener(AnimEndListener end) {
        mAnimEnd = end;
    }

    public void ondestroy() {

    }


    /**
     * These are the row's widget references, cached in the view tag so recycled rows skip
     * findViewById.
     */
    static class ViewHolder {
        TextView title;
        TextView content;
        ImageView rightIconView;
        CheckBox rightCheckBox;
        FrameLayout iconLayout;
        AnimImageView loadProcess;
    }

    /**
     * Arrow shows the icon, checked shows the checkbox and loading shows the AnimImageView. The
     * other two widgets are hidden with GONE so they take no space.
     */
    public void updateRightIconView() {
        if(mViewHolder != null) {
            if(mViewHolder.rightIconView != null && mViewHolder.loadProcess != null) {
            if(mRightIconState  == ICON_STATE_ARROW) {
                mViewHolder.rightIconView.setVisibility(View.VISIBLE);
                mViewHolder.loadProcess.setVisibility(View.GONE);
                mViewHolder.rightCheckBox.setVisibility(View.GONE);
            } else if(mRightIconState == ICON_STATE_CHECKED) {
                mViewHolder.rightIconView.setVisibility(View.GONE);
                mViewHolder.rightCheckBox.setVisibility(View.VISIBLE);
                mViewHolder.loadProcess.setVisibility(View.GONE);
            }else if(mRightIconState == ICON_STATE_LOADING) {
                mViewHolder.loadProcess.setVisibility(View.VISIBLE);
                mViewHolder.rightCheckBox.setVisibility(View.GONE);
                mViewHolder.rightIconView.setVisibility(View.GONE);
            }
            }
        }
    }

    /**
     * The icon and default text are installed only when a new view is inflated. A recycled
     * convertView keeps whatever its holder already shows.
     */
    public View getView(LayoutInflater inLayoutInflater,View convertView) {
        ViewHolder viewHolder = null;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = inLayoutInflater.inflate(R.layout.boost_main_list_item, null);
            viewHolder.title = (TextView)convertView.findViewById(R.id.titleTv);
            viewHolder.rightCheckBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            viewHolder.iconLayout = (FrameLayout)convertView.findViewById(R.id.iconLayout);
            viewHolder.content = (TextView)convertView.findViewById(R.id.contentTv);
            viewHolder.rightIconView = (ImageView)convertView.findViewById(R.id.rightIconView);
            viewHolder.loadProcess = (AnimImageView)convertView.findViewById(R.id.loadProcessView);

            View icon = getIconView();
            // An icon view that already has a parent is not moved. The layout is cleared first so
            // the 48dp-square icon is its only child.
            if(icon.getParent() == null){
                viewHolder.iconLayout.removeAllViews();
                viewHolder.iconLayout.addView(icon, Commons.dip2px(mContext, 48), Commons.dip2px(mContext, 48));
            }
            setDefaultText(viewHolder.title, viewHolder.content);
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        mViewHolder = viewHolder;
        updateRightIconView();

        // The separator is set in both branches because recycled views may carry either
        // visibility.
        if(mIsBottom){
            convertView.findViewById(R.id.boostSeperate).setVisibility(View.GONE);
        }
        else{
            convertView.findViewById(R.id.boostSeperate).setVisibility(View.VISIBLE);
        }
        return convertView;
    }
    /**
     * Empty input is ignored. The test for caching checks the content view rather than the title,
     * so the title is cached until a holder with a content view is bound.
     */
    public void setTitle(String titleInfo) {
        if(!TextUtils.isEmpty(titleInfo)) {
            if(mViewHolder == null || mViewHolder.content == null) {
                mDefaultTitleText = titleInfo;
            }else {
                if(mViewHolder.title != null)
                {
                    mViewHolder.title.setText(titleInfo);
                }

            }
        }
    }

    /**
     * Content is parsed as HTML, so coloured fragments from BoostUiUtils.getColorHtmlString render
     * styled.
     */
    public void setContent(String contentInfo) {
        if(!TextUtils.isEmpty(contentInfo)) {
            if(mViewHolder == null || mViewHolder.content == null) {
                mDefaultContentText = contentInfo;
            }else {
                if(mViewHolder.content != null) {
                    mViewHolder.content.setText(Html.fromHtml(contentInfo));
                }
            }
        }

    }

    /**
     * The returned view is attached to the row by getView and must not already have a parent
     * there.
     */
    abstract public View getIconView();
    abstract protected void setDefaultText(TextView title, TextView content);

    public interface AnimEndListener {
        public void end();
    }

    //number used in report
    public String mItemReportType = "";
    public BoostScanWrapper.SCAN_TYPE mScanType = BoostScanWrapper.SCAN_TYPE.UNKNOWN;
}
