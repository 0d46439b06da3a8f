/*
 * Shows the process whitelist. On create and on restart, a task-type-1 boost scan runs and keeps
 * only the processes flagged mIsHide. Those are merged by package name with the stored task
 * whitelist, and the result is posted through ProcessHandler to initList, which fills the adapter
 * and switches between the list and the empty-state text. The adapter reports remove-button clicks
 * back as handler messages carrying a section and a row. A removal updates storage, the adapter
 * and the visible header count, then pushes an edit event. onStart and onStop time the stay when
 * the screen was opened from the process manager, and onDestroy reports whether anything was
 * removed.
 */
package com.alterel.ui.process;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import client.core.Core;
import client.core.model.Notifiers;

import com.alterel.boost.R;
import com.alterel.boost.boostengine.process.ProcessResult;
import com.alterel.boost.boostengine.scan.BoostScanEngine;
import com.alterel.boost.boostengine.scan.BoostScanSetting;
import com.alterel.common.Commons;
import com.alterel.commonactivity.GATrackedBaseActivity;
import com.alterel.func.process.ProcessModel;
import com.alterel.func.process.UIEvents;
import com.alterel.model.StayTimeInfo;
import com.alterel.model.WhiteListInfoc;
import com.alterel.settings.WhiteListsWrapper;
import com.alterel.ui.widget.FlatTitleLayout;
import com.alterel.util.TypeToastManager;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.main.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ProcessWhiteListActivity extends GATrackedBaseActivity implements FlatTitleLayout.OnTitleClickListener {
	/**
	 * Intent extra key for the caller tag. The value "Process" marks a launch from the process
	 * manager, and any non-empty value is reported in onDestroy.
	 */
	public static final String TAG_KEY = "TAG";

	/**
	 * Marked as operated after a successful removal, and reported in onDestroy only when a
	 * non-empty tag was passed.
	 */
	private WhiteListInfoc mInfoc = new WhiteListInfoc();
	private ProcessHeaderListView whiteListView;
	/**
	 * Flat list of the models on display; its package names are sent to the add-more screen, and
	 * removed models are taken out of it.
	 */
	private ArrayList<ProcessModel> mList;
	private ProcessWhiteListAdapter adapter;
	private Context context;
	/**
	 * Built during instance construction, so it uses the looper of the thread that creates the
	 * activity.
	 */
	private ProcessHandler mHandler = new ProcessHandler(this);
	private TextView mNoItem_tv;
	private long actStartTime = 0;
	/**
	 * Holds ProcessManagerActivity's class name only for the "Process" tag, and is cleared in the
	 * first onStop so the stay time is added once.
	 */
	private String fromActivity = null;
	private final boolean mUseNewEngine = true;
	
	/**
	 * Static and holding only a weak reference, so queued messages do not keep a finished activity
	 * reachable; messages that arrive after it is collected are dropped.
	 */
	static class ProcessHandler extends Handler {
		private WeakReference<ProcessWhiteListActivity> refAct = null;
		
		public ProcessHandler(ProcessWhiteListActivity act) {
			refAct = new WeakReference<ProcessWhiteListActivity>(act);
		}
		
		@Override
		public void handleMessage(Message msg) {
			ProcessWhiteListActivity act = refAct.get();
			if(act == null)
				return;
			switch (msg.what) {
			case ProcessWhiteListAdapter.MESSAGE_REMOVEBTN_CLICK:
				// Section and row indexes that the adapter captured when it bound the clicked row.
				int section = msg.arg1;
				int row = msg.arg2;
				act.onRemoveWhiteListItem(section, row);
				break;
			case ProcessWhiteListAdapter.MESSAGE_WHITELIST:
				// A null or non-ArrayList payload goes to initList(null), which shows the
				// empty-state text.
				if(msg.obj != null && msg.obj instanceof ArrayList){
					act.initList((List<ProcessModel>)msg.obj);
				}else{
					act.initList(null);
				}
			default:
				break;
			}
		}
	};
	
	public static void goToProcessWhiteListActivity(Context context, String tag){
		Intent newIntent = new Intent(context, ProcessWhiteListActivity.class);
		newIntent.putExtra(TAG_KEY, tag);
		context.startActivity(newIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.kn_process_white_list_activity);

		// When hasSmartBar is true the add button is a bottom menu item; otherwise initTitleView
		// makes the title menu button visible instead.
		if(MoSecurityApplication.getInstance().hasSmartBar()){
			setNeedMenu(true);
			setShowMoreMenu(false);
			BaseActivity.BottomMenuItem menuItem = new BaseActivity.BottomMenuItem(0, 0, 0, "", R.drawable.add_game_pressed) {
				
				@Override
				public void onClick() {
					Intent newIntent = new Intent(ProcessWhiteListActivity.this, ProcessAddMoreActivity.class);
					Commons.startActivity(ProcessWhiteListActivity.this, newIntent);
					
				}
			};
			addMenuItem(menuItem);
		}
		// Must be set before the adapter is built, because the adapter takes this context and the
		// empty-text string is read through it.
		context = this;
		String fromTag = getIntent().getStringExtra(TAG_KEY);
		if(fromTag != null && fromTag.equals("Process"))
			fromActivity = ProcessManagerActivity.class.getName();

		initTitleView();

		// mList and the adapter have to exist before initData2, because the scan result ends in
		// initList, which uses both.
		mList = new ArrayList<ProcessModel>();
		whiteListView = (ProcessHeaderListView) findViewById(R.id.processWhiteList);
		adapter = new ProcessWhiteListAdapter(context, mList, mHandler);
		whiteListView.setAdapter(adapter);
		mNoItem_tv = (TextView) findViewById(R.id.no_whitelist_item_tv);
		mNoItem_tv.setText(context.getString(R.string.settings_whitelist_no_item));
		
		initData2();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Scans again when the activity comes back to the foreground, so entries added on another
		// screen appear.
		initData2();
	}
	
	private ImageButton mAddMoreBtn;
	private void initTitleView() {
		FlatTitleLayout titleLayout = (FlatTitleLayout) this.findViewById(R.id.process_white_list_title_layout);
		titleLayout.setBackgroundResource(R.drawable.task_title_repeat);
		titleLayout.setTitle(getResources().getString(R.string.menu_ignore_list));
		titleLayout.setMenuVisibility(View.GONE);
		titleLayout.setOnTitleClickListener(this);
		
		if(!MoSecurityApplication.getInstance().hasSmartBar()){
			mAddMoreBtn = titleLayout.getMenuView();
			mAddMoreBtn.setImageResource(R.drawable.add_game_pressed);
			mAddMoreBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Only onScanPreFinish is used. handleScanFinish hands the result to mHandler, so the views
	 * are updated on the handler's thread whatever thread the callback runs on.
	 */
	private void initData2() {
		BoostScanSetting bs = new BoostScanSetting();
		bs.taskType = 1;
		BoostScanEngine scanEngine = new BoostScanEngine(this, bs);
		scanEngine.scan(new BoostScanEngine.IScanEngineCallback() {
			@Override
			public void onScanStart(int type){}
			@Override
			public void onScanProgress(int curPkg, Object obj) {}
			@Override
			public void onScanPreFinish(int type, Object obj){
				// Any other payload posts nothing, and the screen keeps its current content.
				if(obj != null && obj instanceof ProcessResult){
					ProcessResult res = (ProcessResult)obj;
					List<ProcessModel> rawData = res.getData();
					List<ProcessModel> moList = new ArrayList<ProcessModel>();
					for(ProcessModel pm : rawData){
						if(pm.mIsHide){
							moList.add(pm);
						}
					}
					handleScanFinish(moList);
				}
			}
			@Override
			public void onScanFinish(int type, Object obj){}
		});
	}
	
	/**
	 * The stored whitelist comes first, followed by each scanned model whose package is not
	 * already stored. For example, stored [a, b] with scanned [b, c] gives [a, b, c].
	 */
	private void handleScanFinish(List<ProcessModel> whitelModels){		
		ArrayList<ProcessModel> lpm = new ArrayList<ProcessModel>();
		List<ProcessModel> list = null;
		// When the stored count is zero, the list stays null and the scanned models are used as
		// they are.
		if(WhiteListsWrapper.getTaskWhiteListCount(false) > 0){
			list = WhiteListsWrapper.getTaskWhiteList(false);
		}
		
		if(list != null){
			lpm.addAll(list);
			for(ProcessModel m : whitelModels){
				boolean needAdd = true;
				for(ProcessModel w : list){
					if(m.getPkgName().equals(w.getPkgName())){
						needAdd = false;
						break;
					}
				}
				if(needAdd)
					lpm.add(m);
			}
			lpm.trimToSize();
			list.clear();
		}else{
			lpm.addAll(whitelModels);
		}
		// lpm travels as msg.obj and reaches initList through the MESSAGE_WHITELIST case.
		Message msg = mHandler.obtainMessage(ProcessWhiteListAdapter.MESSAGE_WHITELIST, lpm);
		mHandler.sendMessage(msg);
	}

	private void initData() {
		int count = WhiteListsWrapper.getTaskWhiteListCount(false);
		boolean hasWhiteListItem = count > 0;

		mNoItem_tv.setVisibility(hasWhiteListItem ? View.GONE : View.VISIBLE);
		whiteListView.setVisibility(hasWhiteListItem ? View.VISIBLE : View.GONE);

		mList.clear();
		if (hasWhiteListItem) {
			List<ProcessModel> whitelist = WhiteListsWrapper.getTaskWhiteList(false);
			if (whitelist != null && whitelist.size() > 0) {
				mList.addAll(whitelist);
				mList.trimToSize();
				whitelist.clear();
			}
		}

		if (adapter != null) {
			adapter.setAdapterList(mList);
		}
	}
	
	/**
	 * Returns true only when the row maps to a model and the persistent removal succeeds. Only
	 * then do the local list, the adapter, the header count, the event and the toast change.
	 */
	private boolean removeWhiteListItem(int section, int row) {
		ProcessModel model = (ProcessModel)adapter.getRowItem(section, row);
		if (model != null && WhiteListsWrapper.removeTaskWhiteListItem(model, false)) {
			mList.remove(model);
			adapter.removeContent(section, row);
			mInfoc.setOperated(true);
			
			// If removeContent dropped an emptied section, later sections shift down. For example,
			// with manual 1 and advice 3, removing the manual row makes numberOfRows(0) return 3.
			updateHeaderCountForProcessMain(section, adapter.numberOfRows(section));
			sendWhiteListEditEvent();

			Toast toast = Toast.makeText(this.context, this.getString(R.string.settings_whitelist_remove_list), Toast.LENGTH_SHORT);
			TypeToastManager.showToast(toast);
			
			return true;
		}
		return false;
	}
	
	/**
	 * Only the header currently held by whiteListView, and only when its section matches, is
	 * updated here; other headers get their count when getSectionHeaderView rebinds them.
	 */
	public void updateHeaderCountForProcessMain(int section, int count) {
		if(whiteListView != null &&  whiteListView.getCurrentHeaderView() != null
				&& section == whiteListView.getCurrentSectioin()) {
			TextView countTv = (TextView)whiteListView.getCurrentHeaderView().findViewById(R.id.headerTitleCountTv);
			if(countTv != null) {
				countTv.setText(""+count);
			}
		}
	}
	
	/**
	 * lp is copied into mList and then cleared. For an empty list only the visibility changes,
	 * because setAdapterList ignores empty input.
	 */
	private void initList(List<ProcessModel> lp){
		boolean hasWhiteListItem = lp != null ? lp.size() > 0 : false;

		mNoItem_tv.setVisibility(hasWhiteListItem ? View.GONE : View.VISIBLE);
		whiteListView.setVisibility(hasWhiteListItem ? View.VISIBLE : View.GONE);

		mList.clear();
		if (hasWhiteListItem) {
			List<ProcessModel> whitelist = lp;
			if (whitelist != null && whitelist.size() > 0) {
				mList.addAll(whitelist);
				mList.trimToSize();
				whitelist.clear();
			}
		}

		if (adapter != null) {
			adapter.setAdapterList(mList);
		}
		
	}
	
	private void onRemoveWhiteListItem(int section, int row) {
		// The empty state is shown only after a successful removal leaves the adapter with no
		// items.
		if (removeWhiteListItem(section, row) && adapter.getCount() == 0) {
			findViewById(R.id.no_whitelist_item_tv).setVisibility(View.VISIBLE);
			whiteListView.setVisibility(View.GONE);
		}
	}

	private void sendWhiteListEditEvent() {
		// Pushed through Core and addressed to the "ui" notifiers, with "WhiteList" as its source.
		UIEvents.EditWhiteListEvent event = UIEvents.EditWhiteListEvent.getInstance(1);
		event.setFrom("WhiteList");
		event.setTo(new Notifiers("ui"));
		Core.I().push(event);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		actStartTime = System.currentTimeMillis();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (fromActivity != null && fromActivity.equals(ProcessManagerActivity.class.getName()) ) {
			final long endTime = System.currentTimeMillis();
			// Elapsed whole seconds, truncated, so 2500 ms adds 2.
			int lastTime = (int) ((endTime - actStartTime) / 1000);
			actStartTime = endTime;
			StayTimeInfo.getInstance().addTaskTime(lastTime);
			fromActivity = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter.clearAdapterList();
		}
		if (mInfoc != null) {
			String fromTag = getIntent().getStringExtra(TAG_KEY);
			if (!TextUtils.isEmpty(fromTag)) {
				mInfoc.setFrom(fromTag);
				mInfoc.reportInfoc();
			}
		}
	}


	@Override
	public void onTitleClick(FlatTitleLayout.ClickType type) {
		switch (type) {
		case BACK:
			finish();
			break;
		case MENU:
			// The package names of the shown models are sent under the "whitelist" extra.
			Intent newIntent = new Intent(ProcessWhiteListActivity.this, ProcessAddMoreActivity.class);
			
			if(mList != null){
				ArrayList<String> blist = new ArrayList<String>();
				for(ProcessModel pm : mList){
					blist.add(pm.getPkgName());
				}
				newIntent.putStringArrayListExtra("whitelist", blist);
			}
			Commons.startActivity(this, newIntent);
			break;

		default:
			break;
		}
	}
}
