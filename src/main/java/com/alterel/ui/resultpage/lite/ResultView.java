/*
 * Hosts the result page: a header with an entry animation, an expandable list of card groups and a
 * bottom button. initResult must run after the layout's children exist, because it looks them up
 * by id. It installs the adapter with no groups and starts the header animation. When that
 * animation reports completion, the timer starts, the stored groups are added and expanded, and a
 * staggered layout animation plays, after which scrolling is enabled. attach and dettach add and
 * remove this view as a listener on the "ui" channel, and dettach sends the page report, which
 * reads the info set in initResult.
 */
package com.alterel.ui.resultpage.lite;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import client.core.Core;
import client.core.model.Event;
import client.core.model.EventListener;

import com.alterel.boost.R;
import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.functionactivity.report.cmlite_resultpage_new;
import com.alterel.ui.resultpage.ResultPadInfo;
import com.alterel.ui.resultpage.TimeAdder;
import com.alterel.ui.resultpage.item.BottomItem;
import com.alterel.ui.resultpage.item.wizard.WizardsItem;
import com.alterel.ui.widget.PublicShareDialog;
import com.alterel.util.DimenUtils;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.List;

public class ResultView extends RelativeLayout implements EventListener {
    private static final String TAG = "ResultView";

    /**
     * Header row height, also used as the fixed height of the header's list layout params.
     */
    public static int HEADER_H = DimenUtils.dp2px((float) 224);
    private static final int ITEM_H = DimenUtils.dp2px((float) 88);
    private static final int GROUP_H = DimenUtils.dp2px((float) 40);

    private ResultHeader mHerderView;
    private ResultExpandableListView mListView;
    private View mBottom;
    private Button mButton;
    private ResultExpandableListAdapter mAdapter;
    private boolean OPENLOG = false;

    /**
     * Tracks stay time. It is started when the header animation ends, paused and resumed with the
     * host, and read when the report is built.
     */
    TimeAdder adder = new TimeAdder();

    private PublicShareDialog mShareDialog = null;
    /**
     * Whether the source page is shown for the first time, read from config. It is passed to the
     * adapter and reported as 1 for true and 2 for false.
     */
    private boolean isfirst;

    private ResultPadInfo mPadInfo;

    private List<ItemGroup> groups;

    /**
     * Set on the first touch-driven scroll and never cleared, so the report tells whether the user
     * scrolled at all.
     */
    private boolean isslide = false;

    public ResultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ResultView(Context context) {
        super(context);
        init();
    }

    private void init() {
        mShareDialog = new PublicShareDialog();
    }

    public void initResult(ResultPadInfo padInfo) {
        // Later code, including reportCmLite and setShareOnClick, dereferences mPadInfo, so a null
        // info is rejected up front.
        if (padInfo == null || getContext() == null) {
            throw new NullPointerException("ResultView, padInfo or getContext() can't be null");
        }
        mPadInfo = padInfo;

        isfirst = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).getResultPageFirst(mPadInfo.mFromPage);

        mButton = (Button) findViewById(R.id.data_clean_click_button);
        mButton.setTextColor(getContext().getResources().getColor(R.color.result_page_bottom_button_green));
        mButton.setText(padInfo.mButtonText);
        mBottom = findViewById(R.id.result_bottom_layout);
        mListView = (ResultExpandableListView) findViewById(R.id.list);

        addHeaderView(padInfo);
        addFooterView(padInfo.groups);
        // Held here and handed to the adapter only in upAnima. A null or empty list is replaced
        // with an empty one.
        groups = padInfo.groups;
        if (groups == null || groups.isEmpty()) {
            groups = new ArrayList<ItemGroup>();
        }

        // the adapter starts empty; groups are added once the header animation finishes
        List<ItemGroup> emptys = new ArrayList<ItemGroup>();

        mAdapter = new ResultExpandableListAdapter(getContext(), emptys, padInfo.mFromPage, isfirst);
        mListView.setAdapter(mAdapter);

        // Scrolling stays off until the list's layout animation ends.
        mListView.enableScroll(false);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setVerticalFadingEdgeEnabled(false);

