/*
 * Hands each row its own stored view and routes taps: on the boost screen a tap first passes the
 * activity's click gate and records the row type, then opens the screen matching that type.
 */
package com.alterel.ui.boost.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alterel.process.abnormaldetection.AbnormalDetectionUtils;
import com.alterel.ui.boost.BoostMainActivity;
import com.alterel.ui.process.CpuNormalActivity;
import com.alterel.ui.process.ProcessManagerActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows of the boost screen. Each row keeps its own view (rows differ and hold their view
 * holder). A tap opens the row's own screen: lag detection, memory boost or CPU cooler.
 */
public class BoostMainAdapter extends BaseAdapter {
    public static final int LAGGING_ITEM = 1;
    public static final int MEMORY_ITEM = 2;
    public static final int CPU_ITEM = 3;
    public static final int GAME_BOOST_ITEM = 4;
    private static final int REQUEST_LAGGING = 102;

    private final Context mContext;
    private final List<BaseBoostItem> mItems;
    private final LayoutInflater mInflater;
    /**
     * convertView is never used; each item gets back the view it returned last time, or null on
     * its first draw.
     */
    private final Map<BaseBoostItem, View> mViews = new HashMap<BaseBoostItem, View>();

    public BoostMainAdapter(Context context, List<BaseBoostItem> items) {
        mContext = context;
        mItems = items;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public BaseBoostItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BaseBoostItem item = getItem(position);
        // Recomputed on every draw, so after the list grows or shrinks the last row still knows it
        // is at the bottom.
        item.mIsBottom = (position == getCount() - 1);
        View view = item.getView(mInflater, mViews.get(item));
        mViews.put(item, view);
        // A new listener is set on each draw, bound to this position's item.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(item);
            }
        });
        return view;
    }

    private void onItemClick(BaseBoostItem item) {
        if (mContext instanceof BoostMainActivity) {
            BoostMainActivity act = (BoostMainActivity) mContext;
            // An invalid click stops here with nothing opened and no position recorded; outside
            // BoostMainActivity there is no gate.
            if (!act.isClickValid()) {
                return;
            }
            // Recorded before navigating, for every type, including GAME_BOOST_ITEM, which then
            // opens nothing.
            act.setClickPosition(item.type);
        }
        switch (item.type) {
            case LAGGING_ITEM:
                AbnormalDetectionUtils.BoostMainInterface.jumpToAbnormalDetectionActivity(mContext, REQUEST_LAGGING);
                break;
            case MEMORY_ITEM:
                ProcessManagerActivity.startProcessManagerActivity(mContext, 1, !(mContext instanceof Activity));
                break;
            case CPU_ITEM:
                CpuNormalActivity.goToCpuNormalActivity(mContext, CpuNormalActivity.FROM_PROCESS);
                break;
            default:
                break;
        }
    }
}
