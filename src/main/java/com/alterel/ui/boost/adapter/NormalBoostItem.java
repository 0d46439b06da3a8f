/*
 * Boost list row that owns one BoostNormalIcon, built at construction and handed out by
 * getIconView. A colour level change goes to both the base row and the icon, and setDefaultText
 * copies the stored default title and content into the given views, the content parsed as HTML.
 */
package com.alterel.ui.boost.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alterel.ui.widget.BoostNormalIcon;

/** A plain boost row (the lagging apps row): an icon with the row's colour, a title and a text. */
public class NormalBoostItem extends BaseBoostItem {
    private final BoostNormalIcon mIconView;

    public NormalBoostItem(int type, Context context) {
        super(type, context);
        mIconView = new BoostNormalIcon(mContext);
    }

    public void setIconBmp(int resId) {
        mIconView.setIconBmp(resId);
    }

    @Override
    public View getIconView() {
        return mIconView;
    }

    @Override
    public void setBgColorLevel(int level) {
        super.setBgColorLevel(level);
        mIconView.setBgColor(level);
    }

    @Override
    protected void setDefaultText(TextView title, TextView content) {
        // A null view or an empty default leaves that view's current text as it is.
        if (title != null && !TextUtils.isEmpty(mDefaultTitleText)) {
            title.setText(mDefaultTitleText);
        }
        if (content != null && !TextUtils.isEmpty(mDefaultContentText)) {
            content.setText(Html.fromHtml(mDefaultContentText));
        }
    }
}
