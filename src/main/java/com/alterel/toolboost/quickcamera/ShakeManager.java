/*
 * Process-wide singleton that opens the quick camera when the phone is shaken while the keyguard
 * is showing. onCreate and onDestroy post init and uninit to the background thread; init creates
 * the keyguard lock, vibrator, camera-exit receiver and shake listener, whose callback runs a
 * chain of checks before disabling a non-secure keyguard and starting CameraProxyActivity.
 * setScreenOn, fed with screen states, starts the listener and a timed guide overlay when the
 * screen comes on, and stops the listener and restores the keyguard when it goes off. The keyguard
 * is also restored when CameraProxyActivity broadcasts CAMERA_EXIT_ACTION. setScreenOn only starts
 * the listener once init has created it.
 */
package com.alterel.toolboost.quickcamera;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alterel.boost.R;
import com.alterel.common.CMLogWrapper;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.security.utils.Logg;
import com.alterel.ui.boost.report.cmlite_booster_show;
import com.alterel.ui.process.BoostCloudConfig;
import com.alterel.util.MiscUtils;
import com.alterel.util.PackageUtil;
import com.alterel.util.TypeToastManager;
import com.alterel.watcher.BackgroundThread;
import com.drarivik.cleaner.receiver.ScreenState;
import com.ixvatra.security.MoSecurityApplication;

public class ShakeManager {
	/**
	 * Broadcast by CameraProxyActivity and received by QCameraExitReceiver, which re-enables the
	 * keyguard.
	 */
	public static final String CAMERA_EXIT_ACTION = "quick.camera.exit.action";

	private SenorShakeListener mShakeListener;
	private KeyguardManager mKeyguardManager;  
	private Context mContext;
	private QCameraExitReceiver mQCameraExitReceiver = new QCameraExitReceiver();
	private Vibrator mVibrator;
	
	/**
	 * Elapsed-realtime time of the last shake that launched the camera; rejected shakes do not
	 * update it.
	 */
	private long mLastShakeTime = 0;

	private static volatile ShakeManager mInst;
	
	/**
	 * True while this manager holds the keyguard disabled; guarded by synchronizing on this.
	 */
	private Boolean mbLockerClosed;
	private KeyguardManager.KeyguardLock mKeyguardLock;

	private ShakeManager(){
		mContext = MoSecurityApplication.getInstance().getApplicationContext();
		mbLockerClosed = false;
	}
	
	/**
	 * Double-checked locking on a volatile field so only one instance is built across threads.
	 */
	public static ShakeManager getInst(){
		if (mInst != null){
			return mInst;
		}else{
			synchronized(ShakeManager.class){
				if (mInst == null){
					mInst = new ShakeManager();
				}
			}
			return mInst; 
		}
	}
	
	/**
	 * Returns before init has run, since init is only posted to the background thread.
	 */
	public synchronized void onCreate(){ 
		BackgroundThread.getHandler().post(new Runnable(){
			@Override
			public void run(){    
				init();  		
			}   
		});
	}
	
	public synchronized void onDestroy(){
		BackgroundThread.getHandler().post(new Runnable(){
			@Override
			public void run(){    
				try{
					dismissGuide();
					uninit();
				}catch(Exception e){
					
				}
			}   
		});
	}
	
