/*
 * Sectioned adapter for the whitelist. setAdapterList splits the models by ignore mark into a
 * manual section and an advice section, each kept only when non-empty, while headerList stores the
 * matching title resource at the same index. Rows show an icon, a title and a system or user
 * label. The remove button sends MESSAGE_REMOVEBTN_CLICK with section and row to the handler the
 * activity supplied, and the activity then calls removeContent. Removing a section's last row
 * drops that section, so later section indexes shift down by one.
 */
package com.alterel.ui.process;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.dao.TaskWhiteListMetaData;
import com.alterel.func.cache.BitmapLoader;
import com.alterel.func.process.ProcessModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProcessWhiteListAdapter extends ProcessSectionAdapter {
	/**
	 * Message what-codes that ProcessWhiteListActivity.ProcessHandler switches on.
	 */
	public static final int MESSAGE_REMOVEBTN_CLICK = 1;
	public static final int MESSAGE_WHITELIST = 2;
	public static final int MESSAGE_LOADING = 3;
	private Context context;
	/**
	 * One list per non-empty section, with the manual section always before the advice section;
	 * entry i pairs with headerList entry i.
	 */
	private ArrayList<List<ProcessModel>> lists;
	private ArrayList<Integer> headerList;
	private Handler handler;
	private PackageManager mPackageMgr;
	/**
	 * Set only when the context is ProcessWhiteListActivity, and used to refresh that activity's
	 * visible header count.
	 */
	private ProcessWhiteListActivity mActivity = null;

	public ProcessWhiteListAdapter(Context context, List<ProcessModel> whitleList, Handler handler) {
		this.context = context;
		lists = new ArrayList<List<ProcessModel>>();
		headerList = new ArrayList<Integer>();
		// Runs before mActivity is assigned, so the header-count calls inside are skipped during
		// construction.
		setAdapterList(whitleList);
		mPackageMgr = context.getPackageManager();
		if(context != null && context instanceof ProcessWhiteListActivity){
			mActivity = (ProcessWhiteListActivity)context;
		}
		this.handler = handler;
	}

	/**
	 * Null or empty input returns without any change, leaving the previous sections in place. For
	 * example, 2 user-marked and 3 other models give sections [manual(2), advice(3)]; with no
	 * user-marked models, advice becomes section 0.
	 */
	public void setAdapterList(List<ProcessModel> whitleList) {
		if (whitleList != null && whitleList.size() > 0) {

			List<ProcessModel> listManual = new ArrayList<ProcessModel>();
			List<ProcessModel> listAdvice = new ArrayList<ProcessModel>();

			Iterator<ProcessModel> list_Iterator = whitleList.iterator();
			ProcessModel p;
			while (list_Iterator.hasNext()) {
				p = list_Iterator.next();
				if (TaskWhiteListMetaData.MarkHelper.isUserWhiteList(p.getIgnoreMark())) {
					listManual.add(p);
				} else {
					listAdvice.add(p);
				}
			}

			lists.clear();
			headerList.clear();
			if (listManual != null && listManual.size() > 0) {
				lists.add(listManual);
				headerList.add(R.string.manually_add_list);
				if(mActivity != null){
					// 0 is index manual add header
					mActivity.updateHeaderCountForProcessMain(0, listManual.size());
				}				
			}
			if (listAdvice != null && listAdvice.size() > 0) {
				lists.add(listAdvice);
				headerList.add(R.string.advice_not_clean);
				if(mActivity != null){
					// 1 is index advice not clean header
					mActivity.updateHeaderCountForProcessMain(1, listAdvice.size());
				}				
			}
			lists.trimToSize();
			headerList.trimToSize();
			notifyDataSetChanged();
		}
	}

	public void clearAdapterList() {
		lists.clear();
		headerList.clear();
		notifyDataSetChanged();
	}

	@Override
	public int numberOfSections() {
		return lists != null ? lists.size() : 0;
	}

	@Override
	public int numberOfRows(int section){
		// A section past the end yields 0 rows instead of throwing; getRowItem returns null in the
		// same way.
		if (lists != null && lists.size() > section) {
			List<ProcessModel> list = lists.get(section);
			if(list != null)
				return list.size();
		}
		return 0;
	}
	
	@Override
	public Object getRowItem(int section, int row) {
		if (lists != null && lists.size() > section) {
			List<ProcessModel> list = lists.get(section);
			if(list != null && list.size() > row){
				return list.get(row);
			}
		}
		return null;
	}
	
	/**
	 * Out-of-range indexes are ignored. When the section becomes empty, both it and its header
	 * entry are removed, keeping the two lists aligned.
	 */
	public void removeContent(int section, int row) {
		if (lists != null && lists.size() > section) {
			List<ProcessModel> list = lists.get(section);
			if(list != null && list.size() > row) {
				list.remove(row);
				if(list.size() <= 0) {
					if(lists.size() > section)
						lists.remove(section);
					if(headerList.size() > section)
						headerList.remove(section);
				}
				notifyDataSetChanged();
			}
		}
	}
	
	static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView taskKind;
		TextView adviceIgnore;
		Button removeBtn;
		TextView itemSplit;
		View groupSplit;
	}
	static class ViewHeaderHolder {
		TextView headerTv;
		TextView countTv;
	}
	
	@Override
	public boolean hasSectionHeaderView(int section) {
		// Every section gets a header.
		return true;
	}

	@Override
	public View getRowView(int section, final int row, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.kn_process_white_list_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.imageview_icon);
			holder.title = (TextView) convertView.findViewById(R.id.textview_title);
			holder.removeBtn = (Button) convertView.findViewById(R.id.removeBtn);
			holder.adviceIgnore = (TextView) convertView.findViewById(R.id.tv_advice_ignore);
			holder.taskKind = (TextView) convertView.findViewById(R.id.tv_task_ram);

			holder.itemSplit = (TextView) convertView.findViewById(R.id.item_split);
			holder.groupSplit = convertView.findViewById(R.id.group_split);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ProcessModel model = (ProcessModel) getRowItem(section, row);

		if (model != null) {
			// itemSplit is hidden on each section's last row, while groupSplit shows only on the
			// last row of a section that is not the final one.
			if (isLastPosition(section, row)) {
				holder.itemSplit.setVisibility(View.GONE);
			} else {
				holder.itemSplit.setVisibility(View.VISIBLE);
			}

			if (isGroupSplitPosition(section, row)) {
				holder.groupSplit.setVisibility(View.VISIBLE);
			} else {
				holder.groupSplit.setVisibility(View.GONE);
			}
			
			holder.title.setText(model.getTitle());
			// For a package that is no longer installed, NameNotFoundException clears the
			// kind label.
			try {
				BitmapLoader.getInstance().loadDrawable(holder.icon, model.getPkgName(),
						BitmapLoader.TaskType.INSTALLED_APK);

				ApplicationInfo appInfo = mPackageMgr.getApplicationInfo(model.getPkgName(), 0);

				// Tests the FLAG_SYSTEM bit of the installed package to pick the system or user
				// label.
				if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
					holder.taskKind.setText(R.string.pm_task_system);
				} else {
					holder.taskKind.setText(R.string.pm_task_user);
				}

			} catch (PackageManager.NameNotFoundException e) {
				holder.taskKind.setText("");
				e.printStackTrace();
			}

			// Indexes are captured at bind time and sent as arg1 and arg2; notifyDataSetChanged
			// after a change rebinds them.
			final int getSelect = section;
			final int getRow = row;
			holder.removeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = Message.obtain();
					msg.what = MESSAGE_REMOVEBTN_CLICK;
					msg.arg1 = getSelect;
					msg.arg2 = getRow;
					handler.sendMessage(msg);
				}
			});
		}

		return convertView;
	}

	@Override
	public int getSectionHeaderViewTypeCount() {
		// Two header view types, alternating by section parity.
		return 2;
	}

	@Override
	public int getSectionHeaderItemViewType(int section) {
		return section % 2;
	}
	
	/**
	 * Expects a valid section index, since lists.get(selection) is called directly.
	 */
	private boolean isLastPosition(int selection, int row) {
		return (lists != null && lists.size() > 0 && row == lists.get(selection).size() - 1 );
	}

	private boolean isGroupSplitPosition(int selection, int row) {
		return (lists != null && lists.size() > 0 && selection != lists.size() -1 && row == lists.get(selection).size() - 1 );
	}
	
	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		ViewHeaderHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.kn_process_white_list_header_item, null);
			holder = new ViewHeaderHolder();
			holder.headerTv = (TextView) convertView.findViewById(R.id.headerTitleTv);
			holder.countTv = (TextView) convertView.findViewById(R.id.headerTitleCountTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHeaderHolder) convertView.getTag();
		}
		
		if (headerList.size() > section) {
			// The manual count is read from the first list and the advice count from the last
			// list, matching the order that setAdapterList builds.
			if (R.string.manually_add_list == headerList.get(section)) {
				holder.headerTv.setText(R.string.manually_add_list);
				if(lists != null && lists.size() > 0) {
					if(lists.get(0) != null)
						holder.countTv.setText(""+lists.get(0).size());
				}
			} else if (R.string.advice_not_clean == headerList.get(section)) {
				holder.headerTv.setText(R.string.advice_not_clean);
				if(lists != null && lists.size() > 0) {
					if(lists.get(lists.size() - 1) != null)
						holder.countTv.setText(""+lists.get(lists.size() - 1).size()); 
				}
			}
		}
		return convertView;
	}

}
