package com.alterel.ui.resultpage.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Row that holds up to four small app icons of a result card.
 */
public class FourIconView extends LinearLayout {
    public FourIconView(Context context) {
        super(context);
    }

    public FourIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
