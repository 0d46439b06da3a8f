/*
 * A plain RelativeLayout subclass with only the two standard constructors, the second of which
 * lets layout XML inflate it; it adds no behaviour of its own.
 */
package com.alterel.functionfragment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout of the junk clean page (fragment_junk_standard).
 */
public class JunkFragmentContainer extends RelativeLayout {
    public JunkFragmentContainer(Context context) {
        super(context);
    }

    public JunkFragmentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
