/*
 * Measures the header view alongside the list, lays it out at the top and draws it over the rows
 * in dispatchDraw whenever mHeaderVisible is set. configureHeaderView sets that flag and the
 * header's vertical offset from the adapter's state for the group at a given flat position;
 * onLayout calls it with the first visible position. A touch that starts on a visible, clickable
 * header is consumed by the list and handed to the adapter on release. With scrolling off, move
 * events are swallowed.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that keeps the header of the group at the top pinned above the list (the
 * adapter fills it and says whether it is hidden, shown or being pushed up by the next group).
 * Scrolling can be switched off while the list animates.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView {
    public interface PinnedHeaderAdapter {
        int PINNED_HEADER_GONE = 0;
        int PINNED_HEADER_VISIBLE = 1;
        int PINNED_HEADER_PUSHED_UP = 2;

        int getPinnedHeaderState(int groupPosition, int firstVisibleItemPosition);

        void configurePinnedHeader(View header, int groupPosition);

        void configureheaderBtn(View headerView, float x, float y);

        boolean getIsHaveHeader(int groupPosition);
    }

    private View mHeaderView;
    private boolean mHeaderVisible = false;
    /**
     * mHeaderEnabled is the caller's switch, while mHeaderVisible is the result of the last
     * configure; it can only be true while the switch is on.
     */
    private boolean mHeaderEnabled = true;
    private boolean mEnableHeaderClick = false;
    private boolean mEnableScroll = true;
    /**
     * Decided at ACTION_DOWN and kept until up or cancel, so the whole gesture belongs to the
     * header.
     */
    private boolean mHeaderTouched = false;
    private int mHeaderWidth;
    private int mHeaderHeight;

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        if (view != null) setFadingEdgeLength(0);
        requestLayout();
    }

    public View getPinnedHeaderView() {
        return mHeaderView;
    }

    public void setPinnedHeaderVisible(boolean visible) {
        mHeaderEnabled = visible;
        if (!visible) mHeaderVisible = false;
        invalidate();
    }

    public boolean getPinnedHeaderVisible() {
        return mHeaderEnabled;
    }

    public void setEnableHeaderClick(boolean enable) {
        mEnableHeaderClick = enable;
    }

    public void enableScroll(boolean enable) {
        mEnableScroll = enable;
    }

    private PinnedHeaderAdapter pinnedAdapter() {
        ExpandableListAdapter a = getExpandableListAdapter();
        // An adapter without the pinned-header interface gives null, which hides the header.
        return a instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) a : null;
    }

    /** Places the pinned header for the list position now at the top. */
    public void configureHeaderView(int firstVisibleItem) {
        PinnedHeaderAdapter adapter = pinnedAdapter();
        if (mHeaderView == null || adapter == null || !mHeaderEnabled) {
            mHeaderVisible = false;
            return;
        }
        long packed = getExpandableListPosition(firstVisibleItem);
        // The flat position is mapped to its group; a negative group hides the header.
        int group = getPackedPositionGroup(packed);
        if (group < 0) {
            mHeaderVisible = false;
            return;
        }
        switch (adapter.getPinnedHeaderState(group, firstVisibleItem)) {
            case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
                adapter.configurePinnedHeader(mHeaderView, group);
                layoutHeader(0);
                mHeaderVisible = true;
                break;
            case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
                adapter.configurePinnedHeader(mHeaderView, group);
                // When pushed up, the header's bottom follows the first row's bottom. With a 60 px
                // header and the row ending at 45 px, the header goes to -15 px; once the row ends
                // at 60 px or lower, it sits at 0.
                View first = getChildAt(0);
                int bottom = first != null ? first.getBottom() : mHeaderHeight;
                layoutHeader(bottom < mHeaderHeight ? bottom - mHeaderHeight : 0);
                mHeaderVisible = true;
                break;
            default:
                mHeaderVisible = false;
                break;
        }
        invalidate();
    }

    private void layoutHeader(int y) {
        // The header is laid out again only when its offset or width has changed.
        if (mHeaderView.getTop() != y || mHeaderView.getWidth() != mHeaderWidth) {
            mHeaderView.layout(0, y, mHeaderWidth, y + mHeaderHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // The measured size is stored for layoutHeader, onLayout and the touch checks.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderWidth = mHeaderView.getMeasuredWidth();
            mHeaderHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            // The header is put back at the top first, then configureHeaderView places it for the
            // current first row.
            mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderVisible && mHeaderView != null) {
            // Drawn after the rows so it covers them.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scrolling off, moves are not intercepted and go on to the child that got the down
        // event.
        if (!mEnableScroll && ev.getAction() == MotionEvent.ACTION_MOVE) return false;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A press counts only if it lands at or above the header's current bottom edge, which
            // is higher while the header is pushed up.
            mHeaderTouched = mHeaderVisible && mEnableHeaderClick && mHeaderView != null && ev.getY() <= mHeaderView.getBottom();
        }
        if (mHeaderTouched) {
            // The adapter gets the click only if the finger is still over the header on release,
            // in list coordinates.
            if (ev.getAction() == MotionEvent.ACTION_UP && mHeaderView != null && ev.getY() <= mHeaderView.getBottom()) {
                PinnedHeaderAdapter adapter = pinnedAdapter();
                if (adapter != null) adapter.configureheaderBtn(mHeaderView, ev.getX(), ev.getY());
            }
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                mHeaderTouched = false;
            }
            // Every event of a header gesture is consumed, so the rows beneath neither scroll nor
            // take the click.
            return true;
        }
        // With scrolling off, moves are consumed before the list's own scrolling sees them; other
        // events pass through.
        if (!mEnableScroll && ev.getAction() == MotionEvent.ACTION_MOVE) return true;
        return super.onTouchEvent(ev);
    }
}