        mListView.setNoListHeaderBg(new ColorDrawable(0xffededed));
        noGroupClick();
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL && !isslide) {
                    isslide = true;
                }
                mListView.onScrollChange(scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                onScrollDismissBottom(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        // Its completion callback, AinmaFinishL, drives the rest of the reveal.
        mHerderView.startAnima();
    }

    private void expandAllGroup(List<ItemGroup> groups) {
        if (null != mListView && groups != null && !groups.isEmpty()) {
            // Indexes 0 to size-1 line up with the adapter's groups because upAnima adds this same
            // list just before calling here.
            for (int i = 0; i < groups.size(); i++) {
                mListView.expandGroup(i);
            }
        }
    }

    private void addHeaderView(ResultPadInfo padInfo) {
        // Calling initResult again replaces the previous header rather than adding a second one.
        if (mHerderView != null) {
            mListView.removeHeaderView(mHerderView);
            mHerderView = null;
        }
        mHerderView = new ResultHeader(getContext());
        mHerderView.setInfo(padInfo, new AinmaFinishL());
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, HEADER_H);
        if (lp != null)
            mHerderView.setLayoutParams(lp);
        mListView.addHeaderView(mHerderView);
        mListView.setHeader(mHerderView);
    }

    private void addFooterView(List<ItemGroup> groups) {
        mListView.setPadding(0, mHerderView.getHeight(), 0, 0);
    }

    private void onScrollDismissBottom(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mBottom != null) {
            // Position 0 is the header, so the scroll bar stays hidden while the header row is at
            // least partly visible.
            if (firstVisibleItem == 0) {
                mListView.setVerticalScrollBarEnabled(false);
            } else {
                mListView.setVerticalScrollBarEnabled(true);
            }
        }
    }

    private void noGroupClick() {
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }

        });
    }

    public void setBottomButtonOnClick(View.OnClickListener l) {
        if (mButton != null) {
            mButton.setOnClickListener(l);
        }
    }

    public void setShareOnClick(View.OnClickListener l) {
        if (mHerderView != null) {
            // The header exists only after initResult, so mPadInfo is set here. When sharing is
            // disabled, the listener is cleared with null.
            mHerderView.findViewById(R.id.total).setOnClickListener(mPadInfo.mShowShareButton ? l : null);
        }
    }

    public void showShareDialog(Context context, boolean isHideSummaryText) {
        if (null == context) {
            return;
        }
        // No dialog is shown for an activity that is finishing.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }
        }
        if (mShareDialog != null) {
            mShareDialog.setHideSummaryText(isHideSummaryText);
            mShareDialog.showShareDiaolog(context, mPadInfo.mFromPage, mPadInfo.mShareValue, null, mPadInfo.mShareSummary, mPadInfo.mShareContent);
        }
    }

    private class AinmaFinishL implements ResultHeader.HeaderAnimaFinishL {
        @Override
        public void onFinished() {
            adder.start();
            upAnima();
        }
    }

    public void onPause() {
        adder.pause();
        // The adapter report is sent on each pause, not only when the view is detached.
        if (mAdapter != null) {
            mAdapter.report();
        }
    }

    public void onResume() {
        adder.resume();
    }

    public void attach() {
        Core.I().addListener("ui", this);
    }

    public void dettach() {
        if (mHerderView != null) {
            mHerderView.clear();
        }
        Core.I().removeListener("ui", this);
        // Needs initResult to have run, because the report reads mPadInfo.
        reportCmLite();
    }

    private void upAnima() {
        if (mAdapter != null) {
            // The adapter was created empty in initResult, and the groups enter only now, after
            // the header animation.
            mAdapter.add(groups);
            expandAllGroup(groups);
        }
        mListView.setLayoutAnimation(buildListShowLayoutAnimation());
        mListView.setLayoutAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (mHerderView != null) {
                    // The header's own animation is cleared as the list rows begin animating.
                    mHerderView.clearAnimation();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mListView != null) {
                    // Scrolling is enabled only after the rows have animated in.
                    mListView.enableScroll(true);
                }
            }
        });

    }

    public static LayoutAnimationController buildListShowLayoutAnimation() {
        long duration = 250;
        AnimationSet aniSet = new AnimationSet(true);

        AlphaAnimation aplha = new AlphaAnimation(0, 1);
        aplha.setDuration(duration);

        TranslateAnimation transAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.1f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        transAnim.setDuration(duration);

        aniSet.setInterpolator(new OvershootInterpolator(1.5f));
        aniSet.addAnimation(aplha);
        aniSet.addAnimation(transAnim);

        // Each row fades in and rises from 10% of its own height over 250 ms with an overshoot of
        // tension 1.5. The 0.5 delay starts each row half a duration (125 ms) after the previous
        // one, so the third row begins at 250 ms.
        LayoutAnimationController controller = new LayoutAnimationController(aniSet, 0.5f);

        return controller;

    }

    public void setChildClick(ResultExpandableListAdapter.ChildClick l) {
        if (mAdapter != null) {
            mAdapter.setChildClick(l);
        }
    }

    @Override
    public void onEvent(final Event event) {
        if (event == null || mAdapter == null) {
            return;
        }
        // Events that arrive off the main thread are posted to this view, so the adapter is only
        // touched on the UI thread.
        if (Commons.isInMainThread()) {
            mAdapter.onEventInUiThread(event);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.onEventInUiThread(event);
                }
            });
        }
    }

    public void remvoeItem(int posid) {
        if (mAdapter != null) {
            mAdapter.removeItem(posid);
        }
    }

    public void reportCmLite() {
        cmlite_resultpage_new report = new cmlite_resultpage_new();
        report.isslide(isslide);
        report.pageid(mPadInfo.mFromPage);
        report.realcardnum(mAdapter != null ? mAdapter.show_num() : 0);
        report.totalcardnum(mAdapter != null ? mAdapter.card_num() : 0);
        // isrecommend is 1 when there is no adapter or the adapter has no cards, otherwise 2.
        report.isrecommend(mAdapter != null ? (mAdapter.card_num() == 0 ? 1 : 2) : 1);
        report.isfirst(!isfirst ? 2 : 1);
        if (adder != null) {
            // Both stay times come from the same timer that onPause and onResume pause and resume.
            report.realstaytime(adder.end());
            report.siglestaytime(adder.firstPause());
        }
        report.report();

        if (mAdapter != null) {
            // If the adapter holds a wizard card of type WizardsItem, that card sends its own
            // report alongside the page report.
            BottomItem wizardItem = mAdapter.getCmWizardItem();
            if (null != wizardItem && wizardItem instanceof WizardsItem) {
                ((WizardsItem) wizardItem)._report();
            }
        }
    }
}
