/*
 * Horizontal dialog row with a square icon and a bold 18 sp name, vertically centred. The icon
 * view is exposed, so callers can load an image into it directly.
 */
package com.alterel.ui.dialog.item;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog part: an app's icon and name in one row.
 */
public class ApplicationBarItem extends LinearLayout {
    private final ImageView mIcon;
    private final TextView mName;

    public ApplicationBarItem(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 40 dp in pixels; the icon is size by size, and the name's left padding is a quarter of
        // it. At density 2, for example, the icon is 80 px and the gap 20 px.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        mIcon = new ImageView(context);
        addView(mIcon, new LayoutParams(size, size));
        mName = new TextView(context);
        mName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mName.setTypeface(Typeface.DEFAULT_BOLD);
        mName.setPadding(size / 4, 0, 0, 0);
        addView(mName, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAppIconRes(int resId) {
        mIcon.setImageResource(resId);
    }

    public void setAppName(CharSequence name) {
        mName.setText(name);
    }

    public ImageView getAppIconView() {
        return mIcon;
    }
}
