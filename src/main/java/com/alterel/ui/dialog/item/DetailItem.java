/*
 * Dialog text paragraph at 15 sp with vertical padding.
 */
package com.alterel.ui.dialog.item;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Dialog part: a paragraph of text.
 */
public class DetailItem extends TextView {
    public DetailItem(Context context) {
        super(context);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // 12 dp in pixels, applied above and below the text only.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(0, pad, 0, pad);
    }

    public void setDetail(CharSequence detail) {
        setText(detail);
    }
}
