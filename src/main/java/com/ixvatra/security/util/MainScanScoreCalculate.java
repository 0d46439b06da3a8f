/*
 * Keeps a health score that starts at 100 and is lowered by separate penalties for junk size, low
 * free space and boost scan results. Each public update method takes an event, recomputes one
 * stored penalty and then calls updateCurrentScore, which subtracts all stored penalties from 100.
 * Each penalty stays until its own category is updated again, so the score reflects the latest
 * event of each kind.
 */
package com.ixvatra.security.util;

import com.drarivik.cloudconfig.ipc.CloudConfigDataGetter;
import com.ixvatra.security.main.engine.event.MEBoostCleanAllFinishEvent;
import com.ixvatra.security.main.engine.event.MEBoostScanEvent;
import com.ixvatra.security.main.engine.event.MEJunkCleanEvent;
import com.ixvatra.security.main.engine.event.MEJunkScanEvent;
import com.ixvatra.security.main.engine.event.MESpaceEvent;

public class MainScanScoreCalculate {
	private int mCurrentScore = 100;
	public static final int SERIOUT_SPACE_REMAIN_PERCENT = 5; //##严重的剩余空间百分比
	public static final long MIN_REDUCE_SIZE = 10 * 1024 * 1024; //##最小减分空间
	/**
	 * Not final: updateJunkScore overwrites this shared static with the cloud-configured threshold
	 * on every call.
	 */
	public static long SERIOUS_JUNK_SIZE = 500 * 1024 * 1024; //##严重垃圾空间
	public static final long EVERY_REDUCE_ITEM_SIZE = 30 * 1024 * 1024; //##每减一分所需垃圾大小

	public static final int MAX_JUNK_REDUCE_SCORE = 30; //##最大垃圾减分
	public static final int MAX_SPACE_REDUCE_SCORE = 20; //##最大空间减分
	public static final int MAX_BOOST_REDUCE_SCORE = 40; //##最大加速减分
	public static final int NORMAL_BOOST_REDUCE_SCORE = 20; //##普通加速减分
	public static final int MAX_TOTAL_SCORE = 100; //##最大总分值

	public static final int SERIOUS_REDUCE_SCORE = 0; //##最严重问题减分

	private int mJunkReduceScore = 0;
	private int mSpaceReduceScore = 0;
	private int mBoostReduceScore = 0;
	private int mSeriousReduceScore = 0;

	private boolean isJunkSeriousProblem = false;
	private boolean isSpaceSeriousProblem = false;
	private boolean isBoostSeriousProblem = false;

	public int getCurrentScore() {
		return mCurrentScore;
	}

	public boolean isSpaceSeriousProblem() {
		return isSpaceSeriousProblem;
	}

	public int getJunkReduceScore() {
		return mJunkReduceScore;
	}

	public int getSpaceReduceScore() {
		return mSpaceReduceScore;
	}

	public int getBoostReduceScore() {
		return mBoostReduceScore;
	}

	/**
	 * 更新垃圾分，MEJunkScanEvent
	 */
	public void updateScoreWithJunkScan(MEJunkScanEvent event) {
		if (null != event) {
			updateJunkScore(event.getJunkSize());
		}
	}

	/**
	 * 更新垃圾分，MEJunkCleanEvent
	 */
	public void updateScoreWithJunkClean(MEJunkCleanEvent event) {
		// Unlike the scan path there is no null check, so event must be non-null here.
		updateJunkScore(event.getJunkSize());
	}

	private void updateJunkScore(long junkSize) {
		// Integer division gives one point per full 30 MB, capped at 30. For example, 100 MB gives
		// 3 points and 1 GB gives 34, which is capped to 30; any size from 1 byte to 30 MB costs 1
		// point.
		if (junkSize > EVERY_REDUCE_ITEM_SIZE) {
			mJunkReduceScore = Math.min((int) (junkSize / EVERY_REDUCE_ITEM_SIZE), MAX_JUNK_REDUCE_SCORE);
		} else if (junkSize > 0) {
			mJunkReduceScore = 1;
		} else {
			mJunkReduceScore = 0;
		}
		// The threshold is read in MB with a default of 500 and converted to bytes before the
		// comparison.
		SERIOUS_JUNK_SIZE = CloudConfigDataGetter.getIntValue(3, "junk_color_control", "junk_quantity", 500) * 1024 * 1024L;
		isJunkSeriousProblem = (junkSize >= SERIOUS_JUNK_SIZE);
		updateCurrentScore();
	}

	/**
	 * 更新空间剩余分，MESpaceEvent
	 */
	public void updateScoreWithSpaceScan(MESpaceEvent event) {
		isSpaceSeriousProblem = (event.getPercentage() <= SERIOUT_SPACE_REMAIN_PERCENT);

		// Each percent of free space at or below 6 costs 4 points. For example, 5% gives 4 points,
		// 2% gives 16, and 0% gives 24, which is capped to 20; 6% or more gives 0.
		int reducePercent = SERIOUT_SPACE_REMAIN_PERCENT + 1 - event.getPercentage();
		mSpaceReduceScore = Math.max(reducePercent, 0) * 4;

		mSpaceReduceScore = Math.min(mSpaceReduceScore, MAX_SPACE_REDUCE_SCORE);
		updateCurrentScore();
	}

	/**
	 * 更新内存加速分，MEBoostScanEvent
	 */
	public void updateScoreWithBoostScan(MEBoostScanEvent event) {
		isBoostSeriousProblem = event.isProblem();

		mBoostReduceScore = 0;

		if (event.isLaggingProblem()) {
			// Lag adds 20, and each counted item adds 5, because the multiplication runs before
			// the division by 4. For example, lag plus 3 items gives 35; the result is capped at
			// 40.
			mBoostReduceScore += MAX_BOOST_REDUCE_SCORE / 2;
		}

		mBoostReduceScore += event.getBoostCountForScoreCalculate() * NORMAL_BOOST_REDUCE_SCORE / 4;

		mBoostReduceScore = Math.min(mBoostReduceScore, MAX_BOOST_REDUCE_SCORE);
		updateCurrentScore();
	}

	/**
	 * 统一加速完成
	 */
	public void updateScoreWithBoostClean(MEBoostCleanAllFinishEvent event) {
		isBoostSeriousProblem = false;
		mBoostReduceScore = 0;
		updateCurrentScore();
	}

	/*
	 * 更新得分
	 */
	private void updateCurrentScore(){
		if (isExistSeriousProblem()) {
			// 严重问题目前不额外减分
		} else {
			mSeriousReduceScore = 0;
		}
		
		// The lowest reachable score is 100 - 40 - 20 - 30 = 10. For example, penalties of 3 for
		// junk, 4 for space and 35 for boost give 58.
		mCurrentScore = MAX_TOTAL_SCORE - mBoostReduceScore - mSpaceReduceScore
			- mJunkReduceScore - mSeriousReduceScore;
	}
	
	
	private boolean isExistSeriousProblem() {
		return 	isJunkSeriousProblem ||
		isBoostSeriousProblem ||
		isSpaceSeriousProblem;
	}
}
