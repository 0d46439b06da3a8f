/*
 * Builds the lists of ItemGroup entries shown on the junk, boost, process, CPU, abnormal-detection
 * and main result pages. It also supplies click handlers that turn a tapped BottomItem's posid
 * into a navigation. Each for* method creates groups, fills them with child items and passes them
 * through addToGroup, which drops null or empty groups. The junk, boost and process builders then
 * call SortAndTop.itemCarousel with page numbers 1, 2 and 3. The nested classes carry measured
 * data in: BoostResultForOutside is fetched from BoostUiUtils, while BoostResult and MainResult
 * come from callers.
 */
package com.alterel.ui.resultpage.lite;

import android.app.Activity;
import android.util.Log;

import client.core.model.TimeStamp;

import com.alterel.acc.client.AccClientUtils;
import com.alterel.acc.utils.AccReportUtils;
import com.alterel.autostarts.core.AutostartDefine;
import com.alterel.autostarts.core.FreqStartApp;
import com.alterel.boost.R;
import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.functionactivity.JunkManagerActivity;
import com.alterel.functionactivity.report.cmlite_result_click;
import com.alterel.process.abnormaldetection.AbnormalDetectionUtils;
import com.alterel.process.abnormaldetection.AbnormalDetetionCpuRecommend;
import com.alterel.security.utils.Logg;
import com.alterel.ui.boost.BoostMainActivity;
import com.alterel.ui.boost.BoostUiUtils;
import com.alterel.ui.process.BoostCloudConfig;
import com.alterel.ui.process.CpuNormalActivity;
import com.alterel.ui.process.CpuResultPageUtils;
import com.alterel.ui.resultpage.RPConfig;
import com.alterel.ui.resultpage.item.BottomItem;
import com.alterel.util.JumpToCMHelper;
import com.ixvatra.security.MoSecurityApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResultHelper {

	/**
	 * Set by preLoad, which returns early once it is true; preLoad being synchronized makes the
	 * check and the set one step.
	 */
	volatile boolean isPreloading = false;

	/**
	 * Boost data read for the junk and process pages: lagging package names, whether the
	 * temperature is abnormal, and the current temperature.
	 */
	public static class BoostResultForOutside {
		public List<String> mLaggingList = null;
		public boolean mIsTempAbnormal = false;
		public int mTempCurrent = 0;
	}

	/**
	 * Input to forBoostResult. mIsFirstEnter decides whether the effect group gets children.
	 * mLaggingFixed decides whether the lagging list goes to the effect group or the boost group.
	 * A zero mCanBoostPercent selects the generic title.
	 */
	public static class BoostResult {
		public boolean mIsFirstEnter = false;
		public int mBoostMemoryPercent = 0;

		public int mTempCool = 0;
		public int mTempCurrent = 0;
		public boolean mIsTempAbnormal = false;

		public List<String> mLaggingList = null;
		public boolean mLaggingFixed = false;

		public List<String> mAutoStartCanDisableList = null;
		public List<String> mAutoStartDisabledList = null;
		public boolean mAutoStartFiexed = false;

		public int mCanBoostPercent = 0;
	}

	/**
	 * Summary passed to forMainResult; getLaggingList merges its two lagging sources and reset
	 * empties it for reuse.
	 */
	public static class MainResult implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public List<AutostartDefine.AutostartResult> stubbornDisableAutoStartList = null;
		public List<AutostartDefine.AutostartResult> commonDisableAutoStartList = null;
		public List<FreqStartApp> laggingAutoStartList = null;
		public List<String> laggingCPUList = null;
		public long mCleanedMemorySize = 0;
        public int mBoostPercent = 0;
		public long mCleanedJunkSize = 0;
		public int mBoostedTemp = 0;
		public int mCurTemp = 0;
		
		
		/**
		 * Returns a new list on each call, never null. CPU names come first, then each autostart
		 * entry's pkgName, with duplicates kept. Example: CPU [a] and autostart [b, a] give [a, b,
		 * a].
		 */
		public List<String> getLaggingList() {
			List<String> laggingList = new ArrayList<String>();

			if (laggingCPUList != null) {
				laggingList.addAll(laggingCPUList);
			}

			if (laggingAutoStartList == null || laggingAutoStartList.isEmpty())
				return laggingList;

			for (FreqStartApp bean : laggingAutoStartList) {
				laggingList.add(bean.pkgName);
				printLog(bean.pkgName);
			}

			return laggingList;
		}

		/**
		 * Lists are emptied in place rather than replaced, so any other holder of the same list
		 * objects also sees them empty; null lists stay null.
		 */
		public void reset() {
			if (stubbornDisableAutoStartList != null)
				stubbornDisableAutoStartList.clear();
			if (commonDisableAutoStartList != null)
				commonDisableAutoStartList.clear();
			if (laggingAutoStartList != null)
				laggingAutoStartList.clear();
			if (laggingCPUList != null)
				laggingCPUList.clear();
			
			mCleanedMemorySize = 0;
			mCleanedJunkSize = 0;
			mBoostedTemp = 0;
			mCurTemp = 0;
            mBoostPercent = 0 ;
		}

	}

	public ResultHelper() {
	}

	public List<ItemGroup> forJunkResult(JunkManagerActivity mActivity) {
		List<ItemGroup> groups = new ArrayList<ItemGroup>();

		ResultHelper.BoostResultForOutside boostResult = BoostUiUtils
				.getBoostResultForOutside(mActivity);

		// The cool item gets the current temperature only when it is abnormal, otherwise 0. The
		// group is then followed by the lagging item and a junk-or-speed item.
		ItemGroup boostGroup = new ItemGroup();
		boostGroup.type(3);
		boostGroup.des(MoSecurityApplication.getInstance().getResources()
				.getString(R.string.result_page_clean_more_r1));

		// 加速 - 降温
		boostGroup.addChild(CoolItem
				.createCoolJunkItem(boostResult.mIsTempAbnormal ? boostResult.mTempCurrent : 0));

		// 加速 - 卡顿
		boostGroup.addChild(SlowItem.createSlowJunkItem(boostResult.mLaggingList));
		
		ShowJunkOrSpeed junk = ShowJunkOrSpeed.createJunk();
		boostGroup.addChild(junk);


		addToGroup(groups, boostGroup);
		SortAndTop.itemCarousel(groups, 1);
		return groups;
	}

	/**
	 * Logs the input, then builds up to two groups. The effect group is only given children on
	 * first entry; otherwise it goes to addToGroup with none.
	 */
	public List<ItemGroup> forBoostResult(BoostResult result, Activity mActivity) {
		debugLog(result);

		List<ItemGroup> groups = new ArrayList<ItemGroup>();

		ItemGroup effictGroup = new ItemGroup();
		if (result.mIsFirstEnter) {
			effictGroup.type(4);
			effictGroup.des(MoSecurityApplication.getInstance().getResources()
					.getString(R.string.result_page_boost_clean_first));

			// 加速 - 降温
			effictGroup.addChild(CoolItem.createCoolEffectItem(
					result.mTempCool, result.mTempCurrent));

			// 加速 - 卡顿
			effictGroup.addChild(SlowItem
					.createSlowEffectItem(result.mLaggingFixed ? result.mLaggingList : null));
		}

		ItemGroup boostGroup = new ItemGroup();
		boostGroup.type(3);

		// With a nonzero percent the formatted title gets "%" appended; for example, 25 is
		// formatted into the string and then "%" is added.
		if (result.mCanBoostPercent == 0) {
			boostGroup.des(MoSecurityApplication.getInstance().getResources()
					.getString(R.string.result_page_clean_more));
		} else {
			String title = MoSecurityApplication
					.getInstance()
					.getResources()
					.getString(R.string.result_page_boost_clean_more,
							result.mCanBoostPercent);
			boostGroup.des(title + "%");
		}

		// 加速 - 卡顿
		boostGroup.addChild(SlowItem.createSlowItem(result.mLaggingFixed ? null
				: result.mLaggingList));

		// 加速 - 降温
		boostGroup.addChild(CoolItem.createCoolItem(result.mIsFirstEnter ? 0
				: (result.mIsTempAbnormal ? result.mTempCurrent : 0)));

		// Order matters: the effect group is added before the boost group, and then the carousel
		// runs with page 2.
		addToGroup(groups, effictGroup);
		addToGroup(groups, boostGroup);

		SortAndTop.itemCarousel(groups, 2);
		return groups;
	}

	/**
	 * Same shape as forJunkResult, but with the generic title, the process variants of the cool
	 * and slow items and carousel page 3.
	 */
	public List<ItemGroup> forProcessResult(Activity mActivity) {
		List<ItemGroup> groups = new ArrayList<ItemGroup>();

		ResultHelper.BoostResultForOutside boostResult = BoostUiUtils
				.getBoostResultForOutside(mActivity);

		ItemGroup boostGroup = new ItemGroup();
		boostGroup.type(3);
		boostGroup.des(MoSecurityApplication.getInstance().getResources()
				.getString(R.string.result_page_clean_more));

		// 加速 - 降温
		boostGroup.addChild(CoolItem.createCoolProcessItem(boostResult.mIsTempAbnormal ? boostResult.mTempCurrent
						: 0));
		// 加速 - 卡顿
		boostGroup.addChild(SlowItem
				.createSlowProceessItem(boostResult.mLaggingList));

		addToGroup(groups, boostGroup);
		SortAndTop.itemCarousel(groups, 3);
		return groups;
	}

	/**
	 * CPU正常view
	 */
	public List<ItemGroup> forCpuNormalResult(CpuResultPageUtils resultUtils,
			ResultView viewFinish, int firstPageId, boolean isNowCharging) {
		// Wraps the items built by CpuResultPageUtils into one untitled type-0 group, with no
		// carousel step.
		List<ItemGroup> groups = new ArrayList<ItemGroup>();

		List<BottomItem> listCpuNormalItems = resultUtils.getCpuNormalItemLists(viewFinish, firstPageId, isNowCharging);

		ItemGroup boostGroup = new ItemGroup();
		boostGroup.type(0);
		boostGroup.addChild(listCpuNormalItems);

		addToGroup(groups, boostGroup);

        return groups;
    }

	/**
	 * 杀毒流程检测出CPU占用过高的恶意app后的结果view
	 */
	public List<ItemGroup> forAbnormalDetectionResult(CpuResultPageUtils utils,
			boolean needClean, AbnormalDetetionCpuRecommend cpuRecommend) {
		// Like forCpuNormalResult, but the items depend on needClean and the CPU recommendation.
		List<ItemGroup> groups = new ArrayList<ItemGroup>();

		List<BottomItem> listCpuNormalItems = utils.getAbnormalDetectItemList(
				needClean, cpuRecommend);

		ItemGroup boostGroup = new ItemGroup();
		boostGroup.type(0);
		boostGroup.addChild(listCpuNormalItems);

		addToGroup(groups, boostGroup);

        return groups;
    }


    /**
     * TimeStamp marks the start and end of the build, and its dump is handed to printLog. With a
     * null result, only the optional force-boost group can be returned.
     */
    public List<ItemGroup> forMainResult(MainResult result, Activity mActivity) {
        TimeStamp ts = new TimeStamp();
        ts.put("forMainResult");

        List<ItemGroup> groups = new ArrayList<ItemGroup>();

        // The force-boost group needs both device support and the cloud setting. The entrance is
        // reported each time this group is built.
        if(AccClientUtils.isDeviceSupported() && BoostCloudConfig.AccessibilityFeatures.isShowResultPageEntry()) {
            //增加加速组
            ItemGroup forceBoostGroup = new ItemGroup();
            forceBoostGroup.type(9);
            forceBoostGroup.des(MoSecurityApplication.getInstance()
                    .getResources().getString(R.string.main_result_force_boost_header_title));
            forceBoostGroup.addChild(MainResultItem.createForceBoostItem(mActivity));

            addToGroup(groups, forceBoostGroup);

            AccReportUtils.reportAccEntrance(1, 1);
        }

        if (result != null) {
            ItemGroup boostGroup = new ItemGroup();
            boostGroup.type(5);
            // A percent above 0 is passed as, for example, "30%"; otherwise an empty string fills
            // the format argument.
            String boosttitle = MoSecurityApplication
                    .getInstance()
                    .getResources()
                    .getString(R.string.result_main_group_auto,
                            result.mBoostPercent > 0 ?
                                    result.mBoostPercent + "%" : "");
            boostGroup.des(boosttitle);

            boostGroup.drawable(MoSecurityApplication.getInstance().getResources().getDrawable(R.drawable.cm_result_main_ico_title_check));

            //通用的卡顿逻辑
            boostGroup.addChild(MainIconItem.creatMainIconLaggingItem(result.getLaggingList(), MainIconItem.SLOW));

            // 释放了n个进程
            boostGroup.addChild(MainResultItem.createProcessItem(result.mCleanedMemorySize));
            // 加速 - 降温
            boostGroup.addChild(MainResultItem.createCoolItem(result.mBoostedTemp, result.mCurTemp));

            // The quick-camera grid item is added only when its cloud switch is on, using the
            // stored photo count.
            if (BoostCloudConfig.QCamera.isCloudSwitchOn()) {
                boostGroup.addChild(MainGridItem.createQCameraItem(ServiceConfigManager.getInstanse(mActivity).getQuickCameraPhotoCount()));
            }

            addToGroup(groups, boostGroup);


			//分成两组插入结果页里

            ItemGroup junkGroup = new ItemGroup();
            junkGroup.type(6);
            junkGroup.des(MoSecurityApplication.getInstance().getResources().getString(R.string.result_main_group_slow, Commons.formatSize2MB(result.mCleanedJunkSize)));
            junkGroup.drawable(MoSecurityApplication.getInstance().getResources().getDrawable(R.drawable.cm_result_main_ico_title_check));

            // 清理了n个垃圾
            junkGroup.addChild(MainResultItem.createJunkItem(result.mCleanedJunkSize));

            addToGroup(groups, junkGroup);
        }

        ts.put("end");
        printLog(ts.getDumpString());
        return groups;
    }

	/**
	 * Skips a null group, an empty group or a null target list, so callers can pass groups that
	 * may have no children.
	 */
	private void addToGroup(List<ItemGroup> groups, ItemGroup group) {
		if (group == null || group.isEmpty() || groups == null) {
			return;
		}
		groups.add(group);
	}

	/**
	 * fromType is not read; the only effect is setting the flag once.
	 */
	public synchronized void preLoad(int fromType) {
		if (isPreloading)
			return;
		isPreloading = true;

	}

	public static void printLog(String str) {

	}

	/**
	 * Writes each BoostResult field under the tag "test"; forBoostResult calls it first, and a
	 * null result logs nothing.
	 */
	private void debugLog(BoostResult result) {
		if (result == null) {
			return;
		}
		Log.d("test", "-----------mIsFirstEnter:" + result.mIsFirstEnter);
		Log.d("test", "-----------mBoostMemoryPercent:"
				+ result.mBoostMemoryPercent);
		Log.d("test", "-----------mTempCool:" + result.mTempCool);
		Log.d("test", "-----------mTempCurrent:" + result.mTempCurrent);
		Log.d("test", "-----------mIsTempAbnormal:" + result.mIsTempAbnormal);
		Log.d("test", "-----------mFixedLaggingList:" + result.mLaggingList);
		Log.d("test", "-----------mLaggingFixed:" + result.mLaggingFixed);
		Log.d("test", "-----------mFixedAutoStartList:"
				+ result.mAutoStartCanDisableList);
		Log.d("test", "-----------mAutoStartFiexed:" + result.mAutoStartFiexed);
		Log.d("test", "-----------mCanBoostPercent:" + result.mCanBoostPercent);
	}

	/**
	 * Logs the MainResult sizes and temperatures, and for each list its size, with null counted as
	 * 0.
	 */
	private void debugLog(MainResult result) {
		if (result == null) {
			return;
		}
		Log.d("test", "-----------mBoost:" + result.mCleanedMemorySize);
		Log.d("test", "-----------mClear:" + result.mCleanedJunkSize);
		Log.d("test", "-----------mNow:" + result.mCurTemp);
		Log.d("test", "-----------mTemp:" + result.mBoostedTemp);
		Log.d("test",
				"-----------stubbornDisableAutoStartList:"
						+ (result.stubbornDisableAutoStartList == null ? 0
								: result.stubbornDisableAutoStartList.size()));
		Log.d("test",
				"-----------commonDisableAutoStartList:"
						+ (result.commonDisableAutoStartList == null ? 0
								: result.commonDisableAutoStartList.size()));
		Log.d("test",
				"-----------laggingAutoStartList:"
						+ (result.laggingAutoStartList == null ? 0
								: result.laggingAutoStartList.size()));
		Log.d("test", "-----------laggingCPUList:"
				+ (result.laggingCPUList == null ? 0 : result.laggingCPUList
						.size()));
	}

	public void finish() {

	}

	/**
	 * Ignores a null activity or item. Posid 2000 and 2008 open the external app with "space" and
	 * "appmgr". 2023 and 2104 go to abnormal detection, and 2025 and 2106 go to the CPU-normal
	 * page. Any other posid does nothing.
	 */
	public ResultExpandableListAdapter.ChildClick getBoostMainChildClick(
			final BoostMainActivity activity) {
		return new ResultExpandableListAdapter.ChildClick() {
			@Override
			public void onChildClick(BottomItem data) {
				if (activity == null||data==null) {
					return;
				}

				switch (data.posid) {
					case 2000 :
						JumpToCMHelper.openCm("space", activity);
						break;
					case 2008 :
						JumpToCMHelper.openCm("appmgr", activity);
						break;
					case 2023 :
					case 2104 :
						// 说明是恶意软件
						AbnormalDetectionUtils.BoostMainInterface
								.jumpToAbnormalDetectionActivity(activity, 0);
						break;
					case 2025 :
					case 2106 :
						CpuNormalActivity.goToCpuNormalActivity(activity, CpuNormalActivity.FROM_BOOST_MAIN_RESULT);
						break ;
				}
			}
		};
	}

	/**
	 * Posid 1305 and 1006 also report a click event with pageId 1 and click 1 or 2. 1004 and 1008
	 * only navigate, and other ids are ignored.
	 */
	public ResultExpandableListAdapter.ChildClick getJunkStanderChildClick(Activity activity) {
		return new ResultExpandableListAdapter.ChildClick() {
			@Override
			public void onChildClick(BottomItem data) {
				if (null==data||activity==null) {
					return;
				}

				Logg.d("junk : " + data.posid);

				switch (data.posid) {
					case 1305: // 降温
						RPConfig.goBoost(activity);
						new cmlite_result_click().pageId(1).click(1).report();
						break;
					case 1004:
						AbnormalDetectionUtils.BoostMainInterface.jumpToAbnormalDetectionActivity(activity, 0);
						break;
					case 1006:
						CpuNormalActivity.goToCpuNormalActivity(activity, 7);
						new cmlite_result_click().pageId(1).click(2).report();
						break;
					case 1008:
						JumpToCMHelper.openCm("appmgr", activity);
						break;
				}
			}
		};
	}

	/**
	 * Posid 3025 also reports pageId 3, click 2; 3023, 3008 and 3000 only navigate. The result
	 * argument is not read here.
	 */
	public ResultExpandableListAdapter.ChildClick getProcessChildClick(
			final Activity activity, final ResultView result) {
		return new ResultExpandableListAdapter.ChildClick() {

			@Override
			public void onChildClick(BottomItem data) 
			{
				if(activity==null||data==null)
				{
					return;
				}
				Logg.d("process : " + data.posid);

				switch (data.posid) {
					case 3025:
						CpuNormalActivity.goToCpuNormalActivity(activity, 7);
						new cmlite_result_click().pageId(3).click(2).report();
						break;
					case 3023:
						AbnormalDetectionUtils.BoostMainInterface.jumpToAbnormalDetectionActivity(activity, 0);
						break ;
					case 3008:
						JumpToCMHelper.openCm("appmgr", activity);
						break ;
					case 3000:
						JumpToCMHelper.openCm("space", activity);
						break ;
				}
			}
		};
	}
}
