package com.alterel.acc.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.util.DimenUtils;
import com.alterel.util.TypeToastManager;

public class ToastWindow {
    private boolean mShowed;
	private Context mContext;
    private WindowManager mWinMgr;
    private RelativeLayout mRootView;
    private ImageView mIconIv;
    private TextView mDescTv;
    /**
     * Created on the constructing thread, so the timed close runs on that thread's looper.
     */
    private Handler mHandler;
    /**
     * Time in milliseconds from show until the window closes itself.
     */
    private long mDuration = 5000;
	public ToastWindow(Context context) {
		mContext = context;
	    mWinMgr = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		mHandler = new Handler();
	    initView();
	}
    public void show() {
        if (!mShowed) {
            if (mWinMgr != null && mRootView != null) {
                try {
                    TypeToastManager.showWindow(mWinMgr, mRootView, getLayoutParams());
                    mShowed = true;
                } catch (Exception e) {
                }
            }
            if (mShowed) {
                // Drops a close still pending from an earlier show, so an old timer cannot end
                // this showing early.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// An early manual close does not cancel this task; when it runs later,
						// close finds mShowed false and does nothing.
						ToastWindow.this.close();
					}
				}, mDuration);
            }
        }
    }
    
    public void close() {
        if (mShowed) {
            // If removeView throws, mShowed stays true, so a later close tries again.
            if (mWinMgr != null && mRootView != null) {
                try {
                    mWinMgr.removeView(mRootView);
                    mShowed = false;
                } catch (Exception e) {
                }
            } 
        }
        
    }
    
    public void setDesc(CharSequence desc) {
    	// A null or empty text is ignored and the previous text stays.
    	if (!TextUtils.isEmpty(desc)) {
    		mDescTv.setText(desc);
    	}
    }
    
	private void initView() {
		int padding = DimenUtils.dp2px(20);
		mRootView = new RelativeLayout(mContext);
		mRootView.setId(R.id.toast_window_root);
	    ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    mRootView.setLayoutParams(rootParams);
	    mRootView.setBackgroundResource(R.drawable.toast_window_bg);
	    
	    mIconIv = new ImageView(mContext);
	    mIconIv.setId(R.id.toast_window_icon);
	    mIconIv.setImageResource(R.drawable.main_icon);
	    RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams
	    		(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    iconParams.setMargins(padding, padding, 0, padding);
	    iconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
	    mRootView.addView(mIconIv, iconParams);
	    
	    mDescTv = new TextView(mContext);
	    mDescTv.setId(R.id.toast_window_desc);
	    mDescTv.setTextColor(Color.BLACK);
	    RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams
	    		(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    descParams.setMargins(DimenUtils.dp2px(10), padding, padding, padding);
	    descParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
	    // The text sits to the right of the icon, which needs the icon's id set above.
	    descParams.addRule(RelativeLayout.RIGHT_OF, mIconIv.getId());
	    mRootView.addView(mDescTv, descParams);
	}
    
    /**
     * New params are built on every show, so the current screen size is used each time.
     */
    private WindowManager.LayoutParams getLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // The window is the screen width less 20 dp on each side; e.g. a 1080 px screen at density
        // 3 gives 1080 − 120 = 960 px.
        layoutParams.width = DimenUtils.getScreenWidth() - DimenUtils.dp2px(20) * 2;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // With TOP gravity the window starts three quarters of the way down the screen; e.g. 1440
        // px on a 1920 px screen.
        layoutParams.y = DimenUtils.getScreenHeight() * 3/4;
        layoutParams.alpha = 0.85f;
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        layoutParams.packageName = mContext.getPackageName();

        return layoutParams;
    }
    
}
