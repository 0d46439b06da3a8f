/*
 * Builds one equal-width TextView tab per adapter page inside a single horizontal LinearLayout,
 * and registers a pager listener that records the current page and scroll offset. Those two fields
 * drive the tab text colours and the indicator drawn in onDraw. The indicator slides from the
 * current tab toward the next in proportion to the offset. Each page event is passed to the
 * delegate after the strip updates itself. Tabs are built from the adapter in setViewPager, so the
 * pager needs its adapter before that call.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterel.util.DimenUtils;

/**
 * Tab row of a ViewPager: one tab per page title, a click on a tab turns to its page, and an
 * indicator under the tabs follows the pager while it scrolls. Page events are passed on to the
 * listener set with setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private static final int COLOR_SELECTED = 0xFF2C64D9;
    private static final int COLOR_NORMAL = 0xFF888888;

    private final LinearLayout mTabsContainer;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegate;
    private int mCurrent;
    private float mOffset;
    /**
     * Converted from dp once, when the strip is created.
     */
    private int mUnderlineHeight = DimenUtils.dp2px(1);
    private int mIndicatorHeight = DimenUtils.dp2px(3);

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the container take the strip's full width so the weighted tabs share it.
        setFillViewport(true);
        // HorizontalScrollView skips onDraw by default; the underline and indicator are drawn
        // there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // Without a pager or adapter, no listener is registered and no tabs are built.
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While dragging, position is the page at the left edge and positionOffset how far
                // it is toward the next page; only the indicator follows this, and colours change
                // on selection.
                mCurrent = position;
                mOffset = positionOffset;
                invalidate();
                if (mDelegate != null) mDelegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                mCurrent = position;
                // Offset reset so the indicator sits wholly on the selected tab.
                mOffset = 0f;
                updateTabColors();
                if (mDelegate != null) mDelegate.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mDelegate != null) mDelegate.onPageScrollStateChanged(state);
            }
        });
        buildTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegate = listener;
    }

    public void setUnderlineHeight(int height) {
        mUnderlineHeight = height;
        invalidate();
    }

    private void buildTabs() {
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        int padding = DimenUtils.dp2px(12);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each tab keeps its own page index; the click turns the pager, whose onPageSelected
            // then recolours the tabs.
            final int page = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(page);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the container.
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Taken from the pager so the first colours are right before any page event.
        mCurrent = mPager.getCurrentItem();
        updateTabColors();
    }

    private void updateTabColors() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            ((TextView) mTabsContainer.getChildAt(i)).setTextColor(i == mCurrent ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mTabsContainer.getChildCount();
        int h = getHeight();
        // Faint line across the full container width; a height of 0 or less turns it off.
        if (mUnderlineHeight > 0) {
            mPaint.setColor(0x1A000000);
            canvas.drawRect(0, h - mUnderlineHeight, mTabsContainer.getWidth(), h, mPaint);
        }
        // With no tabs, or a position past the last tab, only the underline is drawn.
        if (count == 0 || mCurrent >= count) return;
        View tab = mTabsContainer.getChildAt(mCurrent);
        float left = tab.getLeft(), right = tab.getRight();
        // Each edge moves toward the next tab's edge: with tabs at 0-200 and 200-400 px and an
        // offset of 0.25, the indicator spans 50-250 px.
        if (mOffset > 0f && mCurrent < count - 1) {
            View next = mTabsContainer.getChildAt(mCurrent + 1);
            left += (next.getLeft() - left) * mOffset;
            right += (next.getRight() - right) * mOffset;
        }
        mPaint.setColor(COLOR_SELECTED);
        canvas.drawRect(left, h - mIndicatorHeight, right, h, mPaint);
    }
}
