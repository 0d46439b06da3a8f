/*
 * Runs the memory-boost screen. It starts BoostScanEngine for process task 1 and hands the
 * non-hidden models to the main-thread TaskHandler, which sorts them into ProcessListAdapter,
 * recomputes the freeable size and button text, and then reveals the list. Pressing the bottom
 * button starts BoostCleanEngine while LockAndDimissListTouchListener slides the rows away. Each
 * dismissed row comes back through MSG_REMOVE_SINGLE_ITEM into removeProcess, and when nothing
 * remains setKillAllProcUI replaces the list with a ResultView built from the MemoryInfo totals.
 * mMemoryInfo, mFreeableCleanSize and mProcessesCount are shared counters that the scan, click,
 * ignore and restart paths all adjust. SunshineController drives the header animation that these
 * paths read and reset.
 */
package com.alterel.ui.process;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import client.core.Core;
import client.core.model.Event;

import com.alterel.bitmapcache.AppIconImageView;
import com.alterel.boost.R;
import com.alterel.boost.boostengine.clean.BoostCleanEngine;
import com.alterel.boost.boostengine.clean.BoostCleanSetting;
import com.alterel.boost.boostengine.data.BoostDataManager;
import com.alterel.boost.boostengine.process.ProcessCleanSetting;
import com.alterel.boost.boostengine.process.ProcessResult;
import com.alterel.boost.boostengine.process.ProcessScanSetting;
import com.alterel.boost.boostengine.scan.BoostScanEngine;
import com.alterel.boost.boostengine.scan.BoostScanSetting;
import com.alterel.cloudconfig.CloudTipsManager;
import com.alterel.common.Commons;
import com.alterel.common.LauncherUtil;
import com.alterel.commonactivity.Rotate3dAnimation;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.eventstrategy.CMPopupListWindow;
import com.alterel.func.process.CleanProcessUtilBackground;
import com.alterel.func.process.IPhoneMemoryInfo;
import com.alterel.func.process.MemoryLastCleanHelper;
import com.alterel.func.process.ProcessInfoHelper;
import com.alterel.func.process.ProcessModel;
import com.alterel.func.process.UIEvents;
import com.alterel.kinfoc.KInfocClientAssist;
import com.alterel.model.ProcManagerInfoc;
import com.alterel.model.SizeModel;
import com.alterel.processcleaner.EventBasedTitleActivity;
import com.alterel.report.cmlite_btn_click;
import com.alterel.settings.WhiteListsWrapper;
import com.alterel.synipc.MemoryChangeParam;
import com.alterel.ui.app.FloatGuideList;
import com.alterel.ui.app.UserStopActionDetectThread;
import com.alterel.ui.app.UserStopActionDetectWatcher;
import com.alterel.ui.common.UIUtils;
import com.alterel.ui.resultpage.ResultPadInfo;
import com.alterel.ui.resultpage.item.BottomItem;
import com.alterel.ui.resultpage.lite.ResultHelper;
import com.alterel.ui.resultpage.lite.ResultView;
import com.alterel.ui.widget.BillowView;
import com.alterel.ui.widget.FlatTitleLayout;
import com.alterel.ui.widget.LockAndDimissListTouchListener;
import com.alterel.ui.widget.ShadowSizeView;
import com.alterel.ui.widget.TouchListView;
import com.alterel.util.DimenUtils;
import com.alterel.util.OpLog;
import com.alterel.util.PackageUtil;
import com.alterel.util.ShareHelper;
import com.alterel.util.TypeToastManager;
import com.alterel.watcher.BackgroundThread;
import com.alterel.watcher.MemoryWatcherClient;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.main.BaseActivity;
import com.ixvatra.security.util.HtmlUtil;
import com.ixvatra.security.util.SizeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 系统进程清理
 * 
 */
