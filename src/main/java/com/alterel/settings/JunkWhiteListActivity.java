/*
 * Settings screen that lists the junk whitelist in three sections (regular cache, residual files
 * and APKs) and lets the user remove entries. onCreate creates the three lists and the adapter.
 * initView then copies each non-empty category from WhiteListsWrapper into its list and passes it
 * to the adapter, or shows the empty message when the total count is 0. A remove click in the
 * adapter sends a message with the section and position to the handler. The entry is then dropped
 * from the matching wrapper list and from the adapter.
 */
package com.alterel.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alterel.boost.R;
import com.alterel.commonactivity.GATrackedBaseActivity;
import com.alterel.func.process.ProcessModel;
import com.alterel.functionactivity.JunkManagerActivity;
import com.alterel.ui.process.ProcessHeaderListView;
import com.alterel.ui.widget.FlatTitleLayout;
import com.alterel.util.TypeToastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置中我的白名单
 */
public class JunkWhiteListActivity extends GATrackedBaseActivity{

	private ProcessHeaderListView mWhiteListView = null;
	private JunkWhiteListAdapter mAdapter = null;

	//获取垃圾分类的白名单列表
	private ArrayList<ProcessModel> mCacheList = null;
	private ArrayList<ProcessModel> mRubbishList = null;
	private ArrayList<ProcessModel> mApkList = null;

	public static void startJunkWhiteList(Context context) {
		Intent it = new Intent(context, JunkWhiteListActivity.class);
		context.startActivity(it);
	}

	/**
	 * 消息处理
	 */
	private Handler handler = new Handler(){
		// The Handler is created during activity construction, so it handles messages on the main
		// thread. arg1 carries the section and arg2 the row position. setRecentDataMgrInvalid(-1)
		// runs after every remove click, whether or not the removal succeeded.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case JunkWhiteListAdapter.MESSAGE_REMOVEBTN_CLICK:
					int section  = msg.arg1;
					int position = msg.arg2;
					onRemoveWhiteListItem(section,position);
					JunkManagerActivity.setRecentDataMgrInvalid(-1);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.junk_white_list_activity);
		initTitleView();
		// The lists must exist before initView fills them, and the adapter must be attached before
		// initView hands the lists to it.
		mCacheList = new ArrayList<ProcessModel>();
		mRubbishList = new ArrayList<ProcessModel>();
		mApkList = new ArrayList<ProcessModel>();

