/*
 * Shows a guide screen for adding a shortcut to the process cleaner activity on the current
 * launcher. onCreate asks LauncherUtil once whether that shortcut already exists. If it does, an
 * "added" label is shown; if not, an add button is shown. Tapping the button disables it, starts a
 * fade-out, has ProcessManagerActivity create the shortcut, and sets the in-memory
 * isShortCutCreated flag. When the fade-out ends, the button is swapped for a label that fades in.
 * A pre-draw listener reveals the guide image and caption once the image area has a width.
 */
package com.alterel.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.common.Commons;
import com.alterel.common.LauncherUtil;
import com.alterel.commonactivity.GATrackedBaseFragmentActivity;
import com.alterel.settings.LocalWebActivity;
import com.alterel.ui.process.ProcessManagerActivity;
import com.alterel.ui.widget.FlatTitleLayout;
import com.alterel.util.MiscUtils;
import com.alterel.util.PhonePadUtils;

public class WidgetGuideActivity extends GATrackedBaseFragmentActivity implements FlatTitleLayout.OnTitleClickListener {
    private FrameLayout mImgLayout;
    private TextView mTitleTextView;
    private TextView mContentTextView;
    private TextView mImgTextView;
    private FrameLayout mBtnLayout;
    private Button mBottomBtn;
    private TextView mBottomBtnText;
    private ImageView mImgViewOnetap;
    private ImageView mImgViewOnetapBg;

    private TextView mQuestionTv;
    private int mImgWidth = 0;

    /**
     * Both are built by initAnimation and chained: the end of alphaOut on the button starts
     * alphaIn on the label.
     */
    private  AlphaAnimation alphaIn;
    private  AlphaAnimation alphaOut;
    /**
     * Seeded in onCreate from the launcher check and set true after a tap. This class never stores
     * it anywhere else, so it is rebuilt on each creation.
     */
    private boolean isShortCutCreated = false;
    /**
     * Reset to 0 in onCreate and set to 1 by the add click through setShortcutClickValue.
     */
    private int mClickTapBtn = 0;

    private static String[] mNo1TapBrands = new String[] {
            "meizu"
    };


