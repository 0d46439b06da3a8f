/*
 * Shows a guide screen for turning the quick camera setting on or off, with the on/off value kept
 * by ServiceConfigManager. onCreate inflates the layout and reports a show event with code 14. It
 * then binds the views, fills the texts and click listeners, and draws the controls from the
 * stored flag through setButtonStatus. The enable button and the underlined disable link each
 * write the flag, redraw through setButtonStatus, report their own code and log a named event. A
 * pre-draw listener reveals the guide images once the image area has a width.
 */
package com.alterel.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.commonactivity.GATrackedBaseFragmentActivity;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.kinfoc.FBInfocClient;
import com.alterel.ui.boost.report.cmlite_booster_show;
import com.alterel.ui.widget.FlatTitleLayout;
import com.alterel.util.DimenUtils;
import com.alterel.util.MiscUtils;
import com.alterel.util.PhonePadUtils;

/**
 * 引导用户开启或关闭一键快拍
 *
 */
public class QCameraSettingActivity extends GATrackedBaseFragmentActivity implements FlatTitleLayout.OnTitleClickListener{
    private FrameLayout mImgLayout;
    private TextView mTitleTextView;
    private TextView mContentTextView;
    private FrameLayout mBtnLayout;
    private Button mBottomBtn;
    private TextView mBottomBtnText;
    private ImageView mImgViewOnetap;
    private ImageView mImgViewOnetapBg;

    private TextView mDisableTv;
    private int mImgWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qcamera_setting);
		new cmlite_booster_show().show((byte)14);
        initView();
        initData();
        setButtonStatus();
        initTitleView();
    }
    
    /**
     * Draws the controls from the stored flag. When it is on, the static "enabled" label and the
     * disable link show and the button is hidden and disabled. When it is off, the reverse holds.
     * Both click handlers call this after writing the flag, so the screen always mirrors the
     * stored value.
     */
    private void setButtonStatus(){
    	if(ServiceConfigManager.getInstanse(this).getQuickCameraOn()){
    		mBottomBtnText.setVisibility(View.VISIBLE);
    		mBottomBtnText.setText(getString(R.string.quick_camera_setting_enabled));
    		mBottomBtn.setVisibility(View.GONE);
    		mBottomBtn.setEnabled(false);
    		
    		mDisableTv.setVisibility(View.VISIBLE);
    		// Paint.setFlags replaces the paint's whole flag set rather than adding the underline
    		// bit to it.
    		mDisableTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    		mDisableTv.setEnabled(true);
    	}else{
    		mBottomBtn.setVisibility(View.VISIBLE);
    		mBottomBtn.setEnabled(true);
    		mBottomBtn.setText(getString(R.string.quick_camera_setting_enable));
    		mBottomBtnText.setVisibility(View.GONE);
    		
    		mDisableTv.setVisibility(View.GONE);
    		mDisableTv.setEnabled(false);
    	}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initTitleView() {
        FlatTitleLayout titleLayout = (FlatTitleLayout) findViewById(R.id.widget_title_layout);
        titleLayout.setBackgroundResource(R.drawable.task_title_repeat);
        titleLayout.setMenuVisibility(View.GONE);
        titleLayout.setTitle(getString(R.string.quick_camera_title));
        titleLayout.setOnTitleClickListener(this);
    }

    /**
     * Starts this screen with an explicit intent, using the caller's context.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, QCameraSettingActivity.class);
        context.startActivity(intent);
    }

    private void initView() {
        mImgLayout = (FrameLayout) findViewById(R.id.imgLayout);
        mDisableTv = (TextView) findViewById(R.id.disable_link);
        mTitleTextView = (TextView) findViewById(R.id.guideTitleTv);
        mContentTextView = (TextView) findViewById(R.id.guideContentTv);
        mBtnLayout = (FrameLayout) findViewById(R.id.btnLayout);
        mBottomBtn = (Button) findViewById(R.id.addTapBtn);
        mBottomBtn.getPaint().setFakeBoldText(true);
        mBottomBtnText = (TextView) findViewById(R.id.addedTapBtn);
        mImgViewOnetap = (ImageView) findViewById(R.id.onetap_icon);
        mImgViewOnetapBg = (ImageView) findViewById(R.id.onetap_bg);


        // onPreDraw runs before every frame. The mImgWidth == 0 guard makes the body run once the
        // layout reports a non-zero width, and it repeats on later passes while the width is still
        // 0. Returning true lets each draw go ahead.
        ViewTreeObserver observer = mImgLayout.getViewTreeObserver();
        observer.addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (mImgWidth == 0) {
                            mImgWidth = mImgLayout.getWidth();

                            // 如果是pad且高不大于宽, 图片取宽高较小值的2/3
                            if(PhonePadUtils.getInstance().isPad()) {
                                int disHeight = MiscUtils.getScreenHeight();
                                int disWidth = MiscUtils.getScreenWidth();

                                // disWidth becomes the smaller screen side. For 1280x800, height
                                // 800 <= width 1280, so disWidth = 800, which equals the height,
                                // giving mImgWidth = 800 * 2 / 3 = 533. For 800x1280, disWidth
                                // stays 800, which is not equal to 1280, so the layout width is
                                // kept.
                                if(disHeight <= disWidth) {
                                    disWidth = disHeight;
                                }

                                mImgWidth = mImgLayout.getWidth();
                                if(disWidth == disHeight) {
                                    mImgWidth = disWidth * 2 / 3;
                                }
                            }

                            mImgViewOnetapBg.setImageResource(R.drawable.img_1tap_guide_bg);

                            // The two guide images are left in their layout visibility when
                            // DimenUtils.isSmallXSize() returns true.
                            if (!DimenUtils.isSmallXSize()) {
                                mImgViewOnetapBg.setVisibility(View.VISIBLE);
                                mImgViewOnetap.setVisibility(View.VISIBLE);
                            }
                        }

                        return true;
                    }
                });
    }

    private void initData() {
    	ServiceConfigManager.getInstanse(this).setQuickCameraNewTag();
        mBtnLayout.setVisibility(View.VISIBLE);
        mTitleTextView.setText(getString(R.string.quick_camera_title));
        mContentTextView.setText(getString(R.string.quick_camera_setting_des));
        
        mDisableTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Writes false, redraws the controls so the link disappears and the enable button
				// returns, then reports code 16 and logs the disable event.
				ServiceConfigManager.getInstanse(QCameraSettingActivity.this).setQuickCamera(false);
		        setButtonStatus();
		        new cmlite_booster_show().show((byte)16);
		        FBInfocClient.getInst().logEvent("click_disable_qcamera");
			}
		});
        
        mBottomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the mirror of the disable handler: it writes true, redraws, and reports
                // code 15.
                ServiceConfigManager.getInstanse(QCameraSettingActivity.this).setQuickCamera(true);
                setButtonStatus();
                new cmlite_booster_show().show((byte)15);
                FBInfocClient.getInst().logEvent("click_enable_qcamera");
            }
        });
    }

    @Override
    public void onTitleClick(FlatTitleLayout.ClickType type) {
        // Only BACK is handled; any other click type is ignored.
        switch (type) {
            case BACK:
                onBackPressed();
                break;
        }
    }
}
