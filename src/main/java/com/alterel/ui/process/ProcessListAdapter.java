/*
 * Backs a list view of running processes: it holds a list of ProcessModel entries, binds each one
 * to a row with an icon, title, formatted memory size, checkbox and advice line, and passes
 * checkbox clicks to the hosting ProcessManagerActivity. setModels replaces the contents, rebuilds
 * the list of memory-abnormal entries, drops the package the activity was entered from, and then
 * refreshes the view. Checked entries are the ones to act on. getAllUnlockedModels returns them
 * and reports the unchecked ones to the given record. removeLockedModel keeps only the checked
 * ones and stores how many were dropped. sortBySize orders a list with abnormal entries first,
 * then memory-check entries, then checked ones, then by largest memory.
 */
package com.alterel.ui.process;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.dao.TaskWhiteListMetaData;
import com.alterel.func.cache.BitmapLoader;
import com.alterel.func.process.ProcessModel;
import com.alterel.model.ProcManagerInfoc;
import com.alterel.settings.WhiteListsWrapper;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProcessListAdapter extends BaseAdapter {

	private Context mContext;
	private List<ProcessModel> mProcessList;
	private List<ProcessModel> mProcessListWhite = null;
	/**
	 * Set only when the constructor's context is a ProcessManagerActivity; while it is null,
	 * dealHideEnterFromApp does nothing.
	 */
	private ProcessManagerActivity mTaskManagerAct = null;
	//存储所有内存异常的进程
	private ArrayList<ProcessModel> mMemExcepList = null;

	/**
	 * Copies the given list into mProcessListWhite and reuses the existing list object when there
	 * is one; a null or empty argument sets the field back to null rather than leaving an empty
	 * list.
	 */
	public void SetWhiteList(List<ProcessModel> processListWhite) {
		if((processListWhite!=null)&&(processListWhite.size()>0)){
			if(mProcessListWhite == null){
				mProcessListWhite = new ArrayList<ProcessModel>();
				
			}else{
				mProcessListWhite.clear();
			}
			
			mProcessListWhite.addAll(processListWhite);
		}else{
			mProcessListWhite = null;
		}
	}
	
	/**
	 * The given list is kept by reference, not copied, so later clear, add and remove calls here
	 * also change the caller's list.
	 */
	public ProcessListAdapter(Context context, List<ProcessModel> aList) {
		mProcessList = aList;
		mContext = context;
		if (context != null && context instanceof ProcessManagerActivity) {
			mTaskManagerAct = (ProcessManagerActivity)context;
		}
		mMemExcepList = new ArrayList<ProcessModel>();
	}
	
	/**
	 * When no list is held yet, a new one is filled from models, so models must then be non-null
	 * because ArrayList.addAll throws on null. When models is the same object already held, its
	 * contents are left alone, which avoids clearing the list just before copying it into itself.
	 * The abnormal list is then rebuilt from scratch over the whole current list.
	 */
	public void setModels(List<ProcessModel> models) {
		if (mProcessList == null) {
			mProcessList = new ArrayList<ProcessModel>();
			mProcessList.addAll(models);
		} else if (models != null && models != mProcessList) {
			mProcessList.clear();
			mProcessList.addAll(models);
		}
		if (mMemExcepList != null) {
			mMemExcepList.clear();
			for (ProcessModel m : mProcessList) {
				if (m != null && m.isAbnormal()) {
					mMemExcepList.add(m);
				}
			}
		}
		// Runs before notifyDataSetChanged so the entered-from package is already gone when the
		// rows are drawn.
		dealHideEnterFromApp();
		notifyDataSetChanged();
	}
	
	/**
	 * 从指定入口进来的应用应从列表中移除
	 */
	private void dealHideEnterFromApp() {
		if (mTaskManagerAct == null || TextUtils.isEmpty(mTaskManagerAct.mAppEnterFrom)) return;
		// Only the first model whose package equals mAppEnterFrom is removed. When the activity
		// has an mInfoc record, that model is tagged with setResult(6, 2) and added to the
		// record's removed models before it leaves the list.
		ProcessModel foundModel = null;
		for (ProcessModel m : mProcessList) {
			if (mTaskManagerAct.mAppEnterFrom.equals(m.getPkgName())) {
				foundModel = m;
				break ;
			}
		}
		if (foundModel != null) {
			if (mTaskManagerAct.mInfoc != null) {
				foundModel.setResult(6, 2);
				mTaskManagerAct.mInfoc.addRemovedProcessModel(foundModel);
			}
			mProcessList.remove(foundModel);
		}
	}
	
	public void clearContent() {
		if (mProcessList != null)
		{
			mProcessList.clear();
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Indexes outside 0..size-1 are ignored. The model also leaves the abnormal list, and the
	 * stored running-app count becomes the new size, so removing one row of 5 stores 4.
	 */
	public void removeContent(int index)
	{
		if (index >= 0 && mProcessList != null && mProcessList.size() > index)
		{
			ProcessModel info = mProcessList.get(index);
			removeMemExcepModel(info);
			{
				mProcessList.remove(index);
				
				ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setProcessRunnigAppCount(mProcessList != null? mProcessList.size() : 0);
				
				notifyDataSetChanged();
		      }
		}
	}

	/**
	 * A model with an empty package name is never taken out of the abnormal list, even when it is
	 * present; contains and remove match through the model's equals.
	 */
	public void removeMemExcepModel(ProcessModel model) {
		if (model != null
				&& !TextUtils.isEmpty(model.getPkgName())
				&& mMemExcepList != null
				&& mMemExcepList.contains(model)) {
			mMemExcepList.remove(model);
		}
	}
	
	public boolean hasAppMemExcep() {
		return mMemExcepList != null && mMemExcepList.size() > 0;
	}
	
	/**
	 * Returns the first abnormal model still listed, in the order setModels found them, or null
	 * when none are left.
	 */
	public ProcessModel getUnFixMemExcepApp() {
		
		return hasAppMemExcep() ? mMemExcepList.get(0) : null;
	}
	
	public void sortBySize(List<ProcessModel> list) {
		if (list != null && !list.isEmpty()) {
			Collections.sort(list, new ProcessModelSizeComp());
		}
	}
	
	/**
	 * Compares on these keys in order: abnormal before normal, then memory-check before others,
	 * then checked before unchecked, with remaining ties broken by memory in descending order.
	 * Example: for two normal, unchecked models of 30 and 50, compare(30, 50) returns
	 * Long.valueOf(50).compareTo(30), which is positive, so the 50 one sorts first.
	 */
	public static class ProcessModelSizeComp implements Comparator<ProcessModel> {
		@Override
		public int compare(ProcessModel lhs, ProcessModel rhs) {
			
			if (lhs.isAbnormal() != rhs.isAbnormal()) {

	        	if (lhs.isAbnormal()) {
	        		return -1;
	        	} else if (rhs.isAbnormal()) {
	        		return 1;
	        	}
	        }
			
			if(lhs.isInMemoryCheckEx() != rhs.isInMemoryCheckEx()){
				if(lhs.isInMemoryCheckEx()){
					return -1;
				}else if(rhs.isInMemoryCheckEx()){
					return 1;
				}
			}
			
			if(lhs.isChecked() != rhs.isChecked()){
				if(lhs.isChecked()){
					return -1;
				}else if(rhs.isChecked()){
					return 1;
				}
			}
			
			return (Long.valueOf(rhs.getMemory()).compareTo(lhs.getMemory()));
		}
	}
	
	/**
	 * Returns a new list of the checked models and leaves the adapter's list unchanged. When infoc
	 * is non-null, each unchecked model is tagged setResult(1, 1) and added to infoc's removed
	 * models instead. Null entries are skipped.
	 */
	public List<ProcessModel> getAllUnlockedModels(ProcManagerInfoc infoc)
	{
		List<ProcessModel> modelList = new ArrayList<ProcessModel>();
		for (ProcessModel m : mProcessList)
		{
			if (m != null)
			{
				if (m.isChecked())
				{
					modelList.add(m);
				}
				else
				{
					if (infoc != null)
					{
						m.setResult(1, 1);
						infoc.addRemovedProcessModel(m);
					}
				}
			}
		}
		
		return modelList;
	}
	
	/**
	 * iCount counts the unchecked models, and that count, not the size of what remains, is stored
	 * as the running-app count. Example: with 7 models of which 3 are checked, 4 is stored and the
	 * 3 checked models stay. The list is rewritten only when something was dropped.
	 */
	public void removeLockedModel()
	{
		int iCount = 0;
		ArrayList<ProcessModel> newModelList = new ArrayList<ProcessModel>();
		
		for (ProcessModel m : mProcessList)
		{
			if (m.isChecked())
			{
				newModelList.add(m);
			}
			else
			{
				iCount++;
			}
		}
		
		ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setProcessRunnigAppCount(iCount);

		if (mProcessList.size() > newModelList.size())
		{
			mProcessList.clear();
			mProcessList.addAll(newModelList);
			newModelList.clear();
		}
		
		notifyDataSetChanged();
	}
	
	/*
	 * return
	 * 		  true: checked after toggling
	 * 		  false: unchecked after toggling, or no such item
	 */
	public boolean lockModel(int position,boolean isUpdate)
	{
		// Flips the checked state. WhiteListsWrapper.setChecked is called first with the new
		// state, and the mark it returns is stored through setIgnoreMark. The checked and
		// user-check flags both take the new state. Passing isUpdate as false lets a caller make
		// several toggles before a single refresh.
		boolean ret = false;
		if (mProcessList != null && position >= 0 && position < mProcessList.size())
		{
			ProcessModel info = mProcessList.get(position);
			if (info != null)
			{
                boolean old = info.isChecked();

				int cur_mark = WhiteListsWrapper.setChecked(info, !old, false);
				info.setChecked(!old);

                info.setUserCheck(!old);
				info.setIgnoreMark(cur_mark);
				if (isUpdate)
				{
					notifyDataSetChanged();
				}
				ret = info.isChecked();
			}
		}
		
		return ret;
	}
	
	
	@Override
	public int getCount() {
		return mProcessList == null ? 0 : mProcessList.size();
	}

	@Override
	public ProcessModel getItem(int position) {
		return mProcessList != null && position < mProcessList.size() ? mProcessList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent)
	{
		// Rows are recycled through a ViewHolder kept in the view's tag. Each call resets
		// everything that varies per item (advice visibility, divider, listener, colors) so that a
		// reused row keeps nothing from its earlier item.
		ViewHolder holder = null;
		if (view == null)
		{
			view = LayoutInflater.from(mContext).inflate(R.layout.adapter_process_list_item, null);
		
			holder = new ViewHolder();

			holder.appImgView = (ImageView) view.findViewById(R.id.list_item_appicon);
			holder.appNameTv = (TextView) view.findViewById(R.id.list_item_appname);
			holder.adviceTv = (TextView) view.findViewById(R.id.list_item_advice);
			holder.appMemSizeTv = (TextView) view.findViewById(R.id.list_item_mem_size);
			holder.checkbox = (CheckBox) view.findViewById(R.id.list_item_checkbox);
			holder.lineView = view.findViewById(R.id.list_item_bottom_line);
			
			view.setTag(holder);
		}
		else 
		{
			holder = (ViewHolder) view.getTag();
		}

		holder.adviceTv.setVisibility(View.GONE);
		
		// The last row hides its bottom divider; INVISIBLE keeps the divider's space, so row
		// heights stay equal.
		if(position == getCount()-1)
		{
			holder.lineView.setVisibility(View.INVISIBLE);
		}
		else
		{
			holder.lineView.setVisibility(View.VISIBLE);
		}

		final ProcessModel model = getItem(position);
		if (model != null)
		{
			if(!TextUtils.isEmpty(model.getPkgName()))
			{
				BitmapLoader.getInstance().loadDrawable(holder.appImgView, model.getPkgName(), BitmapLoader.TaskType.INSTALLED_APK);
			}
				
			holder.appNameTv.setText(model.getTitle());
			holder.appMemSizeTv.setText("" + Commons.formatSize2(model.getMemory()));
			holder.checkbox.setChecked(model.isChecked());

			// Abnormal rows always show the memory-exception advice, and their checkbox goes
			// through lockProcess and then refreshes the list.
			if(model.isAbnormal()){
				holder.adviceTv.setTextColor(0xffff0000);
				holder.adviceTv.setVisibility(View.VISIBLE);
				holder.adviceTv.setText(R.string.pm_mem_exception_app);
				holder.checkbox.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mTaskManagerAct.lockProcess(position,true);
						notifyDataSetChanged();
					}
				});
			}
			else{
				final CheckBox checkBox = holder.checkbox;
				holder.checkbox.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						// When the package is "com.whatsapp" and it is unchecked, a click puts the
						// box back to unchecked and leaves the decision to the activity's confirm
						// path; every other click goes straight to lockProcess.
						if(model!=null&&!TextUtils.isEmpty(model.getPkgName())&&model.getPkgName().equals("com.whatsapp")&&!model.isChecked())
						{
							checkBox.setChecked(false);
							mTaskManagerAct.confirmCheckStateAndLockProcess(position, true);
						}
						else
						{
							mTaskManagerAct.lockProcess(position,true);
						}

					}
				});

				// The advice is hidden for flexible-whitelist models or a non-default ignore mark
				// and shown otherwise. After that, the memory-check text or a non-zero extra kill
				// strategy forces it visible. Only the keep-cache advice keeps the visibility
				// chosen here.
				if (model.isInFlexibleWhiteListState()
						|| !TaskWhiteListMetaData.MarkHelper.isDefaultIgnore(model.getIgnoreMark())) {
					holder.adviceTv.setVisibility(View.GONE);
				}
				else{
					holder.adviceTv.setVisibility(View.VISIBLE);
				}
				if(model.isInMemoryCheckEx())
				{
					holder.adviceTv.setVisibility(View.VISIBLE);
					holder.adviceTv
							.setText(R.string.pm_item_mc);
				}
				else
				{
					if(model.getExtKillStrategy() != 0){
						holder.adviceTv.setVisibility(View.VISIBLE);
						holder.adviceTv
						   .setText(R.string.kill_social_proc_tips);
					}else{
						holder.adviceTv.setText(R.string.cache_keep_advice);
					}
				}
				
			
			}
			
			// Runs after the abnormal branch, so the advice text ends up in one of these two
			// colors rather than the red set above: the title color for unchecked rows and the
			// normal color for checked ones.
			if (!model.isChecked())
			{
				holder.appMemSizeTv.setTextColor(mContext.getResources().getColor(R.color.storage_size_info_title));
				holder.appNameTv.setTextColor(mContext.getResources().getColor(R.color.storage_size_info_title));
				holder.adviceTv.setTextColor(mContext.getResources().getColor(R.color.storage_size_info_title));
			}
			else
			{
				holder.appMemSizeTv.setTextColor(mContext.getResources().getColor(R.color.storage_size_info_normal));
				holder.appNameTv.setTextColor(mContext.getResources().getColor(R.color.storage_size_info_normal));
				holder.adviceTv.setTextColor(mContext.getResources().getColor(R.color.storage_size_info_normal));
			}
		}
		
		return view;
	}

	/**
	 * Caches a row's child views so that findViewById runs only when the row is inflated.
	 */
	class ViewHolder
	{
		ImageView appImgView;
		TextView appNameTv;
		TextView appMemSizeTv;
		CheckBox checkbox;
		TextView adviceTv;
		View lineView;
	}
}
