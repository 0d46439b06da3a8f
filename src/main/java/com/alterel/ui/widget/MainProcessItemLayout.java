/*
 * Drives the boost row on the main screen from boost engine events: the scan-start, scan, clean
 * and clean-all-finish handlers set the row's state, goal, icon and left-hand text. Per-type texts
 * are queued on mHandler with a delay read from currentInterVal. Each queued text adds 300 ms to
 * that delay, and the final animation adds 1500 ms, so messages appear one after another; a
 * finished scan resets the delay to 0. isNeedClean is set when a scan finishes and cleared when
 * nothing needs cleaning, and it gates the clean and finish handlers. mShowScanType records
 * whether the scan showed a memory line, so the finish text can match it.
 */
package com.alterel.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.alterel.boost.R;
import com.alterel.common.Commons;
import com.alterel.ui.app.utils.MarketUtils;
import com.alterel.ui.resultpage.item.BottomItem;
import com.alterel.util.WeatherUtils;
import com.ixvatra.security.main.engine.event.MEBoostCleanAllFinishEvent;
import com.ixvatra.security.main.engine.event.MEBoostCleanEvent;
import com.ixvatra.security.main.engine.event.MEBoostScanEvent;
import com.ixvatra.security.main.engine.event.MEBoostStartEvent;
import com.nineoldandroids.animation.ValueAnimator;

public class MainProcessItemLayout extends BaseMainItemLayout{

