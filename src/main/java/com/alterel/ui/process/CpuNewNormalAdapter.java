/*
 * Shows a list of apps as expandable groups, one group added per setData call, with the given
 * models as its children and up to four of their package names kept for the group's icon strip.
 * getGroupView and getChildView read groups and children through getGroup and getChild, which
 * return null for positions past the end, and fill recycled rows through view holders stored as
 * view tags. The flag set by setCpuTempHigh only chooses the bold title of the group row, so it
 * shows up the next time a group row is bound. Each row returned is a JunkWrapLayout carrying its
 * display name and group and child positions.
 */
package com.alterel.ui.process;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.func.cache.BitmapLoader;
import com.alterel.func.cache.LabelNameUtil;
import com.alterel.ui.common.UIUtils;
import com.alterel.ui.junk.JunkWrapLayout;
import com.alterel.ui.process.CpuNormalListAdapter.CpuNormalModel;
import com.alterel.ui.widget.IconView;
import com.alterel.ui.widget.PinnedHeaderExpandableListView;
import com.ixvatra.security.util.HtmlUtil;

import java.util.ArrayList;
import java.util.List;

public class CpuNewNormalAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.PinnedHeaderAdapter{
	/**
	 * One group: icons holds at most four package names for the header, and childs is the caller's
	 * list itself, not a copy.
	 */
	class CpuNormalGroupModel {
		ArrayList<String> icons;
		List<CpuNormalModel> childs;
	}
	
	private Context mContext;
	private List<CpuNormalGroupModel> mData;
	
	/**
	 * Read only in getGroupView to pick between the high-temperature title and the normal title.
	 */
	private boolean mIsCpuTempHigh = false;
	
	public CpuNewNormalAdapter(Context context) {
		mContext = context;
		
		mData = new ArrayList<CpuNewNormalAdapter.CpuNormalGroupModel>();
	}

	public void setCpuTempHigh(boolean isTempHigh) {
		mIsCpuTempHigh = isTempHigh;
	}
	