		mWhiteListView = (ProcessHeaderListView) findViewById(R.id.processWhiteList);
		//设置垃圾分类白名单的新适配器
		mAdapter = new JunkWhiteListAdapter(this,handler);
		mWhiteListView.setAdapter(mAdapter);
		initView();
	}
	private void initTitleView() {
		FlatTitleLayout titleLayout = (FlatTitleLayout)findViewById(R.id.junk_white_list_title_layout);
		titleLayout.setBackgroundResource(R.drawable.task_title_repeat);
		titleLayout.setTitle(getResources().getString(R.string.settings_whitelist_junk));
		titleLayout.setMenuVisibility(View.GONE);
		titleLayout.setOnTitleClickListener(new FlatTitleLayout.OnTitleClickListener() {
			@Override
			public void onTitleClick(FlatTitleLayout.ClickType clickType) {
				switch(clickType){
					case BACK:
						finish();
						break;
				}
			}
		});
	}
	private void initView() {
		//垃圾分类白名单总数
		int count = WhiteListsWrapper.getJunkWhiteListCount();
		
		TextView noitem_tv = ( TextView ) findViewById( R.id.no_whitelist_item_tv );
		noitem_tv.setText( getString( R.string.settings_whitelist_no_item2 ));
		//若没有白名单，则提示用户白名单列表为空。否则显示白名单列表
		boolean hasWhiteListItem = count > 0;
		noitem_tv.setVisibility( hasWhiteListItem ? View.GONE : View.VISIBLE );
		mWhiteListView.setVisibility( hasWhiteListItem ? View.VISIBLE : View.GONE );
		if(hasWhiteListItem){
			// A category with a zero count is never passed to the adapter; only the total count
			// decides between the list and the empty message.
			if(WhiteListsWrapper.getCacheWhiteListCount() > 0){
				List<ProcessModel> whitelist = WhiteListsWrapper.getCacheWhiteList();
				if (whitelist != null && whitelist.size() > 0) {
					mCacheList.addAll(whitelist);
					mCacheList.trimToSize();
					// The list returned by the wrapper is cleared after copying, so only this
					// activity's trimmed copy keeps the entries.
					whitelist.clear();
				}
				if(mAdapter != null)
					mAdapter.setCacheAdapterList(mCacheList);
			}
			if(WhiteListsWrapper.getRFWhiteListCount() > 0){
				List<ProcessModel> whitelist = WhiteListsWrapper.getRFWhiteList();
				if (whitelist != null && whitelist.size() > 0) {
					mRubbishList.addAll(whitelist);
					mRubbishList.trimToSize();
					whitelist.clear();
				}
				if(mAdapter != null)
					mAdapter.setRubbishAdapterList(mRubbishList);
			}
			if(WhiteListsWrapper.getJunkApkWhiteListCount() > 0){
				List<ProcessModel> whitelist = WhiteListsWrapper.getJunkApkWhiteList();
				if (whitelist != null && whitelist.size() > 0) {
					mApkList.addAll(whitelist);
					mApkList.trimToSize();
					whitelist.clear();
				}
				if(mAdapter != null)
					mAdapter.setApkAdapterList(mApkList);
			}
		}
	}

	/**
	 * 移除白名单条目后续处理
	 * @param section 当前section
	 * @param position 点中listitem index
	 */
	private void onRemoveWhiteListItem(int section,int position) {
		boolean isRemoved = removeWhiteListItem(section,position);
		// The empty message appears only after a successful removal leaves the adapter with no
		// rows; a failed removal leaves the views unchanged.
		if(isRemoved && mAdapter.getCount() == 0){
			//若移除后白名单为空，则提示白名单列表为空
			findViewById(R.id.no_whitelist_item_tv).setVisibility(View.VISIBLE);
			mWhiteListView.setVisibility(View.GONE);
		}

	}

	/**
	 * 移除白名单条目
	 */
	private boolean removeWhiteListItem(int section,int position) {
		boolean isSuccess = false;
		// The section's type decides which wrapper list loses the entry, matched by the row's
		// package name; a null row returns false.
		ProcessModel model = (ProcessModel)mAdapter.getRowItem(section, position);
		// 移除白名单后续处理
		if(model != null){
			switch (mAdapter.getJunkWhiteListType(section)) {
				case JunkWhiteListAdapter.JUNK_WHITE_ITEM_TYPE_CACHE://常规垃圾
					isSuccess = WhiteListsWrapper.removeCacheWhiteListItem(model.getPkgName());
					break;
				case JunkWhiteListAdapter.JUNK_WHITE_ITEM_TYPE_RUBBISH://残留文件
					isSuccess = WhiteListsWrapper.removeRFWhiteListItem(model.getPkgName());
					break;
				case JunkWhiteListAdapter.JUNK_WHITE_ITEM_TYPE_APK://安装包
					isSuccess = WhiteListsWrapper.removeJunkApkWhiteListItem(model.getPkgName());
					break;
				// An unknown section type leaves isSuccess false, so the adapter row stays and no
				// toast is shown.
				default:
					break;
			}
			if (isSuccess) {
				mAdapter.removeContent(section, position);
				Toast toast = Toast.makeText(this, getString(R.string.settings_whitelist_remove_list), Toast.LENGTH_SHORT);
				TypeToastManager.showToast(toast);
				isSuccess = true;
			}
		}
		return isSuccess;
	}
}
