/*
 * Builds a result-page card that reports how full device storage is. The constructor reads the
 * storage distribution once, keeps the free percentage and picks the title and content strings
 * from it. initView later copies those values into the shared view holder and draws the used share
 * in the percent circle. The two factories differ only in the posid they assign.
 */
package com.alterel.ui.resultpage.lite;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.alterel.boost.R;
import com.alterel.ui.resultpage.item.BottomItem;
import com.alterel.ui.space.item.SpaceCommonUtils;
import com.ixvatra.security.MoSecurityApplication;

import java.util.LinkedHashMap;

public class ResultSlimItem extends LiteBaseItem {
    /**
     * Filled by SpaceCommonUtils.getStorageDistribution and keyed by the status value that call
     * returns.
     */
    private LinkedHashMap<Integer, SpaceCommonUtils.SpaceDistribute> mSpaceDistributeMap = new LinkedHashMap<Integer, SpaceCommonUtils.SpaceDistribute>();
    private int mSpaceStatus;
    private String mButtonText;
    private String mTitleText;
    private String mContentText;
    /**
     * Stays 0 when the map has no entry for the returned status, and 0 selects the storage-full
     * texts.
     */
    private int storageFreePercent;

    public ResultSlimItem() {
        Context context = MoSecurityApplication.getInstance();

        mSpaceDistributeMap.clear();
        mSpaceStatus = SpaceCommonUtils.getStorageDistribution(mSpaceDistributeMap, false);
        if (mSpaceDistributeMap.containsKey(mSpaceStatus)) {
            SpaceCommonUtils.SpaceDistribute currData = mSpaceDistributeMap.get(mSpaceStatus);
            storageFreePercent = currData.calcAvailPercentage();
        }

        // A free percent of 0 gives the full message. Anything else up to 15, including values
        // below 0, gives the low-space title. Above 15 the title is formatted with the used share,
        // so 40 free gives 60, and there is no content text.
        if (storageFreePercent == 0) {
            mTitleText = context.getString(R.string.result_page_slim_space_full);
            mContentText = context.getString(R.string.result_page_slim_content);
        } else if (storageFreePercent <= 15) {
            mTitleText = context.getString(R.string.result_page_slim_title);
            mContentText = context.getString(R.string.result_page_slim_content);

        } else {
            mTitleText = context.getString(R.string.result_page_slim_space_left, 100 - storageFreePercent);
            mContentText = "";
        }
        mButtonText = context.getString(R.string.result_page_slim_button);
    }

    @Override
    public void initView(LayoutInflater inflater) {
        mViewHolder.mCmViewAnimator.setDisplayedChild(1);
        mViewHolder.mNormalIconView.setVisibility(View.GONE);
        mViewHolder.mNormalIcons.setVisibility(View.GONE);
        mViewHolder.mNormalIcon.setVisibility(View.GONE);
        mViewHolder.mBoostIcon.setVisibility(View.GONE);
        mViewHolder.mNormalPercentCircleView.setVisibility(View.VISIBLE);
        // The circle shows used space, which is the complement of the stored free percentage.
        mViewHolder.mNormalPercentCircleView.setProgress(100 - storageFreePercent);

        mViewHolder.mNormalTitlteView.setText(mTitleText);
        // Content is empty only in the above-15 case, where the content line is hidden rather than
        // shown blank.
        if (TextUtils.isEmpty(mContentText)) {
            mViewHolder.mNormalContentView.setVisibility(View.GONE);
        } else {
            mViewHolder.mNormalContentView.setVisibility(View.VISIBLE);
            mViewHolder.mNormalContentView.setText(mContentText);
        }
        mViewHolder.mNormalButton.setText(mButtonText);
        mViewHolder.mNormalButton.setVisibility(View.VISIBLE);
        showBtGreen();
    }

    public static BottomItem createSpeedSlimeItem() {
        ResultSlimItem item = new ResultSlimItem();
        item.posid = 2000;
        return item;
    }

    public static BottomItem createProessSlimeItem() {
        ResultSlimItem item = new ResultSlimItem();
        item.posid = 3000;
        return item;
    }
}