    /**
     * Returns true unconditionally.
     */
    public static boolean isSupportWidget() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mClickTapBtn = 0;
        setContentView(R.layout.activity_widget_guide);
        // The launcher name is used to check for a shortcut to the class path from
        // acquireProcessCleanerActivityClassPath. The result picks which control is shown below.
        final String curLauncher = LauncherUtil.getInst().getCurrentLauncherName(false);
        isShortCutCreated = LauncherUtil.getInst().checkShortcutExists(curLauncher, LauncherUtil.acquireProcessCleanerActivityClassPath());
        initView();
        initData();
        if(getShortcutCreated()) {
            mBottomBtnText.setVisibility(View.VISIBLE);
        	mBottomBtnText.setText(R.string.tap_added);
        	mBottomBtn.setVisibility(View.GONE);;
        	mBottomBtn.setEnabled(false);
        } else {
        	mBottomBtn.setEnabled(true);;
        	mBottomBtn.setText(R.string.tap_add);
        	// The listener reads alphaOut, which initAnimation assigns later in onCreate. This
        	// works because a click can only arrive after onCreate returns. Without the
        	// initAnimation call, startAnimation would receive null.
        	mBottomBtn.setOnClickListener(new View.OnClickListener() {
    
                @Override
                public void onClick(View view) {
                    // 记录用户点击了添加按钮
                    setShortcutClickValue(1);
                    
                    // Disabling first keeps a second tap during the one-second fade from creating
                    // another shortcut.
                    mBottomBtn.setEnabled(false);;
                    mBottomBtn.startAnimation(alphaOut);
                    // 创建快捷方式图标
                    ProcessManagerActivity.createShortcut(false);
                    // 设置为已创建快捷图标
                    setShortcutCreatedState(true);
                }
            });
        	
        	mBottomBtnText.setVisibility(View.GONE);
        	mBottomBtn.setVisibility(View.VISIBLE);
        }
        // Passing false makes the label read tap_added after the fade-out.
        initAnimation(false);
        initTitleView();
    }

    public boolean getShortcutCreated() {
        return isShortCutCreated;
    }

    public void setShortcutCreatedState(boolean set) {
        isShortCutCreated = set;
    }

    public void setShortcutClickValue(int set){
    	mClickTapBtn = set;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        reportGuideShowInfo();
    }

    private void reportGuideShowInfo() {
    }

    private void initTitleView() {
        FlatTitleLayout titleLayout = (FlatTitleLayout) findViewById(R.id.widget_title_layout);
        titleLayout.setBackgroundResource(R.drawable.task_title_repeat);
        titleLayout.setMenuVisibility(View.GONE);
        titleLayout.setTitle(getResources().getString(R.string.widget_guide_title));
        titleLayout.setOnTitleClickListener(this);
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, WidgetGuideActivity.class);
        context.startActivity(intent);
    }

    /**
     * Binds every view field that onCreate and the animation listener use, so it must run before
     * them. It hides the image caption until the pre-draw listener shows it.
     */
    private void initView() {
        mImgLayout = (FrameLayout) findViewById(R.id.imgLayout);
        mQuestionTv = (TextView) findViewById(R.id.questionTv);
        mImgTextView = (TextView) findViewById(R.id.guideImgTitleTv);
        mImgTextView.setVisibility(View.GONE);
        mTitleTextView = (TextView) findViewById(R.id.guideTitleTv);
        mContentTextView = (TextView) findViewById(R.id.guideContentTv);
        mBtnLayout = (FrameLayout) findViewById(R.id.btnLayout);
        mBottomBtn = (Button) findViewById(R.id.addTapBtn);
        mBottomBtn.getPaint().setFakeBoldText(true);
        mBottomBtnText = (TextView) findViewById(R.id.addedTapBtn);
        mImgViewOnetap = (ImageView) findViewById(R.id.onetap_icon);
        mImgViewOnetapBg = (ImageView) findViewById(R.id.onetap_bg);


        ViewTreeObserver observer = mImgLayout.getViewTreeObserver();
        observer.addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The guard makes the body run once the layout has a non-zero width.
                        // Unlike the quick camera screen, it always reveals the background, the
                        // caption and the icon.
                        if (mImgWidth == 0) {
                            mImgWidth = mImgLayout.getWidth();

                            // 如果是pad且高不大于宽, 图片取宽高较小值的2/3
                            if(PhonePadUtils.getInstance().isPad()) {
                                int disHeight = MiscUtils.getScreenHeight();
                                int disWidth = MiscUtils.getScreenWidth();

                                // For a 2048x1536 pad, disWidth becomes 1536, which equals the
                                // height, so mImgWidth = 1536 * 2 / 3 = 1024. In portrait, the
                                // sides differ and the layout width is kept.
                                if(disHeight <= disWidth) {
                                    disWidth = disHeight;
                                }

                                mImgWidth = mImgLayout.getWidth();
                                if(disWidth == disHeight) {
                                    mImgWidth = disWidth * 2 / 3;
                                }
                            }

                            mImgViewOnetapBg.setImageResource(R.drawable.img_1tap_guide_bg);
                            mImgViewOnetapBg.setVisibility(View.VISIBLE);
                            mImgTextView.setVisibility(View.VISIBLE);
                            mImgViewOnetap.setVisibility(View.VISIBLE);
                        }

                        return true;
                    }
                });
    }

    private void initData() {
        mBtnLayout.setVisibility(View.VISIBLE);
        mTitleTextView.setText(R.string.ProCleaner_name);
        mContentTextView.setText(R.string.tap_click_result);
        // The question link is hidden, but its listener is still wired to open LocalWebActivity
        // through Commons.startActivity.
        mQuestionTv.setVisibility(View.GONE);
        mQuestionTv.setEnabled(true);
        mQuestionTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WidgetGuideActivity.this, LocalWebActivity.class);
                Commons.startActivity(WidgetGuideActivity.this, intent);
            }
        });
    }

    /**
     * Builds two 1000 ms fades. fillAfter keeps the final alpha once each ends, so the faded-out
     * button stays invisible until it is set to GONE. isButtonAnim is copied into a final local so
     * the listener can read it; true would show popup_stop instead of tap_added.
     */
    private void initAnimation(boolean isButtonAnim){
        alphaIn = new AlphaAnimation(0.0f , 1.0f ) ;
        alphaIn.setDuration(1000);
        alphaIn.setFillAfter(true);

        alphaOut = new AlphaAnimation(1.0f , 0.0f ) ;
        alphaOut.setDuration(1000);
        alphaOut.setFillAfter(true);

        final boolean curButton = isButtonAnim;

        alphaOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // When the fade-out ends, the button is removed and disabled, and the label fades
                // in with the chosen text.
                mBottomBtn.setVisibility(View.GONE);
                mBottomBtn.setEnabled(false);
                mBottomBtnText.startAnimation(alphaIn);
                mBottomBtnText.setVisibility(View.VISIBLE);
                if(curButton){
                    mBottomBtnText.setText(R.string.popup_stop);
                }else{
                    mBottomBtnText.setText(R.string.tap_added);
                }
            }
        });
    }

    @Override
    public void onTitleClick(FlatTitleLayout.ClickType type) {
        // BACK goes to onBackPressed; every other click type is ignored.
        switch (type) {
            case BACK:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
