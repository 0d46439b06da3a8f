/*
 * Card about apps found lagging, built only through the factories. The factories return null for a
 * null or empty list, so callers must check the result. Each factory sets a distinct posid (2023,
 * 1004, 3023, 2104). Only createSlowEffectItem sets isEffet, which makes initView show the outcome
 * instead of a prompt to act.
 */
package com.alterel.ui.resultpage.lite;

import android.view.LayoutInflater;
import android.view.View;

import com.alterel.boost.R;
import com.alterel.common.Commons;
import com.ixvatra.security.MoSecurityApplication;

import java.util.List;

public class SlowItem extends LiteBaseItem {

    /**
     * Non-empty whenever an item comes from the factories; initView reads its size and first
     * entry.
     */
    public List<String> mLaggingList;

    @Override
    public void initView(LayoutInflater inflater) {
        mViewHolder.mCmViewAnimator.setDisplayedChild(1);
        hide();
        showBtGreen();
        // In effect mode the title carries the app count, the button is hidden and the solved icon
        // is shown.
        if (isEffet) {
            String tmp = MoSecurityApplication.getInstance().getResources().getString(R.string.result_page_slow_effect_title);
            mViewHolder.mNormalTitlteView.setText(safeFormat(tmp, tmp, mLaggingList.size()));
            mViewHolder.mNormalContentView.setText(R.string.result_page_slow_effect_summery);
            mViewHolder.mNormalButton.setVisibility(View.GONE);
            mViewHolder.mNormalIconView.setBackgroundResource(R.drawable.cm_boost_result_ico_exception_solved);
        } else {
            // With exactly one app, the title names it through Commons.getAppName on the list's
            // only entry. Otherwise the title carries the count, so 3 apps gives a title formatted
            // with 3.
            if (mLaggingList.size() == 1) {
                String tmp = MoSecurityApplication.getInstance().getResources().getString(R.string.result_page_slow_title_r1);
                mViewHolder.mNormalTitlteView.setText(safeFormat(tmp, tmp, Commons.getAppName(MoSecurityApplication.getInstance(), mLaggingList.get(0))));
                tmp = MoSecurityApplication.getInstance().getResources().getString(R.string.result_page_cool_effect_summery);
                mViewHolder.mNormalContentView.setText(R.string.result_page_slow_summery_r1);
            } else {
                String tmp = MoSecurityApplication.getInstance().getResources().getString(R.string.result_page_slow_title);
                mViewHolder.mNormalTitlteView.setText(safeFormat(tmp, tmp, mLaggingList.size()));
                mViewHolder.mNormalContentView.setText(R.string.result_page_slow_summery);
            }
            // Both non-effect cases show the action button and the exception icon.
            mViewHolder.mNormalButton.setVisibility(View.VISIBLE);
            mViewHolder.mNormalButton.setText(R.string.result_page_slow_bt);
            mViewHolder.mNormalIconView.setBackgroundResource(R.drawable.cm_boost_result_ico_exception);

        }
    }

    public static SlowItem createSlowItem(List<String> laggingList) {
        SlowItem item = null;
        // A null or empty list yields no card rather than a card with nothing to show.
        if (laggingList != null && !laggingList.isEmpty()) {
            item = new SlowItem();
            item.isEffet = false;
            item.posid = 2023;
            item.mLaggingList = laggingList;
        }
        return item;
    }

    public static SlowItem createSlowJunkItem(List<String> laggingList) {
        SlowItem item = null;
        if (laggingList != null && !laggingList.isEmpty()) {
            item = new SlowItem();
            item.isEffet = false;
            item.posid = 1004;
            item.mLaggingList = laggingList;
        }
        return item;
    }

    public static SlowItem createSlowProceessItem(List<String> laggingList) {
        SlowItem item = null;
        if (laggingList != null && !laggingList.isEmpty()) {
            item = new SlowItem();
            item.isEffet = false;
            item.posid = 3023;
            item.mLaggingList = laggingList;
        }
        return item;
    }

    public static SlowItem createSlowEffectItem(List<String> laggingList) {
        SlowItem item = null;
        if (laggingList != null && !laggingList.isEmpty()) {
            item = new SlowItem();
            item.isEffet = true;
            item.posid = 2104;
            item.mLaggingList = laggingList;
        }
        return item;
    }
}
