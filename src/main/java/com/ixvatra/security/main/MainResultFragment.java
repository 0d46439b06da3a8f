/*
 * Shows the result page after a cleaning run (the result data carries cleaned junk and memory
 * sizes). onCreateView builds the result groups from ResultPageData through ResultHelper, but
 * gives the ResultExpandableListAdapter an empty list behind a transparent 150 dp list header.
 * When the title's crown animation finishes, animContainer slides and fades the container in, adds
 * the groups and expands them. When that slide ends, listAnima runs the list layout animation,
 * re-enables scrolling and may ask the activity to show the accessibility guide dialog. TimeAdder
 * and isslide feed the stay-time and slide figures that reportCmLite sends.
 */
package com.ixvatra.security.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import client.core.model.TimeStamp;

import com.alterel.acc.client.AccClientUtils;
import com.alterel.acc.ui.AppStandbyActivity;
import com.alterel.acc.utils.AccReportUtils;
import com.alterel.boost.R;
import com.alterel.common.DeepLinkUtils;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.functionactivity.report.cmlite_result_click;
import com.alterel.functionactivity.report.cmlite_resultpage_new;
import com.alterel.functionfragment.BaseFragment;
import com.alterel.ui.process.BoostCloudConfig;
import com.alterel.ui.resultpage.ResultPageData;
import com.alterel.ui.resultpage.TimeAdder;
import com.alterel.ui.resultpage.item.BottomItem;
import com.alterel.ui.resultpage.lite.ItemGroup;
import com.alterel.ui.resultpage.lite.ResultExpandableListAdapter;
import com.alterel.ui.resultpage.lite.ResultExpandableListView;
import com.alterel.ui.resultpage.lite.ResultHelper;
import com.alterel.ui.resultpage.lite.ResultView;
import com.alterel.ui.settings.QCameraSettingActivity;
import com.alterel.ui.space.SdcardInfoActivity;
import com.alterel.ui.widget.MainResultTitleLayout;
import com.alterel.util.DimenUtils;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class MainResultFragment extends BaseFragment {

   private NewMainActivity mActivity;
   private View            root;
   private ImageView       mTitleBack;
   private ResultHelper resultHelper;
   private ResultExpandableListView mListView;
   private ResultExpandableListAdapter mAdapter;
   private MainResultTitleLayout mHeaderView;
   private View mContainer;
   private DeepLinkUtils.DeepLinkUrlParaObj mDeepLinkUrlParaObj;
   private boolean mbShareDataValid = true;
   private MainResultTitleLayout mTitle;
   /**
    * Set once in onCreate and read when the list layout animation ends to decide whether the guide
    * dialog is shown.
    */
   private boolean mCanShowAccGuideDialog = false;
   private boolean mIsShowAccGuideDialog = false;
   private List<ItemGroup> mResultGroups;
   /**
    * Read in onCreateView from getResultPageFirst(4), handed to the adapter, and reported as 1
    * when true and 2 when false.
    */
   private boolean isfirst;
   /**
    * Paused in onPause and resumed in onResume; reportCmLite takes both the total stay time and
    * the first-segment stay time from it.
    */
   TimeAdder adder=new TimeAdder();
   /**
    * Only ever set to true here, on the first touch-driven scroll, so it stays true for the rest
    * of this fragment's life.
    */
   private boolean isslide = false;//上滑报表
       
    /**
     * Height given to the transparent list header built in addHeader.
     */
    private static final int HEADER_H = DimenUtils.dp2px(150);
    private static final int FOOTER_H = DimenUtils.dp2px(60);
	/**
	 * Transparent spacer header; its animation is cleared when the list layout animation starts.
	 */
	private View traslateHeaderView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The guide dialog is considered only on a supported device whose cloud config enables the
		// result-page entry.
		if (AccClientUtils.isDeviceSupported()
				&& BoostCloudConfig.AccessibilityFeatures.isShowResultPageEntry()) {
			mIsShowAccGuideDialog = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).isMainAccGuideDialogShow();
			if (!mIsShowAccGuideDialog) {
				// The count is read before setMainBoostCount updates it, so the dialog becomes
				// eligible on the visit where the value read is 1; the count is touched only while
				// the guide has not been shown.
				int boostCount = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).getMainBoostCount();
				ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setMainBoostCount();
				if (boostCount == 1) {
					mCanShowAccGuideDialog = true;
				}
			}
		}
	}

    public static MainResultFragment newInstance() {
        MainResultFragment fragment = new MainResultFragment();
        return setArgument(fragment);
    }

    /**
     * Returns the fragment as passed; no arguments Bundle is set.
     */
    public static MainResultFragment setArgument(MainResultFragment fragment) {
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// Marks the start of view creation; the dump is printed through ResultHelper.printLog just
    	// before the view is returned.
    	TimeStamp ts=new TimeStamp();
    	ts.put("onCreateView");
    	isfirst = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).getResultPageFirst(4);
    	// The host must be a NewMainActivity, or this cast throws ClassCastException.
    	mActivity = (NewMainActivity)getActivity();
        root = inflater.inflate(R.layout.fragment_main_result, null);
		mTitle = (MainResultTitleLayout) root
				.findViewById(R.id.main_result_header);
        root.findViewById(R.id.custom_title_txt).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
        mContainer=root.findViewById(R.id.container);
        mTitleBack = (ImageView) root.findViewById(R.id.title_back);

        mTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Leaving the result page is handled entirely by the activity.
                mActivity.hideResult();
            }
        });
        // Looks up the same id as mTitle, so both fields refer to one view.
        mHeaderView = (MainResultTitleLayout) root
                .findViewById(R.id.main_result_header);
        mListView = (ResultExpandableListView) root.findViewById(R.id.listView);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only drags where the finger is on the screen count as a slide; flings and
				// programmatic scrolls do not.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
						&& !isslide) {
					isslide = true;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
        // Group clicks are consumed so tapping a group header never collapses it.
        noGroupClick();
        ResultHelper.MainResult resultData=ResultPageData.getInstance().getMainResult();
        if(resultHelper==null){
        	resultHelper= new ResultHelper();
        }
        if(resultData!=null){
        	// Share data is valid only for a positive combined size with the deep-link switch on;
        	// e.g. junk 0 plus memory 0 gives 0, which makes it invalid. When resultData is null,
        	// it keeps its default of true and no deep-link object is created.
        	long size=resultData.mCleanedJunkSize+resultData.mCleanedMemorySize;
            mDeepLinkUrlParaObj = new DeepLinkUtils.DeepLinkUrlParaObj();
            mDeepLinkUrlParaObj.setUrlPara_feature(String.valueOf(1));
    	    // The size parameter is added only for a positive boosted temperature value.
    	    if (resultData.mBoostedTemp > 0)
    	    {
    	    	mDeepLinkUrlParaObj.setUrlPara_size(String.valueOf(resultData.mBoostedTemp));
    	    }
            if (size <= 0) {
            	mbShareDataValid = false;
            }
            else
            {
            	if (false == BoostCloudConfig.FacebookShare.MainResult.isOpenFBMainDeepLink()) {
            		mbShareDataValid = false;
            	}
            }
        }
        // The adapter starts empty; mResultGroups is held back and added in animContainer, so no
        // cards appear before the crown animation finishes.
        List<ItemGroup> emptys=new ArrayList<ItemGroup>();
        mResultGroups = resultHelper.forMainResult(resultData, mActivity);
        mAdapter = new ResultExpandableListAdapter(mActivity,emptys,4,isfirst);
        mAdapter.setChildClick(new ResultExpandableListAdapter.ChildClick() {
        	@Override
        	public void onChildClick(BottomItem item) {
        		if(item!=null){
        			// Dispatch by posid: 4006 opens SD card info, 4008 opens camera settings, 4009
        			// reports the entrance, opens app standby for a result and reports click 3;
        			// any other posid is ignored.
        			if(item.posid==4006){
						SdcardInfoActivity.intent(mActivity, null,
								SdcardInfoActivity.SOURCE_MAIN_RESULT_PAGE);
        			}else if (item.posid == 4008) {
						QCameraSettingActivity.launch(mActivity);
					}else if(item.posid == 4009){
						AccReportUtils.reportAccEntrance(AccReportUtils.ENTRANCE_OP_CLICK_LAUNCH, AccReportUtils.ENTRANCE_PAGE_RESULT_VIEW);
						AppStandbyActivity.gotoAppStandbyActivity(mActivity, AppStandbyActivity.FROM_MAIN_RESULT_VIEW, true, NewMainActivity.START_RESULT_FROM_APP_STANDBY);
						new cmlite_result_click().pageId(4).click(3).report();
					}
        		}
        	}
        });
		// The header is added before setAdapter so it becomes part of the wrapped list.
		addHeader();
        mListView.setAdapter(mAdapter);
        mTitle.setOnCrownAnimFinishListener(new MainResultTitleLayout.OnCrownAnimFinishListener() {
			
			@Override
			public void onFinish() {
				// auto show container
				animContainer();
			}
		});
		// The share option callback is empty, so tapping share here triggers nothing.
		mTitle.setOptionListener(new MainResultTitleLayout.IOptionListener() {

			@Override
			public void onClickShare() {
			}
		});
        ts.put("end");
        ResultHelper.printLog(ts.getDumpString());
        return root;
    }

    /**
     * Shows the list and sets its layout animation, which runs on the next layout pass.
     */
    private void listAnima(){
    	mListView.setVisibility(View.VISIBLE);
    	mListView.setLayoutAnimation(ResultView.buildListShowLayoutAnimation());
    	mListView.setLayoutAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				if (traslateHeaderView != null) {
					traslateHeaderView.clearAnimation();
				}
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (mListView != null) {
					mListView.enableScroll(true);
				}
				// Checked when the animation ends so the dialog appears after the cards, and not
				// on an activity that is already finishing.
				if (mCanShowAccGuideDialog && mActivity != null
						&& !mActivity.isFinishing()) {
					//动画展示结束后再去显示是否去开启省电模式
					mActivity.showAccGuideDialog();
				}
			}
		});
    }
    
    /**
     * Fades the container from 0 to 1 while sliding it up from one parent height below to its
     * place, both over 200 ms with accelerate-decelerate easing; when mContainer is null nothing
     * is added or expanded.
     */
    private void animContainer(){
        long duration=200L;
        if(mContainer!=null){
        	AnimationSet aniSet=new AnimationSet(true);
        	AlphaAnimation aplha=new AlphaAnimation(0, 1);
        	aplha.setDuration(duration);
        	TranslateAnimation transAnim=new TranslateAnimation(
        		Animation.RELATIVE_TO_PARENT,0,Animation.RELATIVE_TO_PARENT,0,
        		Animation.RELATIVE_TO_PARENT,1,Animation.RELATIVE_TO_PARENT,0);
        	transAnim.setDuration(duration);
        	// Keeps the container at its end position once the slide finishes.
        	transAnim.setFillAfter(true);
        	transAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// The list animation is chained to the end of the slide, not started alongside
					// it.
					listAnima();
				}
			});
        	aniSet.setInterpolator(new AccelerateDecelerateInterpolator());
        	aniSet.addAnimation(aplha);
        	aniSet.addAnimation(transAnim);
        	mContainer.setVisibility(View.VISIBLE);
        	mContainer.startAnimation(aniSet);
        	// Cards are added and expanded when the slide starts, not when it ends.
        	mAdapter.add(mResultGroups);
        	expandAllGroup(mResultGroups);
        }
    }
    
    /**
     * Expands indices 0 to size-1, matching the adapter's groups; a null or empty list does
     * nothing.
     */
    private void expandAllGroup(List<ItemGroup> groups){
    	if(mListView!=null && groups!=null && !groups.isEmpty()){
    		for(int i=0;i<groups.size();i++){
    			mListView.expandGroup(i);
    		}
    	}
    }
    
    private void noGroupClick(){
    	mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {
				return true;
			}
		});
    }
    
    /**
     * Any earlier header is removed first, so repeated calls leave exactly one spacer at the top.
     */
    private void addHeader() {
        if (null != traslateHeaderView) {
            mListView.removeHeaderView(traslateHeaderView);
            traslateHeaderView = null;
        }
        traslateHeaderView = new View(mActivity);
		traslateHeaderView.setBackgroundResource(R.color.transparent);
        // Full width. The height starts at 0 and is then set to HEADER_H (150 dp), leaving
        // a transparent gap above the items.
        traslateHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        AbsListView.LayoutParams traslateHeaderViewLayoutParams = (AbsListView.LayoutParams)traslateHeaderView.getLayoutParams();
        traslateHeaderViewLayoutParams.height = HEADER_H;
        traslateHeaderView.setLayoutParams(traslateHeaderViewLayoutParams);
        mListView.addHeaderView(traslateHeaderView);
        // Also hands the spacer to the custom list view.
        mListView.setHeader(traslateHeaderView);
    }

    @Override
    public void onPause() {
        super.onPause();
        adder.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter's report runs on every resume once the adapter exists.
        adder.resume();
        if(mAdapter!=null){
        	mAdapter.report();
        }
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    }

	/**
	 * Sends page 4's summary: shown and total card counts from the adapter, 0 when it is absent.
	 * isrecommend is 1 with no adapter or no cards and 2 otherwise (e.g. card_num 3 gives 2).
	 * isfirst is 1 or 2. It also sends the two stay times from adder, then triggers the adapter's
	 * own report.
	 */
	public void reportCmLite() {
		cmlite_resultpage_new report = new cmlite_resultpage_new();
		report.isslide(isslide);
		report.pageid(4);
		report.realcardnum(mAdapter!=null?mAdapter.show_num():0);
		report.totalcardnum(mAdapter!=null?mAdapter.card_num():0);
		report.isrecommend(mAdapter!=null?(mAdapter.card_num()==0?1:2):1);
		report.isfirst(isfirst?1:2);
		if(adder!=null){
			report.realstaytime(adder.end());
			report.siglestaytime(adder.firstPause());
		}
		report.report();
		if(mAdapter!=null){
			mAdapter.report();
		}
	}
	
	/**
	 * Asks the adapter to redraw the item with this posid; before onCreateView has run there is no
	 * adapter and the call does nothing.
	 */
	public void refreshListItem(int posid){
		if(mAdapter!=null){
			mAdapter.refreshItem(posid);
		}
	}
}
