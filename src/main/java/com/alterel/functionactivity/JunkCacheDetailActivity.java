/*
 * Shows the cache entries of one junk group in an expandable list and lets the user check,
 * whitelist and clean them, then reports what changed back to the caller. start() passes the
 * JunkModel through GlobalParamsUtil and onCreate reads it back. The adapter shows the model's own
 * CacheInfo as a header at group 0 and each child CacheInfo as group i+1, with a single detail
 * child. Cleaning starts from the delete button: deleteItem hands the checked entries to
 * BoostCleanEngine, and its finish callback goes through mMsgHander, which drives the
 * swipe-dismiss animation until no checked entry remains and then posts CLEAN_FINISH. Whitelist
 * changes are kept in whiteArrayList and applied to childCacheInfoList only in finish(), which
 * also builds the result Intent.
 */
package com.alterel.functionactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alterel.boost.R;
import com.alterel.boost.boostengine.clean.BoostCleanEngine;
import com.alterel.boost.boostengine.clean.BoostCleanSetting;
import com.alterel.common.Commons;
import com.alterel.common.GlobalParamsUtil;
import com.alterel.eventstrategy.CMPopupListWindow;
import com.alterel.eventstrategy.OnClickListenerCallFileBrowser;
import com.alterel.func.cache.BitmapLoader;
import com.alterel.func.process.ProcessModel;
import com.alterel.functionfragment.JunkModel;
import com.alterel.model.ViewFileEntry;
import com.alterel.settings.WhiteListsWrapper;
import com.alterel.ui.junk.JunkListViewListener;
import com.alterel.ui.junk.JunkWrapLayout;
import com.alterel.util.TypeToastManager;
import com.drarivik.cleaner.bean.CacheInfo;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.malware.SuExec;
import com.ixvatra.security.util.HtmlUtil;
import com.ixvatra.security.util.MyAlertDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 缓存详情页面
 */
