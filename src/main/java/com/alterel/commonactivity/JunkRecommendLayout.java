/*
 * Builds one recommendation card for a host activity, choosing between a deep junk clean card and
 * a process clean card. The constructor starts a thread that reads an UninstallModel from
 * DiskCache. getRecommendView picks a card once and returns the same view afterwards. Size updates
 * go through setAdvRecomSize into a Handler tied to the looper of the thread that built this
 * object, and the Handler rewrites the junk card text.
 */
package com.alterel.commonactivity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.alterel.boost.R;
import com.alterel.common.Commons;
import com.alterel.func.cache.DiskCache;
import com.alterel.ui.junk.AdvancedRecommendView;
import com.alterel.ui.process.ProcessManagerActivity;
import com.alterel.ui.widget.PublicParam;
import com.alterel.util.DimenUtils;
import com.alterel.util.EmulateSdCardUtils;

import java.util.Random;

/**
 * 推荐组件，供其他Activity调用
 */
public class JunkRecommendLayout implements PublicParam{
	/**
	 * Used for inflating views and resolving strings. The process card's click handler also casts
	 * it to Activity.
	 */
	private Context mContext;
	/**
	 * 以下为推荐项相关字段
	 */
	private boolean isJunkAdv = false;
	/**
	 * These flags record which card type was built.
	 */
	private boolean isUninstall = false;
	private boolean isItemClicked = false;
	private boolean isProcessTask = false;
	private long mJunkAdvSize = 0;

	/**
	 * Holds whichever card was built last. The Handler uses it to update text.
	 */
	private AdvancedRecommendView mAdvancedRecommendView;
	private boolean toRrecommoandUninstallList = false;
	/**
	 * Written by the background thread started in init. Until that thread finishes it is null.
	 */
	private UninstallModel mUninstallModel;
	// 0: 默认, 1: SD卡与data分区相同, 2: 空间不足
	private int mJunkAdvType = 0;
	/**
	 * The cached result of getRecommendView.
	 */
	private RelativeLayout mRecommendView;
	
	public JunkRecommendLayout(Context context){
		mContext = context;
		init();
	}
  private Handler mHandler = new Handler(){
      @Override
      public void handleMessage(Message msg) {
          // Messages are dropped if no junk card exists, for example when the process card was
          // chosen.
          if (mAdvancedRecommendView == null || !isJunkAdv) {
              return;
          }
          // obj is the boxed Long posted by setAdvRecomSize.
          long fileSize = (Long)msg.obj;
          String size;
          // Sizes above 1 use formatSizeDecimalPartOnly. Sizes of 0 or 1 use formatSize.
          if (fileSize>1) {
              size = Commons.formatSizeDecimalPartOnly(fileSize);
          } else {
              size = Commons.formatSize(fileSize);
          }
          
          // Types 1 and 2 put the size in the second line (setInfo1). Type 0 replaces the main
          // line.
          if(mJunkAdvType == 1 || mJunkAdvType == 2){
              if(fileSize == 0){
                  mAdvancedRecommendView.setInfo1(Html.fromHtml(getString(R.string.RecommendDefaultDesc_JunkAdv_r1)));
              }else{
              	mAdvancedRecommendView.setInfo1(Html.fromHtml(getString(R.string.RecommendExpectDesc3,size)));
              }
          }else{
        		if (fileSize == 0) {
        		  mAdvancedRecommendView.setInfo(Html.fromHtml (getString(R.string.RecommendDefaultDesc_JunkAdv_r1)));
        		} else {
        		  mAdvancedRecommendView.setInfo(Html.fromHtml (getString(R.string.RecommendExpectDesc,size)));
        		}
          }
      }
  };
    
  /**
   * 推荐视图只创建一次，之后返回已创建的视图
   */
	public View getRecommendView(long cleanSize) {
		// Later calls ignore cleanSize and return the first view.
		if(mRecommendView != null) return mRecommendView;
		// If the background load has not finished, mUninstallModel is null and the flag stays
		// false.
		if (mUninstallModel != null && !TextUtils.isEmpty(mUninstallModel.firstAppName) && !TextUtils.isEmpty(mUninstallModel.firstPackageName) && mUninstallModel.appNum >0) {
			toRrecommoandUninstallList = true;
		} else {
			toRrecommoandUninstallList = false;
		}
		// The threshold is 10 × 1024 × 1024 = 10,485,760 bytes. Above it the junk card is always
		// chosen. At or below it each card has a 50% chance.
		if (cleanSize > 10 * 1024 * 1024) {
			mRecommendView = initJunkAdvRecommendView();
		} else {
			Random rd = new Random();
			int i = rd.nextInt(2);
			if (i == 0) {
				mRecommendView = initJunkAdvRecommendView();
			} else {
				mRecommendView = initProcessRecommendView();
			}
		}
		return mRecommendView;
	}

