/*
 * Shows apps in a flat list, in one of two modes chosen by setIsRecentData. In normal mode each
 * row shows the app's overPercent as a percentage inside a formatted string resource and keeps the
 * row's original background; in recent mode the usage text is hidden and a group background is
 * used instead. updateListData appends to the adapter's own list, while sortByOverPecent reorders
 * a list the caller passes in, so sorting has to happen before that list is handed to
 * updateListData for the order to show.
 */
package com.alterel.ui.process;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.func.cache.BitmapLoader;
import com.alterel.func.cache.LabelNameUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CpuNormalListAdapter extends BaseAdapter{

	private List<CpuNormalModel> mNormalList = null;
	private Context mContext = null;
	
	/**
	 * Switches both the row layout in getView and whether sortByOverPecent does anything; set it
	 * before rows are bound.
	 */
	private boolean mIsRecentData = false;
	
	public CpuNormalListAdapter(Context context) {
		mContext = context;
		mNormalList = new ArrayList<CpuNormalModel>();
	}

	/**
	 * Adds to the existing rows rather than replacing them; null or empty input is ignored without
	 * a refresh.
	 */
	public void updateListData(List<CpuNormalModel> normalList) {
		if (normalList == null || normalList.isEmpty()) {
		    return;
		}
		
		mNormalList.addAll(normalList);
		notifyDataSetChanged();
	}
	
	/**
	 * Sorts the caller's list in place, highest overPercent first; it is skipped entirely in
	 * recent mode and for null or empty lists.
	 */
	public void sortByOverPecent(List<CpuNormalModel> normalList) {
	    if (normalList == null || normalList.isEmpty() || mIsRecentData) {
            return;
        }
	    
        // Descending by overPercent
        Comparator<CpuNormalModel> cpuComparator = new Comparator<CpuNormalModel>() {
            @Override
            public int compare(CpuNormalModel snapshot1,
                    CpuNormalModel snapshot2) {
                int result = 0;
                // A null entry compares as equal to anything, so it stays wherever the sort leaves
                // it.
                if (snapshot1 != null && snapshot2 != null) {
                	int cpuPercent1 = snapshot1.overPercent;
                    int cpuPercent2 = snapshot2.overPercent;
                    // The difference is reduced to its sign and flipped, e.g. 30 against 50 gives
                    // -20, mapped to 1, so the 50% entry sorts ahead.
                    result = cpuPercent1 - cpuPercent2;
                    if (result < 0) {
                        result = 1;
                    } else if (result > 0){
                        result = -1;
                    }
                }
                return result;
            }
        };
        // Collections.sort is stable, so entries with equal percentages keep their input order.
        Collections.sort(normalList, cpuComparator);
	}
	
	public void setIsRecentData(boolean isRecent) {
	    mIsRecentData = isRecent;
	}
	
	@Override
	public int getCount() {
		return mNormalList.size();
	}

	@Override
	public CpuNormalModel getItem(int position) {
		CpuNormalModel model = null;
		if (position >=0 && position < mNormalList.size()) {
			model = mNormalList.get(position);
		}
		return model;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
	    ViewHolder holder = null;
	    if(null == view) {
	        holder = new ViewHolder();
	        view = LayoutInflater.from(mContext).inflate(R.layout.cpu_normal_list_row_item, null);
	        holder.contentView = view.findViewById(R.id.childLayout);
	        holder.iconImg = (ImageView) view.findViewById(R.id.cpu_normal_row_icon_img);
	        holder.nameTv = (TextView) view.findViewById(R.id.cpu_normal_row_name_tv);
	        holder.cpuusageTv = (TextView) view.findViewById(R.id.cpu_normal_row_cpuusage_tv);
	        // Saved once at inflation so normal-mode rows can restore it after the view was
	        // recycled from a recent-mode row with a different background.
	        holder.defaultBg = holder.contentView.getBackground();
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
		
		CpuNormalModel model = getItem(position);
		if (null != model) {
			if (null != model) {
			    String pkgName = null;
			    // Both branches read the package name; they differ only in the usage text and
			    // background.
			    if (mIsRecentData) {
			        pkgName = model.pkgName;
			        holder.cpuusageTv.setVisibility(View.GONE);
			        holder.contentView.setBackgroundDrawable(mContext.getResources().
                            getDrawable(R.drawable.list_group_bg));
			    } else {
			        pkgName = model.pkgName;
			        holder.cpuusageTv.setVisibility(View.VISIBLE);
			        // Without restoring the saved drawable, a recycled row would keep the
			        // recent-mode background.
			        holder.contentView.setBackgroundDrawable(holder.defaultBg);
		            // E.g. overPercent 35 becomes "35%", inserted into the resource string, which
		            // is then parsed as HTML.
		            String cpuText = model.overPercent + "%";
		            String descText = String.format(mContext.getString(R.string.cpu_normal_item_detail_abnormal_desc), cpuText);
		            holder.cpuusageTv.setText(Html.fromHtml(descText));
			    }
	            if (!TextUtils.isEmpty(pkgName)) {
	                BitmapLoader.getInstance().loadDrawable(holder.iconImg, pkgName, BitmapLoader.TaskType.INSTALLED_APK);
	            }
	            
	            // This one package gets a fixed string resource as its name instead of the
	            // looked-up label.
	            if (!TextUtils.isEmpty(pkgName) && pkgName.equals("com.xiaomi.gamecenter")) {
	                holder.nameTv.setText(R.string.cpu_xiaomi_game_center);
	            } else {
	                String label = LabelNameUtil.getInstance().getLabelNameOut(pkgName, null);
	                holder.nameTv.setText(label);
	            }
			}
		}
		return view;
	}
	
	class ViewHolder {
	    View contentView;
	    Drawable defaultBg;
		ImageView iconImg;
		TextView nameTv;
		TextView cpuusageTv;
	}
	
	/**
	 * Adds to the base CPU data the percentage used for sorting and display, plus a click flag
	 * that neither adapter here reads.
	 */
	public static class CpuNormalModel extends CpuCheckUtils.CpuData {
	    public int overPercent;
	    public boolean hasClicked;
    }
}
