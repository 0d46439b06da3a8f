/*
 * Binds ProcessWhiteListItem entries to recycled list rows. Each row shows an icon, a label, and
 * either an add button or an "added" marker, depending on canAdd. Tapping add clears canAdd,
 * pushes a whitelist-edit event, adds the package to the task whitelist, logs the action, shows a
 * toast and refreshes the list so the row redraws in its added state. The list passed to the
 * constructor is used until setData replaces it.
 */
package com.alterel.ui.process;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import client.core.Core;
import client.core.model.Notifiers;

import com.alterel.boost.R;
import com.alterel.func.cache.BitmapLoader;
import com.alterel.func.process.UIEvents;
import com.alterel.settings.WhiteListsWrapper;
import com.alterel.util.OpLog;
import com.alterel.util.TypeToastManager;

import java.util.List;

public class ProcessAddMoreAdapter extends BaseAdapter {

    /**
     * canAdd starts true; it becomes false once the user adds the package, and only the adapter
     * reads it.
     */
    static class ProcessWhiteListItem {
        public String pkgName;
        public String lable;
        public boolean canAdd = true;
        public boolean flag_system = false;
    }

    /**
     * Cached in each row view's tag so recycled rows skip the findViewById calls.
     */
    class ViewHolder {
        ImageView icon;
        TextView lable;
        TextView toBeHiden;
        Button addButton;
        TextView addedText;
    }

    private ProcessAddMoreActivity mAct;
    private List<ProcessWhiteListItem> mDatas;

    public ProcessAddMoreAdapter(ProcessAddMoreActivity activity,
            List<ProcessWhiteListItem> datas) {
        mAct = activity;
        mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    public void setData(List<ProcessWhiteListItem> data){
        this.mDatas = data;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end yield null rather than an exception.
        return mDatas != null && position < mDatas.size() ? mDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered; otherwise the cached holder is
        // reused.
        if (contentView == null) {
            contentView = LayoutInflater.from(mAct).inflate(
                    R.layout.kn_game_add_list_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) contentView
                    .findViewById(R.id.imageview_icon);
            holder.lable = (TextView) contentView.findViewById(R.id.appTitle);
            holder.toBeHiden = (TextView) contentView.findViewById(R.id.appRameSize);
            holder.addButton = (Button) contentView.findViewById(R.id.addBtn);
            holder.addedText = (TextView) contentView.findViewById(R.id.addedTv);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        // A position beyond the list leaves the view as it was, without rebinding.
        if (mDatas != null && position < mDatas.size()) {
            final ProcessWhiteListItem item = mDatas.get(position);
            if (item != null && !TextUtils.isEmpty(item.pkgName)) {
                BitmapLoader.getInstance().loadDrawable(holder.icon,item.pkgName,
                        BitmapLoader.TaskType.INSTALLED_APK);
                holder.lable.setText(item.lable);
                // This view is hidden for every row.
                holder.toBeHiden.setVisibility(View.GONE);
                if (item.canAdd) {
                    holder.addButton.setVisibility(View.VISIBLE);
                    holder.addButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // The item object is shared with the list, so clearing canAdd before
                            // the refresh makes the next getView draw the added marker instead of
                            // the button.
                            item.canAdd = false;
                            sendWhiteListEditEvent();
                            WhiteListsWrapper.addTaskWhiteListItem(item.pkgName, item.lable,false);
                            OpLog.x("AddIngoreListMore", "pn=" + item.pkgName + "&an=" + item.lable);
                            android.widget.Toast t = Toast.makeText(mAct, String.format(mAct
                                    .getString(R.string.pm_ignore_tip), item.lable),
                                    android.widget.Toast.LENGTH_SHORT);
                            TypeToastManager.showToast(t);
                            // Redraws every visible row so that this row switches to its added
                            // state.
                            ProcessAddMoreAdapter.this.notifyDataSetChanged();
                        }
                    });
                    holder.addedText.setVisibility(View.GONE);
                } else {
                    holder.addButton.setVisibility(View.GONE);
                    holder.addedText.setVisibility(View.VISIBLE);
                }
            } else {
                // A recycled view may still show the previous row's icon, text or button, so every
                // part is reset for an empty or nameless item.
                holder.icon.setImageDrawable(null);
                holder.lable.setText("");
                holder.toBeHiden.setVisibility(View.GONE);
                holder.addButton.setVisibility(View.GONE);
                holder.addedText.setVisibility(View.GONE);
            }
        }
        return contentView;
    }

    /**
     * Builds an EditWhiteListEvent addressed from "WhiteList" to the "ui" notifiers and pushes it
     * through Core, before the whitelist itself is updated.
     */
    private void sendWhiteListEditEvent() {
        UIEvents.EditWhiteListEvent event=UIEvents.EditWhiteListEvent.getInstance(1);
        event.setFrom("WhiteList");
        event.setTo(new Notifiers("ui"));
        Core.I().push(event);
    }
}
