/*
 * Builds the rows of an expandable list with a pinned header, where each group gathers apps of one
 * abnormal kind (frequent starts or high CPU use) under a title showing its child count. Callers
 * fill it in steps: prepareGroup selects or creates the group for a type as the current group,
 * appendFreqstart or appendCPU add wrappers to that group, and remove takes single wrappers out
 * again. For batch handling, getAndCacheCheckedList returns the package names of checked rows and
 * keeps those wrappers in a per-type cache, and a later clearCacheList reports them as fixed and
 * drops them from their groups. Rows are bound through getChildView, then setupChildExView, then a
 * type-specific setup method; the root and checkbox flags choose between a checkbox or a menu icon
 * with a bottom button. User taps are forwarded to an ICallback, and detach drops the context,
 * inflater and callback.
 */
package com.alterel.process.abnormaldetection;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.autostarts.core.FreqStartApp;
import com.alterel.boost.R;
import com.alterel.common.UrlParamBuilder;
import com.alterel.func.cache.BitmapLoader;
import com.alterel.func.process.CpuAbnormalTotalModel;
import com.alterel.ui.widget.PinnedHeaderExpandableListView;
import com.alterel.watcher.AbnormalCpuApp;
import com.garvelin.check.ConflictCommons;
import com.ixvatra.security.util.HtmlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the pinned-header expandable list. Groups sit in mList in the order they were first
 * prepared, and group and child ids are just positions, so ids are not stable across data changes.
 */
