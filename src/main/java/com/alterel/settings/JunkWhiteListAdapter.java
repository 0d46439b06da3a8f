/*
 * Shows the junk-cleaning whitelist as a sectioned list, one section per category (cache, residual
 * files, unused install packages), each with a header and a count. Each public setter copies the
 * given models into a new section, and `lists` and `headerList` grow together so index i of one
 * always belongs to index i of the other. Row views show the model's title and an icon, either a
 * fixed drawable or the app icon looked up through PackageManager. The remove button on each row
 * does not delete anything itself; it posts a message with the section and row to the supplied
 * Handler. `removeContent` deletes a row and drops a section once it is empty.
 */
package com.alterel.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.func.process.ProcessModel;
import com.alterel.ui.process.ProcessSectionAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 垃圾白名单
 */
public class JunkWhiteListAdapter extends ProcessSectionAdapter{
	private Context context;
	/**
	 * One inner list per section, in the order the setters were called; `headerList` must keep the
	 * same length and order.
	 */
	private ArrayList<List<ProcessModel>> lists = null;
	/**
	 * String resource id naming each section's header; `getSectionHeaderView` and
	 * `getJunkWhiteListType` both switch on these ids.
	 */
	private ArrayList<Integer> headerList = null;
	private Handler handler;
	private PackageManager mPackageMgr = null;
	/**
	 * The `what` code of the message each remove button posts; `arg1` carries the section and
	 * `arg2` the row.
	 */
	public static final int MESSAGE_REMOVEBTN_CLICK = 1;
	/**未知类型*/
	public static final int JUNK_WHITE_ITEM_TYPE_UNKNOWN = 0;
	/**缓存类型*/
	public static final int JUNK_WHITE_ITEM_TYPE_CACHE = 1;
	/**残余文件类型*/
	public static final int JUNK_WHITE_ITEM_TYPE_RUBBISH = 2;
	/**无用安装包类型*/
	public static final int JUNK_WHITE_ITEM_TYPE_APK= 3;
	
	static class ViewHolder{
		ImageView icon;	
		TextView title;	
		Button removeBtn;
			
	}
	static class ViewHeaderHolder{
	    TextView headerTv;
	    TextView countTv;
	}
	
	
	/**
	 * Starts with no sections, so the list is empty until a setter is called.
	 */
	public JunkWhiteListAdapter(Context context, Handler handler){
		this.context = context;
		this.lists = new ArrayList<List<ProcessModel>>();
		this.headerList = new ArrayList<Integer>();
		this.handler = handler;
		mPackageMgr = context.getPackageManager();
	}
	
	/**
	 * 缓存数据
	 * @param whiteList
	 */
	public void setCacheAdapterList(List<ProcessModel> whiteList){
		// Each public setter appends one section, so calling the same setter twice produces two
		// sections with the same header.
		setApkAdapterList(whiteList,R.string.settings_whitelist_cache);
	}
	
	/**
	 * 残余文件数据
	 * @param whiteList
	 */
	public void setRubbishAdapterList(List<ProcessModel> whiteList){
		setApkAdapterList(whiteList,R.string.settings_whitelist_ResidualFile);
	}
	
	/**
	 * 无用安装包数据
	 * @param whiteList
	 */
	public void setApkAdapterList(List<ProcessModel> whiteList){
		setApkAdapterList(whiteList,R.string.settings_whitelist_JunkApk);
	}
	
	/**
	 * 添加一个分类的数据==》更新显示
	 * @param whiteList
	 * @param headerNameRSID
	 */
	private void setApkAdapterList(List<ProcessModel> whiteList ,int headerNameRSID){
		// A null or empty list adds no section and fires no change notification, so no header with
		// a zero count appears. The models are copied into a new list, so later removals leave the
		// caller's list untouched; the `ProcessModel` objects themselves are shared.
		if(whiteList != null && whiteList.size() > 0){
			List<ProcessModel> list= whiteList;
			List<ProcessModel> listManual= new ArrayList<ProcessModel>();	
			if (list != null) {
				for(ProcessModel p:list){
						listManual.add(p);
				}
			}
		
			if(listManual != null && listManual.size() > 0){
				lists.add(listManual);
				headerList.add(headerNameRSID);
			}
			
			lists.trimToSize();
			headerList.trimToSize();
			notifyDataSetChanged();		
		}
	}
	
	/**
	 * 删除数据
	 * @param select
	 * @param row
	 */
	public void removeContent(int select,int row){
		// Indexes outside the current sizes are ignored. When a section loses its last row, the
		// section and its header id are removed together, which shifts later sections down; for
		// example, emptying section 0 of three makes the former section 1 the new section 0.
		if(lists != null && lists.size() > select){

			List<ProcessModel> list = lists.get(select);
			if(list != null && list.size() > row){
				list.remove(row);
				if(list.size() <= 0){
					if(lists.size() > select){
						lists.remove(select);
					}
					if(headerList.size() > select){
						headerList.remove(select);
					}
				}
				
				notifyDataSetChanged();
			}
		}
	}
	public int numberOfSections() {
		return lists != null ? lists.size() : 0;
	}

	public int numberOfRows(int section) {
		if(lists != null && lists.size() > section){
			List<ProcessModel> list = lists.get(section);
			if(list != null){
				return list.size();
			}
		}
		return 0;	
	}

	/**
	 * Returns null instead of throwing for an out-of-range section or row; `getRowView` then
	 * leaves the row's text, icon and listener as they were.
	 */
	public Object getRowItem(int section, int row) {
		if(lists != null && lists.size() > section){
			List<ProcessModel> list = lists.get(section);
			if(list != null && list.size() > row){
				return list.get(row);
			}
		}
		return null;
	}

