/*
 * Shows the CPU row with a fixed CPU icon. Its background level can be applied instantly by
 * setBgColorLevel, or changed by decreaseTemp, which can animate the change and notify the end
 * listener.
 */
package com.alterel.ui.boost.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.ui.widget.BoostNormalIcon;

public class CpuBoostItem extends BaseBoostItem {
    private BoostNormalIcon mIconView = null;
    public CpuBoostItem(int type, Context context) {
        super(type, context);
        mIconView = new BoostNormalIcon(mContext);
        mIconView.setIconBmp(R.drawable.boost_cpu_icon);
        setAbnormalLevel(ABNORMAL_LEVEL_1);
    }

    public CpuBoostItem(Context context) {
        this(BoostMainAdapter.CPU_ITEM, context);
    }

    @Override
    public View getIconView() {
        return mIconView;
    }

    @Override
    public void setBgColorLevel(int level) {
        super.setBgColorLevel(level);
        if(mIconView != null) {
            mIconView.setBgColor(level);
        }
    }

    /**
     * The icon changes only when isAnim is true and the level differs. Without animation just the
     * field is updated. When isCallback is set, the listener runs immediately here, whether or not
     * anything changed.
     */
    public void decreaseTemp(int toLevel, boolean isAnim, boolean isCallback) {
        if(mIconView != null) {
            if( mBgColorLevel != toLevel) {
                if(isAnim)
                {
                    mIconView.animBgColor(toLevel);
                }
                mBgColorLevel = toLevel;
            }
        }
        if(isCallback && mAnimEnd != null) {
            mAnimEnd.end();
        }
    }

    /**
     * Text cached before inflation wins. The content fallback is the normal no-temperature string,
     * rendered as HTML.
     */
    @Override
    protected void setDefaultText(TextView title, TextView content) {
        if(TextUtils.isEmpty(mDefaultTitleText)) {
            mDefaultTitleText = mContext.getResources().getString(R.string.boost_cpu_item_title);
        }
        if(title != null) {
            title.setText(mDefaultTitleText);
        }
        if (TextUtils.isEmpty(mDefaultContentText)) {
            mDefaultContentText = mContext.getResources().getString(R.string.boost_cpu_no_temp_normal);
        }
        if(content != null) {
            content.setText(Html.fromHtml(mDefaultContentText));
        }
    }

}
