/*
 * Supplies list rows for a list of share targets, each row showing an app icon and name from a
 * ShareHelper.ShareData item. getView inflates the row layout only when no recycled view is given.
 * It caches the two child views in a ViewHolder stored as the view's tag, so rebound rows skip the
 * lookups.
 */
package com.drarivik.cleaner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.util.ShareHelper;

import java.util.List;

public class AboutShareAdapter extends BaseAdapter {
    /** 上下文. */
    private Context mContext;
    /** 布局转换器. */
    private LayoutInflater mInflater;
    private List<ShareHelper.ShareData> mData;
    private boolean mIsWeiXin = false;

    /**
     * 构造方法.
     */
    public AboutShareAdapter(final Context context,
            final List<ShareHelper.ShareData> data, final boolean isWeixin) {
        mContext = context;
        mData = data;
        mIsWeiXin = isWeixin;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list shows as empty, but getItem assumes a non-null list and a position within 0
        // to size-1.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public ShareHelper.ShareData getItem(final int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position doubles as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView,
            final ViewGroup parent) {
        ViewHolder holder = null;
        // A non-null convertView was produced earlier by this method, so its tag is a ViewHolder.
        View rowView = convertView;
        if (rowView == null) {
            holder = new ViewHolder();
            rowView = mInflater.inflate(R.layout.about_item_layout, null);
            holder.text = (TextView) rowView
                    .findViewById(com.google.firebase.R.id.text);
            holder.icon = (ImageView) rowView
                    .findViewById(com.google.firebase.R.id.icon);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        ShareHelper.ShareData data = getItem(position);
        // The icon is set as the background, so it is drawn scaled to the view's bounds.
        holder.icon.setBackgroundDrawable(data.mIcon);
        holder.text.setText(data.mAppName);
        return rowView;
    }

    /**
     * 用于提升viewholder.
     */
    private static class ViewHolder {
        /** 图标. */
        public ImageView icon;
        /** 文本. */
        public TextView text;
    }

}
