/*
 * Adapts a list of ItemGroup objects to an expandable list: each group becomes a styled header
 * row, and each BottomItem child supplies its own row view. The adapter keeps the caller's list
 * and changes it in add, removeItem and the event path. Every redraw request goes through a
 * ListNotifyHelper whose callback calls notifyDataSetChanged. While children are bound, the first
 * item seen for each posid is cached, and report() later reports each cached item once. Items are
 * found, refreshed and removed by posid, so posid serves as item identity across these methods.
 */
package com.alterel.ui.resultpage.lite;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import client.core.model.Event;
import client.core.model.TimeStamp;

import com.alterel.boost.R;
import com.alterel.ui.app.ListNotifyHelper;
import com.alterel.ui.resultpage.item.BottomItem;
import com.alterel.ui.widget.PinnedHeaderExpandableListView;
import com.alterel.util.DimenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultExpandableListAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.PinnedHeaderAdapter {
    private List<ItemGroup> mGroups;
    private LayoutInflater mInflater;
    private ChildClick mL;
    private ListNotifyHelper mNotifyHelper;
    private Context mContext;
    /**
     * Holder of the header most recently bound; getGroupView overwrites it on every call.
     */
    private GroupHolder mGroupHolder;
    /**
     * Keyed by posid, holding the first item bound for each posid. After report() the values
     * become null but the keys stay, so show_num still counts them and the same posid is never
     * cached again.
     */
    private Map<Integer, BottomItem> reportMap = new HashMap<Integer, BottomItem>();
    private int mPage;
    /**
     * Passed to every bound item as isfirst, alongside mPage as pageid.
     */
    private boolean mIsfirst;

    public ResultExpandableListAdapter(Context context, List<ItemGroup> list, int pageid, boolean isfirst) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mPage = pageid;
        mIsfirst = isfirst;
        // The list is stored, not copied, and add() clears and refills this same list object.
        mGroups = list;
        // The helper decides when to redraw; onNeedNotify is its only link back to this adapter.
        mNotifyHelper = new ListNotifyHelper(mContext) {

            @Override
            protected void onNeedNotify() {
                ResultExpandableListAdapter.this.notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A negative position yields 0 children rather than an index error, matching getGroup's
        // null for negative positions.
        return groupPosition < 0 ? 0 : getGroup(groupPosition).getChildrenCount();
    }

    @Override
    public ItemGroup getGroup(int groupPosition) {
        return groupPosition < 0 ? null : mGroups.get(groupPosition);
    }

    @Override
    public BottomItem getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getChild(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child has id 0 and hasStableIds is false, so the list cannot track rows by id
        // across changes.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Header styling is chosen by group type. For example, position 2 with type 3 and no drawable
     * gives: split visible, header visible with dark text on a transparent background, icon
     * hidden, text margin 16 dp, height 40 dp, and bottom line visible.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            mGroupHolder = new GroupHolder();
            convertView = mInflater.inflate(R.layout.result_view_group, null);
            mGroupHolder.mGroupIcon = (ImageView) convertView.findViewById(R.id.result_group_icon);
            mGroupHolder.mGroupDes = (TextView) convertView.findViewById(R.id.result_group_des);
            mGroupHolder.mLine = convertView.findViewById(R.id.result_group_line);
            mGroupHolder.mGroup = (RelativeLayout) convertView.findViewById(R.id.group);
            mGroupHolder.mGroupSplit = convertView.findViewById(R.id.group_split);
            mGroupHolder.mContent = (LinearLayout) convertView.findViewById(R.id.content);
            convertView.setTag(mGroupHolder);
        } else {
            mGroupHolder = (GroupHolder) convertView.getTag();
        }
        ItemGroup curGroup = mGroups.get(groupPosition);
        if (curGroup != null) {
            // The split divider is hidden for the first group and for any type-6 group.
            if (groupPosition != 0 && curGroup.type() != 6) {
                mGroupHolder.mGroupSplit.setVisibility(View.VISIBLE);
            } else {
                mGroupHolder.mGroupSplit.setVisibility(View.GONE);
            }
            // Types 0 and 7 hide the header row entirely, though its text, icon, size and line are
            // still set below.
            if (curGroup.type() == 0 || curGroup.type() == 7) {
                mGroupHolder.mGroup.setVisibility(View.GONE);
            } else {
                // Types 5, 6 and 9 get the title background and white text, with margins set
                // whether or not there is an icon.
                if (curGroup.type() == 5 || curGroup.type() == 6 || curGroup.type() == 9) {
                    mGroupHolder.mGroup.setVisibility(View.VISIBLE);
                    DimenUtils.updateLayoutMargin(mGroupHolder.mGroupDes, DimenUtils.dp2px(4), 0, DimenUtils.dp2px(16), 0);
                    DimenUtils.updateLayoutMargin(mGroupHolder.mGroupIcon, DimenUtils.dp2px(8), 0, 0, 0);
                    mGroupHolder.mContent.setBackgroundResource(R.drawable.cm_result_title_bg);
                    mGroupHolder.mGroupDes.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    mGroupHolder.mGroupDes.setTextColor(Color.parseColor("#273238"));
                    mGroupHolder.mGroup.setVisibility(View.VISIBLE);
                    mGroupHolder.mContent.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                    // Other types adjust margins here only when the group has an icon.
                    if (curGroup.drawable() != null) {
                        DimenUtils.updateLayoutMargin(mGroupHolder.mGroupDes, DimenUtils.dp2px(10), 0, 0, 0);
                        DimenUtils.updateLayoutMargin(mGroupHolder.mGroupIcon, DimenUtils.dp2px(16), 0, 0, 0);
                    }
                }
            }
            mGroupHolder.mGroupDes.setText(curGroup.des());

            if (curGroup.drawable() != null) {
                // With an icon, types 5 and 6 get a 52 dp header and all other types 60 dp.
                if (curGroup.type() == 5 || curGroup.type() == 6) {
                    DimenUtils.updateLayout(mGroupHolder.mGroup, -3, DimenUtils.dp2px(52));
                } else {
                    DimenUtils.updateLayout(mGroupHolder.mGroup, -3, DimenUtils.dp2px(60));
                }

                mGroupHolder.mGroupIcon.setVisibility(View.VISIBLE);
                mGroupHolder.mGroupIcon.setBackgroundDrawable(curGroup.drawable());
            } else {
                mGroupHolder.mGroupIcon.setVisibility(View.GONE);
                // Type 9 keeps the margins set in its branch above.
                if (curGroup.type() != 9) {
                    DimenUtils.updateLayoutMargin(mGroupHolder.mGroupDes, DimenUtils.dp2px(16), 0, 0, 0);
                }
                DimenUtils.updateLayout(mGroupHolder.mGroup, -3, DimenUtils.dp2px(40));
            }
            // The bottom line is hidden for types 1, 5, 6, 7 and 9 and shown for all others.
            if (curGroup.type() == 1 || curGroup.type() == 5 || curGroup.type() == 7 || curGroup.type() == 6 || curGroup.type() == 9) {
                mGroupHolder.mLine.setVisibility(View.GONE);
            } else {
                mGroupHolder.mLine.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Records the start and end of binding; the dump is printed through ResultHelper only when
        // the child exists.
        TimeStamp mTS = new TimeStamp();
        mTS.put("getChildView + " + groupPosition + "  " + childPosition);
        final BottomItem item = getChild(groupPosition, childPosition);
        if (item != null) {
            // The item creates or reuses the row from convertView. A null child returns
            // convertView unchanged, with no listener set.
            convertView = item.getView(mInflater, (convertView));
            // Position data is written onto the item object each time it is bound.
            item.isLast = isLast(groupPosition, childPosition);
            item.showline = getLine(groupPosition, childPosition);
            item.pageid = mPage;
            item.isfirst = mIsfirst;
            this.cacheReportItem(item);
            // A new listener is attached on every bind, replacing any earlier one on a reused
            // view. A click does nothing until setChildClick supplies a listener, and item.click()
            // runs before the callback.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mL != null && item != null) {
                        item.click();
                        mL.onChildClick(item);
                    }
                }
            });
            mTS.put("end");
            ResultHelper.printLog(mTS.getDumpString());
        }
        return convertView;
    }

    /**
     * Flat index of the child across all groups: the children of earlier groups plus
     * childPosition. With groups of 2 and 3 children, group 2 child 1 gives 2 + 3 + 1 = 6.
     */
    private int getLine(int groupPosition, int childPosition) {
        int line = 0;
        for (int index = 0; index < groupPosition; index++) {
            if (mGroups.size() > index) {
                line += mGroups.get(index).getChildrenCount();
            }
        }
        return line + childPosition;
    }

    /**
     * True only for the final child of a group, and never in a type-5 group. In a group of 3
     * children, child 2 is last.
     */
    private boolean isLast(int groupPosition, int childPosition) {
        return mGroups != null && mGroups.size() > groupPosition && mGroups.get(groupPosition).type() != 5 && mGroups.get(groupPosition).getChildrenCount() - 1 == childPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable; clicks are handled by the listener set in getChildView.
        return false;
    }

    public void setChildClick(ChildClick l) {
        mL = l;

    }

    public static class GroupHolder {
        ImageView mGroupIcon;
        TextView mGroupDes;
        RelativeLayout mGroup;
        View mLine;
        View mGroupSplit;
        LinearLayout mContent;
    }

    public interface ChildClick {
        void onChildClick(BottomItem r);
    }

    @Override
    public int getPinnedHeaderState(int groupPosition, int firstVisibleItemPosition) {
        return 0;
    }

    @Override
    public void configurePinnedHeader(View header, int position) {


    }

    @Override
    public void configureheaderBtn(View headerView, float x, float y) {

    }

    @Override
    public boolean getIsHaveHeader(int position) {
        return false;
    }

    /**
     * The first item bound for a posid wins; later items with the same posid are not cached.
     */
    protected void cacheReportItem(BottomItem item) {
        if (item != null && !this.reportMap.containsKey(Integer.valueOf(item.posid))) {
            this.reportMap.put(Integer.valueOf(item.posid), item);
        }
    }

    /**
     * Collects every non-null cached item and nulls its entry, then reports each one. A second
     * call reports nothing new, because instanceof is false for null. setValue during iteration is
     * allowed, since it does not change the map's structure.
     */
    public void report() {
        List<BottomItem> reportItems = new ArrayList<BottomItem>();
        for (Map.Entry<Integer, BottomItem> item : this.reportMap.entrySet()) {
            if ((item.getValue() instanceof BottomItem)) {
                reportItems.add((BottomItem) item.getValue());
                item.setValue(null);
            }
        }
        if (!reportItems.isEmpty()) {
            for (BottomItem item2 : reportItems) {
                item2.report();
            }
        }
    }

    /**
     * Each item handles the event and returns a code, which refreshItems acts on. Removals wait
     * until all groups are walked, so no group list changes during the loop. One add(true) follows
     * if anything was removed.
     */
    public void onEventInUiThread(Event event) {
        if (this.mGroups != null && !this.mGroups.isEmpty()) {
            List<BottomItem> needRemoveItems = new ArrayList<BottomItem>();
            for (ItemGroup cmadapter : this.mGroups) {
                List<BottomItem> list = cmadapter.getAll();
                if (list != null && !list.isEmpty()) {
                    refreshItems(list, event, needRemoveItems);
                }
            }
            for (final BottomItem itemToRemove : needRemoveItems) {
                removeItem(itemToRemove);
            }
            if (needRemoveItems.size() > 0) {
                this.mNotifyHelper.add(true);
                needRemoveItems.clear();
            }
        }
    }

    /**
     * Removes the item from every group, not just the first one that holds it.
     */
    public void removeItem(BottomItem bi) {
        for (ItemGroup cmadapter : this.mGroups) {
            cmadapter.remove(bi);
        }
    }

    /**
     * Code 1 requests add(false) once per changed item, code 2 queues the item for removal, and
     * any other code is ignored.
     */
    private void refreshItems(List<BottomItem> items, Event event, List<BottomItem> needRemoveItems) {
        for (BottomItem currentItem : items) {
            int result = currentItem.onEventInUiThread(event);
            // 1: item changed, 2: item should be removed
            switch (result) {
                case 1:
                    mNotifyHelper.add(false);
                    break;
                case 2:
                    needRemoveItems.add(currentItem);
                default:
                    break;
            }
        }
    }

    /**
     * Replaces the contents of the stored list in place, then requests a redraw.
     */
    public void add(List<ItemGroup> list) {
        mGroups.clear();
        mGroups.addAll(list);
        mNotifyHelper.add(true);
    }

    /**
     * Stops after the first group whose remove succeeds; a redraw is requested only then.
     */
    public void removeItem(int posId) {
        for (ItemGroup group : mGroups) {
            BottomItem target = group.getItemByPosid(posId);
            if (target != null && group.remove(target)) {
                mNotifyHelper.add(true);
                break;
            }
        }
    }

    /**
     * Acts on the first item with this posid. Only a MainResultItem is updated, through
     * refreshForceBoostItem, but a redraw is requested for any match and none when nothing
     * matches.
     */
    public void refreshItem(int posId) {
        for (ItemGroup group : mGroups) {
            BottomItem target = group.getItemByPosid(posId);
            if (target != null) {
                if (target instanceof MainResultItem) {
                    MainResultItem.refreshForceBoostItem((MainResultItem) target);
                }

                mNotifyHelper.add(true);
                break;
            }
        }
    }

    /**
     * Number of distinct posids bound so far, including those already reported.
     */
    public int show_num() {
        return this.reportMap != null ? this.reportMap.size() : 0;
    }

    /**
     * Total children across all groups; a null list gives 0.
     */
    public int card_num() {
        int num = 0;
        if (this.mGroups != null) {
            for (ItemGroup mGroup : this.mGroups) {
                num += mGroup.getChildrenCount();
            }
        }
        return num;
    }

    /**
     * Returns the first child of the first non-empty type-1 group, or null if there is none.
     */
    public BottomItem getCmWizardItem() {
        if (this.mGroups != null && !this.mGroups.isEmpty()) {
            for (ItemGroup g : this.mGroups) {
                if ((g.type() == 1) && (!g.isEmpty())) {
                    return g.getChild(0);
                }
            }
        }
        return null;
    }
}
