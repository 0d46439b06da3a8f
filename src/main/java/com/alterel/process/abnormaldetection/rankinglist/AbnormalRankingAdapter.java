/*
 * Builds the two-level ranking list of apps flagged by abnormal detection: each group is one batch
 * of ranking entries, and each child row is one app. Callers add batches with addGroup, give the
 * adapter to a PinnedHeaderExpandableListView, and can open every group with expandAll. Group rows
 * and the pinned header are built in code by Utils, while child rows are inflated from a layout
 * and reused through view holders kept in the view tag. A row click goes to the registered
 * ICallback, and detach drops the groups, the context and the callback.
 */
package com.alterel.process.abnormaldetection.rankinglist;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.func.cache.BitmapLoader;
import com.alterel.process.abnormaldetection.AbnormalDetectionUtils;
import com.alterel.ui.widget.PinnedHeaderExpandableListView;
import com.alterel.util.DimenUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Groups are held in insertion order, so a group's position is the order in which addGroup was
 * called, and the ids below are derived from these positions.
 */
final class AbnormalRankingAdapter extends BaseExpandableListAdapter
        implements PinnedHeaderExpandableListView.PinnedHeaderAdapter {

    private Context mContext;
    private final List<AbnormalRankingGroup> mGroupList = new ArrayList<AbnormalRankingGroup>();
    private boolean mRootSurface;

    private ICallback mCallback;

    private class GroupViewHolder {
        TextView titleTv;
    }

    private class ChildViewHolder {
        TextView cornerTv;
        ImageView iconIv;
        TextView titleTv;
        TextView subtitleTv;
        TextView usedtimeTv;
    }

    /**
     * Builds header views in code instead of inflating them, so the pinned header and the normal
     * group rows share one structure. Both carry the title TextView under the same id, which lets
     * configurePinnedHeader and getGroupView look it up in the same way.
     */
    public static final class Utils {
        public static LinearLayout createPinnedHeaderView(Context context) {
            return null == context ? null : createGroupView(context, true);
        }

        private static LinearLayout createGroupView(Context context) {
            return null == context ? null : createGroupView(context, false);
        }

        /**
         * Produces a 40dp-high vertical row with 16dp side padding: a 0.5dp divider line at the
         * top, then a single-line title filling the rest. The pinned header gets a white
         * background and in-list group rows get a grey one, so only the background differs between
         * the two.
         */
        private static LinearLayout createGroupView(Context context, boolean pinnedHeader) {
            if (context == null) return null;

            LinearLayout layout = new LinearLayout(context);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, DimenUtils.dp2px(40f));
            layout.setLayoutParams(params);
            int padding = DimenUtils.dp2px(16f);
            layout.setPadding(padding, 0, padding, 0);

            if (pinnedHeader) {
                layout.setBackgroundColor(Color.WHITE);
            } else {
                layout.setBackgroundColor(Color.parseColor("#ffededed"));
            }

            layout.setOrientation(LinearLayout.VERTICAL);

            View lineView = new View(context);
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dp2px(.5f));
            lineView.setLayoutParams(lineParams);
            lineView.setBackgroundColor(Color.parseColor("#28263238"));
            layout.addView(lineView);

            TextView tv = new TextView(context);
            tv.setId(R.id.abnormal_ranking_list_group_tv);
            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tv.setLayoutParams(tvParams);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setCompoundDrawablePadding(DimenUtils.dp2px(5f));
            tv.setSingleLine(true);
            tv.setTextColor(Color.parseColor("#96999B"));
            tv.setTextSize(14f);

            layout.addView(tv);
            return layout;
        }
    }

    public AbnormalRankingAdapter(Context context) {
        mContext = context;
    }

    public void setCallback(ICallback callback) {
        mCallback = callback;
    }

    public void setRootSurface(boolean rootSurface) {
        mRootSurface = rootSurface;
    }

    /**
     * Copies the non-null entries into a new group appended at the end. A null or empty list adds
     * nothing, but a list holding only nulls still adds an empty group.
     */
    public void addGroup(List<IAbnormalRankingData> list) {
        if (list == null || list.isEmpty()) return;

        AbnormalRankingGroup group = new AbnormalRankingGroup();

        for (IAbnormalRankingData d : list) {
            if (d == null) continue;

            group.addData(d);
        }

        mGroupList.add(group);
    }

    /**
     * Expands every group present at call time, so it has to run after the groups have been added;
     * groups added later stay collapsed.
     */
    public void expandAll(ExpandableListView elv) {
        if (null == elv) return;

        int count = getGroupCount();
        for (int i = 0; i < count; ++i) {
            elv.expandGroup(i);
        }
    }

    /**
     * Clears each group and then the list itself, and drops the context and callback references.
     */
    public void detach() {
        for (AbnormalRankingGroup group : mGroupList) {
            group.clear();
        }
        mGroupList.clear();

        mContext = null;
        mCallback = null;
    }

    @Override
    public int getPinnedHeaderState(int groupPosition, int childPosition) {
        int state;
        if (groupPosition < 0) {
            // gone
            state = PINNED_HEADER_GONE;
        } else if (groupPosition > 0) {
            // pushed up
            state = PINNED_HEADER_PUSHED_UP;
        } else {
            // visible
            state = PINNED_HEADER_VISIBLE;
        }

        return state;
    }

    @Override
    public boolean getIsHaveHeader(int groupPosition) {
        return true;
    }

    @Override
    public void configurePinnedHeader(View header, int groupPosition) {
        TextView titleTv = (TextView) header.findViewById(R.id.abnormal_ranking_list_group_tv);
        titleTv.setText(getGroupDesc(groupPosition));
        titleTv.setCompoundDrawablesWithIntrinsicBounds(
                mContext.getResources().getDrawable(R.drawable.result_ico_top_rate), null, null,
                null);
    }

    @Override
    public void configureheaderBtn(View headerView, float x, float y) {

    }

    @Override
    public int getGroupCount() {
        return mGroupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        AbnormalRankingGroup group = getGroup(groupPosition);
        return group == null ? 0 : group.size();
    }

    @Override
    public AbnormalRankingGroup getGroup(int groupPosition) {
        return groupPosition < 0 || groupPosition >= getGroupCount() ? null : mGroupList
                .get(groupPosition);
    }

    @Override
    public IAbnormalRankingData getChild(int groupPosition, int childPosition) {
        AbnormalRankingGroup group = getGroup(groupPosition);
        return group == null ? null : group.getData(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        long id = 0;

        for (int i = 0; i < groupPosition; ++i) {
            id += getChildrenCount(i);
        }

        id += childPosition;

        return id;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        GroupViewHolder tag;
        // On first use, builds the row and keeps its title view in a holder stored as the tag;
        // reused rows read the holder back instead of looking up the view again.
        if (convertView == null) {
            convertView = Utils.createGroupView(mContext);
            tag = new GroupViewHolder();
            tag.titleTv = (TextView) convertView.findViewById(R.id.abnormal_ranking_list_group_tv);
            convertView.setTag(tag);
        } else {
            tag = (GroupViewHolder) convertView.getTag();
        }

        tag.titleTv.setText(getGroupDesc(groupPosition));
        tag.titleTv.setCompoundDrawablesWithIntrinsicBounds(
                mContext.getResources().getDrawable(R.drawable.result_ico_top_rate), null, null,
                null);

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        AbnormalRankingGroup group = getGroup(groupPosition);
        // Returns null without building a row when the group or the child entry cannot be found.
        if (group == null) return null;

        final IAbnormalRankingData data = group.getData(childPosition);

        if (data == null) return null;

        ChildViewHolder tag;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.abnormal_ranking_list_child_layout, null);

            tag = new ChildViewHolder();
            tag.cornerTv = (TextView) convertView.findViewById(R.id.cornerTv);
            tag.iconIv = (ImageView) convertView.findViewById(R.id.iconIv);
            tag.titleTv = (TextView) convertView.findViewById(R.id.titleTv);
            tag.subtitleTv = (TextView) convertView.findViewById(R.id.subtitleTv);
            tag.usedtimeTv = (TextView) convertView.findViewById(R.id.usedtimeTv);
            convertView.setTag(tag);
        } else {
            tag = (ChildViewHolder) convertView.getTag();
        }

        // The rank badge shows childPosition + 1 and is red for the first three rows (ranks 1 to
        // 3) and grey from rank 4 on.
        tag.cornerTv.setBackgroundResource(
                childPosition < 3 ? R.drawable.boost_tag_ranking_flag_red :
                        R.drawable.boost_tag_ranking_flag_gray);

        tag.cornerTv.setText(String.valueOf(childPosition + 1));

        BitmapLoader.getInstance()
                .loadDrawable(tag.iconIv, data.getPkgName(), BitmapLoader.TaskType.INSTALLED_APK);
        tag.titleTv.setText(data.getAppName());

        // A handled entry gets a stop or uninstall label put before the subtitle; any other status
        // adds an empty prefix.
        String tagAppend = "";
        if (data.getStatus() == IAbnormalRankingData.Status.HANDLED_STOPPKG) {
            tagAppend = mContext.getString(R.string.boost_tag_abnormal_ranking_tag_stop);
        } else if (data.getStatus() == IAbnormalRankingData.Status.HANDLED_UNINSTALL) {
            tagAppend = mContext.getString(R.string.boost_tag_abnormal_ranking_tag_uninstall);
        }

        // The entry's total is wrapped in a red HTML tag before it goes into the format string,
        // and the whole subtitle is then parsed with Html.fromHtml so that the tag is rendered as
        // color.
        String subtitle = mContext.getString(R.string.boost_tag_abnormal_ranking_act_list_item_desc,
                AbnormalDetectionUtils.DescHelper.wrapHtmlRedColorTag(String.valueOf(
                        data.getTotal())));

        subtitle = tagAppend + subtitle;

        tag.subtitleTv.setText(Html.fromHtml(subtitle));

        // Thirty or more unused days shows the longer tip, 7 to 29 days shows the shorter tip (for
        // example 10 days), and fewer than 7 hides the label. The visibility is set in every
        // branch because reused rows may still show an earlier state.
        if (data.getUnusedDays() >= 30) {
            tag.usedtimeTv.setVisibility(View.VISIBLE);
            tag.usedtimeTv.setText(mContext.getText(R.string.boost_tag_abnormal_ranking_tip_unuseddays_2));
        } else if (data.getUnusedDays() >= 7) {
            tag.usedtimeTv.setVisibility(View.VISIBLE);
            tag.usedtimeTv.setText(mContext.getText(R.string.boost_tag_abnormal_ranking_tip_unuseddays_1));
        } else {
            tag.usedtimeTv.setVisibility(View.GONE);
        }

        // A new listener is set on every bind so that a reused row reports the entry it now shows,
        // not the one it showed earlier.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onItemClick(data);
                }
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Adds getTotal across all entries of the group, then fills the group format string with that
     * sum, colored by an HTML tag, and the span from the group's first to last millis as whole
     * days. The division truncates, so a span of 90,000,000 ms (about 25 hours) counts as 1 day.
     * Returns null for an unknown position.
     */
    private CharSequence getGroupDesc(int groupPosition) {
        AbnormalRankingGroup group = getGroup(groupPosition);
        if (group == null) return null;

        int totalCount = 0;
        for (Iterator<IAbnormalRankingData> it = group.iterator(); null != it && it.hasNext(); ) {
            IAbnormalRankingData data = it.next();

            totalCount += data.getTotal();
        }

        return Html.fromHtml(mContext.getString(R.string.boost_tag_abnormal_ranking_act_list_group_r1,
                AbnormalDetectionUtils.DescHelper
                        .wrapHtmlColorTag("#DB4236", String.valueOf(totalCount)),
                (group.getLastMillis() - group.getFirstMillis()) / 1000 / 60 / 60 / 24));
    }

    public interface ICallback {
        void onItemClick(IAbnormalRankingData data);
    }
}
