/*
 * Shows one floating tip window over other apps and removes it after a delay. show first removes
 * any tip still attached, builds top-aligned window parameters, inflates the tip layout with the
 * message and arrow offset, adds it through TypeToastManager, and then posts a delayed dismiss on
 * a new Handler. dismiss cancels that pending callback and removes the view; the shared root field
 * is the only record of whether a tip is on screen. The three show_TIPS_* methods forward to
 * static methods on FloatGuideConfiguration.
 */
package com.alterel.ui.app;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.util.DimenUtils;
import com.alterel.util.TypeToastManager;
import com.ixvatra.security.MoSecurityApplication;

public class FloatGuide{
	private WindowManager   mWm = null;
	private Context mContext = null;
	/**
	 * View currently added to the window manager, or null when no tip is shown; dismiss checks it
	 * before removing anything.
	 */
	View root = null;
	
	Handler mHandler = null;

	private LayoutInflater mInflater;
	
	private FloatGuide(){
		// Uses the application context from MoSecurityApplication, so the singleton holds no
		// activity.
		mContext = MoSecurityApplication.getInstance();
		mWm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		mInflater = LayoutInflater.from(mContext);
	}
	
    private static FloatGuide mInstance = new FloatGuide();  
    public static FloatGuide getInstance() {  
        return mInstance;  
    }
	
	private Runnable mDismissRunnable = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};
	/**
	 * 
	 * @param context
	 * @param voffset 提示窗竖直方向偏移位置
	 * @param arrowHoffset 箭头offset
	 * @param time 显示时间
	 * @param msg  tip
	 */
	public synchronized void show(Context context, int voffset, int arrowHoffset, long time, CharSequence msg){
		// Removing the earlier tip first keeps at most one window attached and cancels its pending
		// dismiss.
		dismiss();
		WindowManager.LayoutParams p = layout(context, voffset);
		View root = initTipsView(arrowHoffset, msg);
		TypeToastManager.showWindow(mWm, root,p);
		
		// new Handler() binds to the calling thread's Looper, so show needs a Looper thread; the
		// tip is removed after time milliseconds.
		mHandler = new Handler();
		mHandler.postDelayed(mDismissRunnable, time);
	}
	
	private View initTipsView(int arrowHoffset, CharSequence msg){
		root = mInflater.inflate(R.layout.float_guide_0, null);
		
		View arrow = root.findViewById(R.id.arrow);
		final TextView content = (TextView)root.findViewById(R.id.content);
		content.setText(msg);
		// An offset of zero or less hides the arrow, but its left margin is still set below.
		if(arrowHoffset <= 0){
			root.findViewById(R.id.arrow).setVisibility(View.GONE);
		}
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
		lp.leftMargin = arrowHoffset;
		
		return root;
	}
	
    public synchronized void dismiss() {
    	// A second dismiss with root already null does nothing, so the delayed runnable and an
    	// explicit call can both run.
    	if (null != root) {
    		if(mHandler != null){
    			mHandler.removeCallbacks(mDismissRunnable);
    			mHandler = null;
    		}
    		mWm.removeView(root);
    		root = null;
    	}
    }
	
	private WindowManager.LayoutParams layout(Context context, int voffset) {
		WindowManager.LayoutParams p = new WindowManager.LayoutParams();
		p.gravity = Gravity.TOP;
        p.format = PixelFormat.RGBA_8888;
        p.height = DimenUtils.dp2px(60.0f);
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		p.type = WindowManager.LayoutParams.TYPE_PHONE;
		p.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		p.y = voffset;
		
	    p.type = WindowManager.LayoutParams.TYPE_PHONE;
		p.format = PixelFormat.RGBA_8888;
		
		// This assignment replaces the FLAG_WATCH_OUTSIDE_TOUCH value set above, so the window
		// ends up not focusable and not touch modal.
		p.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		p.packageName = context.getApplicationContext().getPackageName();
		return p;
	}
	
	

    public void show_TIPS_DISABLE() {
    	FloatGuideConfiguration.show_TIPS_DISABLE();
    }
    
    public void show_TIPS_ENABLE() {
    	FloatGuideConfiguration.show_TIPS_ENABLE();
    }

    public void show_TIPS_DISABLE_UPDATE() {
    	FloatGuideConfiguration.show_TIPS_DISABLE_UPDATE();
    }
}