	@TargetApi(16)
	private void init(){
		mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
		mKeyguardLock = mKeyguardManager.newKeyguardLock("QuickCamera");
		mVibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
		//注册相机退出的时候恢复键盘锁
		mContext.registerReceiver(mQCameraExitReceiver, new IntentFilter(CAMERA_EXIT_ACTION));
		
		mShakeListener = new SenorShakeListener(mContext);
		mShakeListener.setmShakeListener(new SenorShakeListener.OnShakeListener(){
			@Override
			public void onShake() {
				//摇动时间间隔
				if (SystemClock.elapsedRealtime() - mLastShakeTime < 2000){
					return;
				}
	
				//云配置开关
				if (!BoostCloudConfig.QCamera.isCloudSwitchOn()){
					CMLogWrapper.boostFuncLog("isCloudSwitchOn false , Exit");
					return;
				}
				
				//只能Lock后打开
				if(!mKeyguardManager.inKeyguardRestrictedInputMode()){
					CMLogWrapper.boostFuncLog("Not in Locker , Exit1");
					return;
				}
				
				//查询锁屏状态
				if (Build.VERSION.SDK_INT >= 16 && !mKeyguardManager.isKeyguardLocked()){
					CMLogWrapper.boostFuncLog("Not in Locker , Exit2");
					return;
				}
				
				//快捷相机打开后，退出
				boolean bIsQCameraRunning = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).isQuickCameraRunning();
				// If the flag is set but the top package is not a camera, the shake still goes on.
				if (bIsQCameraRunning) {
					String topPkg = PackageUtil.getTopPkg21SDK();
					if(topPkg != null && topPkg.toLowerCase().contains("camera")){
						CMLogWrapper.boostFuncLog("isQuickCameraRunning , Exit " + topPkg);
						return;
					}
					else{
						CMLogWrapper.boostFuncLog("isQuickCameraRunning , Exit??? warning?? No!! " + topPkg);
					}
				}

				//UI开关
				if (!ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).getQuickCameraOn()){
					CMLogWrapper.boostFuncLog("getQuickCameraOn false , Exit");
					return;
				}
				
				//屏幕亮屏
				int iScreenState = ScreenState.getInst().getState();
				if ( iScreenState == ScreenState.STATE_OFF ){
					CMLogWrapper.boostFuncLog(" ScreenState false , Exit " + iScreenState);
					return;
				}

				//摇动时间间隔
				mLastShakeTime = SystemClock.elapsedRealtime();
				
				try{
					dismissGuide();
				}catch(Exception e){
					
				}

				// On API 17 and above with a password lock, checkDisableLocker stops this and
				// CameraProxyActivity uses the secure camera action instead.
				disableLocker();
				Intent intent = new Intent(mContext, CameraProxyActivity.class);
				if (Build.VERSION.SDK_INT >= 11){
					// NEW_TASK is needed to start an activity from an application context;
					// CLEAR_TASK drops any earlier proxy task.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				mVibrator.vibrate(200);
			}
		});

