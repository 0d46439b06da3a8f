package com.alterel.ui.resultpage.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.alterel.ui.widget.PinnedHeaderExpandableListView;

/**
 * List of a result page. Its first row is the page header (setHeader); once that header has
 * scrolled away, the space above the first card is painted with the "no header" background.
 */
public class ResultExpandableListView extends PinnedHeaderExpandableListView {
    private View mHeader;
    private Drawable mNoHeaderBg;
    private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    public ResultExpandableListView(Context context) {
        super(context);
    }

    public ResultExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeader(View header) {
        mHeader = header;
    }

    public void setNoListHeaderBg(Drawable d) {
        mNoHeaderBg = d;
        invalidate();
    }

    public void onScrollChange(int scrollState) {
        mScrollState = scrollState;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        boolean headerGone = mHeader == null || mHeader.getParent() != this || getFirstVisiblePosition() > 0;
        if (mNoHeaderBg != null && headerGone && getChildCount() > 0) {
            int top = getChildAt(0).getTop();
            if (top > 0) {
                mNoHeaderBg.setBounds(0, 0, getWidth(), top);
                mNoHeaderBg.draw(canvas);
            }
        }
        super.dispatchDraw(canvas);
    }
}