final class AbnormalDetectionAdapter extends BaseExpandableListAdapter
        implements PinnedHeaderExpandableListView.PinnedHeaderAdapter {
    /**
     * Receives user actions from rows. The wrapper argument is the bound child object, an
     * AbnormalCPUWrapper or an AbnormalFreqstartWrapper, and each call is made only while a
     * callback is set.
     */
    public interface ICallback {
        public void onItemClicked(Object wrapper);
        public void onMenuClicked(View anchor, Object wrapper);
        public void onExButtonClicked(Object wrapper);
        public void onButtonClicked(AbnormalBaseGroup.Type type, Object wrapper);
    }

    /**
     * Top-level groups. prepareGroup reuses an existing group of the requested type before
     * creating one, so it does not add a second group for a type already present.
     */
    private final List<AbnormalBaseGroup> mList;

    /**
     * Group that the append and remove methods act on. prepareGroup sets it, and clear or a remove
     * that empties the group resets it to null.
     */
    private AbnormalBaseGroup mCurGroup;

    /**
     * Checked wrappers captured by getAndCacheCheckedList and consumed by clearCacheList. The two
     * calls must happen in that order for the same type, or clearCacheList finds nothing to
     * handle.
     */
    private List<AbnormalCPUWrapper> mCacheCPUList;
    private List<AbnormalFreqstartWrapper> mCacheFreqstartList;

    private Context mContext;
    private LayoutInflater mInflater;

    private ICallback mCallback;

    /**
     * When this or mCheckBoxSurface is true, rows show a checkbox and hide the menu icon and the
     * bottom button. Both flags are read only while rows bind.
     */
    private boolean mRootSurface;

    private boolean mCheckBoxSurface;

    private boolean mAutostartGuide;

    private boolean mAutostartStubborn;

    /**
     * Passed to DescHelper when the second description line of a CPU row is filled.
     */
    private short mScene;

    /**
     * Group position last configured into the pinned header, or -1 before any configuration.
     * notifyDataSetChanged uses it to refresh the header title.
     */
    private int mPinnedHeaderPos = -1;

    private View mPinnedHeaderView;
    /**
     * Total child count across groups, as recorded by notifyDataReady.
     */
    private int mLastCount;

    private String mFaqUrl;

    /**
     * Starts with no groups. Callers add groups through prepareGroup and the append methods.
     */
    public AbnormalDetectionAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mList = new ArrayList<AbnormalBaseGroup>(5);
        if(ConflictCommons.isCNVersion()) {
            mFaqUrl = "" + UrlParamBuilder.getFAQParam("lagg", true);
        } else {
            mFaqUrl = "" + UrlParamBuilder.getFAQParam("lagg", true);
        }
    }

    /**
     * Refreshes the pinned header before notifying, because the header is not rebuilt by the list
     * itself. For example, after removing one of three CPU rows the header title is reformatted
     * with 2. This is skipped until both a header view and a header position exist.
     */
    @Override
    public void notifyDataSetChanged() {
        if(mPinnedHeaderPos != -1 && mPinnedHeaderView != null) {
            configurePinnedHeader(mPinnedHeaderView, mPinnedHeaderPos);
        }
        super.notifyDataSetChanged();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    /**
     * Out-of-range positions return 0 instead of throwing, which also covers a list that shrank
     * since the last layout.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if(!checkBounds(mList, groupPosition)) {
            return 0;
        }
        return mList.get(groupPosition).size();
    }

    @Override
    public AbnormalBaseGroup getGroup(int groupPosition) {
        if(!checkBounds(mList, groupPosition)) {
            return null;
        }
        return mList.get(groupPosition);
    }

    /**
     * Returns null for an out-of-range group. childPosition is handed to the group's own get
     * without a bounds check here.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object obj = null;
        if(checkBounds(mList, groupPosition)) {
            AbnormalBaseGroup baseGroup = mList.get(groupPosition);
            if(baseGroup != null) {
                obj = baseGroup.get(childPosition);
            }
        }
        return obj;
    }

    /**
     * Ids are positions, so a group keeps an id only while no group before it is removed.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Child ids repeat across groups, because only childPosition is used.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Rows are not selectable. Taps reach the callback through the click listener set on each row
     * view in setupChildExView.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Title comes from a per-type format string filled with the child count (three children give a
     * title formatted with 3), plus a per-type left icon. Returns null when no group exists at the
     * position or its type is neither FREQSTART nor CPU. This logic is repeated in
     * configurePinnedHeader, so a change here must be made there too.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View retval = null;
        AbnormalBaseGroup group = getGroup(groupPosition);
        if(group == null) {
            retval = null;
        } else {
            GroupViewHolder holder = null;
            // A fresh group view gets a holder stored as its tag, so recycled views skip the
            // findViewById lookup.
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.abnormal_detection_list_group_layout, null);
                holder = new GroupViewHolder();
                holder.titleTv = (TextView)convertView.findViewById(R.id.titleTv);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder)convertView.getTag();
            }
            int childCount = getChildrenCount(groupPosition);
            String title = null;
            int leftDrawID = -1;
            switch (group.mType) {
                case FREQSTART: {
                    title = mContext.getString(R.string.abnormal_detection_list_group_desc_freqstart, childCount);
                    leftDrawID = R.drawable.autostart_header_icon;
                    break;
                }
                case CPU: {
                    title = mContext.getString(R.string.abnormal_detection_list_group_desc_cpu, childCount);
                    leftDrawID = R.drawable.ico_title_cpu;
                    break;
                }
                default: {
                    return retval;
                }
            }
            // An empty title still sets empty text, so a recycled view never keeps the previous
            // group's title.
            if(!TextUtils.isEmpty(title)) {
                holder.titleTv.setText(title);
            } else {
                holder.titleTv.setText("");
            }
            // -1 means no icon was chosen; otherwise the drawable is placed at its intrinsic size
            // to the left of the title.
            if(leftDrawID != -1) {
                Drawable leftDraw = mContext.getResources().getDrawable(leftDrawID);
                holder.titleTv.setCompoundDrawablesWithIntrinsicBounds(leftDraw, null, null, null);
            }
            convertView.setOnClickListener(null);
            retval = convertView;
        }
        return retval;
    }

    /**
     * Only the two wrapper types are rendered. Any other or missing child yields a null view.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View ex = null;
        Object childObj = getChild(groupPosition, childPosition);
        if (childObj != null) {
            if (childObj instanceof AbnormalCPUWrapper
                    || childObj instanceof AbnormalFreqstartWrapper) {
                ex = setupChildExView(childObj, convertView, childPosition);
            }
        }
        return ex;
    }

    /**
     * Group 0 keeps the header fully visible; every later group reports the pushed-up state, so
     * the next header slides the current one away; a negative position (no group at the top) hides
     * the header.
     */
    @Override
    public int getPinnedHeaderState(int groupPosition, int childPosition) {
        if(groupPosition < 0) {
            return PINNED_HEADER_GONE;
        } else if(groupPosition > 0) {
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }

    /**
     * Stores the position before checking the group, so notifyDataSetChanged can retry it later.
     * Fills the pinned header with the same title and icon as getGroupView, creating a holder
     * lazily when the header view carries no tag yet.
     */
    @Override
    public void configurePinnedHeader(View header, int position) {
        mPinnedHeaderPos = position;
        AbnormalBaseGroup group = getGroup(position);
        if(group != null) {
            GroupViewHolder holder = (GroupViewHolder)header.getTag();
            if(holder == null) {
                holder = new GroupViewHolder();
                holder.titleTv = (TextView)header.findViewById(R.id.titleTv);
                header.setTag(holder);
            }
            int childCount = getChildrenCount(position);
            String title = null;
            int leftDrawID = -1;
            switch (group.mType) {
                case FREQSTART: {
                    title = mContext.getString(R.string.abnormal_detection_list_group_desc_freqstart, childCount);
                    leftDrawID = R.drawable.autostart_header_icon;
                    break;
                }
                case CPU: {
                    title = mContext.getString(R.string.abnormal_detection_list_group_desc_cpu, childCount);
                    leftDrawID = R.drawable.ico_title_cpu;
                    break;
                }
                default: {
                    return;
                }
            }
            if(!TextUtils.isEmpty(title)) {
                holder.titleTv.setText(title);
            } else {
                holder.titleTv.setText("");
            }
            if(leftDrawID != -1) {
                Drawable leftDraw = mContext.getResources().getDrawable(leftDrawID);
                holder.titleTv.setCompoundDrawablesWithIntrinsicBounds(leftDraw, null, null, null);
            }
        }
    }

    /**
     * Does nothing with the touch position, because the header here has no buttons to hit-test.
     */
    @Override
    public void configureheaderBtn(View header, float xPos, float yPos) {
    }

    /**
     * Every group position has a header.
     */
    @Override
    public boolean getIsHaveHeader(int position) {
        return true;
    }

    /**
     * Needed before notifyDataSetChanged can refresh the pinned header.
     */
    public void setPinnedHeaderView(View view) {
        mPinnedHeaderView = view;
    }

    /**
     * After this, binding any row would dereference the null context or inflater, so call it only
     * once the list no longer asks for views.
     */
    public void detach() {
        mContext = null;
        mInflater = null;
        mCallback = null;
    }

    /**
     * Empties the groups and the current group. The checked-item caches are left as they are.
     */
    public void clear() {
        mList.clear();
        mCurGroup = null;
    }
    
    /**
     * Sends the report of every wrapper in every group, skipping null groups and null wrappers.
     * Only AbnormalFreqstartGroup and AbnormalCPUGroup instances are walked.
     */
    public void report(int actionType) {
        int count = 0;
        for (AbnormalBaseGroup group : mList) {
            if(group != null) {
                count += group.size();
                if(group instanceof AbnormalFreqstartGroup) {
                    AbnormalFreqstartGroup freqGroup = (AbnormalFreqstartGroup)group;
                    for (AbnormalFreqstartWrapper wrapper : freqGroup.mList) {
                        if(wrapper != null) {
                            wrapper.mReport.report();
                        }
                    }
                } else if(group instanceof AbnormalCPUGroup) {
                    AbnormalCPUGroup cpuGroup = (AbnormalCPUGroup)group;
                    for (AbnormalCPUWrapper wrapper : cpuGroup.mList) {
                        if(wrapper != null) {
                            wrapper.mReport.report();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Walks the groups from last to first, so removing the group at the current index never shifts
     * a group that is still to be visited. For each type whose cache is non-empty, every cached
     * wrapper's report is marked with op 1 and fixed, then sent. The handled object is collected
     * (a FreqStartApp for frequent starts, an AbnormalCpuApp for CPU), and the wrapper is removed
     * from its group. Example: a CPU group of 4 rows with 2 cached returns 2 apps and keeps 2
     * rows; with all 4 cached, the group itself leaves mList.
     */
    public List<Object> clearCacheList() {        
        List<Object> handledApps = new ArrayList<Object>();
        int index = 0;
        AbnormalBaseGroup group = null;
        int size = mList.size();
        for (index = size - 1; index >= 0; --index) {
            group = mList.get(index);
            // Null entries are dropped from the list as they are met.
            if(group == null) {
                mList.remove(index);
                continue;
            }
            switch (group.mType) {
                case FREQSTART: {
                    // An absent or empty cache leaves this group untouched.
                    if(mCacheFreqstartList == null || mCacheFreqstartList.isEmpty()) {
                        break;
                    }
                    AbnormalFreqstartGroup freqGroup = (AbnormalFreqstartGroup)group;
                    for (AbnormalFreqstartWrapper wrapper : mCacheFreqstartList) {
                        wrapper.mReport.setOP((byte)1);
                        wrapper.mReport.setFixed(true);
                        wrapper.mReport.report();
                        handledApps.add(wrapper.mRef);
                        freqGroup.mList.remove(wrapper);
                    }
                    // Clearing the cache means a second call without a new getAndCacheCheckedList
                    // handles nothing.
                    mCacheFreqstartList.clear();
                    // Removing an emptied group keeps getGroupCount from showing a header with
                    // zero children.
                    if(freqGroup.mList.isEmpty()) {
                        mList.remove(group);
                    }
                    break;
                }
                case CPU: {
                    if(mCacheCPUList == null || mCacheCPUList.isEmpty()) {
                        break;
                    }
                    AbnormalCPUGroup cpuGroup = (AbnormalCPUGroup)group;
                    for (AbnormalCPUWrapper wrapper : mCacheCPUList) {
                        wrapper.mReport.setOP((byte)1);
                        wrapper.mReport.setFixed(true);
                        wrapper.mReport.report();
                        handledApps.add(wrapper.mRef.getAbnoramlApp());
                        cpuGroup.mList.remove(wrapper);
                    }
                    mCacheCPUList.clear();
                    if(cpuGroup.mList.isEmpty()) {
                        mList.remove(group);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return handledApps;
    }

    public void setCallback(ICallback callback) {
        mCallback = callback;
    }

    /**
     * Read only when rows bind, so a change shows after the next notifyDataSetChanged.
     */
    public void setRootSurface(boolean root) {
        mRootSurface = root;
    }

    public void setCheckBoxSurface(boolean chkbox) {
        mCheckBoxSurface = chkbox;
    }

    public void setAutostartGuide(boolean guide) {
        mAutostartGuide = guide;
    }

    public boolean getAutostartGuide() {
        return mAutostartGuide;
    }

    public void setAutostartStubborn(boolean stubborn){
        mAutostartStubborn = stubborn;
    }

    /**
     * Used only when CPU rows fill their second description line.
     */
    public void setScene(short scene) {
        mScene = scene;
    }

    /**
     * Loading rows show a progress view, hide the menu icon and checkbox, and get no row click
     * listener. Groups are cast by their type, so a FREQSTART group must be an
     * AbnormalFreqstartGroup and a CPU group an AbnormalCPUGroup.
     */
    public void setLoading(boolean isLoading) {
        if(!mList.isEmpty()) {
            for (AbnormalBaseGroup group : mList) {
                switch (group.mType) {
                    case FREQSTART: {
                        AbnormalFreqstartGroup freqGroup = (AbnormalFreqstartGroup)group;
                        for (AbnormalFreqstartWrapper wrapper : freqGroup.mList) {
                            wrapper.isLoading = isLoading;
                        }
                        break;
                    }
                    case CPU: {
                        AbnormalCPUGroup cpuGroup = (AbnormalCPUGroup)group;
                        for (AbnormalCPUWrapper wrapper : cpuGroup.mList) {
                            wrapper.isLoading = isLoading;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
    
    /**
     * Resets mCurGroup first, then reuses the first group of the given type, or creates one and
     * appends it at the end, so groups keep the order of their first preparation. A null type
     * leaves mCurGroup null, which turns the append and remove calls into no-ops.
     */
    public void prepareGroup(AbnormalBaseGroup.Type type) {
        mCurGroup = null;
        if(type == null) {
            return ;
        }
        for (AbnormalBaseGroup group : mList) {
            if (type == group.mType) {
                mCurGroup = group;
                break;
            }
        }
        if(mCurGroup == null) {
            switch (type) {
                case FREQSTART: {
                    mCurGroup = new AbnormalFreqstartGroup();
                    break;
                }
                case CPU: {
                    mCurGroup = new AbnormalCPUGroup();
                    break;
                }
                default:
                    break;
            }
            mList.add(mCurGroup);
        }
    }
    
    /**
     * Adds the wrappers in order to the current group, but only when that group is a
     * frequent-start group. A null or empty list is ignored, and duplicates are not checked.
     */
    public void appendFreqstart(List<AbnormalFreqstartWrapper> list) {
        if(mCurGroup == null || !(mCurGroup instanceof AbnormalFreqstartGroup) 
                || list == null || list.isEmpty()) {
            return ;
        }
        AbnormalFreqstartGroup group = (AbnormalFreqstartGroup)mCurGroup;
        for (AbnormalFreqstartWrapper wrapper : list) {
            group.mList.add(wrapper);
        }
    }
    
    /**
     * Same as appendFreqstart, but for a current group of CPU rows.
     */
    public void appendCPU(List<AbnormalCPUWrapper> list) {
        if(mCurGroup == null || !(mCurGroup instanceof AbnormalCPUGroup) 
             || list == null || list.isEmpty()) {
            return ;
        }
        AbnormalCPUGroup group = (AbnormalCPUGroup)mCurGroup;
        for (AbnormalCPUWrapper wrapper : list) {
            group.mList.add(wrapper);
        }
    }
    
    /**
     * Removes only from the current group, and only when it holds frequent-start rows. When the
     * last row goes, the group leaves mList and mCurGroup becomes null, so prepareGroup is needed
     * before the next append. Returns false for a null wrapper or a group of the wrong type.
     */
    public boolean remove(AbnormalFreqstartWrapper wrapper) {
        boolean remove = false;
        if(mCurGroup != null && mCurGroup instanceof AbnormalFreqstartGroup
                && wrapper != null) {
            remove = mCurGroup.remove(wrapper);
            if (mCurGroup.size() <= 0) {
                mList.remove(mCurGroup);
                mCurGroup = null;
            }
        }
        return remove;
    }
    
    /**
     * CPU counterpart of the remove above, with the same rule of dropping an emptied group and
     * clearing mCurGroup.
     */
    public boolean remove(AbnormalCPUWrapper wrapper) {
        boolean remove = false;
        if(mCurGroup != null && mCurGroup instanceof AbnormalCPUGroup
                && wrapper != null) {
            remove = mCurGroup.remove(wrapper);
            if (mCurGroup.size() <= 0) {
                mList.remove(mCurGroup);
                mCurGroup = null;
            }
        }
        return remove;
    }
    
    /**
     * Uses the first group of the type, replaces that type's cache with its checked wrappers that
     * have a usable app, and returns their package names in row order. Example: rows A (checked),
     * B (unchecked) and C (checked) return A's and C's package names and cache A and C. Returns
     * null for a null type or when no group of the type exists, and an empty list when nothing is
     * checked.
     */
    public List<String> getAndCacheCheckedList(AbnormalBaseGroup.Type type) {
        List<String> ret = null;
        if(type == null) {
            return ret;
        }
        if(!mList.isEmpty()) {
            for (AbnormalBaseGroup group : mList) {
                if(group == null){
                    continue;
                }
                if(type == group.mType) {
                    ret = new ArrayList<String>();
                    switch (type) {
                        case FREQSTART: {
                            AbnormalFreqstartGroup freqGroup = (AbnormalFreqstartGroup)group;
                            // The cache is created on first use, sized to the group, and reused
                            // afterwards.
                            if(mCacheFreqstartList == null) {
                                mCacheFreqstartList = new ArrayList<AbnormalFreqstartWrapper>(freqGroup.mList.size());
                            } else {
                                mCacheFreqstartList.clear();
                            }
                            FreqStartApp app = null;
                            for (AbnormalFreqstartWrapper wrapper : freqGroup.mList) {
                                if(wrapper != null && wrapper.isChecked) {
                                    app = wrapper.mRef;
                                    if(app != null) {
                                        ret.add(app.pkgName);
                                        mCacheFreqstartList.add(wrapper);
                                    }
                                }
                            }
                            break;
                        }
                        case CPU: {
                            AbnormalCPUGroup cpuAbnormalGroup = (AbnormalCPUGroup)group;
                            if(mCacheCPUList == null) {
                                mCacheCPUList = new ArrayList<AbnormalCPUWrapper>(cpuAbnormalGroup.mList.size());
                            } else {
                                mCacheCPUList.clear();
                            }
                            CpuAbnormalTotalModel model = null;
                            AbnormalCpuApp app = null;
                            for (AbnormalCPUWrapper wrapper : cpuAbnormalGroup.mList) {
                                if(wrapper != null && wrapper.isChecked) {
                                    model = wrapper.mRef;
                                    // A CPU row counts only when both its model and the model's
                                    // abnormal app exist, since the package name comes from the
                                    // app.
                                    if(model != null) {
                                        app = model.getAbnoramlApp();
                                        if(app != null) {
                                            ret.add(app.pkgName);
                                            mCacheCPUList.add(wrapper);
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        default:
                            ret = null;
                            break;
                    }
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Sums the rows of all non-null groups. For example, 3 frequent-start rows plus 2 CPU rows
     * record 5.
     */
    public void notifyDataReady() {
        mLastCount = 0;
        if(!mList.isEmpty()) {
            for (AbnormalBaseGroup group : mList) {
                if(group != null) {
                    mLastCount += group.size();
                }
            }
        }
    }

    /**
     * Expands each group by position. A null list view is ignored.
     */
    public void expandAll(ExpandableListView listView) {
        if(listView != null) {
            int groupCount = getGroupCount();
            for(int i = 0; i < groupCount; i++) {
                listView.expandGroup(i);
            }
        }
    }

    /**
     * Emptiness counts groups, not rows, so a prepared group with no children yet makes the
     * adapter non-empty.
     */
    @Override
    public boolean isEmpty() {
        return mList.isEmpty();
    }

    /**
     * Binds a child row, reusing convertView only when its tag is a ChildViewExHolder.
     * Type-specific content is delegated to a setup method, and the row tap is wired to
     * onItemClicked unless the wrapper is loading.
     */
    private View setupChildExView(final Object childObj, View convertView, final int childPosition) {
        if(childObj == null
            || (!(childObj instanceof AbnormalCPUWrapper) && !(childObj instanceof AbnormalFreqstartWrapper))) {
            return null;
        }
        View retval = convertView;
        ChildViewExHolder holder = null;
        // Recycled views must carry our holder, otherwise inflate a fresh one
        if(convertView != null) {
            Object tagObj = convertView.getTag();
            if(tagObj == null || (!(tagObj instanceof ChildViewExHolder))) {
                convertView = null;
            }
        }
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.abnormal_detection_list_child_ex_layout, null);
            holder = new ChildViewExHolder();
            holder.iconIv = (ImageView)convertView.findViewById(R.id.iconIv);
            holder.titleTv = (TextView)convertView.findViewById(R.id.titleTv);
            holder.subtitleTv = (TextView)convertView.findViewById(R.id.subtitleTv);
            holder.menuIv = (ImageView)convertView.findViewById(R.id.menuIv);
            holder.rightCb = (CheckBox)convertView.findViewById(R.id.rightCb);
            holder.progressIv = convertView.findViewById(R.id.progressIv);
            holder.descLine1Tv = (TextView)convertView.findViewById(R.id.line1Tv);
            holder.descLine2Tv = (TextView)convertView.findViewById(R.id.line2Tv);
            holder.descLayout = convertView.findViewById(R.id.descLayout);
            holder.btmBtn = (Button)convertView.findViewById(R.id.btmBtn);
            // The bold button label is the same for every row, so it is set once when the view is
            // inflated and recycled views keep it.
            String btnTitle = HtmlUtil.fmtB(mContext.getString(R.string.abnormal_detection_button_speed));
            holder.btmBtn.setText(HtmlUtil.fromHtml(btnTitle));
            convertView.setTag(holder);
        } else {
            holder = (ChildViewExHolder)convertView.getTag();
        }
        boolean isLoading = false;
        if(childObj instanceof AbnormalCPUWrapper) {
            final AbnormalCPUWrapper wrapper = (AbnormalCPUWrapper)childObj;
            setupCPUExChildView(wrapper, holder);
            isLoading = wrapper.isLoading;
        } else if(childObj instanceof AbnormalFreqstartWrapper) {
            final AbnormalFreqstartWrapper wrapper = (AbnormalFreqstartWrapper)childObj;
            setupFreqstartExChildView(wrapper, holder, childPosition);
            isLoading = wrapper.isLoading;
        } else {
            return null;
        }
        // While loading, taps on the row are not forwarded, and a listener left from an earlier
        // binding is removed.
        if(isLoading) {
            convertView.setOnClickListener(null);
        } else {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mCallback != null) {
                        mCallback.onItemClicked(childObj);
                    }
                }
            });
        }
        retval = convertView;
        return retval;
    }
    
    /**
     * Fills a frequent-start row from the wrapper's FreqStartApp. The subtitle gets the start
     * count and the span lastTime minus firstTime; for example, first 1000 and last 61000 pass
     * 60000. Nothing is bound when the app is null.
     */
    private void setupFreqstartExChildView(final AbnormalFreqstartWrapper wrapper, ChildViewExHolder viewHolder, int childPosition) {
        if(wrapper == null || viewHolder == null) {
            return ;
        }
        final FreqStartApp app = wrapper.mRef;
        if(app != null) {
            String pkg = app.pkgName;
            // The icon is looked up by package name as an installed app through BitmapLoader.
            BitmapLoader.getInstance().loadDrawable(viewHolder.iconIv, pkg, BitmapLoader.TaskType.INSTALLED_APK);
            viewHolder.titleTv.setText(wrapper.appName);
            viewHolder.subtitleTv.setText(AbnormalDetectionUtils.DescHelper.getFreqstartTimeDesc(mContext, app.totalCount, app.lastTime - app.firstTime));
            String actionDesc = AbnormalDetectionUtils.DescHelper.getFreqstartDetailDesc(mContext, app.envId);
            CharSequence detailDesc = null;
            // Stubborn apps and normal apps use different detail strings. Each has a default for
            // when no action description is available.
            if(wrapper.isStubborn) {
                if(TextUtils.isEmpty(actionDesc)) {
                    detailDesc = Html.fromHtml(mContext.getString(R.string.abnormal_detection_list_child_freqstart_ex_detail_stubborn_desc_default));
                } else {
                    detailDesc = Html.fromHtml(mContext.getString(R.string.abnormal_detection_list_child_freqstart_ex_detail_stubborn_desc, 
                            actionDesc));
                }
            } else {
                // Non-stubborn apps use a plain default text, or an HTML string that combines the
                // action text wrapped in a blue color tag with the app name.
                if(TextUtils.isEmpty(actionDesc)) {
                    detailDesc = mContext.getString(R.string.abnormal_detection_list_child_freqstart_ex_detail_desc_default);
                } else {
                    String wrappedActionDesc = AbnormalDetectionUtils.DescHelper.wrapHtmlBlueColorTag(actionDesc);
                    detailDesc = Html.fromHtml(mContext.getString(R.string.abnormal_detection_list_child_freqstart_ex_detail_desc_r1, 
                             wrappedActionDesc, wrapper.appName));
                }
            }
            // The first description line is hidden whenever no detail text could be built.
            if(TextUtils.isEmpty(detailDesc)) {
                viewHolder.descLine1Tv.setVisibility(View.GONE);
            } else {
                viewHolder.descLine1Tv.setVisibility(View.VISIBLE);
                viewHolder.descLine1Tv.setText(detailDesc);
            }
            if(childPosition != 0) {
                viewHolder.descLine2Tv.setVisibility(View.GONE);
            } else {
                viewHolder.descLine2Tv.setVisibility(View.GONE);
            }
            // While loading, only the progress view is shown in place of the menu icon and
            // checkbox.
            if(wrapper.isLoading) {
                viewHolder.progressIv.setVisibility(View.VISIBLE);
                viewHolder.menuIv.setVisibility(View.GONE);
                viewHolder.rightCb.setVisibility(View.GONE);
            } else {
                viewHolder.progressIv.setVisibility(View.GONE);
                // Checkbox mode: the checked state lives in the wrapper, which
                // getAndCacheCheckedList reads later.
                if(mRootSurface || mCheckBoxSurface) {
                    viewHolder.menuIv.setVisibility(View.GONE);
                    viewHolder.rightCb.setVisibility(View.VISIBLE);
                    viewHolder.rightCb.setOnCheckedChangeListener(null); // a recycled row still holds the previous item's listener
                    viewHolder.rightCb.setChecked(wrapper.isChecked);
                    // Attached only after setChecked, so restoring this row's state does not fire
                    // back; later toggles write straight into wrapper.isChecked.
                    viewHolder.rightCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            wrapper.isChecked = isChecked;
                        }
                    });
                    
                } else {
                    viewHolder.menuIv.setVisibility(View.VISIBLE);
                    viewHolder.rightCb.setVisibility(View.GONE);
                    // The menu icon is captured and passed as the anchor so the callback can place
                    // its menu next to it.
                    final ImageView anchor = viewHolder.menuIv;
                    viewHolder.menuIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mCallback != null) {
                                mCallback.onMenuClicked(anchor, wrapper);
                            }
                        }
                    });
                }
                // The bottom button appears only in menu mode, and its tap goes to
                // onExButtonClicked.
                if(mRootSurface || mCheckBoxSurface) {
                    viewHolder.btmBtn.setVisibility(View.GONE);
                } else {
                    viewHolder.btmBtn.setVisibility(View.VISIBLE);
                    viewHolder.btmBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mCallback != null) {
                                mCallback.onExButtonClicked(wrapper);
                            }
                        }
                    });
                }
            }
        }
    }
    
    /**
     * Fills a CPU row from the wrapper's model and its abnormal app; nothing is bound when either
     * is null. The layout and the loading, checkbox and menu rules match the frequent-start row,
     * so a change to one should be weighed against the other.
     */
    private void setupCPUExChildView(final AbnormalCPUWrapper wrapper, ChildViewExHolder viewHolder) {
        if(wrapper == null || viewHolder == null) {
            return ;
        }
        final CpuAbnormalTotalModel model = wrapper.mRef;
        if(model != null) {
            AbnormalCpuApp app = model.getAbnoramlApp();
            if(app != null) {
                String pkg = app.pkgName;
                BitmapLoader.getInstance().loadDrawable(viewHolder.iconIv, pkg, BitmapLoader.TaskType.INSTALLED_APK);
                viewHolder.titleTv.setText(wrapper.appName);
                // The same color tag wraps the usage number and then the whole sentence around it.
                String colorTag = "#ff7c7c";
                // cpuUsage is turned into text with String.valueOf before being wrapped and placed
                // into the format string.
                String subtitleDesc = AbnormalDetectionUtils.DescHelper.wrapHtmlColorTag(colorTag,
                        mContext.getString(R.string.abnormal_detection_list_child_cpu_desc, AbnormalDetectionUtils.DescHelper.wrapHtmlColorTag(colorTag, String.valueOf(app.cpuUsage))));
                CharSequence subtitleStr = Html.fromHtml(subtitleDesc);
                viewHolder.subtitleTv.setText(subtitleStr);
                // Made visible before the helper fills it, so a line hidden on a recycled row
                // comes back; it is hidden again if the helper reports that there is no content.
                viewHolder.descLine1Tv.setVisibility(View.VISIBLE);
                boolean hasContent = AbnormalDetectionUtils.DescHelper.getCPUTimeDesc(mContext, viewHolder.descLine1Tv, app);
                if(!hasContent) {
                    viewHolder.descLine1Tv.setVisibility(View.GONE);
                }
                // The second description line is filled by the helper from the model and mScene.
                AbnormalDetectionUtils.DescHelper.setCpuAbnormalDetailText(mContext, null,
                        viewHolder.descLine2Tv, model, mScene);
                if(wrapper.isLoading) {
                    viewHolder.progressIv.setVisibility(View.VISIBLE);
                    viewHolder.menuIv.setVisibility(View.GONE);
                    viewHolder.rightCb.setVisibility(View.GONE);
                } else {
                    viewHolder.progressIv.setVisibility(View.GONE);
                    if(mRootSurface || mCheckBoxSurface) {
                        viewHolder.menuIv.setVisibility(View.GONE);
                        viewHolder.rightCb.setVisibility(View.VISIBLE);
                        // Cleared first so that setChecked on a recycled row cannot flip the
                        // previous row's wrapper.
                        viewHolder.rightCb.setOnCheckedChangeListener(null);
                        viewHolder.rightCb.setChecked(wrapper.isChecked);
                        viewHolder.rightCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                wrapper.isChecked = isChecked;
                            }
                        });
                    } else {
                        viewHolder.menuIv.setVisibility(View.VISIBLE);
                        viewHolder.rightCb.setVisibility(View.GONE);
                        final ImageView anchor = viewHolder.menuIv;
                        viewHolder.menuIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(mCallback != null) {
                                    mCallback.onMenuClicked(anchor, wrapper);
                                }
                            }
                        });
                    }
                    if(mRootSurface || mCheckBoxSurface) {
                        viewHolder.btmBtn.setVisibility(View.GONE);
                    } else {
                        viewHolder.btmBtn.setVisibility(View.VISIBLE);
                        viewHolder.btmBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(mCallback != null) {
                                    mCallback.onExButtonClicked(wrapper);
                                }
                            }
                        });
                    }
                }
            }
        }
    }
    
    /**
     * True only for a non-null list and 0 <= pos < size. For a size of 2, positions 0 and 1 pass
     * while -1 and 2 fail.
     */
    private boolean checkBounds(List<?> list, int pos) {
        if(list == null 
                || pos < 0 || pos >= list.size()) {
            return false;
        }
        return true;
    }

    /**
     * Holds the title view. It is stored as the tag of both group views and the pinned header.
     */
    private final class GroupViewHolder {
        TextView titleTv;
    }

    /**
     * Row subviews looked up once when the row is inflated. Its class, read from the view tag,
     * decides whether a recycled view can be reused.
     */
    private final class ChildViewExHolder {
        ImageView iconIv;
        TextView titleTv;
        TextView subtitleTv;
        ImageView menuIv;
        CheckBox rightCb;
        View progressIv;
        TextView descLine1Tv;
        TextView descLine2Tv;
        View descLayout;
        Button btmBtn;
    }

}