		//记录第一次使用时间
		if (ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).getQuickCameraFirstTime() == 0) {
			ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setQuickCameraFirstTime();
		}
	}
	
	/**
	 * Restores the keyguard before unregistering the receiver and stopping the listener.
	 */
	private void uninit(){
		enableLocker();
		
		mContext.unregisterReceiver(mQCameraExitReceiver);
		
		if (mShakeListener != null){
			mShakeListener.stop();
		}
	}
	
	private void disableLocker()
	{
		if ( checkDisableLocker() ) {
			synchronized (this) {
				if ( !mbLockerClosed && mKeyguardLock != null )
				{
					mbLockerClosed = true;
					mKeyguardLock.disableKeyguard();
				}
			}
		}
	}
	
	private void enableLocker()
	{
		if ( checkDisableLocker() ) {
			synchronized (this) {
				if ( mbLockerClosed && mKeyguardLock != null )
				{
					mbLockerClosed = false;
			        mKeyguardLock.reenableKeyguard();
				}
			}
		}
	}
	
	//开关灯
	public void setScreenOn(final int iState) {
		// 只有云配置打开的时候才处理
		if ( ! BoostCloudConfig.QCamera.isCloudSwitchOn() ) {
			return;
		}
		
		// On screen on, the listener starts and the guide is attempted 500 ms later, both only
		// while the quick camera setting is on.
		if (ScreenState.STATE_ON == iState){
			BackgroundThread.getHandler().post(new Runnable(){
				@Override
				public void run(){
					if (ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).getQuickCameraOn()){
						//开启Listener
						if (mShakeListener != null){
							mShakeListener.start();
						}
						//开启guide
						BackgroundThread.getHandler().postDelayed(new Runnable() {
							@Override
							public void run() {
								try{
									showGuide();
								}catch(Exception e){
									
								}
							}
						}, 500);
					}
				}
			});
		}
		else if (ScreenState.STATE_OFF == iState){
			BackgroundThread.getHandler().post(new Runnable(){
				@Override
				public void run(){
					// Runs only if the listener was working, then restores the keyguard and clears
					// the running flag.
					if (mShakeListener != null && mShakeListener.isWorking()){
						mShakeListener.stop();
						enableLocker();
						ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setQuickCameraRunning(false);
					}
				}
			});
		}
		else if (ScreenState.STATE_PRESENT == iState){
			try{
				dismissGuide();
			}catch(Exception e){
				
			}
		}
	}
	
	/**
	 * 30,7,3,0
	 */
	private synchronized void showGuide() {
		// Shown only after getUsedOneTapMain is true; a first time later than now also returns.
		if (!ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).getUsedOneTapMain()) {
			return;
		}
		
		long firstTime = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).getQuickCameraFirstTime();
		long now = System.currentTimeMillis();
		long time = now - firstTime;
		if (time <= 0) {
			return;
		}
		
		// Bits 0x01, 0x10, 0x100 and 0x1000 mark the 30, 7, 3 and 0 day milestones; each call sets
		// at most one bit, the first clear one in that order whose span has passed. At 8 days with
		// mask 0, successive calls set 0x10, then 0x100, then 0x1000, showing the guide three
		// times, then return.
		int mask = ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).getQuickCameraUsedDayMask();
		if (time / (DateUtils.DAY_IN_MILLIS * 30) > 0 && (mask & 0x01) == 0) {
			mask |= 0x01;
			Logg.d("30 DAY");
		} else if (time / (DateUtils.DAY_IN_MILLIS * 7) > 0 && (mask & 0x10) == 0) {
			mask |= 0x10;
			Logg.d("7 DAY");
		} else if (time / (DateUtils.DAY_IN_MILLIS * 3) > 0 && (mask & 0x100) == 0) {
			mask |= 0x100;
			Logg.d("3 DAY");
		} else if (time > 0 && (mask & 0x1000) == 0) {
			mask |= 0x1000;
			Logg.d("0 DAY");
		} else {
			return;
		}
		
		ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setQuickCameraUsedDayMask(mask);
		
		// The view is inflated once and reused until dismissGuide drops it, so the next show
		// inflates a new one.
		if (mView == null) {
			mView = LayoutInflater.from(mContext).inflate(R.layout.qcamera_guide_layout_on_locker, null);

			ImageView closeView = (ImageView) mView.findViewById(R.id.closeView);
			closeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {	
					try{
						dismissGuide();
					}catch(Exception e){
						
					}
				}
			});
		}
		
		if (mWManager == null) {
			mWManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			wmParams = new WindowManager.LayoutParams();
	        // A system-error window type with FLAG_SHOW_WHEN_LOCKED lets the guide appear over the
	        // keyguard without taking focus.
	        wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

			wmParams.format = PixelFormat.TRANSLUCENT;

			wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;

			wmParams.gravity = Gravity.CENTER;

			// Four fifths of the screen width, for example 864 pixels on a 1080-pixel screen.
			wmParams.width = MiscUtils.getScreenWidth() * 4/5;

			wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			wmParams.windowAnimations = R.style.lockerNotification;
		}
		
		// Added only when not already attached; the new Handler uses the calling thread's looper,
		// which is the background thread when reached through setScreenOn, and removes the guide
		// after 10 seconds.
		if (mView != null && mView.getParent() == null){
			TypeToastManager.showWindow(mWManager, mView, wmParams);
			cmlite_booster_show infoc = new cmlite_booster_show();
			infoc.show((byte)13);
			
			new Handler().postDelayed(new Runnable(){
				@Override 
				public void run() {		
					try{
						dismissGuide();
					}catch(Exception e){
						
					}
				}
			}, 10000);
		}
	}
	
    private WindowManager.LayoutParams wmParams;
    private WindowManager mWManager;
    private View mView;
	/**
	 * Does nothing unless the view is attached, so repeated calls from the timer, close button and
	 * screen events are harmless.
	 */
	private synchronized void dismissGuide(){
		if ( mWManager != null && mView != null && mView.getParent() != null ) {
			mWManager.removeView(mView);
			mView = null;
		}
	}
	
	/**
	 * Returns false on API 17 and above when a password lock is set, so disableLocker and
	 * enableLocker never touch a secure keyguard.
	 */
	private boolean checkDisableLocker(){
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
			if ( KeyguardUtils.isPasswordLocked(MoSecurityApplication.getInstance()) ) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Registered in init and unregistered in uninit.
	 */
	private class QCameraExitReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logg.e("Camera Exit..!!");
			enableLocker();
			enableLocker();
		}
	};
}