public class JunkCacheDetailActivity extends BaseFragmentActivity implements View.OnClickListener,
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * Key used by both start() and onCreate with GlobalParamsUtil to hand over the JunkModel.
	 */
	public static final String EXTRA_JUNKMODEL = "extra_junkModel";
	/**
	 * Carries the caller's group position in; finishSelf puts the same value back into the result
	 * Intent.
	 */
	public static final String EXTRA_GROUP_POSITION = "extra_group_position";
	/**
	 * Result extras set by finishSelf: whether anything changed, whether every child entry is
	 * gone, and the bytes sent for cleaning across all runs on this screen.
	 */
	public static final String HAS_CHANGE = "has_change";
	public static final String ALL_DELETE = "all_delete";
	public static final String CLEAN_SIZE = "clean_size";
	/**
	 * Request code callers can pass to start(); the class itself reads only the method parameter
	 * of the same name.
	 */
	public static final int requestCode = 1000;
	/**
	 * Values of fromType that make isFromSpaceManager() true, which switches the button text,
	 * header name and finish toast to the space-manager variants.
	 */
	public static final int FROM_TYPE_SPACE_MANGAGER = 1;
	public static final int FROM_TYPE_SPACE_BIGFILE = 2;
	/**
	 * Sent once no checked entry is left after the dismiss animations; finishSelf also removes it
	 * from the queue.
	 */
	public static final int CLEAN_FINISH = 104;
	/** 在清理时的最大滚动条 */
	public static final int CLEAN_PROGRESS_MAX = 100;

	/**
	 * Static, so every call to start() sets it (even when the model is null) and it carries over
	 * into the next launch; the four-argument start() resets it to -1.
	 */
	private static int mFromType = -1;

	private CacheInfo cacheInfo;
	private String title = null;
	private List<CacheInfo> childCacheInfoList = null;
	private JunkModel cacheJunkModel;

	private JunkCacheDetailListAdapter adapter = null;
	private ExpandableListView expandableListView = null;
	private Button delete_btn;
	private TextView mTitleView;
	private ProgressBar progressBar;
	private ImageView backBtn;
	private View junkModelView = null;

	/**
	 * CLEAN is the idle state, where a tap starts cleaning; CANCEL is shown while cleaning, and a
	 * tap returns to CLEAN.
	 */
	private enum BTN_STATE { // 按钮态
		CANCEL,// 取消
		CLEAN;};
		private BTN_STATE mBtnState = BTN_STATE.CLEAN;
		/**
		 * allTotal is the size of the entries sent in the latest deleteItem call and feeds the
		 * finish toast; cleanSize keeps adding across calls and goes into the result.
		 */
		private long allTotal = 0;
		private long cleanSize = 0;
		/**
		 * Entries whitelisted during this visit; they stay in childCacheInfoList until finishSelf
		 * removes them.
		 */
		private ArrayList<CacheInfo> whiteArrayList = new ArrayList<CacheInfo>();
		private boolean isShowUnCheckToast = false;
		private PackageManager mPm;
		private boolean hasChange = false, allDelete = false;
		/**
		 * Checked state of the model on entry; finishSelf compares it with the state on exit to
		 * decide whether the caller must refresh.
		 */
		private boolean hasChecked = false;
		private boolean isShowToast = false;
		/**
		 * isCLeaning marks a clean in progress for the back-confirmation dialog. isFinishing stops
		 * the dismiss callbacks from touching the adapter once finish() has begun. This field is
		 * separate from the Activity.isFinishing() method.
		 */
		private boolean isCLeaning = false;
		private boolean isFinishing = false;
		/** 调用方列表中的组位置 **/
		private int groupPosition = -1;

		/**
		 * The root check runs once, when the activity object is created; it decides whether type 1
		 * entries get a checkbox and can be whitelisted.
		 */
		private boolean mbCheckRoot = SuExec.getInstance().checkRoot();
		/**
		 * Number of entries sent in the latest deleteItem call, shown in the space-manager toast.
		 */
		private int cleanNum_once = 0;
		private JunkListViewListener mSwipeDismissListViewTouchListener;
		/**
		 * mbDismissing keeps DismissItemRunnable from starting a second dismiss while one is
		 * running. mbCleaning is true from deleteItem until the engine reports finish, and until
		 * then it blocks chaining further dismisses.
		 */
		private boolean mbDismissing = false;
		private boolean mbCleaning = false;
		public final static int ANIMATION_DELAY = 101;

		/**
		 * Stores fromType first, then returns false without launching when junkModel is null;
		 * otherwise returns whatever Commons.startActivityForResult returns.
		 */
		public static boolean start(Activity activity, int requestCode, JunkModel junkModel,int groupPosition, int fromType) {
			mFromType = fromType;
			if (junkModel == null) {
				return false;
			}
			Intent intent = new Intent(activity, JunkCacheDetailActivity.class);
			GlobalParamsUtil.getInstance().addGlobalParamToIntent(EXTRA_JUNKMODEL, junkModel, intent);
			intent.putExtra(EXTRA_GROUP_POSITION, groupPosition);
			return Commons.startActivityForResult(activity, intent, requestCode);
		}

		public static boolean start(Activity activity, int requestCode, JunkModel junkModel,int groupPosition) {
			return start(activity, requestCode, junkModel, groupPosition, -1);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_junk_cache_detail);
			Intent intent = getIntent();
			// A missing or wrong-typed object leaves cacheJunkModel, cacheInfo and
			// childCacheInfoList null, so the adapter reports zero groups and the title stays
			// empty.
			Object object = GlobalParamsUtil.getInstance().getGlobalParamFromIntent(EXTRA_JUNKMODEL, intent);
			if (object == null || object instanceof JunkModel == false) {
			} else {
				cacheJunkModel = (JunkModel) object;
				if (cacheJunkModel != null) {
					cacheInfo = cacheJunkModel.getCacheInfo();
					childCacheInfoList = cacheJunkModel.getChildList();
					// Captured before any user change so that finishSelf can detect a difference.
					hasChecked = cacheJunkModel.hasItemChecked();
				}
			}
			groupPosition = intent.getIntExtra(EXTRA_GROUP_POSITION, -1);
			mPm = MoSecurityApplication.getInstance().getPackageManager();
			initView();
			// Replaces the total size written by initView with the size of the checked entries
			// only.
			refreshCleanBtnSize();
		}

		/** 返回第一个选中项的组位置，没有则返回-1 */
		private int getFirstCheckedGroup() {
			if (childCacheInfoList == null || childCacheInfoList.isEmpty())
				return -1;
			int groupNum = childCacheInfoList.size();
			if (groupNum == 0)
				return -1;
			for (int i = 0; i < groupNum; i++) {
				CacheInfo info = childCacheInfoList.get(i);
				if (info.isCheck()) {
					// Returns i + 1 because adapter group 0 is the header; for a child list
					// [unchecked, checked] the result is 2.
					return i + 1;
				}
			}
			return -1;
		}

		private DismissItemRunnable mDismissRunnable = new DismissItemRunnable();

		/**
		 * Posted to the UI thread by notifyDismiss and asks the swipe listener to animate away the
		 * first checked group. The mbDismissing flag makes repeat calls do nothing until a dismiss
		 * callback clears it.
		 */
		private class DismissItemRunnable implements Runnable {

			@Override
			public void run() {
				if (!mbDismissing) {
					mbDismissing = true;
					// arg2 is the child position; the dismiss callbacks read -1 there as removing
					// the whole group.
					mMsgHander.sendMessage(mMsgHander
							.obtainMessage(MSG_1_NOTIFY_DISMISS_ANIMATION,
									getFirstCheckedGroup(), -1));
				}
			}

		}
		private void notifyDismiss() {
			runOnUiThread(mDismissRunnable);
		}

		/**
		 * Custom toast for the space-manager flow, showing the count of cleaned entries and the
		 * formatted size, placed 94 dp above the bottom.
		 */
		private void showToast(long count, String filesize) {
			Toast toast = Toast.makeText(JunkCacheDetailActivity.this, "", Toast.LENGTH_LONG);
			View view = View.inflate(JunkCacheDetailActivity.this, com.alterel.boost.R.layout.toast_delete_view, null);
			TextView sdfile_tv = (TextView) view.findViewById(R.id.toast_delete_count_tv);
			sdfile_tv.setText(getString(R.string.junk_bigfileorcache_toast_delete_part_1, count));
			TextView size_tv = (TextView) view.findViewById(R.id.toast_delete_size);
			size_tv.setText(filesize);
			toast.setView(view);
			toast.setGravity(Gravity.BOTTOM, 0, Commons.dip2px(JunkCacheDetailActivity.this, 94));
			TypeToastManager.showToast(toast);
		}

		private void initView() {
			backBtn = (ImageView) findViewById(R.id.backBtn);
			backBtn.setOnClickListener(this);
			delete_btn = (Button) findViewById(R.id.delete_btn);
			delete_btn.setOnClickListener(this);

			// The first label shows the model's total size; onCreate replaces it right after with
			// the checked size.
			CharSequence btnName = "";
			if (isFromSpaceManager()) {
				btnName = getString(R.string.slimdata_one_key);
			} else {
				btnName = getString(R.string.btn_junk_clean);
			}
			if (cacheJunkModel != null) {
				btnName = btnName
						+ HtmlUtil.fmtColor("  "
								+ Commons.formatSizeForJunkHeader(cacheJunkModel.getFileSize())
								+ " ", HtmlUtil.Color.White);
			}
			delete_btn.setText(Html.fromHtml(HtmlUtil.fmtB(btnName)));
			progressBar = (ProgressBar) findViewById(R.id.junk_standard_scan_progress);
			progressBar.setMax(CLEAN_PROGRESS_MAX);
			progressBar.setProgress(0);
			mTitleView = (TextView) findViewById(R.id.title_name);
			if (cacheInfo != null) {
				// For type 2 the title is the package label loaded through PackageManager, not the
				// stored app name.
				if (cacheInfo.getInfoType() == 2) {
					ApplicationInfo appinfo = cacheInfo.getAppInfo();
					title = appinfo.loadLabel(mPm).toString();
				} else {
					title = cacheInfo.getAppName();
				}
			}
			mTitleView.setText(title);
			expandableListView = (ExpandableListView) findViewById(R.id.junk_cache_listview);
			mSwipeDismissListViewTouchListener = new JunkListViewListener(
					expandableListView);

			// Both callbacks below run the same steps after the listener completes a dismiss, and
			// they do nothing once finish() has started.
			mSwipeDismissListViewTouchListener
					.setDismissNotVisibleViewCallback(new JunkListViewListener.OnDismissNotVisibleViewCallback() {

						@Override
						public void onDismissNotVisibleView(int groupPosition,
								int childPosition) {
							if (!isFinishing) {
								// Both positions at -1 means every checked entry is removed at
								// once; a childPosition of -1 alone means only the group at
								// groupPosition. A real child position changes no data.
								boolean isAllDeleteAction = groupPosition == -1
										&& childPosition == -1;
								if (isAllDeleteAction) {
									adapter.removeAllGroup();
								} else {
									if (childPosition == -1) {
										adapter.removeGroup(groupPosition);
									}
								}
								adapter.notifyDataSetChanged();
								mbDismissing = false;
								// If no checked entry remains, the clean is done. Otherwise,
								// unless the engine is still running, another dismiss request with
								// both positions at -1 goes to the listener.
								if (getFirstCheckedGroup() == -1) {
									mMsgHander.sendMessage(mMsgHander.obtainMessage(CLEAN_FINISH));
								} else {
									if (!mbCleaning)
										mMsgHander.sendMessage(mMsgHander.obtainMessage(
												MSG_1_NOTIFY_DISMISS_ANIMATION, -1,
												-1));
								}
							}
						}
					});
			mSwipeDismissListViewTouchListener
					.setOnDismissCallback(new JunkListViewListener.OnSwipeCallback() {
						@Override
						public void onLeftSwipe(int reverseSortedPositions,
								int position) {
						}

						@Override
						public void onRightSwipe(int reverseSortedPositions,
								int position) {

						}

						@Override
						public void onDismiss(int groupPosition,
								int childPosition) {
							if (!isFinishing) {
								boolean isAllDeleteAction = groupPosition == -1
										&& childPosition == -1;
								if (isAllDeleteAction) {
									adapter.removeAllGroup();
								} else {
									if (childPosition == -1) {
										adapter.removeGroup(groupPosition);
									}
								}

								adapter.notifyDataSetChanged();

								mbDismissing = false;
								if (getFirstCheckedGroup() == -1) {
									mMsgHander.sendMessage(mMsgHander.obtainMessage(CLEAN_FINISH));
								} else {
									if (!mbCleaning)
										mMsgHander.sendMessage(mMsgHander.obtainMessage(
												MSG_1_NOTIFY_DISMISS_ANIMATION, -1,
												-1));
								}
							}

						}

						@Override
						public boolean alertBeforeDismiss(int groupPosition,
								int childPosition) {
							// Returning false lets dismisses go ahead without a confirmation.
							return false;
						}

						@Override
						public void onTouch() {

						}

					});
			expandableListView.setOnItemLongClickListener(this);
			adapter = new JunkCacheDetailListAdapter();
			expandableListView.setAdapter(adapter);
		}

		/**
		 * flag true adds item to the cache whitelist and false removes it. The key is the package
		 * name for type 1 and package:filePath for other types, so both branches must build it the
		 * same way. whiteArrayList changes only on success, and a newly whitelisted checked item
		 * is unchecked so the button size drops.
		 */
		private void addWhite(CacheInfo item, boolean flag) {
			if (flag) {
				// 添加到待清理缓存白名单
				ProcessModel model = new ProcessModel();
				if (item.getInfoType() == 1) {
					model.setTitle(item.getAppName());
					model.setPkgName(item.getPackageName());
				} else {
					model.setTitle(item.getAppName());
					model.setPkgName(item.getPackageName() + ":"
							+ item.getFilePath());
				}
				boolean isSucc = WhiteListsWrapper.addCacheWhiteListItem(model);
				if (isSucc) {
					// 并不涉及到数据源操作
					whiteArrayList.add(item);
					if (item.isCheck()) {
						item.setCheck(false);
						refreshCleanBtnSize();
					}
					Toast toast = Toast.makeText(JunkCacheDetailActivity.this,
							(flag ? R.string.junk_toast_add_white : R.string.junk_toast_remove_white), Toast.LENGTH_LONG);
					TypeToastManager.showToast(toast);
				}
			} else {
				String pkgName;
				if (item.getInfoType() == 1) {
					pkgName = item.getPackageName();
				} else {
					pkgName = item.getPackageName() + ":" + item.getFilePath();
				}
				boolean isSucc = WhiteListsWrapper.removeCacheWhiteListItem(pkgName);
				if (isSucc) {
					// 并不涉及到数据源操作
					whiteArrayList.remove(item);
					Toast toast = Toast.makeText(JunkCacheDetailActivity.this,
							(flag ? R.string.junk_toast_add_white : R.string.junk_toast_remove_white), Toast.LENGTH_LONG);
					TypeToastManager.showToast(toast);
				}
			}
		}

		/**
		 * Switches the delete button between the CLEAN and CANCEL looks and stores the state that
		 * onClick reads. It always re-enables the button, so a caller that wants it disabled must
		 * do that afterwards.
		 */
		private void setButtonStatus(BTN_STATE state) {
			mBtnState = state;
			switch (state) {
			case CANCEL:
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setMax(CLEAN_PROGRESS_MAX);
				progressBar.setProgress(0);
				mTitleView.setText(getString(R.string.junk_cache_cleaning_text));
				delete_btn.setTextColor(Color.parseColor("#1f7ddf"));
				delete_btn.setText(Html.fromHtml(HtmlUtil.fmtB(getString(R.string.stop_scan))));
				delete_btn.setBackgroundResource(R.drawable.btn_junk_clean_cancel_selector);
				break;
			case CLEAN:
				progressBar.setVisibility(View.INVISIBLE);
				mTitleView.setText(title);
				delete_btn.setTextColor(Color.WHITE);
				refreshCleanBtnSize();
				delete_btn.setBackgroundResource(R.drawable.btn_junk_clean_selector);
				break;
			}
			delete_btn.setEnabled(true);
		}

		/**
		 * The label shows only the size of the checked entries (getItemSizeForCheck(true)); the
		 * space-manager variant wraps it in parentheses and the other pads it with spaces.
		 */
		private void refreshCleanBtnSize() {
			CharSequence btnName = "";
			if (isFromSpaceManager()) {
				btnName = getString(R.string.slimdata_one_key);
			} else {
				btnName = getString(R.string.btn_junk_clean);
			}
			if (cacheJunkModel != null) {
				if (isFromSpaceManager()) {
					btnName = btnName
							+ HtmlUtil.fmtColor(
									"("
											+ Commons.formatSizeForJunkHeader(cacheJunkModel
													.getItemSizeForCheck(true)) + ")",
									HtmlUtil.Color.White);
				} else {
					btnName = btnName
							+ HtmlUtil.fmtColor(
									"  "
											+ Commons.formatSizeForJunkHeader(cacheJunkModel
													.getItemSizeForCheck(true)) + " ",
									HtmlUtil.Color.White);
				}
			}
			delete_btn.setText(Html.fromHtml(HtmlUtil.fmtB(btnName)));
		}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.backBtn:
				// keyBackConfirmDialog returns true when it showed the confirmation dialog, and in
				// that case the dialog decides whether to finish.
				if (keyBackConfirmDialog() == false)
					finish();
				break;
			case R.id.junk_detail_child_add_white:
				Object obj = v.getTag();
				if (obj != null) {
					// The tag was set by getChildView; isWhite false means the entry is not
					// whitelisted yet, so the call adds it.
					ViewTag tag = (ViewTag) obj;
					CacheInfo item = (CacheInfo) tag.obj;
					// 未设为白名单,肯定是要设
					addWhite(item, tag.isWhite == false);

					adapter.notifyDataSetChanged();
				}
				return;
			case R.id.delete_btn:
				switch (mBtnState) {
				// Returns the button to CLEAN and disables the list; only CLEAN_FINISH enables the
				// list again.
				case CANCEL:
					isCLeaning = false;
					expandableListView.setEnabled(false);
					setButtonStatus(BTN_STATE.CLEAN);
					return;
				case CLEAN:
					if (cacheJunkModel != null) {
						// With nothing checked, only a hint is shown, worded for either the
						// space-manager flow or the normal flow.
						if (cacheJunkModel.hasItemChecked() == false) {
							if (isFromSpaceManager()) {
								Toast toast = Toast.makeText(MoSecurityApplication.getInstance(),
										getString(R.string.clean_none_cache_tips), Toast.LENGTH_LONG);
								TypeToastManager.showToast(toast);
							} else {
								Toast toast = Toast.makeText(MoSecurityApplication.getInstance(),
										getString(R.string.unlock_the_items_to_be_cleaned), Toast.LENGTH_LONG);
								TypeToastManager.showToast(toast);
							}
						} else {
							// setButtonStatus re-enables the button, so the type 0 disable must
							// come after it.
							setButtonStatus(BTN_STATE.CANCEL);
							if (cacheInfo != null) {
								if (cacheInfo.getInfoType() == 0) {
									delete_btn.setEnabled(false);
									delete_btn.setTextColor(Color.parseColor("#59263237"));
								}
							}
							deleteItem();
						}
					}
					return;
				}
				break;
			case R.id.check_layout:
				// Taps are ignored while the list is disabled, which is after a cancel and until
				// CLEAN_FINISH.
				if (expandableListView.isEnabled() == false)
					break;
				Integer groupPosition = (Integer) v.getTag();
				if (groupPosition >= 0 && groupPosition < adapter.getGroupCount()) {
					// The header row toggles everything: if nothing is checked, all entries and
					// the header's CacheInfo become checked; otherwise all become unchecked.
					// Example: with two of three entries checked, one tap unchecks all three.
					if (groupPosition == 0) {
						if (cacheJunkModel == null)
							break;
						boolean value;
						if (cacheJunkModel.hasItemChecked() == false)
							value = true;
						else
							value = false;

						cacheJunkModel.getCacheInfo().setCheck(value);

						if (childCacheInfoList != null) {
							for (CacheInfo info : childCacheInfoList) {
								info.setCheck(value);
							}
						}

						if (value == false) {

							// The uncheck hint is shown at most once per activity instance.
							if (isShowUnCheckToast == false) {
								isShowUnCheckToast = true;
								Toast tips = Toast.makeText(this, R.string.stdJunkUncheckToast,
										Toast.LENGTH_LONG);
								TypeToastManager.showToast(tips);
							}
						}
					} else {
						// This local cacheInfo hides the field; it is the child entry at list
						// index groupPosition - 1.
						CacheInfo cacheInfo = (CacheInfo) adapter.getGroup(groupPosition);
						boolean curCheck = cacheInfo.isCheck();
						cacheInfo.setCheck(!curCheck);
						if (cacheInfo.isCheck() == false) {
							if (isShowUnCheckToast == false) {
								isShowUnCheckToast = true;
								Toast tips = Toast.makeText(this, R.string.stdJunkUncheckToast,
										Toast.LENGTH_LONG);
								TypeToastManager.showToast(tips);
							}
						}

					}
					refreshCleanBtnSize();
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}

		/**
		 * Returns early when there is no model or list. Collects the checked entries into a new
		 * single-element JunkModel list and collapses their groups. Their sizes go into allTotal,
		 * which is reset here, and into cleanSize, which is kept. It then starts BoostCleanEngine.
		 * The finish callback only posts MSG_CLEAN_ENGINE_FINISH, so the follow-up work runs in
		 * mMsgHander.
		 */
		private void deleteItem() {
			if (cacheJunkModel == null || childCacheInfoList == null) {
				return;
			}
			mbDismissing = false;
			mbCleaning = true;

			this.isShowToast = false;
			int length = childCacheInfoList.size();
			allTotal = 0;

			List<JunkModel> wrapModel = new ArrayList<JunkModel>(1);
			JunkModel model = new JunkModel();
			CacheInfo checkedGroupInfo;
			ArrayList<CacheInfo> childList;

			childList = new ArrayList<CacheInfo>();
			model.setType(cacheJunkModel.getType());
			model.setCategoryType(JunkModel.CATEGORY_CACHE);
			cleanNum_once = 0;
			for (int j = 0; j < length; j++) {
				checkedGroupInfo = childCacheInfoList.get(j);
				if (checkedGroupInfo.isCheck()) {
					cleanNum_once++;
					// Group j + 1 in the adapter is list index j because group 0 is the header.
					expandableListView.collapseGroup(j + 1);
					childList.add(checkedGroupInfo);
					allTotal = allTotal + checkedGroupInfo.getSize();// 所删除的全部数量
					cleanSize += checkedGroupInfo.getSize();
				}
			}
			if (!childList.isEmpty()) {
				model.setChildList(childList);
				wrapModel.add(model);
				isCLeaning = true;

				Context context = MoSecurityApplication.getInstance();
				BoostCleanSetting setting = new BoostCleanSetting();
				// The same number is used both as taskType and as the mSettings key that holds the
				// models.
				setting.taskType = 128;
				setting.mSettings.put(128, wrapModel);
				BoostCleanEngine junkEngine = new BoostCleanEngine(context, setting);
				junkEngine.clean(new BoostCleanEngine.ICleanEngineCallback() {

					@Override
					public void onCleanStart(int type) {

					}

					@Override
					public void onCleanProgress(int type, Object obj) {

					}

					@Override
					public void onCleanFinish(int type, Object obj) {
						mMsgHander.sendMessage(mMsgHander.obtainMessage(MSG_CLEAN_ENGINE_FINISH, 0, 0, null));
					}
				});
			}
		}

		/**
		 * Sets isFinishing first so that late dismiss callbacks do nothing. Removes whitelisted
		 * entries from childCacheInfoList, marks hasChange and tells JunkManagerActivity its
		 * recent data is invalid. Sets allDelete if the list is now empty. A result Intent is set
		 * only when hasChange or allDelete is true. Pending CLEAN_FINISH and ANIMATION_DELAY
		 * messages are then dropped.
		 */
		private void finishSelf() {
			isFinishing = true;
			boolean addedWhiteList = false;
			if (!whiteArrayList.isEmpty()) {
				for (CacheInfo info : whiteArrayList) {
					hasChange = true;
					addedWhiteList = true;
					if (childCacheInfoList != null) {
						childCacheInfoList.remove(info);
					}
				}
				if (addedWhiteList) {
					JunkManagerActivity.setRecentDataMgrInvalid(-1);
				}
			}
			if (childCacheInfoList != null && childCacheInfoList.isEmpty() == true) {
				allDelete = true;
			}

			// Example: the user entered with something checked, unchecked everything and left;
			// hasItemChecked() is now false and differs from hasChecked, so hasChange becomes
			// true.
			if (hasChange == false && cacheJunkModel != null
					&& hasChecked != cacheJunkModel.hasItemChecked()) {
				hasChange = true;
			}

			if (hasChange || allDelete) {
				Intent intent = new Intent();
				intent.putExtra(HAS_CHANGE, hasChange);
				intent.putExtra(ALL_DELETE, allDelete);
				intent.putExtra(EXTRA_GROUP_POSITION, groupPosition);
				intent.putExtra(CLEAN_SIZE, cleanSize);
				setResult(RESULT_OK, intent);
			}
			whiteArrayList.clear();

			mMsgHander.removeMessages(CLEAN_FINISH);
			mMsgHander.removeMessages(ANIMATION_DELAY);
		}

		@Override
		public void finish() {
			finishSelf();
			super.finish();
		}

		/**
		 * Returns false when no clean is running, so the caller closes the screen. During a clean
		 * it shows a dialog and returns true. The dialog swallows Back presses, Cancel only closes
		 * it, and OK finishes only if the clean is still running by then.
		 */
		private boolean keyBackConfirmDialog() {
			if (isCLeaning) {
				new MyAlertDialog.Builder(this)
						.setMessage(R.string.junk_clean_cancel_alert_info)
						.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK
										&& event.getAction() == KeyEvent.ACTION_DOWN) {
									return true;
								}
								return false;
							}
						})
						.setNegativeButton(getString(R.string.btn_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								})
						.setPositiveButton(getString(R.string.btn_ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// 清理中则直接退出页面
										if (isCLeaning) {
											finish();
										}
									}
								}).show();
				return true;
			}
			return false;
		}

		@Override
		public boolean onKeyDown(final int keyCode, final KeyEvent event) {
			// Back goes to the default handling only when no dialog was shown; every other key,
			// and the dialog case, returns false without calling super.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				boolean bret = keyBackConfirmDialog();
				if (bret == false) {
					return super.onKeyDown(keyCode, event);
				}
			}
			return false;
		}

		/**
		 * Tag on the whitelist text view: the entry it acts on and whether that entry was
		 * whitelisted when the row was bound.
		 */
		private class ViewTag {
			Object obj;
			boolean isWhite;
		}

		/**
		 * Group 0 is the header bound to cacheInfo, and group i (i ≥ 1) is childCacheInfoList[i -
		 * 1] with exactly one child row of details. getChild returns null, so views take their
		 * data from getGroup.
		 */
		class JunkCacheDetailListAdapter extends BaseExpandableListAdapter {
			Drawable checkDrawable = null;

			public JunkCacheDetailListAdapter() {
				checkDrawable = getResources().getDrawable(R.drawable.cm_checkbox_ico_checkmark);
			}
			
			//这个函数在做消失动画的时候用于，用于修整list数据。没有实现用 ExpandListView remove。数据跟viewScrollState不对应。所以这里一次remove掉所有需要删除的。
			public void removeAllGroup(){
				if(childCacheInfoList==null){
					return ;
				}
				// Removes every checked entry in one pass through the iterator, so no index
				// shifting has to be tracked.
				Iterator<CacheInfo> iterator = childCacheInfoList.iterator();
				while(iterator.hasNext()){
					CacheInfo info = iterator.next();
					if(info.isCheck()){
						iterator.remove();
					}
				}
			}
			
			@Override
			public int getGroupCount() {
				// One extra group for the header; zero groups, not even the header, when the list
				// is null.
				return (childCacheInfoList == null) ? 0 : childCacheInfoList.size() + 1;
			}
			
			/**
			 * 从数据源中移除某个group
			 * @param groupPosition
			 */
			public void removeGroup(int groupPosition) {
				// groupPosition is an adapter position, so the list index is one less; for group 3
				// the entry at index 2 is removed.
				if (childCacheInfoList != null && childCacheInfoList.size() > groupPosition - 1) {
					childCacheInfoList.remove(groupPosition - 1);
				}
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				// The header has no child; every entry group has exactly one detail row.
				return groupPosition == 0 ? 0 : 1;
			}

			@Override
			public Object getGroup(int groupPosition) {
				return groupPosition == 0 ? cacheInfo : childCacheInfoList.get(groupPosition - 1);
			}

			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return null;
			}

			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return childPosition;
			}

			@Override
			public boolean hasStableIds() {
				return false;
			}

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
					ViewGroup parent) {
				CacheInfo item = null;
				item = (CacheInfo) getGroup(groupPosition);

				if (groupPosition == 0) {
					ViewHolder viewHolder = null;
					// The header view is inflated once, kept in junkModelView and returned for
					// group 0 whatever convertView is passed in.
					if (junkModelView == null) {
						viewHolder = new ViewHolder();
						convertView = LayoutInflater.from(MoSecurityApplication.getInstance())
								.inflate(R.layout.junk_detail_item_group_appinfo, null);
						viewHolder.appIconImageView = (ImageView) convertView
								.findViewById(R.id.junk_icon);
						viewHolder.appNameTextView = (TextView) convertView
								.findViewById(R.id.junk_appname);
						viewHolder.alertTextView = (TextView) convertView
								.findViewById(R.id.junk_alert);
						viewHolder.sizeTextView = (TextView) convertView
								.findViewById(R.id.file_size);
						viewHolder.checkCheckBox = (CheckBox) convertView
								.findViewById(R.id.image_sdcard_check);
						viewHolder.checkRoot = (RelativeLayout) convertView
								.findViewById(R.id.check_layout);
						convertView.setTag(viewHolder);
						junkModelView = convertView;
					} else {
						convertView = junkModelView;
						viewHolder = (ViewHolder) convertView.getTag();
					}
					if (item.getInfoType() == 0) {
						viewHolder.appIconImageView.setImageResource(R.drawable.system_cache_icon);
					} else {
						ApplicationInfo applicationInfo = item.getAppInfo();
						if (applicationInfo != null) {
							BitmapLoader.getInstance().loadDrawable(viewHolder.appIconImageView,
									applicationInfo.packageName, BitmapLoader.TaskType.INSTALLED_APK);
						} else {
							viewHolder.appIconImageView.setImageResource(R.drawable.big_file_default);
						}
					}

					if (item.getInfoType() == 0) {
						viewHolder.appNameTextView.setText(item.getAppName());
					} else if (item.getInfoType() == 3) {
						viewHolder.appNameTextView.setText(item.getAppName());
					} else {
						String nameStr = getString(R.string.junk_cahce_postfix);
						if (isFromSpaceManager()) {
							nameStr = getString(R.string.space_software_file_cache_adddes);
						}
						viewHolder.appNameTextView.setText(item.loadAppLabel(mPm) + " " + nameStr);
					}

					String sizeStr = "";
					if (cacheJunkModel != null) {
						sizeStr = Commons.formatSizeForJunkHeader(cacheJunkModel.getFileSize());
					}
					viewHolder.sizeTextView.setText(sizeStr);
					String alertStr = "";
					if (cacheJunkModel != null) {
						alertStr = cacheJunkModel.getAdviceStr();
					}
					// Falls back to the generic advice string when the model gives none.
					if (TextUtils.isEmpty(alertStr)) {
						alertStr = getString(R.string.junk_clean_advice);
					}
					viewHolder.alertTextView.setText(alertStr);
					if (isFromSpaceManager()) {
						viewHolder.alertTextView.setVisibility(View.GONE);
					}
					boolean hasItemChecked = false;
					if (cacheJunkModel != null) {
						hasItemChecked = cacheJunkModel.hasItemChecked();
					}
					viewHolder.checkCheckBox.setChecked(hasItemChecked);
					// onClick reads this position tag in its check_layout case; 0 means toggle
					// all.
					viewHolder.checkRoot.setTag(groupPosition);
					viewHolder.checkRoot.setOnClickListener(JunkCacheDetailActivity.this);
				} else {
					ViewHolder viewHolder;
					// A recycled view is rejected if it is the cached header, because entry rows
					// must use the entry layout, which is cast to JunkWrapLayout below.
					if (convertView == null || convertView.getTag() == null
							|| convertView == junkModelView) {
						viewHolder = new ViewHolder();
						convertView = LayoutInflater.from(MoSecurityApplication.getInstance())
								.inflate(R.layout.junk_detail_item_group, null);
						viewHolder.appIconImageView = (ImageView) convertView
								.findViewById(R.id.junk_icon);
						viewHolder.appNameTextView = (TextView) convertView
								.findViewById(R.id.junk_appname);
						viewHolder.sizeTextView = (TextView) convertView
								.findViewById(R.id.file_size);
						viewHolder.checkCheckBox = (CheckBox) convertView
								.findViewById(R.id.image_sdcard_check);
						viewHolder.checkRoot = (RelativeLayout) convertView
								.findViewById(R.id.check_layout);

						convertView.setTag(viewHolder);
					} else {
						viewHolder = (ViewHolder) convertView.getTag();
					}
					viewHolder.checkCheckBox.setVisibility(View.VISIBLE);
					if (item.getInfoType() == 1) {
						ApplicationInfo applicationInfo = item.getAppInfo();
						if (applicationInfo != null) {
							BitmapLoader.getInstance().loadDrawable(viewHolder.appIconImageView,
									applicationInfo.packageName, BitmapLoader.TaskType.INSTALLED_APK);
						} else {
							viewHolder.appIconImageView
									.setImageResource(R.drawable.system_cache_icon);
						}
						// Without root, type 1 entries show no checkbox.
						if (mbCheckRoot == false) {
							viewHolder.checkCheckBox.setVisibility(View.GONE);
						}
					} else {
						viewHolder.appIconImageView.setImageResource(getItemIcon(item));
					}
					if (item.getInfoType() == 2) {
						viewHolder.appNameTextView.setText(item.getAppName());
					} else {
						String nameStr = getString(R.string.junk_cahce_postfix);
						viewHolder.appNameTextView.setText(item.getAppName() + " " + nameStr);
					}
					String sizeStr = Commons.formatSizeForJunkHeader(item.getSize());
					viewHolder.sizeTextView.setText(sizeStr);
					viewHolder.checkCheckBox.setChecked(item.isCheck());
					viewHolder.checkRoot.setTag(groupPosition);
					viewHolder.checkRoot.setOnClickListener(JunkCacheDetailActivity.this);

					// The wrap layout stores the positions and the entry that the swipe listener
					// and onItemLongClick read back; a child position of -1 marks a group row.
					JunkWrapLayout wrapLayout = ((JunkWrapLayout) convertView);
					wrapLayout.setGroupPosition(groupPosition);
					wrapLayout.setChildPosition(-1);
					wrapLayout.setCacheInfo(item);
					wrapLayout.setEnableDelete(item.isCheck());// 必须在设置好position之后

				}
				return convertView;
			}

			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}

			@Override
			public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
					View convertView, ViewGroup parent) {
				// The child row shows details of its group's entry; childPosition is not used
				// because each group has only one child.
				CacheInfo groupInfo = (CacheInfo) getGroup(groupPosition);
				ChildViewHolder viewHolder;
				if (convertView == null) {
					convertView = LayoutInflater.from(MoSecurityApplication.getInstance())
							.inflate(R.layout.junk_detail_item_child, null);
					viewHolder = new ChildViewHolder();
					viewHolder.addWhiteTextView = (TextView) convertView
							.findViewById(R.id.junk_detail_child_add_white);
					viewHolder.desTextView = (TextView) convertView
							.findViewById(R.id.junk_detail_child_des);
					viewHolder.folderTextView = (TextView) convertView
							.findViewById(R.id.junk_detail_child_folder);
					viewHolder.sizeTextView = (TextView) convertView
							.findViewById(R.id.junk_detail_child_size);
					viewHolder.tipTextView = (TextView) convertView
							.findViewById(R.id.junk_detail_child_tip);
					viewHolder.addWhiteLayout = (LinearLayout) convertView
							.findViewById(R.id.junk_detail_child_add_white_root);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ChildViewHolder) convertView.getTag();
				}
				/********** add white layout **********/

				ViewTag viewTag = (ViewTag) viewHolder.addWhiteTextView.getTag();
				if (viewTag == null) {
					viewTag = new ViewTag();
				}
				viewTag.obj = groupInfo;
				viewTag.isWhite = whiteArrayList.contains(groupInfo);
				viewHolder.addWhiteTextView.setTag(viewTag);
				viewHolder.addWhiteTextView
						.setText(viewTag.isWhite ? (getString(R.string.junk_btn_remove_whitelist))
								: (getString(R.string.pm_longclick_ignore)));

				viewHolder.addWhiteTextView.setOnClickListener(JunkCacheDetailActivity.this);
				/**********/
				String tipStr = null;
				String desStr = null;
				// Type 2 uses the description as the tip text, type 1 uses the warning or a
				// generic text with the app name, and other types use the header's app name.
				if (groupInfo.getInfoType() == 2) {
					tipStr = groupInfo.getDescption();
				} else if (groupInfo.getInfoType() == 1) {
					tipStr = groupInfo.getWarning();
					if (tipStr == null) {
						tipStr = getString(R.string.stdAppCacheDesc, groupInfo.getAppName());
					}
				} else {
					if (cacheInfo != null) {
						tipStr = cacheInfo.getAppName();
					}
				}

				if (groupInfo.getInfoType() == 2) {
					desStr = groupInfo.getAppName();
				} else {
					String postFix = getString(R.string.junk_cahce_postfix);
					desStr = groupInfo.getAppName();
					desStr += " " + postFix;
				}

				if (tipStr != null) {
					viewHolder.tipTextView.setText(Html.fromHtml(tipStr));
				}
				if (desStr != null) {
					viewHolder.desTextView.setText(desStr);
				}
				String filePath = groupInfo.getFilePath();
				long size = groupInfo.getSize();
				viewHolder.sizeTextView.setText(Commons.formatSizeForJunkHeader(size));

				// The whitelist control is shown for type 2, and for type 1 only with root,
				// matching the types that onItemLongClick accepts.
				if (groupInfo.getInfoType() == 2) {
					viewHolder.addWhiteLayout.setVisibility(View.VISIBLE);
					viewHolder.folderTextView.setVisibility(View.VISIBLE);
					viewHolder.folderTextView.setText(Html.fromHtml(getString(
							R.string.detail_contains_r1, groupInfo.getCacheFileNum())));
				} else {
					if (groupInfo.getInfoType() == 1
							&& mbCheckRoot == true) {
						viewHolder.addWhiteLayout.setVisibility(View.VISIBLE);
					} else {
						viewHolder.addWhiteLayout.setVisibility(View.GONE);
					}
					viewHolder.folderTextView.setVisibility(View.INVISIBLE);
				}
				// Tapping the folder text opens a file browser on the entry's path.
				if (!TextUtils.isEmpty(filePath)) {
					ViewFileEntry entry = new ViewFileEntry(tipStr, size, desStr, filePath,
							JunkCacheDetailActivity.class.getName());
					viewHolder.folderTextView.setOnClickListener(new OnClickListenerCallFileBrowser(
							JunkCacheDetailActivity.this, entry));
				}
				return convertView;
			}

		}

		/**
		 * Maps the entry's content type to a detail icon, with a generic icon for any type not
		 * listed.
		 */
		private int getItemIcon(CacheInfo cacheinfo) {
			switch (cacheinfo.getContentType()) {
			case 1:
				return R.drawable.cm_trash_item_detail_ico_history;
			case 2:
			case 3:
			case 4:
			case 9:
			case 13:
			case 15:
				return R.drawable.cm_trash_item_detail_ico_img;
			case 12:
				return R.drawable.cm_trash_item_detail_ico_video;
			default:
				return R.drawable.cm_trash_item_detail_ico_other;
			}
		}

		class ViewHolder {
			ImageView appIconImageView;
			TextView appNameTextView;
			TextView alertTextView;
			TextView sizeTextView;
			CheckBox checkCheckBox;
			RelativeLayout checkRoot;
		}

		class ChildViewHolder {
			TextView tipTextView;
			TextView desTextView;
			TextView folderTextView;
			TextView sizeTextView;
			LinearLayout addWhiteLayout;
			TextView addWhiteTextView;
		}

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
				int childPosition, long id) {
			return false;
		}

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			return true;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, 
				View view, int position, long id) {
			// Flat position 0 is the header row, which cannot be ignored.
			if (view == null || position == 0)
				return false;
			CacheInfo info = null;
			if (view instanceof JunkWrapLayout) {
				JunkWrapLayout wrapLayout = (JunkWrapLayout) view;
				info = wrapLayout.getCacheInfo();
			} else {
				return false;
			}

			if (info == null)
				return false;
			// 只有这两种类型可以忽略
			if (2 == info.getInfoType()
					|| (1 == info.getInfoType() && mbCheckRoot)) {

			} else {
				return false;
			}

			final CacheInfo item = info;
			// 直接加忽略清单
			final boolean isWhite = whiteArrayList.contains(info);
			String btnLabel = isWhite ? getString(R.string.junk_btn_remove_whitelist) : getString(R.string.pm_longclick_ignore);
			View.OnClickListener ignoreListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					addWhite(item, !isWhite);
					adapter.notifyDataSetChanged();
				}
			};
			CMPopupListWindow.showAddIngoreListWindow(this, item.getAppName(),
					item.getPackageName(), btnLabel, ignoreListener);
			return true;
		}

		private boolean isFromSpaceManager() {
			return mFromType == FROM_TYPE_SPACE_MANGAGER || mFromType == FROM_TYPE_SPACE_BIGFILE;
		}

		@SuppressLint("HandlerLeak")
		Handler mMsgHander = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case CLEAN_FINISH: {
					// The completion toast appears at most once per clean, because deleteItem
					// resets isShowToast.
					if (!isShowToast) {
						if (isFromSpaceManager()) {
							showToast(cleanNum_once,
									Commons.formatSizeForJunkHeader(allTotal));
						} else {
							Toast toast = Toast.makeText(MoSecurityApplication.getInstance(),
									getString(R.string.junk_cache_clean_complete_text), Toast.LENGTH_LONG);
							TypeToastManager.showToast(toast);
						}
						isShowToast = true;
					}
					isCLeaning = false;
					progressBar.setProgress(CLEAN_PROGRESS_MAX);
					setButtonStatus(BTN_STATE.CLEAN);
					expandableListView.setEnabled(true);
					// When every entry is gone, the screen closes with allDelete set.
					if (childCacheInfoList == null || childCacheInfoList.isEmpty()) {
						allDelete = true;
						finish();
					}
				}
					break;
				case MSG_1_NOTIFY_DISMISS_ANIMATION:
					// arg1 and arg2 are the group and child positions to animate away.
					mSwipeDismissListViewTouchListener.smoothDismissListViewItem(msg.arg1,msg.arg2);
					break;
				case MSG_CLEAN_ENGINE_FINISH:
					// The engine has finished: this marks a change, lets the dismiss chain
					// continue and starts the first dismiss.
					hasChange = true;
					mbCleaning = false;
					progressBar.setProgress(CLEAN_PROGRESS_MAX);
					notifyDismiss();
					break;
				default:
					break;
				}
			}
		};

		/**
		 * Private message ids; they must differ from CLEAN_FINISH and ANIMATION_DELAY because all
		 * of them share mMsgHander.
		 */
		private static final int MSG_1_NOTIFY_DISMISS_ANIMATION = 49;

		private static final int MSG_CLEAN_ENGINE_FINISH = 13;

}