	/**
	 * 说明：初始化垃圾清理推荐
	 */
	private RelativeLayout initJunkAdvRecommendView() {
		// Below 20% free space the type is 2, or 1 when the SD card and data share a partition.
		// For example, 15% free on a shared partition gives 1.
		if(Commons.getSDCardFreePercent() < 20){
			mJunkAdvType = 2;
			if(EmulateSdCardUtils.s_bSdcardDataSame){
				mJunkAdvType = 1;
			}
		}else{
			mJunkAdvType = 0;
		}
		
		isJunkAdv = true;
		mAdvancedRecommendView = new AdvancedRecommendView(mContext);
		mAdvancedRecommendView.setVisibility(View.VISIBLE);
		mAdvancedRecommendView.setTitle(getString(R.string.DeepCleanJunkFiles));
		if(mJunkAdvType == 1){//SD卡与data分区相同
			mAdvancedRecommendView.setInfo(Html.fromHtml(getString(R.string.RecommendExpectDesc1)));
			mAdvancedRecommendView.setInfo1(Html.fromHtml(getString(R.string.RecommendDefaultDesc_JunkAdv_r1)));
		}else if(mJunkAdvType == 2 ){//空间不足
			mAdvancedRecommendView.setInfo(Html.fromHtml(getString(R.string.RecommendExpectDesc1)));
			mAdvancedRecommendView.setInfo1(Html.fromHtml(getString(R.string.RecommendDefaultDesc_JunkAdv_r1)));
		}else{//默认
			mAdvancedRecommendView.setInfo(Html.fromHtml(getString(R.string.RecommendDefaultDesc_JunkAdv_r1)));
		}
		// Posts the stored size so the Handler sets the size text. isJunkAdv is already true here,
		// so the message is not dropped.
		setAdvRecomSize(mJunkAdvSize);
		mAdvancedRecommendView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		return mAdvancedRecommendView;
	}

	private RelativeLayout initProcessRecommendView() {
		isProcessTask = true;
		mAdvancedRecommendView = new AdvancedRecommendView(mContext);
		mAdvancedRecommendView.setVisibility(View.VISIBLE);
		mAdvancedRecommendView.setTitle(getString(R.string.ProcessCleanRecommendTitle));
		mAdvancedRecommendView.setInfo(Html.fromHtml (getString(R.string.ProcessCleanRecommendTips)));
		mAdvancedRecommendView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the process manager with source code 6, then finishes the host. mContext
				// must be an Activity, or the cast throws ClassCastException.
				ProcessManagerActivity.launchFromOutSide(mContext, 6);
				isItemClicked = true;
				((Activity)mContext).finish();
			}
		});
		return mAdvancedRecommendView;
	}

	/**
	 * The text changes later, on the Handler's looper. If no card exists yet, the message is
	 * dropped, but the stored size is reposted when the junk card is built.
	 */
	public void setAdvRecomSize(long filesize){
		mJunkAdvSize = filesize;
	        	Message msg = mHandler.obtainMessage();
	        	msg.obj = filesize;
	            mHandler.sendMessage(msg);
	}
	
	
	private void init() {
		Thread th = new Thread() {
			@Override
			public void run() {
				super.run();
				// Runs off the calling thread, so a slow DiskCache read does not block
				// construction.
				mUninstallModel = DiskCache.getInstance().getIsRecommendStatus();
			}
		};
		th.start();
	}

    public final String getString(int id) {
        return mContext.getResources().getString(id);
    }
    
    public final String getString(int id, Object... args) {
        return mContext.getResources().getString(id, args);
    }


    public void onActivityDestory() {
        if(isJunkAdv){
        }
        if(isUninstall){
        }
        if(isProcessTask){
        }
    }
    @Override
    public void onDestroy() {
        Log.d("show", "JunkRecommendLayout's onDestory");
    }
	@Override
	public RelativeLayout.LayoutParams getParams() {
		// Full parent width and a height of 100dp converted to pixels.
		return new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				DimenUtils.dp2px(100));
	}


	/**
	 * Summary of apps for uninstall: the first app's package and name, the app count, and a total
	 * release size.
	 */
	public static class UninstallModel {
		public UninstallModel(String packageName, String appTitle, int appNum, long allreleaseSize) {
			firstPackageName = packageName;
			firstAppName = appTitle;
			this.appNum = appNum;
			allReleaseSize = allreleaseSize;
		}
		public String firstPackageName;
		public String firstAppName;
		public int appNum;
		public long allReleaseSize;
	}
}
