/*
 * TextView that shrinks its text until it fits on one line across its width. The largest size is
 * the text size set when the view is built. It refits when the text changes and when the width
 * changes, stepping down one pixel at a time until the text fits or reaches a third of that
 * largest size.
 */
package com.alterel.commonactivity;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that makes its text smaller until it fits on its width.
 */
public class FontFitTextView extends TextView {
    private float mMaxSize;

    public FontFitTextView(Context context) {
        this(context, null);
    }

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The XML or theme text size becomes the upper bound; later calls to setTextSize from
        // refit never raise it.
        mMaxSize = getTextSize();
    }

    private void refit(int width) {
        int avail = width - getPaddingLeft() - getPaddingRight();
        // While the view has not been laid out its width is 0, so calls made during construction
        // return here.
        if (avail <= 0 || getText() == null) return;
        float size = mMaxSize;
        getPaint().setTextSize(size);
        float min = mMaxSize / 3f;
        // Example: with a 30px maximum the loop tries 30, 29, 28 and so on, stopping at 10px even
        // if the text still does not fit.
        while (size > min && getPaint().measureText(getText().toString()) > avail) {
            size -= 1f;
            getPaint().setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        refit(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Height changes alone keep the current size.
        if (w != oldw) refit(w);
    }
}
