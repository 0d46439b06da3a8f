/*
 * Builds a horizontal row of fixed-size icons, one ImageView per package whose icon the
 * PackageManager can load, and clears and rebuilds the row on each call to setPackages2.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Shows the launcher icons of up to four installed packages in a row.
 */
public class IconView extends LinearLayout {
    public IconView(Context context) {
        super(context);
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPackages2(List<String> packages) {
        // Old icons are dropped first, so a null list leaves the row empty.
        removeAllViews();
        if (packages == null) return;
        PackageManager pm = getContext().getPackageManager();
        // 32 dp in pixels: at density 2.0 each icon is 64 x 64 px.
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        // The count is of icons added, not packages read, so a package that is not installed is
        // skipped and a later one takes its place.
        for (int i = 0, shown = 0; i < packages.size() && shown < 4; i++) {
            Drawable d;
            try {
                d = pm.getApplicationIcon(packages.get(i));
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            ImageView iv = new ImageView(getContext());
            iv.setImageDrawable(d);
            addView(iv, new LayoutParams(size, size));
            shown++;
        }
    }
}
