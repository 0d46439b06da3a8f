/*
 * Horizontal dialog row with a negative button on the left and a positive one on the right. Both
 * start hidden, and each set call gives a button its text and listener and makes it visible.
 */
package com.alterel.ui.dialog.item;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Dialog part: a row with a negative (left) and a positive (right) button; a button is shown
 * once it is set.
 */
public class ButtonItem extends LinearLayout {
    private final Button mNeg;
    private final Button mPos;

    public ButtonItem(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        mNeg = new Button(context);
        mPos = new Button(context);
        // A button that is never set stays GONE and takes no space.
        mNeg.setVisibility(GONE);
        mPos.setVisibility(GONE);
        // Width 0 with weight 1 each: two visible buttons split the row equally, and a single
        // visible one fills it.
        addView(mNeg, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(mPos, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setPosButton(CharSequence text, View.OnClickListener l) {
        set(mPos, text, l);
    }

    public void setNegButton(CharSequence text, View.OnClickListener l) {
        set(mNeg, text, l);
    }

    /**
     * Same as the CharSequence version, with the text read from a string resource.
     */
    public void setNegButton(int textId, View.OnClickListener l) {
        set(mNeg, getContext().getString(textId), l);
    }

    private void set(Button b, CharSequence text, View.OnClickListener l) {
        b.setText(text);
        b.setOnClickListener(l);
        b.setVisibility(VISIBLE);
    }
}