public class ProcessManagerActivity extends EventBasedTitleActivity implements
		View.OnClickListener, FlatTitleLayout.OnTitleClickListener {

	/** 默认无图标的posion值 */
	final static int UNKNOWN_ICON_POSITION = 9999;

	/** 初始值表示阴影View不在一屏中 */
	final static int UNKNOWN_NUM_SCREEN = 200;

	/**
	 * List of scanned processes. onStart makes it INVISIBLE before a scan, and notifyListView or
	 * notifyListViewLite show it again once rows exist.
	 */
	private TouchListView mProcessListView;
	private ProcessListAdapter mProcessAdapter;
	/**
	 * Bottom bar that holds mCleanBtn. It is hidden while scanning and shown again, with the fog
	 * background, at the end of setScanningFinishViewState.
	 */
	private View mCleanBtnContainer;

	/**
	 * Runs the single-row and whole-list removal animations. Its DismissCallbacks in initListView
	 * feed each removed row back into the handler.
	 */
	private LockAndDimissListTouchListener mTouchListener;
	private ShadowSizeView mShadowView;
	/**
	 * Popup menu built once by prepareMenu and reused on every later toggle.
	 */
	private PopupWindow mMenu = null;
	/** 渐变view */
	private ViewGroup mColorGradualView = null;
	/** 列表底部占位 */
	private TextView mFooterViewEmpty = null;
	/**
	 * Height of mCleanBtn, captured once by the global layout listener in initView. It sizes the
	 * list footer so the last row can scroll clear of the bottom bar.
	 */
	private int mButtonHeight;
	/** 选择内存百分比，表示在主页进行了多选 */
	private int mSelectPercent = 0;
	/** 扫描后内存百分比 */
	private int mMemPercentWhenScan = 0;
	/** 扫描后清理的大小 */
	private long mMemCleanedWhenScan = 0;
	/** 扫描后选择的条数 */
	private int mProCountWhenScan = 0;
	private BillowView mBillowView;

	/**
	 * Holds total, available and cleaned memory. It is replaced by updateMemoryInfoInstance,
	 * changed by both clean paths, and read by setKillAllProcUI for the result page.
	 */
	private MemoryInfo mMemoryInfo;
	/**
	 * Sum of the memory of checked rows, recomputed by updateCleanBtnText. It drives the header's
	 * freeable number, and setMemoryChangeResult reports it to MemoryLastCleanHelper.
	 */
	private long mFreeableCleanSize;

	/** mShadowView所在的context */
	private View mRootView = null;

	/** 清理结束结果页面 */
	private ResultView mViewFinish = null;

	/** handler */
	private TaskHandler mHandler = new TaskHandler(this);

	/** 是否需要执行数字旋转动画 */
	private boolean mIsNeedRotateNubmerView = true;

	/** 是否显示可释放空间 */
	private boolean mIsShowFreeableSize = false;

	/** 是否已点击清理按钮 */
	private boolean mIsClickedCleanBtn = false;

	/** 进程控制 */
	private SunshineController mSunController;

	/** 进程个数 */
	private int mProcessesCount = 0;

	private long mChangeMemory = 0; // 清理出来的内存

	/** 所有的进程数据(运行) */
	private ArrayList<ProcessModel> mProcessList;

	private ProcessDialogUtils mDetailUtils; // 进程详情、移除进程对话框、设置锁图标对话框、j加入忽略名单

	/** 记住所点击的列表的items的位置 */
	int mItemClickPosition = -1;
	/** 记住所点击的listItems的View */
	private View mItemClickView = null;

	/** 进程管理器结果root */
	private View mTaskResultContainer;
	/**
	 * Header container for the billow animation. It is shown and hidden together with
	 * mTaskResultContainer.
	 */
	private View mTaskBillowContainer;

	/**
	 * Running-process count label. It stays invisible while scanning and, when the channel flag is
	 * set, after scanning too.
	 */
	private TextView mTopRunningTv;
	/** 数据清理按钮 */
	private Button mCleanBtn;

	/** 没有运行的进程列表情况 */
	private LinearLayout mNoRunningLayout;

	/** empty 显示的 */
	private TextView mNoRunningTv;

	/** 菜单 */
	private ImageButton mMenuBtn;

	/** 原始内存可用百分比 */
	private int mOriginalPercentage;
	/** 内存变化的百分比 */
	private int mPercentage;
	/** 清理的内存大小 */
	private long mCleanSize;
	/** 清理的进程个数 */
	private int mCleanCount;

	/** 任务管理器缓存数据 */
	boolean mProcessDataInScanCache = false;
	/**
	 * onRestart sets this when ServiceConfigManager reports a CPU-normal process clean, and
	 * startScan clears it once the rescan has begun.
	 */
	private boolean bNeedRescan = false; // 从Home键进来需要重新扫描
	/**
	 * Accumulates per-kill-level counts and sizes, removed models and clean flags during the
	 * session. onDestroy reports it once.
	 */
	ProcManagerInfoc mInfoc = null; // for statistics
	/** 是否第一次扫描 */
	private boolean mbFirstScan = true;

	/** Activity是否未销毁 */
	private boolean mIsActivityNoDestory = true;

	/** 内存异常的APP */
	private ProcessModel mMemExcepApp = null;
	/** 是否从通知栏移除 */
	private boolean mHasRemoveNotify = false;
	/** 异步显示进程标识 */
	private boolean mHasQuickShowList = false;

	/** 是否是低端机型标识 */
	private boolean isLowFlag = false;
	/** 判断从哪个界面启动 */
	private int mEnterFrom = 1;
	/** 从快捷方式进来 */
	private static final int FROM_SHORTCUT = 2;
	/** 从应用宣传页跳转过来 */
	String mAppEnterFrom = null;

	/** 是否需要重新扫描 */
	private boolean mbNeedRescan = true;
	// 去禁用名单界面
	private final int GOTO_DISABLE_LIST = 3;

	// 上下文
	private Context mContext = null;

	/** 是否已经预读了推荐应用 */
	private boolean mIsRecommendPreLoaded = false;

	// 是否Htc渠道
	private boolean mIsHtcChannel = false;

	/** 是否点击过一键清理 */
	private boolean isAlreadyClean = false;
	
	/**
	 * Created lazily by inflateResultView, setKillAllProcUI or the preload message. It supplies
	 * the result page groups and child clicks and is finished in onDestroy.
	 */
	private ResultHelper resultHelper;

	/**
	 * 从外部启动进程管理界面
	 * 
	 * @param context
	 * @return
	 */
	public static boolean launchFromOutSide(Context context, int from) {
		// Outside callers get FLAG_ACTIVITY_NEW_TASK. Android needs this flag when the starting
		// context is not an activity.
		return startProcessManagerActivity(context, from, true);
	}

	/**
	 * 
	 * @param context
	 * @return true : 启动activity成功, false : 启动activity失败
	 */
	public static boolean startProcessManagerActivity(Context context,
			int from, boolean isFromOutside) {
		// A null context returns false before any intent is built.
		if (context == null) {
			return false;
		}
		Intent intent = new Intent(context, ProcessManagerActivity.class);
		if (isFromOutside) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// onCreate reads this extra back into mEnterFrom, falling back to 0 when it is absent.
		intent.putExtra("from_where", from);
		return Commons.startActivity(context, intent);
	}

	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.style.TitleBarStyle);
		mContext = this;
		setContentView(R.layout.activity_process_manager);
		// 判断是否Htc渠道
		if (2010001905 == Commons.getChannelId()) {
			// The channel flag makes the shadow text shift to centre and keeps mTopRunningTv
			// hidden after a scan.
			mIsHtcChannel = true;
		} else {
			mIsHtcChannel = false;
		}

		// 上次清理结果交给垃圾清理管理
		// 在扫描出来的时候判断上次清理结果，主要原因是跟着垃圾清理的扫描变化作
		// 所以第一次扫描进内存空间下无法获得上一次的结果，重置之
		MemoryLastCleanHelper.getInst().resetJunkScanResult();
		// Total memory in bytes divided by 1024 gives kilobytes, so the 512 * 1024 limit below
		// means 512 MB.
		long lTotalMem = ProcessInfoHelper.getTotalMemoryByte() / 1024;
		// A device below API 14, or one with at most 512 MB, is marked low end. That skips the
		// list layout animations and is also handed to SunshineController.
		if (Build.VERSION.SDK_INT < 14) {
			isLowFlag = true;
		}
		if (lTotalMem <= 512 * 1024) {
			isLowFlag = true;
		}

		// The value is cast to a byte for reporting and compared with FROM_SHORTCUT to choose
		// shortcut-only scan and push behaviour.
		mEnterFrom = getIntent().getIntExtra("from_where", 0);

		// report push extra info (ntype=11, action=2)
		BackgroundThread.getHandler().post(new Runnable() {
			public void run() {
				reportPushInfo();
			}
		});

		// 构造统计
		mInfoc = new ProcManagerInfoc();
		// Total RAM in kilobytes goes into the statistics record.
		mInfoc.mRamSize = lTotalMem;

		// 各种对话框工具
		mDetailUtils = new ProcessDialogUtils(this);
		// The dialog callbacks route the user's choices back into removeProcess, lockProcess and
		// doAddToIgnoreList on this activity.
		mDetailUtils
				.setDialogListener(new ProcessDialogUtils.DialogListener() {

					@Override
					public void onRemoveProcess(View view, int position) {
						ProcessManagerActivity.this.removeProcess(view,
								position);
					}

					@Override
					public void onLockProcess(int position, boolean isUpdate) {
						ProcessManagerActivity.this.lockProcess(
								position, isUpdate);
					}

					@Override
					public void onAddToIgnoreList(ProcessModel model,
							int position) {
						ProcessManagerActivity.this.doAddToIgnoreList(model,
								position);
					}

					@Override
					public void onGotoForceStop(ProcessModel model) {
						// For force stop, a watcher starts on the package and the float guide is
						// shown. The watcher's leave callback posts MSG_ON_FLOATGUIDE_USER_LEAVE
						// so the guide is dismissed on the main thread.
						if (model != null) {
							UserStopActionDetectWatcher
									.getInstance()
									.startCheckForceStop(
											model.getPkgName(),
											ProcessManagerActivity.class,
											new UserStopActionDetectThread.UserStopActionDetectThreadCallback() {
												@Override
												public void onUserLeave() {
													mHandler.sendEmptyMessage(TaskHandler.MSG_ON_FLOATGUIDE_USER_LEAVE);
												}
											});
							FloatGuideList.getInstance()
									.showForceStopIfPossible();
						}
					}
				});
		// 初始化进程数据为空对象
		mProcessList = new ArrayList<ProcessModel>();
		// 进程控制
		this.initView();
		doReportActive();

		// onStart runs after onCreate and starts the first scan because this flag is set.
		mbNeedRescan = true;
	}

	private void doReportActive() {
		manualReport(true);

		// Activity report with the launch source, page id 2 and zeroed network and type fields.
		// Each value is narrowed to a byte, so mEnterFrom values above 127 wrap.
		Bundle b = new Bundle();
		b.putByte("f", (byte)mEnterFrom);
		b.putByte("network", (byte)0);
		b.putByte("pageid", (byte)2);
		b.putByte("ftype", (byte)0);
		reportActive(b);
	}
	
	private void initView() {

		// Fixed opaque background for the scan parent. setCleanFinishViewState applies the same
		// colour again.
		findViewById(R.id.task_scan_parent).setBackgroundColor(
				0xFF3261B4);
		mColorGradualView = (ViewGroup) findViewById(R.id.task_scan_parent);
		mRootView = findViewById(R.id.rootview);

		// 设置标题
		FlatTitleLayout titleLayout = (FlatTitleLayout) findViewById(R.id.process_manager_title);
		titleLayout.setTitle(getResources().getString(
				R.string.boost_memeory_item_title));
		titleLayout.setOnTitleClickListener(this);
		mMenuBtn = titleLayout.getMenuView();
		// SmartBar 设备使用系统菜单
		if (MoSecurityApplication.getInstance().hasSmartBar()) {
			mMenuBtn.setVisibility(View.GONE);
			setNeedMenu(true);
			addToggleMenuListner(new BaseActivity.ToggleMenuListener() {

				public void onToggle() {
					prepareMenu();
					if (mMenu != null) {
						showPopupWindowMenu(mMenu);
					}
					ServiceConfigManager.getInstanse(getApplicationContext())
							.setLaunchedProcessActivity();
				}

			});
		}
		View tvSwitch = findViewById(R.id.tv_switch);
		if (null != tvSwitch) {
			tvSwitch.setVisibility(View.GONE);
		}
		// 任务管理结果
		mTaskResultContainer = findViewById(R.id.process_list_container);
		mTaskBillowContainer = findViewById(R.id.process_top_view);
		mTopRunningTv = (TextView) findViewById(R.id.ram_used_tv);
		// The button starts with the back label. updateCleanBtnText replaces it with the boost
		// text once the scan yields rows.
		mCleanBtn = (Button) findViewById(R.id.data_clean_click_button);
		mCleanBtn.setOnClickListener(this);
		mCleanBtn.setTextColor(Color.WHITE);
		mCleanBtn.setText(R.string.back);
		mCleanBtn.setBackgroundResource(R.drawable.bottom_btn_green_pressed_bg);
		mCleanBtnContainer = findViewById(R.id.data_bottom_bar_linear);
		// INVISIBLE rather than GONE keeps the bar in the layout, so the layout listener below can
		// read a real button height.
		mCleanBtnContainer.setVisibility(View.INVISIBLE);

		mNoRunningLayout = (LinearLayout) findViewById(R.id.running_list_empty_layout);
		mNoRunningTv = (TextView) findViewById(R.id.emptyTv);
		mNoRunningLayout.setVisibility(View.GONE);

		// 可用内存的View
		mShadowView = (ShadowSizeView) findViewById(R.id.shawdow_text);
		mShadowView.setTaskMode(true);

		if (mIsHtcChannel) {
			mShadowView.setShiftToCenter(true);
		}

		// 涟漪动画相关的setting 增加listener
		mBillowView = (BillowView) findViewById(R.id.memory_bill);
		mBillowView.setActivity(this);
		// The controller ties together the shadow number, the gradient background and the billow
		// view. The low-end flag is passed in.
		mSunController = new SunshineController(mShadowView, mColorGradualView,
				mBillowView, isLowFlag);
		// When the percentage increase finishes, a freeable-size flip is queued 100 ms later.
		// Removing pending copies first leaves only one flip queued.
		mSunController
				.setIncreaseEndCallback(new SunshineController.IncreaseEndCallback() {

					public void end() {
						mHandler.removeMessages(TaskHandler.MSG_ANIMATE_FREEABLE_SIZE);
						mHandler.sendEmptyMessageDelayed(
								TaskHandler.MSG_ANIMATE_FREEABLE_SIZE,
								100);
					}
				});

		mSunController.setUsedText(getResources().getString(
				R.string.pm_ram_used));

		// 进程列表区
		mProcessListView = (TouchListView) findViewById(R.id.lv_processes);
		UIUtils.setOverScrollMode(mProcessListView);// 禁止GB以上手机滑动到两端的发光效果

		// Footer starts 1 pixel tall. The layout listener later grows it to the button height plus
		// 5 dp so the last row can scroll above the bottom bar.
		mFooterViewEmpty = new TextView(MoSecurityApplication.getInstance());
		mFooterViewEmpty.setHeight(1);
		mFooterViewEmpty.setBackgroundColor(getResources().getColor(
				R.color.gray_list_bg));
		mProcessListView.addFooterView(mFooterViewEmpty);
		ViewTreeObserver observer = mCleanBtn.getViewTreeObserver();
		// The listener removes itself on its first call. If the button measured zero height at
		// that moment, the footer keeps its 1-pixel height.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mCleanBtn.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				if (mButtonHeight == 0) {
					mButtonHeight = mCleanBtn.getHeight();
					if (mButtonHeight > 0 && mFooterViewEmpty != null) {
						AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mFooterViewEmpty.getLayoutParams();
						if (lp != null) {
							// Example: a 48-pixel button at density 2 gets 10 extra pixels for 5
							// dp, giving a 58-pixel footer.
							lp.height = mButtonHeight + DimenUtils.dp2px(5);
						} else {
							lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
									mButtonHeight + DimenUtils.dp2px(5));
						}
						mFooterViewEmpty.setLayoutParams(lp);
					}
				}
			}
		});

		initListView();
	}

	/**
	 * The stub is inflated only once and mViewFinish is reused afterwards. After inflation the
	 * stub leaves the hierarchy, so a null lookup is skipped.
	 */
	private void inflateResultView() {
		if (mViewFinish != null) {
			mViewFinish.setVisibility(View.VISIBLE);
		} else {
			ViewStub publicStub = (ViewStub) findViewById(R.id.public_stub);
			if (publicStub != null) {
				mViewFinish = (ResultView) publicStub.inflate();
				mViewFinish.attach();
			}
		}
		// Hiding mRootView removes the header and list, so only the result page remains on screen.
		if (mRootView != null) {
			mRootView.setVisibility(View.GONE);
		}
		
		if (resultHelper == null) {
			resultHelper = new ResultHelper();
		}
	}

	private void initListView() {
		// 初始化List
		mProcessAdapter = new ProcessListAdapter(this, mProcessList);
		mProcessListView.setAdapter(mProcessAdapter);
		// canDismiss and canLock both return false, so users cannot swipe or lock rows. The
		// listener is driven only through its removeSingleItemAnimate, removeSingleViewAnimate and
		// removeListAnimate calls.
		mTouchListener = new com.alterel.ui.widget.LockAndDimissListTouchListener(
				mProcessListView,
				new com.alterel.ui.widget.LockAndDimissListTouchListener.DismissCallbacks() {
					@Override
					public void onLock(int position) {

					}

					@Override
					public boolean canDismiss(int position) {
						return false;
					}

					@Override
					public boolean canLock(int position) {
						return false;
					}

					@Override
					public void onShowDismissDialog(View dismissView,
							View leftView, View rightView, View lockView,
							int dismissPosition) {
					}

					@Override
					public void onDismiss(ListView listView,
							int[] reverseSortedPositions) {
						// Positions arrive in reverse sorted order, so removing them one by one
						// does not shift the positions still waiting.
						for (int position : reverseSortedPositions) {
							if (mProcessAdapter != null) {
								// Each dismissed row lowers the count and posts
								// MSG_REMOVE_SINGLE_ITEM with the position and model. The handler
								// then runs the memory bookkeeping in removeProcess.
								mProcessesCount--;
								ProcessModel item = mProcessAdapter
										.getItem(position);
								if (item != null && item.isAbnormal()) {
								}
								mProcessAdapter.removeContent(position);
								if (mHandler != null) {
									Message msg = mHandler
											.obtainMessage(TaskHandler.MSG_REMOVE_SINGLE_ITEM);
									msg.arg1 = position;
									msg.obj = item;
									mHandler.sendMessage(msg);
								}
							}
						}
					}

					@Override
					public void onRemoveFinish() {
						// After the whole-list animation ends, the result page is built with
						// showResult true. The gradient fades in from 0.1 to full alpha over 500
						// ms, and the controller is told the decrease is over.
						setKillAllProcUI(true);
						AlphaAnimation myAnimation_Alpha = new AlphaAnimation(
								0.1f, 1.0f);
						myAnimation_Alpha.setDuration(500);

						myAnimation_Alpha.setFillAfter(true);
						mColorGradualView.startAnimation(myAnimation_Alpha);
						mSunController.setDecreaseOver(true);
						mProcessListView.invalidateViews();
						MemoryWatcherClient.getIns().postponeNotification();
						
					}

					@Override
					public boolean isTouchValidNow() {
						return true;
					}
				});

		// 点击事件
		mProcessListView.setOnItemClickListener(itemClickListener);
		mProcessListView.setOnItemLongClickListener(itemLongClickListener);
	}

	/**
	 * 点击菜单
	 */
	private void onClickMenu() {
		// 菜单
		prepareMenu();
		UIUtils.toggleMenuAsLocation(mMenu, mMenuBtn);
		ServiceConfigManager.getInstanse(getApplicationContext())
				.setLaunchedProcessActivity();
	}

	/** 菜单设定 Menu Setting */
	private void prepareMenu() {
		if (mMenu == null) {
			// The popup is built once with both flags false and cached in mMenu.
			mMenu = mDetailUtils.getMenuPopupWindow(false, false);
		}
	}

	/**
	 * 忽略列表
	 * 
	 * @param v
	 */
	public void onClickMenu_TaskIgnoreList(View v) {
		// 统计
		mInfoc.markMenuClicked(1);
		// Statistics record menu item 1 before the ignore list opens and the popup closes.
		ProcessWhiteListActivity.goToProcessWhiteListActivity(this, "Process");
		mMenu.dismiss();
	}

	/**
	 * restart the model
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// A CPU-normal process clean done elsewhere makes the list stale. The flag is consumed
		// here and a rescan is forced.
		if (ServiceConfigManager.getInstanse(mContext)
				.isCpuNormalCleanProcess()) {
			ServiceConfigManager.getInstanse(mContext)
					.setCpuNormalIsCleanProcess(false);
			bNeedRescan = true;
		}

		// Rescan path: rows are cleared, memory info is refreshed from the cache or the system,
		// and a full scan starts.
		if (bNeedRescan && mProcessAdapter != null) {
			mProcessAdapter.clearContent();
			updateMemoryInfoInstance();
			startScan();
		} else {
			// Without a rescan, the header restarts from the current used percentage. If the
			// freeable size is not already shown, no result page is visible and some memory is
			// freeable, the number flips 0 to 90 degrees to the freeable size.
			if (mSunController != null && mInfoc != null) {
				mSunController.setRestartState(ProcessInfoHelper
						.getUsedMemoryPercentage());
				if (!mSunController.isFreeableSizeState() && mShadowView != null) {
					if (mViewFinish == null
							|| mViewFinish.getVisibility() != View.VISIBLE) {
						if (mFreeableCleanSize > 0) {
							mIsShowFreeableSize = true;
							mShadowView.clearAnimation();
							rotateIconView(
									mSunController,
									mShadowView,
									0,
									90,
									mFreeableCleanSize,
									getResources().getString(
											R.string.pm_title_freeable));

						}
					}
				}
			}

			// 对已清理的项，马上移出列表
			if (-1 != mItemClickPosition) {
				// The row tapped before leaving is checked. If its package is no longer alive, the
				// user stopped it elsewhere, so it is counted as removed.
				if (mProcessAdapter != null && mItemClickPosition >= 0
						&& mProcessListView.getCount() > mItemClickPosition) {
					ProcessModel model = mProcessAdapter
							.getItem(mItemClickPosition);
					if (null != model
							&& !PackageUtil.isPackageAlive(model.getPkgName())) {
						if (mProcessesCount > 0) {
							mProcessesCount--;
						}
						// Result 5 is recorded if the package is still installed and 4 if it is
						// not. The second argument is 2 in every setResult call in this class.
						model.setResult(
								PackageUtil.isPkgInstalled(model.getPkgName()) ? 5
										: 4,
								2);
						mInfoc.addRemovedProcessModel(model);
						// Position and view are copied because the fields are reset below, before
						// the delayed runnable runs.
						final int tempClickPos = mItemClickPosition;
						final View tempClickView = mItemClickView;
						// The row slides out 500 ms later, using the copied view and position.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (null != mTouchListener
										&& null != tempClickView) {
									mTouchListener.removeSingleItemAnimate(
											tempClickView, tempClickPos);
								}
							}
						}, 500);

						// 有单独清理
						mInfoc.mbHaveSingleClean = true;
					}
				}
				// 一次restart周期只允许移动一次
				mItemClickPosition = -1;
				mItemClickView = null;

				// If the list is still visible, the controller resumes its increase state after
				// the removal.
				if (mTaskResultContainer != null
						&& mTaskResultContainer.getVisibility() == View.VISIBLE) {
					if (mSunController != null) {
						mSunController.restartIncreaseState();
					}
				}
			}
		}

	}

	/**
	 * onResume
	 */
	@Override
	protected void onResume() {
		// The background cleaner's direct kill runs here, and again on the background thread at
		// each scan start.
		CleanProcessUtilBackground.getInstance().killDirectly();
		super.onResume();
		// 关闭浮动引导窗口
		FloatGuideList.getInstance().dismiss();

		if (mProcessAdapter != null) {
			// Redraws rows so changes made while paused show up.
			mProcessAdapter.notifyDataSetChanged();
		}
		
		if (mViewFinish != null) {
			mViewFinish.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Core.I().addListener("ui", this);
		
		if (mViewFinish != null) {
			mViewFinish.onPause();
		}
	}

	/**
	 * onStart
	 */
	@Override
	protected void onStart() {
		// Memory info is refreshed and the used percent at scan time is recorded before any scan
		// starts.
		updateMemoryInfoInstance();
		mMemPercentWhenScan = MemoryInfo.newInstance().getPercent();
		if (mbNeedRescan) {
			// The list stays invisible until a notifyListView method reveals it with results.
			mProcessListView.setVisibility(View.INVISIBLE);
			// The scan starts 100 ms later, and the rescan flag is cleared inside the runnable.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					mbNeedRescan = false;
					startScan();
				}
			}, 100);
		}
		super.onStart();
	}

  /**
   * A cached process result under key 1 wins, and its presence marks the data as cached. Otherwise
   * the phone memory info is read, and state 2 counts as cached.
   */
  private void updateMemoryInfoInstance() {
    ProcessResult proc_result = (ProcessResult)BoostDataManager.getInstance().getResult(1);
    if (null != proc_result) {
      mMemoryInfo = MemoryInfo.newInstance(proc_result.mTotalAvailMem);
      mProcessDataInScanCache = true;
    } else {
      IPhoneMemoryInfo pmi = ProcessInfoHelper.getPhoneMemoryInfo();
      mMemoryInfo = MemoryInfo.newInstance(pmi.getAvailableMemoryByte());
      mProcessDataInScanCache = (pmi.getState() == 2);
    }  
  }
  
	@Override
	protected void onStop() {
		// Stopping blocks further number flips and detaches the rotation listener, so no flip
		// callback fires once the activity is stopped.
		mIsNeedRotateNubmerView = false;
		if (mRotateNumberAnim != null) {
			mShadowView.clearAnimation();
			mRotateNumberAnim.setAnimationListener(null);
		}
		super.onStop();
		mSunController.stopBillowView();
	}

	/**
	 * when activity entered from push, report the push info
	 */
	private void reportPushInfo() {
		// 通知栏内存清理按钮启动
		if (FROM_SHORTCUT == mEnterFrom) {
			// Only shortcut launches (from value 2) report. PushReason defaults to 0 when absent.
			// This runs on the background thread posted from onCreate.
			int reason = getIntent().getIntExtra("PushReason", 0);
			KInfocClientAssist.getInstance().reportData("cmlite_push_stat",
					"ntype=11"
							+ "&reason=" + reason + "&action=2");
		}
	}

	/**
	 * 开始扫描
	 */
	private void startScan() {
		// The header restarts from the current used percentage. The per-scan flags are cleared so
		// the freeable-size flip and a clean press can happen again.
		mSunController.resetBackground();
		mSunController.increasePercentFrom(ProcessInfoHelper
				.getUsedMemoryPercentage());
		mIsShowFreeableSize = false;
		mIsClickedCleanBtn = false;
		mIsNeedRotateNubmerView = true;
		mSunController.setIsShowResult(false);
		setScanningViewState();
		mCleanBtnContainer.setVisibility(View.GONE);
		// 在扫描前重置该状态
		resetProcessManagerStatus();
		mShadowView.setVisibility(View.VISIBLE);
		mTopRunningTv.setVisibility(View.INVISIBLE);
		// The direct kill is posted to the background thread so it does not block the UI before
		// the engine starts.
		BackgroundThread.getHandler().post(new Runnable() {
			@Override
			public void run() {
				CleanProcessUtilBackground.getInstance().killDirectly();
			}
		});
		startScanEngine();

		// Cleared at the end so a rescan requested in onRestart counts as consumed.
		bNeedRescan = false;
	}

	/**
	 * 使用新内存的扫描
	 */
	private void startScanEngine() {
		// Task type 1 marks the process task throughout this class: the scan setting, the settings
		// map key, the BoostDataManager result key and the callback type check all use it.
		final BoostScanSetting setting = new BoostScanSetting();
		setting.taskType = 1;
		final ProcessScanSetting procSetting = new ProcessScanSetting();
		// The scan may use BoostDataManager, the same cache that updateMemoryInfoInstance and
		// updateInfoData read.
		procSetting.isUseDataManager = true;
		// Shortcut launches also ask the scanner to check the last app.
		if (mEnterFrom == FROM_SHORTCUT) {
			procSetting.checkLastApp = true;
		}
		setting.mSettings.put(1,
				procSetting);
		BoostScanEngine scanEngine = new BoostScanEngine(this, setting);
		scanEngine.scan(new BoostScanEngine.IScanEngineCallback() {
			@Override
			public void onScanStart(int type) {
			}

			@Override
			public void onScanProgress(int type, Object data) {
			}

			@Override
			public void onScanPreFinish(int type, Object results) {
			}

			@Override
			public void onScanFinish(int type, Object results) {
				// Only a type-1 ProcessResult is handled, and hidden models are dropped. The rest
				// go through mHandler, so adapter and view changes happen on the thread that
				// created the handler.
				if (type != 1)
					return;
				if (null == results)
					return;
				if (!(results instanceof ProcessResult))
					return;
				ProcessResult procResult = (ProcessResult) results;

				ArrayList<ProcessModel> models = new ArrayList<ProcessModel>();
				List<ProcessModel> data = procResult.getData();
				for (ProcessModel pm : data) {
					if (pm.mIsHide)
						continue;
					models.add(pm);
				}

				Message updateMsg = mHandler.obtainMessage();
				updateMsg.what = TaskHandler.MSG_ID_REFRESH_SCANINFO;
				updateMsg.obj = models;
				mHandler.sendMessage(updateMsg);
			}
		});
	}

	/**
	 * 使用新内存清理
	 * 
	 * @param adapter
	 */
	private void clearProcesses2(ProcessListAdapter adapter) {
		// Cleaned totals are reset first. The setting names only task type 1 with no model list,
		// unlike removeProcess, which passes a single model.
		mMemoryInfo.resetCleanedMemory();

		final BoostCleanSetting setting = new BoostCleanSetting();
		setting.taskType = 1;
		BoostCleanEngine cleanEngine = new BoostCleanEngine(this, setting);
		cleanEngine.clean(new BoostCleanEngine.ICleanEngineCallback() {
			@Override
			public void onCleanStart(int type) {
			}

			@Override
			public void onCleanProgress(int type, Object data) {
			}

			@Override
			public void onCleanFinish(int type, Object obj) {
				if (null == obj)
					return;
				if (!(obj instanceof ProcessResult))
					return;
				ProcessResult result = (ProcessResult) obj;
				// On finish, available memory and the cleaned total feed MemoryInfo, and its
				// percent goes to statistics. The button refresh goes through MSG_UPDATE_CLEAN_BTN
				// so it runs on the handler thread, with any pending refresh replaced.
				mMemoryInfo.update(result.mTotalAvailMem);
				mMemoryInfo.addCleanedMem(result.mTotalCleanMem);
				List<ProcessModel> checkModels = new ArrayList<ProcessModel>();
				for (ProcessModel pm : result.getData()) {
					if (!pm.isChecked() || pm.mIsHide)
						continue;
					checkModels.add(pm);
				}
				mInfoc.mMemUsedPer = mMemoryInfo.getPercent();
				MemoryWatcherClient.getIns().postponeNotification();

				mHandler.removeMessages(TaskHandler.MSG_UPDATE_CLEAN_BTN);
				mHandler.sendEmptyMessage(TaskHandler.MSG_UPDATE_CLEAN_BTN);
			}
		});

	}

	/**
	 * 忽略list
	 * 
	 * @param model
	 */
	private void ignoreTaskItem(ProcessModel model) {
		if (model != null) {
			// The model is added to the task white list, and its package and title are logged.
			WhiteListsWrapper.addTaskWhiteListItem(model, false);
			// 上报忽略了什么
			OpLog.x("ProcessAddIngoreList", "pn=" + model.getPkgName() + "&an="
					+ model.getTitle());
		}
	}

	/**
	 * 忽略提示
	 */
	private void showIngoreToast(String pkgTitle) {
		// The ignore tip string is formatted with the app title and shown through
		// TypeToastManager.
		Toast toast = Toast.makeText(getApplicationContext(),
				String.format(getString(R.string.pm_ignore_tip), pkgTitle),
				Toast.LENGTH_SHORT);
		TypeToastManager.showToast(toast);
	}

	/**
	 * 去掉选中的进程
	 */
	private void removeProcess(ProcessModel model, boolean changeMem) {
		// changeMem true means the process is really killed: a one-model clean runs, MemoryInfo
		// and the shared memory-change record are updated, and the header is redrawn. changeMem
		// false only refreshes the button and, if the count has hit zero, shows a result page with
		// no size.
		if (mProcessAdapter == null || model == null) {
			return;
		}

		// Button text is refreshed first, from the adapter's current checked rows.
		updateCleanBtnText();

		if (changeMem) {
			final BoostCleanSetting setting = new BoostCleanSetting();
			setting.taskType = 1;
			ProcessCleanSetting cleanSetting = new ProcessCleanSetting();
			cleanSetting.cleanData = new ArrayList<ProcessModel>();
			cleanSetting.cleanData.add(model);
			setting.mSettings.put(
					1, cleanSetting);
			BoostCleanEngine cleanEngine = new BoostCleanEngine(this, setting);
			cleanEngine.clean(new BoostCleanEngine.ICleanEngineCallback() {
				@Override
				public void onCleanStart(int type) {
				}

				@Override
				public void onCleanProgress(int type, Object data) {
				}

				@Override
				public void onCleanFinish(int type, Object obj) {
				}
			});
			// MemoryInfo is credited at once with the model's memory and one kill, since this
			// clean's finish callback does nothing.
			mMemoryInfo.cleaned(model.getMemory());
			mMemoryInfo.addCleanedCount();

			// The model's memory is added to available memory rounded down to whole kilobytes. For
			// example, 1,000,500 available becomes 977 * 1024 = 1,000,448 before the model's
			// memory is added.
			ProcessInfoHelper.setMemoryChange(new MemoryChangeParam(
					12,
					model.getMemory()
							+ ProcessInfoHelper.getAvailableMemoryByte() / 1024
							* 1024));

			// 检测有没有AppMem异常
			updateAppMemExcepState();
			mInfoc.mMemUsedPer = ProcessInfoHelper.getUsedMemoryPercentage();
			mSunController.setProcessSize(mInfoc.mMemUsedPer, mFreeableCleanSize);
			setRunningText(mProcessesCount);

		}
		// When the count reaches zero the result page replaces the list. changeMem decides whether
		// it can show a cleaned size.
		if (mProcessesCount == 0) {
			setKillAllProcUI(changeMem);
		}
	}

	/**
	 * 移除进程
	 * 
	 * @param view
	 * @param position
	 */
	public void removeProcess(View view, int position) {
		// A null model always takes the animate-out branch, so this overload never asks for
		// confirmation.
		removeProcess(view, position, null);
	}

	/**
	 * 
	 * @param position
	 */
	private void removeProcess(View view, int position,
			ProcessModel processModel) {
		// An unchecked model asks for confirmation through the dialog. A checked or null model is
		// animated out directly.
		if (processModel != null && !processModel.isChecked()) {
			mDetailUtils.showClickRemoveDialog(processModel, view, position,
					mTouchListener);
		} else {
			if (mTouchListener != null) {
				mTouchListener.removeSingleViewAnimate(view, position);
			}
		}
	}

	/**
	 * 确认是否勾选当前selectitem，并设置锁定项
	 * 
	 * @param position
	 */
	public void confirmCheckStateAndLockProcess(final int position,
			final boolean isUpdate) {

		// With a row and the dialog helper present, locking waits for OK, and cancel leaves the
		// row unchanged. If either is missing, the row is locked at once.
		if (mProcessAdapter != null) {
			ProcessModel item = mProcessAdapter.getItem(position);
			if (item != null && mDetailUtils != null) {
				mDetailUtils.showConfirmCheckProcessDialog(item, position,
						new ProcessDialogUtils.DialogConfirmListener() {

							@Override
							public void clickOk() {
								lockProcess(position, isUpdate);
							}

							@Override
							public void clickCancel() {

							}
						});
			} else {
				lockProcess(position, isUpdate);
			}
		}
	}

	/**
	 * 设置锁定项
	 * 
	 * @param position
	 * @param isUpdate
	 */
	public void lockProcess(int position, boolean isUpdate) {
		if (mProcessAdapter != null) {
			// The button text is recomputed because locking changes which rows count toward the
			// freeable size.
			mProcessAdapter.lockModel(position, isUpdate);
			updateCleanBtnText();
		}
	}

	/**
	 * 更新按钮上的文字
	 */
	public void updateCleanBtnText() {
		// mFreeableCleanSize is rebuilt as the sum of checked rows. With zero rows it stays 0 and
		// the button text is left as it was.
		if (mProcessAdapter != null) {
			mFreeableCleanSize = 0;
			int count = mProcessAdapter.getCount();
			// 没有可清理项
			if (count != 0) {
				String btnText = getString(R.string.btn_1tap_boost);
				long sizeSelected = 0;
				for (int position = 0; position < count; position++) {
					ProcessModel model = mProcessAdapter
							.getItem(position);
					if (model != null && model.isChecked()) {
						sizeSelected += model.getMemory();
					}
				}
				mFreeableCleanSize = sizeSelected;
				// Example: checked rows of 100 MB and 50 MB give the boost label followed by the
				// formatted 150 MB, in bold.
				if (sizeSelected > 0) {
					btnText = HtmlUtil.fmtB(btnText + "  "
							+ SizeUtil.formatSize3(sizeSelected) + " ");
				} else {
					btnText = HtmlUtil.fmtB(btnText);
				}
				// If the header already shows the freeable size, the number is set directly.
				// Otherwise, when no increase animation is running and no flip has happened yet, a
				// flip is queued.
				if (mSunController != null
						&& mSunController.isFreeableSizeState()) {
					mSunController.setFreeableSizeState(true,
							mFreeableCleanSize);
					mShadowView.DirectSetSize(mFreeableCleanSize);
				} else if (mSunController != null
						&& !mSunController.isFreeableSizeState()
						&& !mSunController.isInPercentIncreaseState()
						&& !mIsShowFreeableSize && mIsNeedRotateNubmerView) {
					mHandler.removeMessages(TaskHandler.MSG_ANIMATE_FREEABLE_SIZE);
					mHandler.sendEmptyMessage(TaskHandler.MSG_ANIMATE_FREEABLE_SIZE);
				}
				// Guards the division below: a missing or zero total is taken as 1 GB.
				if (mMemoryInfo.totalSize <= 0) {
					mMemoryInfo.totalSize = 1024*1024*1024;// 如果获取不到，就默认1G
				}
				// Multiplying by 100 before dividing keeps whole-percent precision. For example,
				// 150 MB of 3 GB gives 15,728,640,000 / 3,221,225,472 = 4 after truncation.
				// onClick feeds this into the header decrease.
				mSelectPercent = (int) (100 * sizeSelected / mMemoryInfo.totalSize);
				mCleanBtn.setText(HtmlUtil.fromHtml(btnText));
			}
		}
	}

	/**
	 * 更新数据
	 * 
	 * @param from
	 */
	private void updateInfoData(int from) {
		// The launch source is recorded for statistics, remapped from 1 to 8 or from 6 to 12 when
		// a cached process result exists. This runs only from the first updateByMemSize, so the
		// totals below are not reset.
		if (mProcessAdapter != null) {
			mInfoc.mFrom = from;
			ProcessResult proc_result = (ProcessResult) BoostDataManager
					.getInstance().getResult(1);
			if (proc_result != null) {
				if (from == 1) {
					mInfoc.mFrom = 8;
				} else if (from == 6) {
					mInfoc.mFrom = 12;
				}
			}

			// 拿到进程数据
			int count = mProcessAdapter.getCount();
			// 没有可清理项
			if (count != 0) {
				for (int position = 0; position < count; position++) {
					ProcessModel model = mProcessAdapter
							.getItem(position);
					if (model != null) {
						ProcessModel.KILL_LEVEL killLevel = model
								.getKillLevel();
						// UNABLE, WITH_ROOT and WITHOUT_ROOT rows add to the system, root and
						// normal totals. Rows with any other level are not counted.
						if (ProcessModel.KILL_LEVEL.UNABLE == killLevel) {
							mInfoc.mSysNum++;
							mInfoc.mSysSize += model.getMemory();
						} else if (ProcessModel.KILL_LEVEL.WITH_ROOT == killLevel) {
							mInfoc.mRootNum++;
							mInfoc.mRootSize += model.getMemory();
						} else if (ProcessModel.KILL_LEVEL.WITHOUT_ROOT == killLevel) {
							mInfoc.mNormalNum++;
							mInfoc.mNormalSize += model.getMemory();
						}
					}
				}
			}
		}
	}

	/**
	 * 更新ProcMem异常
	 */
	private boolean updateAppMemExcepState() {
		// The controller's alert state follows whether the adapter holds an app-memory exception,
		// and that result is returned.
		boolean hasProcException = mProcessAdapter != null
				&& mProcessAdapter.hasAppMemExcep();
		if (mSunController != null) {
			this.mSunController.setAlertState(hasProcException);
		}
		return hasProcException;
	}

	/**
	 * ProcMem异常扫描
	 */
	private void scanMemExceptionApp() {
		// The adapter's unfixed abnormal app is kept in mMemExcepApp so onActivityResult can
		// remove it after a fix.
		if (updateAppMemExcepState() && mProcessAdapter != null) {
			mMemExcepApp = mProcessAdapter.getUnFixMemExcepApp();
			if (mMemExcepApp != null) {
				if (!mHasRemoveNotify) { // 去除通知栏
					mHasRemoveNotify = true;
				}
			}
		}
	}

	/**
	 * 点击进去进程详情
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position and view are saved so onRestart can animate the row out if the process died
			// while the user was away.
			mItemClickPosition = position;
			mItemClickView = view;

			ProcessModel model = mProcessAdapter.getItem(position);
			if (model == null)
				return;
			if (model != null) {
				// Abnormal rows open AppAbnormalActivity. Other rows open the detail dialog.
				if (model.isAbnormal()) { // 内存异常的进进程
					gotoAppAbnormalActivity(model);
				} else {
					mDetailUtils.showLiteProcessDetailDlg(view, model, position);
				}
			}
		}

	};

	/**
	 * 长按进程列表的item，弹出加入忽略名单的窗口
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// A missing list, a missing model or an abnormal row returns false, leaving the long
			// press unconsumed. Other rows show the ignore popup and consume it.
			if (mProcessListView == null)
				return false;
			final ProcessModel model = mProcessAdapter.getItem(position);
			if (model == null || model.isAbnormal())
				return false;
			CMPopupListWindow.showAddIngoreListWindow(
					ProcessManagerActivity.this, model.getTitle(),
					model.getPkgName(),
					getString(R.string.pm_longclick_ignore),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The list has no header views, so the offset is 0 and the list
							// position equals the adapter position.
							int headerCount = 0;
							ProcessManagerActivity.this.doAddToIgnoreList(
									model, position - headerCount);
						}
					});
			return true;
		}
	};

	/**
	 * 重置进程管理器的数据
	 */
	private void resetProcessManagerStatus() {
		mProcessesCount = 0;
		mChangeMemory = 0; // 清理出来的内存
	}

	/**
	 * 列表展示动画
	 * 
	 * @return
	 */
	private LayoutAnimationController buildListShowLayoutAnimation() {
		// Each row fades from 0 to 1 while sliding in from half the parent width over 250 ms,
		// decelerating. A delay of 0.3 starts each row 75 ms after the one before.
		long animDuration = 250;
		AnimationSet aniSet = new AnimationSet(true);
		AlphaAnimation aplha = new AlphaAnimation(0.0f, 1.0f);
		aplha.setDuration(animDuration);
		aniSet.addAnimation(aplha);

		TranslateAnimation transAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		transAnim.setDuration(animDuration);
		aniSet.addAnimation(transAnim);
		aniSet.setInterpolator(new DecelerateInterpolator());

		LayoutAnimationController controller = new LayoutAnimationController(
				aniSet, 0.3f);
		return controller;
	}

	@Override
	protected void onEventInUiThread(Event e) {

		// 销毁掉了就不管重扫不重扫
		if (mIsActivityNoDestory) {
			if (e != null) {
				if (e instanceof UIEvents.EditWhiteListEvent) {
					// 设置白名单后要重扫进程数据
					mbNeedRescan = true;
				}
			}
		}
	}

	/**
	 * 设置扫描中界面的View状态
	 */
	private void setScanningViewState() {
		// Puts every view into the scanning layout: header, billow and list container visible,
		// bottom bar and result page gone.
		mSunController.setBillowViewVisiable(true);
		mRootView.setVisibility(View.VISIBLE);
		mTaskResultContainer.setVisibility(View.VISIBLE);// 显示结果列表
		mTaskBillowContainer.setVisibility(View.VISIBLE);
		mShadowView.setVisibility(View.VISIBLE);
		mCleanBtnContainer.setVisibility(View.GONE);
		if (mViewFinish != null) {
			mViewFinish.setVisibility(View.GONE);
		}
		mTopRunningTv.setVisibility(View.INVISIBLE);
		mNoRunningLayout.setVisibility(View.GONE);

	}

	/**
	 * 设置扫描状态改变后的子View的状态如：处于一键加速扫描中，需要将正在运行正在缓存等控件显示
	 */
	private void setScanningFinishViewState() {
		// With rows, the list and count are shown. Without rows, the empty layout replaces the
		// list.
		if (mProcessesCount > 0) {
			mNoRunningLayout.setVisibility(View.GONE);
			if(!mIsHtcChannel){
				mTopRunningTv.setVisibility(View.VISIBLE);
			}
			mProcessListView.invalidateViews();// 进入不闪烁界面
			mCleanBtnContainer.setVisibility(View.GONE);
			// The header is reset to the used-percent display only when the controller's timer has
			// stopped. While it runs, the animation is left alone.
			if (mSunController.isTimerHandlerStop()) {
				mIsShowFreeableSize = false;
				mSunController.setFreeableSizeState(false, mFreeableCleanSize);
				mShadowView.setText(getResources().getString(
						R.string.pm_ram_used));
				mShadowView.setPercent(mSunController.getOrignalSize());
			}
		} else { // 如果择一进程都不存在
			mTaskResultContainer.setVisibility(View.VISIBLE);
			mTaskBillowContainer.setVisibility(View.VISIBLE);
			mNoRunningLayout.setVisibility(View.VISIBLE);
			mProcessListView.setVisibility(View.GONE);
			// Above 60 percent used memory, the second empty-state message is shown instead of the
			// first.
			if (ProcessInfoHelper.getUsedMemoryPercentage() > 60) {
				mNoRunningTv.setText(R.string.pm_no_running_task_2);
			} else {
				mNoRunningTv.setText(R.string.pm_no_running_task_1);
			}

			if (mSunController.isTimerHandlerStop()) {
				mIsShowFreeableSize = false;
				mSunController.setFreeableSizeState(false, mFreeableCleanSize);
				mShadowView.setText(getResources().getString(
						R.string.pm_ram_used));
				mShadowView.setPercent(mSunController.getOrignalSize());
			}
		}
		mCleanBtnContainer.setVisibility(View.VISIBLE);// 最后都要显示清理按钮
		//灰色
		mCleanBtnContainer.setBackgroundResource(R.drawable.bottom_btn_fog);
	}

	/**
	 * 所有的清理阶段,子View显示结束
	 */
	private void setCleanFinishViewState() {
		// Hides the header, list and bottom bar and restores the base colour. The saved click
		// position is cleared so onRestart cannot remove a row from the finished page.
		mCleanBtnContainer.setVisibility(View.GONE);
		mTaskResultContainer.setVisibility(View.GONE);
		mTaskBillowContainer.setVisibility(View.GONE);
		mTopRunningTv.setVisibility(View.INVISIBLE);
		mNoRunningLayout.setVisibility(View.GONE);
		findViewById(R.id.task_scan_parent).setBackgroundColor(
				0xFF3261B4);
		mCleanBtnContainer.setBackgroundColor(0);
		mSunController.setBillowViewVisiable(false);
		mSunController.resetBackground();
		mShadowView.setVisibility(View.INVISIBLE);
		mMemoryInfo.resetCleanedMemory(); // 重置已清理内存
		mItemClickPosition = -1;
		mItemClickView = null;
	}

	/**
	 * 设置正在运行的文字
	 */
	private void setRunningText(int processRunning) {
		// A zero count leaves the previous text in place.
		if (processRunning > 0) {
			String runningText = String
					.format(getString(R.string.pm_running_text),
							processRunning);
			mTopRunningTv.setText(runningText);
		}
	}

	/**
	 * 一键清理完成后的界面
	 */
	private void setKillAllProcUI(boolean showResult) {
		// 动画已经完成
		inflateResultView();
		// Example: a cleaned fraction of 0.126 gives (int)(12.6 + 0.5) = 13 percent. These values
		// are read before setCleanFinishViewState resets the cleaned memory.
		float cleanedFraction = mMemoryInfo.getCleanedPercent();
		mPercentage = (int) (cleanedFraction * 100 + 0.5);
		mCleanSize = mMemoryInfo.totalCleaned;
		mCleanCount = mMemoryInfo.killedProcessCount;

		mOriginalPercentage = mMemoryInfo.originalPercentage;
		mSunController.setBillowViewVisiable(false);
		if (mViewFinish != null) {
			setMemoryChangeResult();
			
			ResultPadInfo info = new ResultPadInfo();
			info.mIconId = R.drawable.cm_result_logo_mem_boost;
			info.mFromPage = 3;
			info.mButtonText = getString(R.string.result_page_bottom_finish);
			info.mShowShareButton = false;
			
			long currAvail = ProcessInfoHelper.getAvailableMemoryByte();
			// A size result needs showResult and a positive cleaned total. Otherwise the
			// already-boosted title, without a size, is shown.
			if (showResult && mMemoryInfo.totalCleaned > 0) {
				mInfoc.mCleanMemSizeOfOneKeyKb = mMemoryInfo.totalCleaned / 1024;
				info.mShareSummary = String.format(getString(R.string.pm_result_share_dialog_title), mPercentage + "%");
				// Sharing is offered only for 9 to 99 percent and only when the share count is
				// positive.
				if (mPercentage > 8 && mPercentage < 100) {
				  if (ShareHelper.getShareCount() > 0) {
				    info.mShowShareButton = true;
				  }
				}
				info.mTitle = getResources().getString(R.string.result_page_memory_boost_title);
				info.mHasUnit = true;
				
	      SizeModel model = Commons.formatSizeSplitUnit(mCleanSize);
				info.mNumberSubTitle = model.sizeStr;
	      info.mUnitSubTitle = model.unitStr;
				if (info.mShowShareButton) {
	        info.mDescText = BottomItem.safeFormart(getResources().getString(
	                R.string.result_page_memory_boost_share_desc),
	                Commons.formatSize(currAvail));
	      } else {
          info.mDescText = BottomItem.safeFormart(getResources().getString(
                  R.string.result_page_memory_boost_desc),
                  Commons.formatSize(currAvail));
	      }
			} else {
			  // 0KB case
			  info.mTitle = getResources().getString(R.string.result_page_memory_boosted_title);
			  info.mHasUnit = false;
			  info.mSubTitle = getResources().getString(R.string.result_page_memory_boosted_subtitle);
	      info.mShowShareButton = false;
	      info.mDescText = BottomItem.safeFormart(getResources().getString(
	              R.string.result_page_memory_boost_desc),
	              Commons.formatSize(currAvail));
			}
			
			if (resultHelper == null) {
				resultHelper = new ResultHelper();
			}
			
			// When sharing is offered, the cleaned size string fills both the share content and
			// the HTML summary.
			if (info.mShowShareButton && mMemoryInfo.totalCleaned > 0) {
				SizeModel total = Commons
						.formatSizeSplitUnit(mMemoryInfo.totalCleaned);

				String shareSummary = total.sizeStr + total.unitStr;
				info.mShareContent = shareSummary;
				
				info.mShareSummary = Html.fromHtml(getString(
						R.string.result_page_memory_share_dialog_summary,
						shareSummary));
			}

			info.mShareValue = mPercentage;
			// Page 3 is the same value preloaded by MSG_PRE_GET_RESULT_AD_INFO.
			info.groups = resultHelper.forProcessResult(this);
			
			mViewFinish.initResult(info);
			mViewFinish.setChildClick(resultHelper.getProcessChildClick(this, mViewFinish));
			mViewFinish.setBottomButtonOnClick(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			mViewFinish.setShareOnClick(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mViewFinish.showShareDialog(ProcessManagerActivity.this, false);
				}
			});
			
			// The listener skips the first global layout and removes itself on the second.
			mViewFinish.getViewTreeObserver().addOnGlobalLayoutListener(
	    		    new ViewTreeObserver.OnGlobalLayoutListener() {

	    		        private boolean init;

	    		        @Override
	    		        public void onGlobalLayout() {
	    		            if (!this.init) {
	    		                this.init = true;
	    		            } else {
	    		            	mViewFinish.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	    		            }
	    		        }

	    		    });
			
		}

		setCleanFinishViewState();
		mSunController.setIsShowResult(true);
		// The background takes the controller's result colour when a gradual colour exists.
		if (mColorGradualView != null
				&& mSunController.getColorGradual() != null) {
			mColorGradualView.setBackgroundColor(mSunController
					.getColorGradual().getResultColor());
		}
	}

	/**
	 * 前去异常应用界面
	 * 
	 * @param model
	 */
	public void gotoAppAbnormalActivity(ProcessModel model) {
		// A null model falls back to the adapter's unfixed abnormal app. The size extra is the
		// memory divided by 1024 twice.
		if (model == null && mProcessAdapter != null) {
			// 取未修复的内存异常应用
			model = mProcessAdapter.getUnFixMemExcepApp();
		}
		if (model != null && !TextUtils.isEmpty(model.getPkgName())) {
			Intent intent = new Intent(this, AppAbnormalActivity.class);
			intent.putExtra("extras_from_where",
					AppAbnormalActivity.FROM_PROC_ACTIVITY);
			intent.putExtra("extras_pkg_name",
					model.getPkgName());
			intent.putExtra("extras_mem_size",
					model.getMemory() / 1024 / 1024);
			startActivityForResult(intent, AppAbnormalActivity.FIX_REQUEST_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A fixed result removes mMemExcepApp: by list position when it is found, otherwise from
		// the adapter's abnormal models if any remain. removeProcess with changeMem true then
		// updates memory and the header.
		if (resultCode == Activity.RESULT_OK && requestCode == AppAbnormalActivity.FIX_REQUEST_CODE
				&& data != null) {
			boolean isFixed = data.getBooleanExtra(
					"fix_state", false);
			if (isFixed && mProcessAdapter != null && mProcessList != null
					&& mProcessList.size() > 0) { // 流程没问题
				int position = -1;
				position = mProcessList.indexOf(mMemExcepApp);
				if (-1 != position) {
					mProcessesCount--;
					mProcessAdapter.removeContent(position);
				} else if (mMemExcepApp != null) {
					if (updateAppMemExcepState()) {
						mProcessAdapter.removeMemExcepModel(mMemExcepApp);
					}
				}
				this.removeProcess(mMemExcepApp, true);
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == 3
				&& data != null) {
			data.getBooleanExtra("RefreshAdv", false);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void notifyListViewLite() {
		// Used for MSG_UPDATE_UI_IDEL. It shows the count and list and plays the row animation on
		// devices that are not low end, without the header work done in notifyListView.
		mProcessesCount = mProcessList.size();
		setRunningText(mProcessesCount);

		if (mProcessesCount > 0) {
			// listview view隐藏的时候，进行显示
			if (!mProcessListView.isShown()) {
				if (mViewFinish != null) {
					if (mViewFinish.getVisibility() == View.VISIBLE) {
						mViewFinish.setVisibility(View.GONE);
					}
				}
				mProcessListView.setVisibility(View.VISIBLE);
			}
			if (!isLowFlag && mProcessListView != null) {
				mProcessListView
						.setLayoutAnimation(buildListShowLayoutAnimation());
				mProcessListView.startLayoutAnimation();
			}
		}
	}

	/**
	 * 进程数据发生改变时，修改listview
	 */
	private void notifyListView(boolean needContainerUpdate) {
		// mProCountWhenScan briefly holds the full count, is reset to 0 after
		// setScanningFinishViewState, and ends as the number of checked rows.
		mProcessesCount = mProcessList.size();
		mProCountWhenScan = mProcessesCount;
		setScanningFinishViewState();
		mProCountWhenScan = 0;
		if (mProcessesCount > 0) {
			if (mProcessList != null && mProcessList.size() > 0) {
				for (ProcessModel model : mProcessList) {
					if (model != null && model.isChecked()) {
						mProCountWhenScan += 1;
					}
				}
			}
			// With rows present, memory info and the used percent for statistics are refreshed,
			// and the list is revealed if hidden.
			mMemoryInfo.update();
			mInfoc.mMemUsedPer = ProcessInfoHelper.getUsedMemoryPercentage();
			setRunningText(mProcessesCount);			
			// listview view隐藏的时候，进行显示
			if (!mProcessListView.isShown()) {
				if (mViewFinish != null) {
					if (mViewFinish.getVisibility() == View.VISIBLE) {
						mViewFinish.setVisibility(View.GONE);
					}
				}
				mShadowView.setVisibility(View.VISIBLE);
				mTaskResultContainer.setVisibility(View.VISIBLE);// 显示结果列表
				mTaskBillowContainer.setVisibility(View.VISIBLE);
				mProcessListView.setVisibility(View.VISIBLE);
			}

			// The row animation needs both a device that is not low end and needContainerUpdate.
			if (!isLowFlag && needContainerUpdate && mProcessListView != null) {
				mProcessListView
						.setLayoutAnimation(buildListShowLayoutAnimation());
				mProcessListView.startLayoutAnimation();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// After super, the result view is detached, events are ignored from here on, statistics
		// are reported once, and the adapter is cleared and dropped.
		super.onDestroy();

		AppIconImageView.handleWhenActivityDestroy(this);

		if (mViewFinish != null) {
			mViewFinish.dettach();
		}
		
		if (resultHelper != null) {
			resultHelper.finish();
		}
		
		mIsActivityNoDestory = false;
		mSunController.stopTimerHandler();
		mInfoc.reportInfoc();

		if (mProcessAdapter != null) {
			mProcessAdapter.clearContent();
			mProcessAdapter = null;
		}

		report();

		CloudTipsManager.clear();
		System.gc();
	}

	private void report() {
		// op 1 is sent if the boost button was pressed during this session, otherwise 2.
		cmlite_btn_click cmliteBtnClick = new cmlite_btn_click();
		cmliteBtnClick.setPageId((byte) 2);
		cmliteBtnClick.op(isAlreadyClean ? (byte) 1 : (byte) 2);
		cmliteBtnClick.report();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is posted at the front of the handler queue so the close runs before other pending
		// messages. Menu toggles the popup only on ACTION_DOWN. Both keys are consumed.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Message msg = Message.obtain(mHandler,
					TaskHandler.MSG_ID_DISSMISS_ACTIVITY);
			mHandler.sendMessageAtFrontOfQueue(msg);
		} else if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			prepareMenu();
			UIUtils.toggleMenuAsLocation(mMenu, mMenuBtn);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onBackPressed() {
		// The freeable size is reported before the default back handling finishes the activity.
		setMemoryChangeResult();
		super.onBackPressed();
	}

	/**
	 * 设置供垃圾清理判断上次内存结果的变化
	 */
	private void setMemoryChangeResult() {
		// The freeable size is reported to MemoryLastCleanHelper only when it differs from the
		// baseline captured on the first scan.
		if (mMemCleanedWhenScan != mFreeableCleanSize) {
			MemoryLastCleanHelper.getInst().setCurrentCleanedSize(
					mFreeableCleanSize);

		}
	}

	/********************************************************************************************************/
	/**
	 * onTitleClick
	 */
	@Override
	public void onTitleClick(FlatTitleLayout.ClickType type) {
		switch (type) {
		case BACK:
			// Title back reports the memory change before closing, like the hardware back key.
			setMemoryChangeResult();
			finish();
			break;
		case MENU:
			onClickMenu();
			break;
		default:
			break;
		}
	}

	/********************************************************************************************************/
	/**
	 * onClick
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// With no rows, or no adapter or list, the button acts as back. Otherwise only the first
		// press cleans, because mIsClickedCleanBtn stays set until startScan.
		case R.id.data_clean_click_button:
			if (mProcessesCount == 0) {
				setMemoryChangeResult();
				finish();
				return;
			}
			if (mProcessAdapter == null || mProcessListView == null) {
				setMemoryChangeResult();
				finish();
				return;
			}

			if (!mIsClickedCleanBtn) {
				isAlreadyClean = true;
				mIsClickedCleanBtn = true;
				List<ProcessModel> unlockList = mProcessAdapter
						.getAllUnlockedModels(mInfoc); // 计算清理项
				if (unlockList != null && unlockList.size() > 0) {
					clearProcesses2(mProcessAdapter); // 点立即清理时，释放内存
					mInfoc.mbHaveMultipleClean = true; // 统计多项清理
					mProcessAdapter.removeLockedModel();
					if (mProcessListView != null && mHandler != null) {
						// The list-removal animation starts 10 ms later, and its total duration
						// sets how long the header's percent decrease lasts.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (mProcessListView != null
										&& mTouchListener != null) {
									mTouchListener.removeListAnimate(true);
									mSunController
											.setDecreaseTotalTime(mTouchListener
													.getRemoveAllTimeLong());
								}
							}
						}, 10);
					}
					// The header drops by mSelectPercent, computed in updateCleanBtnText.
					mSunController.decreasePercent(mSelectPercent);
				} else {
					// With nothing unlocked, the list animation runs with false instead of
					// cleaning.
					mTouchListener.removeListAnimate(false);
				}
			}
			break;
		}
	}

	/**
	 * 正常流程忽略列表
	 */
	public void doAddToIgnoreList(ProcessModel model, int position) {
		// The count is lowered before removeProcess, so a count of zero brings up the result page
		// there. removeProcess with false only refreshes the button while the row is still in the
		// adapter.
		mProcessesCount--;
		this.ignoreTaskItem(model);
		this.removeProcess(model, false);
		// Result 3 marks this row as ignored in the statistics.
		model.setResult(3,
				2);
		mInfoc.addRemovedProcessModel(model);
		if (mSunController != null) {
			if (model != null && model.isChecked()) {
				// A checked row's memory is taken off the freeable size, and the header is
				// updated.
				mFreeableCleanSize -= model.getMemory();
				mSunController.setProcessSize(mInfoc.mMemUsedPer,
						mFreeableCleanSize);
			}
		}
		if (mProcessAdapter != null) {
			mProcessAdapter.removeContent(position);
		}

		this.showIngoreToast(model.getTitle());
		// The button is recomputed again because the earlier refresh in removeProcess still saw
		// the row.
		updateCleanBtnText();
	}

	private Rotate3dAnimation mRotateNumberAnim = null;

	/**
	 * Rotates the number about its centre from pivoFrom to pivoTo over 300 ms, with depth 360 and
	 * acceleration. DisplayNextView receives the size and text to show.
	 */
	private void rotateIconView(SunshineController controller,
			ShadowSizeView rotateView, float pivoFrom, float pivoTo,
			long changedSize, String replaceText) {
		if (null != rotateView) {
			final float centerX = rotateView.getWidth() / 2.0f;
			final float centerY = rotateView.getHeight() / 2.0f;
			mRotateNumberAnim = new Rotate3dAnimation(pivoFrom, pivoTo,
					centerX, centerY, 360, true);
			mRotateNumberAnim
					.setDuration(300);
			mRotateNumberAnim.setFillAfter(true);
			mRotateNumberAnim.setInterpolator(new AccelerateInterpolator());
			mRotateNumberAnim
					.setAnimationListener(new DisplayNextView(controller,
							rotateView, pivoFrom, pivoTo, changedSize,
							replaceText));
			rotateView.startAnimation(mRotateNumberAnim);
		}
	}

	/**
	 * 创建快捷方式
	 * 
	 * @return
	 */
	public static boolean createShortcut(boolean isForce) {
		// If the exact check is available and the shortcut already exists, returns false.
		// Otherwise it creates the shortcut, records 1 when forced and 2 when not, and five
		// seconds later reads the current launcher's package info on a timer thread that cancels
		// itself after one run. Any exception yields false.
		boolean shortcutExist;
		try {
			Context context = MoSecurityApplication.getInstance();
			if (Commons.isShortcutCheckExactly()) {
				shortcutExist = Commons.hasShortcut(context,
						context.getString(R.string.ProCleaner_name),
						Commons.getProcessCleanerActivityClassPath());
				if (shortcutExist)
					return false; // 没必要再创建，即使注册不成功也没办法处理。
			}

			LauncherUtil.createOnetapShortcut(context);

			ServiceConfigManager.getInstanse(context).setOneTapMaker(
					isForce ? 1
							: 2);

			final PackageManager mManager = context.getPackageManager();
			final Timer mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					String pkgName = LauncherUtil.getInst()
							.getCurrentLauncherName(false);
					PackageInfo info = null;
					try {
						info = mManager.getPackageInfo(pkgName, 0);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					if (null != info) {
						int versionCode = info.versionCode;
					}
					mTimer.cancel();
				}
			}, 5000);

			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * The first call after a scan saves the freeable size as the baseline for
	 * setMemoryChangeResult and fills the statistics. Every call pushes the current size to
	 * MemoryLastCleanHelper.
	 */
	public void updateByMemSize() {
		if (mProcessAdapter != null) {
			updateCleanBtnText();
			if (mbFirstScan) {
				// 初始化扫描时内存清理大小

				mMemCleanedWhenScan = mFreeableCleanSize;
				updateInfoData(mEnterFrom);
				mbFirstScan = false;
			}

			// 做成类似垃圾清理的结果集的和上次清理结果对比的部分
			MemoryLastCleanHelper.getInst().setCurrentCleanedSize(
					mFreeableCleanSize);
		}
	}

	/**
	 * 主线程handler
	 */
	static class TaskHandler extends Handler {
		public static final int MSG_ID_REFRESH_SCANINFO = 1;
		public static final int MSG_ID_SHOW_RAW_RUNNING_APPS = 2;
		/** Animate the freeable size */
		private static final int MSG_ANIMATE_FREEABLE_SIZE = 11;

		private static final int MSG_PRE_GET_RESULT_AD_INFO = 12;
		/** Update app labels */
		public static final int MSG_ID_UPDATE_LABEL = 4;
		/** Set white list */
		public static final int MSG_ID_SET_WHILELIST = 5;
		/** Dismiss this activity */
		private static final int MSG_ID_DISSMISS_ACTIVITY = 6;
		/** Update UI */
		private static final int MSG_UPDATE_UI = 7;

		/** Remove item */
		private static final int MSG_REMOVE_SINGLE_ITEM = 8;
		/** Update UI while scanning finished */
		private static final int MSG_UPDATE_UI_IDEL = 9;
		/** Refresh the list after a delay */
		private static final int MSG_UPDATE_DELAY = 10;
		private static final int MSG_UPDATE_CLEAN_BTN = 14;

		static final int MSG_ON_FLOATGUIDE_USER_LEAVE = 13;

		/**
		 * A weak reference keeps queued or delayed messages from holding the activity. Messages
		 * for a collected or finishing activity are dropped.
		 */
		private final WeakReference<ProcessManagerActivity> taskAct;

		public TaskHandler(ProcessManagerActivity act) {
			taskAct = new WeakReference<ProcessManagerActivity>(act);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			final ProcessManagerActivity act = taskAct.get();
			if (act != null && !act.isFinishing()) {
				switch (msg.what) {
				case MSG_UPDATE_UI_IDEL: {
					act.notifyListViewLite(); // 通知只要有了list就要显示列表、
				}
					break;
				case MSG_ID_SHOW_RAW_RUNNING_APPS: {
					// Raw models go straight into the adapter, followed by the lighter list
					// refresh.
					if (msg.obj != null && msg.obj instanceof ArrayList<?>
							&& act.mProcessAdapter != null) {
						ArrayList<ProcessModel> models = (ArrayList<ProcessModel>) msg.obj;
						act.mProcessAdapter.setModels(models);
						removeMessages(MSG_UPDATE_UI_IDEL);
						sendEmptyMessage(MSG_UPDATE_UI_IDEL);
					}
				}
					break;
				case MSG_REMOVE_SINGLE_ITEM: {
					// Each removal schedules a list refresh 3 seconds later. Rescheduling replaces
					// the pending one, so a burst of removals refreshes once.
					int removePosition = msg.arg1;
					if (null != msg.obj && msg.obj instanceof ProcessModel) {
						if (removePosition >= 0) {
							ProcessModel model = (ProcessModel) msg.obj;
							if (model != null) {
								act.removeProcess(model, true);
								model.setResult(
										2,
										2);
								act.mInfoc.addRemovedProcessModel(model);
							}
							removeMessages(MSG_UPDATE_DELAY);
							sendEmptyMessageDelayed(MSG_UPDATE_DELAY, 3000);
						}
					}
				}
					break;

				case MSG_UPDATE_DELAY: {
					if (act.mProcessAdapter != null) {
						act.mProcessAdapter.notifyDataSetChanged();
					}
				}
					break;
				case MSG_ID_UPDATE_LABEL: {
					// Relabelled models from the background task are set into the adapter.
					if (null != msg.obj && msg.obj instanceof ArrayList<?>) {
						ArrayList<ProcessModel> models = (ArrayList<ProcessModel>) msg.obj;
						if (act != null && act.mProcessAdapter != null) {
							act.mProcessAdapter.setModels(models);
						}
						if (models != null) {
							models.clear();
						}
					}
				}
					break;
				// Sort by size, install in the adapter, record the running count and recompute
				// sizes. Then relabel in the background, look for abnormal apps and queue
				// MSG_UPDATE_UI.
				case MSG_ID_REFRESH_SCANINFO: {
					if (null != msg.obj && msg.obj instanceof ArrayList<?>
							&& act.mProcessAdapter != null) {
						ArrayList<ProcessModel> models = (ArrayList<ProcessModel>) msg.obj;
						act.mProcessAdapter.sortBySize(models);
						act.mProcessAdapter.setModels(models);
						
						ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance())
							.setProcessRunnigAppCount(models == null ? 0 : models.size());

						act.updateByMemSize();
						
					  // The background task gets its own list, separate from the one handed to the
					  // adapter.
					  final List<ProcessModel> listModels = new ArrayList<ProcessModel>();
					  listModels.addAll(models);
						BackgroundThread.getHandler().post(new Runnable() {
							@Override
							public void run() {
								CloudTipsManager loadlabel = new CloudTipsManager();
								boolean hasLabelChanged = loadlabel
										.updateAppLabels(listModels);

								if (hasLabelChanged) {
									if (act != null && act.mHandler != null) {
										Message msg = act.mHandler
												.obtainMessage();
										msg.what = MSG_ID_UPDATE_LABEL;
										msg.obj = listModels;
										act.mHandler.sendMessage(msg);
									}
								}
							}
						});

						act.scanMemExceptionApp();

						removeMessages(MSG_UPDATE_UI);
						sendEmptyMessage(MSG_UPDATE_UI);
					}
				}
					break;

				case MSG_UPDATE_UI: {
					// notifyListView gets true while mHasQuickShowList is false, which enables the
					// row animation.
					if (!act.mHasQuickShowList) {
						act.notifyListView(true);
						act.mHasQuickShowList = false;
					} else {
						act.notifyListView(false);
					}
				}
					break;
				// 直接关闭Activity的消息
				case MSG_ID_DISSMISS_ACTIVITY:
					act.setMemoryChangeResult();
					act.finish();
					break;
				case MSG_ID_SET_WHILELIST: {
					if (msg.obj != null && msg.obj instanceof ArrayList<?>) {
						if (act.mProcessAdapter != null) {
							ArrayList<ProcessModel> models = (ArrayList<ProcessModel>) msg.obj;
							act.mProcessAdapter.SetWhiteList(models);
						}
					}
				}
					break;
				case MSG_ANIMATE_FREEABLE_SIZE:
					// Flips to the freeable size at most once per scan, since mIsShowFreeableSize
					// stays set until startScan.
					if (act.mFreeableCleanSize > 0 && !act.mIsClickedCleanBtn
							&& !act.mSunController.isInPercentIncreaseState() // 百分比增长动画进行时不执行
							&& !act.mIsShowFreeableSize // 加入重置条件，跳出Activity后，不允许跳两次动画
							&& act.mIsNeedRotateNubmerView) {
						act.mIsShowFreeableSize = true;
						act.rotateIconView(act.mSunController, act.mShadowView,
								0, 90, act.mFreeableCleanSize, act
										.getResources().getString(
												R.string.pm_title_freeable));
					}
					// 预读推荐应用信息
					act.mHandler.sendEmptyMessage(MSG_PRE_GET_RESULT_AD_INFO);
					break;
				case MSG_PRE_GET_RESULT_AD_INFO:
					// Preloads result page content for page 3, the same value used as mFromPage in
					// setKillAllProcUI.
					if (!act.mIsRecommendPreLoaded) {
						if (act.resultHelper == null) {
							act.resultHelper = new ResultHelper();
						}
						act.resultHelper.preLoad(3);
					}
					break;
				case MSG_ON_FLOATGUIDE_USER_LEAVE:
					FloatGuideList.getInstance().dismiss();
					break;
				case MSG_UPDATE_CLEAN_BTN:
					// Button text is recomputed on the main thread after a clean finishes.
					act.updateCleanBtnText();
					break;
				}
			}
		}
	}
}