	@Override
	public View getRowView(int section, int row, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view is reused only if its tag is a `ViewHolder`, so a header view passed in
		// here is not mistaken for a row.
		if(view != null){
			if(view.getTag() instanceof ViewHolder){
				holder = (ViewHolder)view.getTag();
			}
		}
		
		if(holder == null){
			view = LayoutInflater.from(context).inflate(R.layout.kn_process_white_list_item, null);
		    holder = new ViewHolder();
		    holder.icon = (ImageView)view.findViewById(R.id.imageview_icon);
		    holder.title = (TextView)view.findViewById(R.id.textview_title);
		    holder.removeBtn =(Button)view.findViewById(R.id.removeBtn);
		    // The shared item layout also has an advice label and a RAM label that this list does
		    // not use, so both are hidden once when the view is inflated.
		    TextView tvIgnore = (TextView) view.findViewById(R.id.tv_advice_ignore);
		    tvIgnore.setVisibility(View.GONE);
		    TextView tvTask = (TextView) view.findViewById(R.id.tv_task_ram);
		    tvTask.setVisibility(View.GONE);
			view.setTag(holder);
		}
		
		ProcessModel model = (ProcessModel)getRowItem(section, row);
		if(model != null){
			holder.title.setText(model.getTitle());
			// These two type values select fixed drawables; any other type is treated as an app,
			// and its icon is looked up from the package name.
			if (model.type == 2000) {// 系统默认图标：系统缓存
				holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.system_cache_icon));
			}else if (model.type == 3000) {
				holder.icon.setImageResource(R.drawable.big_file_folder);
			}else{
				Drawable image = null;
				try {		
					// Anything from the first colon onward is cut off before the lookup, for
					// example "com.example.app:remote" becomes "com.example.app". An unknown
					// package falls through to the folder icon below.
					image = mPackageMgr.getApplicationIcon(model.getPkgName().contains(":")?model.getPkgName().substring(0, model.getPkgName().indexOf(":")):model.getPkgName());
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if (image != null) {
					holder.icon.setImageDrawable(image);
				} else {
					holder.icon.setImageResource(R.drawable.big_file_folder);
				}
			}
			
			// Section and row are captured when the row is bound. Each rebind after
			// `notifyDataSetChanged` replaces the listener, so the posted indexes follow the row's
			// current position.
			final int getSelect=section;
			final int getRow=row;
			holder.removeBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Message msg=Message.obtain();
					msg.what=JunkWhiteListAdapter.MESSAGE_REMOVEBTN_CLICK;
					msg.arg1=getSelect;
					msg.arg2=getRow;
					handler.sendMessage(msg);
					
				}
			});
		}
		
		return view;
	}

	
	@Override
	public boolean hasSectionHeaderView(int section) {
		return true;
	}
	
	@Override
	public View getSectionHeaderView(int section, View view, ViewGroup parent) {
		ViewHeaderHolder holder = null;
		if(view != null){
			if(view.getTag() instanceof ViewHeaderHolder){
				holder = (ViewHeaderHolder)view.getTag();
			}
		}
		
		if(holder == null){
			view = LayoutInflater.from(context).inflate(R.layout.kn_process_white_list_header_item, null);
		    holder = new ViewHeaderHolder();
		    holder.headerTv = (TextView)view.findViewById(R.id.headerTitleTv);
		    holder.countTv = (TextView)view.findViewById(R.id.headerTitleCountTv);
			view.setTag(holder);
		}
		// A section with no header id, or with an id not handled below, keeps whatever text a
		// recycled header view last showed.
		if(headerList.size() > section){
			switch (headerList.get(section)) {
			
			case R.string.settings_whitelist_cache:
				holder.headerTv.setText(R.string.settings_whitelist_cache);
				holder.headerTv.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.task_white_default_icon),null,null,null);
				if(lists != null && lists.size() > section){
					List<ProcessModel>  list = lists.get(section);
					if(list != null){
						// The count is the number of rows still in the section, so it drops after
						// each `removeContent`.
						holder.countTv.setText(""+list.size());
					}
				}
				break;
			case R.string.settings_whitelist_ResidualFile:
				holder.headerTv.setText(R.string.settings_whitelist_ResidualFile);
				holder.headerTv.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.task_white_default_icon),null,null,null);
				if(lists != null && lists.size() > section){
					List<ProcessModel>  list = lists.get(section);
					if(list != null){
						holder.countTv.setText(""+list.size());
					}
				}
				break;
			case R.string.settings_whitelist_JunkApk:
				holder.headerTv.setText(R.string.settings_whitelist_JunkApk);
				holder.headerTv.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.task_white_default_icon),null,null,null);
				if(lists != null && lists.size() > section){
					List<ProcessModel> list = lists.get(section);
					if(list != null){
						holder.countTv.setText(""+list.size());
					}
				}
				break;
			default:
				break;
			}
		}
		
		return view;
	}
	
	/**
	 * 根据显示的分类类型判断为哪一种数据
	 * @param section
	 * @return
	 */
	public int getJunkWhiteListType(int section) {
		int type = JUNK_WHITE_ITEM_TYPE_UNKNOWN;
		if (headerList.size() > section) {
			switch (headerList.get(section)) {
			case R.string.settings_whitelist_cache:
				type = JUNK_WHITE_ITEM_TYPE_CACHE;
				break;
			case R.string.settings_whitelist_ResidualFile:
				type = JUNK_WHITE_ITEM_TYPE_RUBBISH;
				break;
			case R.string.settings_whitelist_JunkApk:
				type = JUNK_WHITE_ITEM_TYPE_APK;
				break;
			default:
				break;
			}
		}
		return type;
	}
}
