/*
 * Shows the memory row. The percentage drawn by its BoostMemoryIcon is mirrored in mPercent.
 * setPercentDirectly changes the percent and level at once, while decreasePercent can animate from
 * the stored percent to a new one and pass the end listener to that animation. ondestroy stops any
 * running icon animation.
 */
package com.alterel.ui.boost.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.ui.widget.BoostMemoryIcon;

public class MemoryBoostItem extends BaseBoostItem {
    private BoostMemoryIcon mIconView = null;
    /**
     * This is the starting point for the next decreasePercent animation, so it must match what the
     * icon currently shows.
     */
    private int mPercent = 0;
    public MemoryBoostItem(int type, Context context) {
        super(type, context);
        setAbnormalLevel(ABNORMAL_LEVEL_2);
    }

    /**
     * Only this constructor creates the icon view, which is why every icon use is null-guarded.
     */
    public MemoryBoostItem(Context context) {
        this(BoostMainAdapter.MEMORY_ITEM, context);
        mIconView = new BoostMemoryIcon(context);
    }

    @Override
    public View getIconView() {
        return mIconView;
    }


    @Override
    protected void setDefaultText(TextView title, TextView content) {
        if(TextUtils.isEmpty(mDefaultTitleText)) {
            mDefaultTitleText = mContext.getResources().getString(R.string.boost_memeory_item_title);
        }
        if(title != null) {
            title.setText(mDefaultTitleText);
        }
        //这里需要考虑到，如果先设置了内容，然后在getview中在设置默认内容，顺序需要处理
        if(TextUtils.isEmpty(mDefaultContentText)) {
            // The size placeholder is filled with an empty string, so the default content shows no
            // number.
            mDefaultContentText = String.format(mContext.getResources().getString(R.string.boost_memeory_item_content_size),"");
        }
        if(content != null) {
            content.setText(Html.fromHtml(mDefaultContentText));
        }

    }

    public void setPercentDirectly(int percent, int level) {
        mBgColorLevel = level;
        mPercent = percent;
        if(mIconView != null) {
            mIconView.setPercentDirectly(percent, level);
        }
    }

    @Override
    public void setBgColorLevel(int level) {
        super.setBgColorLevel(level);
        if(mIconView != null) {
            mIconView.setBgColor(level);
        }
    }

    /**
     * Example: with mPercent 80, toPercent 40, and isAnim and isCallback both true, the icon
     * animates from 80 to 40 and gets the listener. mPercent is then 40. With isCallback true but
     * no animation, the listener runs at once and the icon is not redrawn. With isCallback false,
     * nothing happens for a changed percent.
     */
    public void decreasePercent(int toPercent, int toLevel, boolean isAnim, boolean isCallback) {
        //先设置成当前的级别，直接影响后续对这个级别的操作比如，颜色渐变，俩者绑定在一起
        mBgColorLevel = toLevel;
        if(mIconView != null && toPercent != mPercent) {
            if(isCallback && isAnim) {
                mIconView.changePercentAnimation(mAnimEnd, mPercent, toPercent, toLevel);
            }else if(isCallback && !isAnim ) {
                if(mAnimEnd != null)
                {
                    mAnimEnd.end();
                }
            }
        }else if(mBgColorLevel == toLevel){
            if(isCallback && mAnimEnd != null) {
                mAnimEnd.end();
            }
        }
        mPercent = toPercent;

    }

    @Override
    public void ondestroy() {
        super.ondestroy();
        if(mIconView != null) {
            mIconView.stopAnim();
        }
    }
}