	/**
	 * Appends a new group each time and never clears earlier ones, so two calls give two groups;
	 * null or empty input adds nothing and triggers no refresh.
	 */
	public void setData(List<CpuNormalModel> datas) {
		if(datas == null || datas.isEmpty()) {
			return;
		}
		
		CpuNormalGroupModel model = new CpuNormalGroupModel();
		model.childs = datas;
		// Group icon shows at most the first four packages
		List<String> packages = new ArrayList<String>();
		for (CpuNormalModel cpuModel : datas) {
			// Caps the icon list, e.g. six models give childs of size 6 but icons holding only the
			// first four package names.
			if (packages.size() >= 4){
				break;
			}
			packages.add(cpuModel.pkgName);
		}
		// ArrayList.clone gives a separate shallow list, so the clear on the next line empties
		// only the temporary list and leaves icons intact.
		model.icons = (ArrayList<String>)((ArrayList<String>)packages).clone();
		packages.clear();
		mData.add(model);
		
		notifyDataSetChanged();
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Constant 0 for every position; with the empty configure methods and getIsHaveHeader
	 * returning false, this adapter adds no pinned-header behavior of its own.
	 */
	@Override
	public int getPinnedHeaderState(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public void configurePinnedHeader(View headerView, int groupPosition) {
		
	}

	@Override
	public void configureheaderBtn(View headerView, float iscontain,
			float deltaY) {
		
	}

	@Override
	public boolean getIsHaveHeader(int groupPosition) {
		return false;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Positions at or beyond the group count give 0 children instead of throwing.
		if (groupPosition < mData.size()) {
			return mData.get(groupPosition).childs.size();
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		Object object = null;
		if (groupPosition < mData.size()) {
			object = mData.get(groupPosition);
		}
		return object;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Object object = null;
		if (groupPosition < mData.size()) {
			CpuNormalGroupModel model = mData.get(groupPosition);
			// A child index past the end of the group yields null, which getChildView treats as
			// nothing to bind.
			if (model != null && model.childs.size() > childPosition) {
				object = model.childs.get(childPosition);
			}
		}
		return object;
	}

	@Override
	public int getGroupCount() {
		return mData.size();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.cpu_normal_list_item_group, null);
			holder = new GroupViewHolder();
			holder.iconView = (IconView)convertView.findViewById(R.id.cpu_normal_group_icon);
			holder.titletv = (TextView)convertView.findViewById(R.id.cpu_normal_group_title);
			holder.descTv1 = (TextView)convertView.findViewById(R.id.cpu_normal_group_desc1);
			holder.descTv2 = (TextView)convertView.findViewById(R.id.cpu_normal_group_desc2);
			holder.contentView = convertView.findViewById(R.id.cpu_normal_group_content);
			holder.arrowView = convertView.findViewById(R.id.cpu_normal_group_arrow);
			holder.lineView = convertView.findViewById(R.id.cpu_normal_group_line);
			
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder)convertView.getTag();
		}
		// Set on every bind because recycled rows keep the visibility of whichever group they
		// showed before.
		if (!isExpanded) {
			holder.arrowView.setVisibility(View.INVISIBLE);
			holder.lineView.setVisibility(View.INVISIBLE);
		} else {
			holder.arrowView.setVisibility(View.VISIBLE);
			holder.lineView.setVisibility(View.VISIBLE);
		}

		// May be null for an out-of-range position, in which case the texts keep whatever the
		// recycled row last showed.
		CpuNormalGroupModel model = (CpuNormalGroupModel)getGroup(groupPosition);
		if (model != null) {
			if (model.icons != null) {
				holder.iconView.setPackages2(model.icons);
			}
			if (mIsCpuTempHigh) {
				holder.descTv1.setText(Html.fromHtml(HtmlUtil.fmtB(mContext.getResources().
						getString(R.string.cpu_normal_process_title))));
			} else {
				holder.descTv1.setText(Html.fromHtml(HtmlUtil.fmtB(mContext.getResources().
						getString(R.string.cpu_normal_process_normal_title))));
			}
			// The count is passed as a string into the format resource, e.g. six children fill its
			// placeholder with "6".
			holder.descTv2.setText(String.format(mContext.getResources().
					getString(R.string.cpu_normal_process_desc1), String.valueOf(model.childs.size())));
		}
		
		// The cast requires the root of the group layout to be a JunkWrapLayout; the item name is
		// taken from descTv1 after its text has been set above.
		JunkWrapLayout wrapLayout = (JunkWrapLayout)convertView;
		wrapLayout.setItemName(String.valueOf(holder.descTv1.getText()));
		wrapLayout.setGroupPosition(groupPosition);
		// -1 marks this row as a group header rather than a child.
		wrapLayout.setChildPosition(-1);
		
		return wrapLayout;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.cpu_normal_list_item_child, null);
			holder = new ChildViewHolder();
			holder.appIcon = (ImageView)convertView.findViewById(R.id.cpu_normal_child_icon);
			holder.appNameTv = (TextView)convertView.findViewById(R.id.cpu_normal_child_label);
			holder.dividerView = (ImageView)convertView.findViewById(R.id.cpu_normal_child_divider);
			
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder)convertView.getTag();
		}
		// Reset first because a recycled view may have had its divider hidden while showing
		// position 0; only the first child of a group hides it.
		holder.dividerView.setVisibility(View.VISIBLE);
		if (childPosition == 0) {
			holder.dividerView.setVisibility(View.INVISIBLE);
		} else {
			holder.dividerView.setBackgroundResource(R.drawable.junk_item_child_divider);
			UIUtils.fixBackgroundRepeat(holder.dividerView);
		}
		
		CpuNormalModel model = (CpuNormalModel)getChild(groupPosition, childPosition);
		if (model != null) {
			// The icon and label are looked up by package name, so a model without one shows
			// whatever those helpers return for it.
			BitmapLoader.getInstance().loadDrawable(holder.appIcon, model.pkgName, BitmapLoader.TaskType.INSTALLED_APK);
			holder.appNameTv.setText(LabelNameUtil.getInstance().getLabelNameOut(model.pkgName, null));
		}
		
		// The child layout root must be a JunkWrapLayout too; its name is the label just set.
		JunkWrapLayout wrapLayout = (JunkWrapLayout)convertView;
		wrapLayout.setItemName(String.valueOf(holder.appNameTv.getText()));
		wrapLayout.setGroupPosition(groupPosition);
		wrapLayout.setChildPosition(childPosition);
		
		return wrapLayout;
	}
	
	class GroupViewHolder {
		IconView iconView;
		TextView titletv;
		TextView descTv1;
		TextView descTv2;
		View lineView;
		View contentView;
		View arrowView;
	}
	
	class ChildViewHolder {
		ImageView appIcon;
		TextView appNameTv;
		ImageView dividerView;
	}
}
