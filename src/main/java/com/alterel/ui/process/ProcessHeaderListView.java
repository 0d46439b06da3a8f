/*
 * Stacks a full-size ListView and, above it, a frame holding one header view. Each scroll maps the
 * first visible position to a section through the adapter, and the header frame is rebuilt only
 * when that section differs from the cached one. The cached section (-1 for none) is shared by
 * scrolling, by setAdapter and by a data observer; the last two reset it to -1 to force a rebuild.
 */
package com.alterel.ui.process;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Sectioned list (ignore lists): a ListView of a ProcessSectionAdapter with the header of the
 * section at the top kept pinned above the rows.
 */
public class ProcessHeaderListView extends FrameLayout {
    private final ListView mListView;
    private final FrameLayout mHeaderFrame;
    private ProcessSectionAdapter mAdapter;
    private View mCurrentHeader;
    /**
     * -1 means no header is shown; it also makes the next updateHeader rebuild the header even if
     * the section number is unchanged.
     */
    private int mCurrentSection = -1;

    public ProcessHeaderListView(Context context) {
        this(context, null);
    }

    public ProcessHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mListView = new ListView(context);
        mListView.setVerticalFadingEdgeEnabled(false);
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mHeaderFrame = new FrameLayout(context);
        // Added after the list, so the header frame is drawn over the top rows.
        addView(mHeaderFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Runs on every scroll callback; it returns early while the first visible row
                // stays in the same section.
                updateHeader(first);
            }
        });
    }

    public void setAdapter(ProcessSectionAdapter adapter) {
        mAdapter = adapter;
        mListView.setAdapter(adapter);
        mCurrentSection = -1;
        if (adapter != null) {
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // After data changes the same section number may need different header
                    // content, so the cache is cleared before recomputing.
                    mCurrentSection = -1;
                    updateHeader(mListView.getFirstVisiblePosition());
                }
            });
        }
        // Shows the header for position 0 right away, without waiting for a scroll callback.
        updateHeader(0);
    }

    public View getCurrentHeaderView() {
        return mCurrentHeader;
    }

    public int getCurrentSectioin() {
        return mCurrentSection;
    }

    private void updateHeader(int firstVisible) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            mHeaderFrame.removeAllViews();
            mCurrentHeader = null;
            mCurrentSection = -1;
            return;
        }
        // getSection returns -1 for a position past the end, which leaves the frame empty.
        int section = mAdapter.getSection(Math.max(0, firstVisible));
        if (section == mCurrentSection) return;
        mCurrentSection = section;
        mHeaderFrame.removeAllViews();
        // A new header view is built each time (null convertView), and none is built when the
        // section has no header.
        mCurrentHeader = section >= 0 && mAdapter.hasSectionHeaderView(section)
                ? mAdapter.getSectionHeaderView(section, null, mHeaderFrame) : null;
        if (mCurrentHeader != null) {
            mHeaderFrame.addView(mCurrentHeader);
        }
    }
}