	/**
	 * Created with the constructing thread's Looper, so the delayed text runnables below run on
	 * that thread.
	 */
	private Handler mHandler = new Handler();
	public MainProcessItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMyView();
	}
	
	/**
	 * Puts the row into SCANNING with the base scanning text before any engine event arrives; the
	 * color listener is added after the icon and state are set.
	 */
	private void initMyView(){
		mIcon = new MainProcessIcon(mContext);
		addIcon(mIcon);
		
		setTitle(mContext.getString(R.string.main_process_item_title));
		setLeftContent(mContext.getString(R.string.main_process_item_scaning), false);
		setStat(STAT.SCANNING);
		addColorListener();
	}
	
	@Override
	protected void changeTvToCleaning(boolean isSwitch) {
		setLeftContent(mContext.getString(R.string.main_process_item_cleaning), false);
	}

	@Override
	protected void changeTvToCleaned(boolean isSwitch) {
		// mCleanFinishText is filled by updateCleanFinishText from the finish handler and stays
		// empty until a finish event has arrived.
		setLeftContent(mCleanFinishText, isSwitch);
		changeRightToArrow(isSwitch);
	}


	@Override
	public void startCleanFinishIconAnimation() {
		// Runs only when the clean bitmap is not already showing, so repeated calls do not restart
		// the fade.
		if(!mIcon.isShowingCleanBitmap()){
			mIcon.setCleanBitmap(R.drawable.cm_home_icon_complete);
			ValueAnimator animation = new ValueAnimator();
			// Runs 0..510 over 2000 ms. Below 255 the old image fades out (alpha 255-value), and
			// above 255 the clean bitmap fades in. At 500 ms the value is about 127, so the old
			// image has alpha 128. The exact value 255 matches neither branch.
			animation.setIntValues(0, 255*2);
			animation.setDuration(2000);
			animation.setInterpolator(new LinearInterpolator());
			animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int value = (Integer) animation.getAnimatedValue();
					if(value<255){
						mIcon.updateAlpha(255-value, false);
					}else if(255<value && value<=510){
						mIcon.updateAlpha(value-255, true);
					}
				}
			});
			animation.start();
		}
	}
	
	@Override
	protected void onGoalChanged(int goal){
		super.onGoalChanged(goal);
		// The goal drives the text only while scanning, and the text shows 100 - goal, so a goal
		// of 30 prints 70.
		if(mCurrentStat == STAT.SCANNING){
			setLeftContent(mContext.getString(R.string.main_process_item_scaning, 100-goal), false);
		}
	}

	
	/**
	 * Swaps the right-hand text for the arrow background and clears its text. When layout params
	 * exist, width and height become WRAP_CONTENT so the view takes the size of its content.
	 */
	public void changeRightToArrow(boolean isSwitch){
		getRightTextView(isSwitch).setBackgroundResource(R.drawable.cm_trash_item_arrow_big);
		getRightTextView(isSwitch).setText("");
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getRightTextView(isSwitch).getLayoutParams();
		if(params!=null){
			params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			getRightTextView(isSwitch).setLayoutParams(params);
		}
		
	}
	/**
	 * Each call schedules at the current offset and then adds 300 ms, so three calls starting from
	 * 0 fire at 0, 300 and 600 ms. Once a scan has finished (isScanedBootOnce), a pending runnable
	 * sets no text and resets currentInterVal to 0 instead.
	 */
	public void postDelaySetScanText(final String text){
		mHandler.postDelayed(new Runnable(){

			@Override
			public void run() {
				if(!MarketUtils.checkIsFinishing(mContext)){
					if(isScanedBootOnce){
						currentInterVal = 0;
					}else{
						setLeftContent(text, false);
					}
				}
			}}, currentInterVal);
		currentInterVal += 300;
	}
	
	/**
	 * Staggers by 300 ms per call like postDelaySetScanText, but it always applies the text unless
	 * the context is reported as finishing.
	 */
	public void psotDelaySetCleanText(final String text){
		mHandler.postDelayed(new Runnable(){

			@Override
			public void run() {
				if(!MarketUtils.checkIsFinishing(mContext)){
					setLeftContent(text, false);
				}
			}}, currentInterVal);
		currentInterVal += 300;
	}
	
	
	/**
	 * Delay in ms for the next queued runnable, shared by the scan, clean and finish paths.
	 */
	int currentInterVal = 0;
	int boostCount = 0;
	/**
	 * Set by the first finished scan and not cleared by this class, so later scan-start events
	 * queue no per-type scanning text.
	 */
	private boolean isScanedBootOnce = false;
	
	public void onHandleBoostScanStartEvent(MEBoostStartEvent event)
	{
		// The flag, count and state are reset before the null check, so even a null event puts the
		// row back into scanning.
		isNeedClean = false;
		boostCount = 0;
		setStat(STAT.SCANNING);
		if(event==null){
			return;
		}
		if(isScanedBootOnce){
			return;
		}
		String text = "";
		switch(event.getType()){
		case MEMORY:
			text = mContext.getString(R.string.main_process_item_scaning_memory);
			break;
		case CPU:
			text = mContext.getString(R.string.main_process_item_scaning_cpu);
			break;
		case LAGGING:
			text = mContext.getString(R.string.main_process_item_scaning_app);
			break;
		default:
			break;
		}
		// Types other than MEMORY, CPU and LAGGING leave the text empty, and the empty string is
		// still queued.
		postDelaySetScanText(text);
	}
	
	private static final int SHOW_SCAN_MEMORY_TYPE = 1;
	private int mShowScanType = 0;
	/**
	 * The event is read before any check, so it must not be null.
	 */
	public void onHandleBoostScanEvent(MEBoostScanEvent event) {
		mShowScanType = 0;
		// A problem drives the goal to 0; otherwise the goal goes to 100.
		setGoal(event.isProblem() ? 0 : 100, true);
		mIcon.resetIconText();
		if (event.isFinish()) {
			isScanedBootOnce = true;
			//扫描完成
			isNeedClean = true;
			// Resets the stagger so that clean texts queued after the scan start from 0 ms.
			currentInterVal = 0;
			setStat(STAT.SCAN_FINISH);
			if (event.isProblem()) {
				// Branches are tried in order and only the first match sets text. If isProblem is
				// true but no branch matches, the left text stays as it was and isNeedClean stays
				// true.
				if(event.isCPUProblem() && event.isLaggingAutoStartProblem()){
					//cpu和应用同时有问题时,显示两者数量之和
					setLeftContent(mContext.getString(R.string.main_process_item_error_cpuandapp, event.getCPUProblemNum()+event.getLaggingAppNum()), false);
				}else if(event.isLaggingAutoStartProblem()){
					//优先应用清理
					setLeftContent(mContext.getString(R.string.main_process_item_error_app, event.getLaggingAppNum()), false);
				}else if(event.isCPUProblem()){
					//其次cpu清理
					setLeftContent(mContext.getString(R.string.main_process_item_error_cpu, event.getCPUProblemNum()), false);
				}else if(event.isMemoryProblem() && event.isMemoryWorseThanCpu()){
					//只有在内存缺陷比温度缺陷严重时才显示
					setLeftContent(mContext.getString(R.string.main_process_item_error_memory, event.getMemoryPercentage()), false);
					mShowScanType = SHOW_SCAN_MEMORY_TYPE;
				}else if(event.isCPUTempProblem()){
					int temp = event.getCPUTemp();
					// A temperature of 0 or below counts as unknown, and the fallback string is
					// shown after HTML formatting.
					if (temp > 0) {
						setLeftContent(
								mContext.getString(R.string.main_process_item_error_cputmp,
										WeatherUtils.getTemperatureString(temp, true)),
								false);
					} else {
						setLeftContent(BottomItem.safeFormatHtml(mContext.getString(R.string.boost_cpu_no_temp_extreme_high)) .toString(),
								false);
					}
				}
			}else {
				if(event.isMemoryNormal()){
					//同上, 这里只显示内存缺陷,如果其他的项有缺陷的话,是不显示内存缺陷的
					setLeftContent(mContext.getString(R.string.main_process_item_problem_memory, event.getMemoryPercentage(), Commons.formatSizeForJunkHeader(event.getMemoryToCleanSize())), false);
					mShowScanType = SHOW_SCAN_MEMORY_TYPE;
				}else if (event.isCPUTempNormal()) {
					int temp = event.getCPUTemp();
					if (temp > 0) {
						setLeftContent(mContext.getString(R.string.main_process_item_problem_cputmp, WeatherUtils.getTemperatureString(temp, true)), false);
					} else {
						setLeftContent(BottomItem.safeFormatHtml(mContext.getString(R.string.cpu_normal_no_temp_subtitle)) .toString(),false);
					}
				}else{
					//没有项目需要清理
					isNeedClean = false;
					setLeftContent(mContext.getString(R.string.main_process_item_result_notclean), false);
				}
			}
			// With nothing to clean, the clean bitmap appears at once at full alpha. Otherwise the
			// first image stays at full alpha. The boolean picks the image, as it does in
			// startCleanFinishIconAnimation.
			if(!isNeedClean){
				mIcon.setCleanBitmap(R.drawable.cm_home_icon_complete);
				mIcon.updateAlpha(255, true);
			}else{
				mIcon.updateAlpha(255,false);
			}
		}
	}

	public void onHandleBoostCleanEvent(MEBoostCleanEvent event) {
		// The state moves to CLEANING for every event, including null and unfinished ones. Text is
		// queued only for a finished per-type clean, and only when the scan found something to
		// clean.
		setStat(STAT.CLEANING);
		if (event == null) {
			return;
		}
		if(!isNeedClean){
			return;
		}
		if(!event.isFinish()){
			return ;
		}
		String text = "";
		switch(event.getType()){
		case MEMORY:
			text = mContext.getString(R.string.main_process_item_clean_memory);
			break;
		case CPU:
			text = mContext.getString(R.string.main_process_item_clean_cpu);
			break;
		case LAGGING:
			text = mContext.getString(R.string.main_process_item_clean_app);
			break;
		default:
			break;
		}
		psotDelaySetCleanText(text);
	}
	
	private String mCleanFinishText = "";
	/**
	 * [description] 更新清理结果后页面显示
	 */
	private void updateCleanFinishText(MEBoostCleanAllFinishEvent event){
		// The memory result is shown only when the scan showed a memory line and an event is
		// present; otherwise the generic finished text is used.
		if(mShowScanType == SHOW_SCAN_MEMORY_TYPE && event != null){
			mCleanFinishText = mContext.getString(R.string.main_process_item_result_memory_clean,event.getCurrentMemoryPercentage());
		}else{
			mCleanFinishText = mContext.getString(R.string.main_process_item_result_clean);
		}
	}
	/**
	 * The finish text is prepared before the goal and state change, so it is set even when the
	 * checks below return early.
	 */
	public void onHandleBoostAllFinishEvent(MEBoostCleanAllFinishEvent event) {
		updateCleanFinishText(event);
		setGoal(100, false);
		setStat(STAT.CLEANED);
		if(event == null){
			return;
		}
		if(!isNeedClean){
			return;
		}
		// Cleared so that a repeated finish event stops at the check above and does not animate
		// again.
		isNeedClean = false;
		// When nothing was actually cleaned, the arrow appears at once and the cleaned animation
		// is skipped.
		if(!event.isCleaned()){
			changeRightToArrow(false);
			return;
		}
		// The animation waits behind any clean texts still queued. After two queued texts
		// currentInterVal is 600, so the animation starts at 600 ms, and anything queued next
		// waits a further 1500 ms.
		mHandler.postDelayed(new Runnable(){

			@Override
			public void run() {
				if(!MarketUtils.checkIsFinishing(mContext)){
					animationForCleaned();
				}
			}}, currentInterVal);
		currentInterVal += 1500;
		changeRightToArrow(false);
	}
	private boolean isNeedClean;

	
}
