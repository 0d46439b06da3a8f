/*
 * Launches the device's still-image camera over the lock screen and tracks how that camera session
 * ends. onCreate builds the camera intent, pins it to a system camera package when several apps
 * answer, and on failure retries with the image-capture action while disabling a keyguard it owns.
 * The camera's result, the back key and the home key all lead to exitCamera, which runs once,
 * finishes the activity, broadcasts CAMERA_EXIT_ACTION if the activity lived at least two seconds,
 * and a second later clears the shared quick-camera-running flag and records the newest photo on a
 * background thread. onDestroy clears the flag again and re-enables any keyguard this activity
 * disabled.
 */
package com.alterel.toolboost.quickcamera;

import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.alterel.boost.R;
import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.kinfoc.FBInfocClient;
import com.alterel.processcleaner.EventBasedTitleActivity;
import com.alterel.security.utils.Logg;
import com.alterel.ui.boost.report.cmlite_booster_show;
import com.alterel.util.PackageUtil;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.util.PhoneModelUtils;

import java.util.List;

public class CameraProxyActivity extends EventBasedTitleActivity {
	/** MIUI V5 上让相机在锁屏时显示的 extra */
	public static final String EXTRA_SHOW_LOCKED_IN_MIUI = "ShowCameraWhenLocked";
	/** Android 4.2 及以上、密码锁屏时使用的相机 Action */
	public static final String SECURE_ACTION = "android.media.action.STILL_IMAGE_CAMERA_SECURE";

	/**
	 * Ties the camera launch to the check in onActivityResult; results with other codes are only
	 * passed to the superclass.
	 */
	private static final int REQUEST_CODE_CAMERA = 100;
	
	private PowerManager.WakeLock mLightenWakeLock;

	/**
	 * Kept in seconds because MediaStore date_added is in seconds; savePhotos uses it as the lower
	 * bound of its photo search window.
	 */
	private long mStartCameraTime = 0;
	/**
	 * Set by the delayed check in onPause so the quick-camera photo count is added at most once
	 * per activity instance.
	 */
	private boolean mbHadOpenedCamera = false;
	/**
	 * Makes exitCamera one-shot, since the home key, back key, camera result and onDestroy can
	 * each call it.
	 */
	private boolean mbCameraExited = false;
	/**
	 * Creation time in milliseconds, the base for the 1000 ms, 2000 ms, 5 s and 60 s thresholds
	 * below.
	 */
	private long mActiveTime = 0;
	
	private KeyguardManager.KeyguardLock mKeyguardLock;
	private KeyguardManager mKeyguardManager;  
	/**
	 * True only while this activity holds the keyguard disabled, so disableLocker and enableLocker
	 * stay paired.
	 */
	private Boolean mbLockerClosed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.style.FirewallSettingsStyle);
		setContentView(R.layout.activity_camera_proxy);
		
		// Lets this activity show above the lock screen so the camera can be started from there.
		getWindow().addFlags(
				  WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				);
		
		// Shared flag that ShakeManager reads to ignore shakes while the quick camera is open.
		ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setQuickCameraRunning(true);
		
		mStartCameraTime = System.currentTimeMillis() / 1000;
		mActiveTime = System.currentTimeMillis();
		
		// 启动相机.
		Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
		
		// 锁屏显示
		if (PhoneModelUtils.isMiuiV5()) {
			intent.putExtra(EXTRA_SHOW_LOCKED_IN_MIUI, true);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && KeyguardUtils.isPasswordLocked(this)) {
			// On a password-locked device the secure camera action opens the camera without
			// unlocking.
			intent.setAction(SECURE_ACTION);
		}
		
		List<ResolveInfo> actList = getPackageManager().queryIntentActivities(intent, 0);
		// With only one match no package is set; with several, each system app found overwrites
		// the package, so the last system app in the list wins.
		if (actList != null && actList.size() > 1) {			
			for (ResolveInfo act : actList) {
				if (act != null && act.activityInfo != null) {
					String pkgName = act.activityInfo.packageName;
					if (!TextUtils.isEmpty(pkgName) && PackageUtil.isSystemApp(pkgName)) {
						Logg.e(" System : " + pkgName);
						
						intent.setPackage(pkgName);
					} else {
						Logg.d(" Normal : " + pkgName);
					}
				}
			}
		}
		
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		boolean cameraStarted = false;
		// The boolean result decides whether the fallback below runs.
		cameraStarted = Commons.startActivityForResult(this, intent, REQUEST_CODE_CAMERA);
		if (!cameraStarted) {
			Logg.e("Faild step1,try again");
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraStarted = Commons.startActivityForResult(this, intent, REQUEST_CODE_CAMERA);
			// The keyguard lock exists only on this fallback path; elsewhere mKeyguardLock stays
			// null and disableLocker and enableLocker do nothing.
			mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			mKeyguardLock = mKeyguardManager.newKeyguardLock("QuickCameraProxy");
			disableLocker();
		}
		
		// When both attempts fail the activity finishes, and onDestroy then runs exitCamera and
		// enableLocker.
		if (!cameraStarted) {
			Logg.e("Kill self");
			finish();
		} else {
			cmlite_booster_show infoc = new cmlite_booster_show();
			infoc.show((byte)12);
		}
	}

	@Override
	public void dealHomeKey()
	{
		super.dealHomeKey();
		Logg.e("click home key");
		exitCamera(true);
	}

	@Override
	public void onBackPressed() {
		Logg.e("click back key");
		super.onBackPressed();
		exitCamera(true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logg.e("onActivityResult !!!" + resultCode);
		if (requestCode == REQUEST_CODE_CAMERA) {
			long activityActiveTime = System.currentTimeMillis() - mActiveTime;
			// A cancel that arrives within one second of creation, for example at 400 ms, is taken
			// as the camera returning at once and is ignored so the proxy stays open; a cancel at
			// 1500 ms exits.
			if (resultCode == RESULT_CANCELED && activityActiveTime < 1000) {
				Logg.e("The launchMode of the camera activity maybe abnormal!!!!");
				return;
			}
			exitCamera(true);
		}
	}
	
	/**
	 * Synchronized and flag-guarded so only the first caller schedules the cleanup and sends the
	 * broadcast.
	 */
	synchronized private void exitCamera(boolean finishself) {
		if (mbCameraExited) {
			return;
		}
		mbCameraExited = true;
		
		// Waits one second, then clears the running flag and runs the MediaStore query off the
		// main thread; any exception from savePhotos is swallowed.
		BackgroundThread.getHandler().postDelayed(new Runnable(){
			@Override
			public void run() {
				ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setQuickCameraRunning(false);
				try{
					savePhotos();
				}catch(Exception e){}
			}
		}, 1000);
		
		if ( finishself ) {
			finish();
		}
		
		long activeTime = System.currentTimeMillis() - mActiveTime;
		// An exit at 1500 ms sends no broadcast, so ShakeManager's receiver does not restore its
		// keyguard in that case.
		if(activeTime >= 2000){
			Intent i = new Intent(ShakeManager.CAMERA_EXIT_ACTION);
			sendBroadcast(i);
		}
	}

	private void savePhotos() {
		long interval = System.currentTimeMillis() - mActiveTime;
		// Buckets session length for reporting: 3000 ms reports 20, 30000 ms reports 18 plus an
		// event, 90000 ms reports 21.
		if (interval < 5000) {
			cmlite_booster_show infoc = new cmlite_booster_show();
			infoc.show((byte) 20);
		} else if (interval < 60000) {
			cmlite_booster_show infoc = new cmlite_booster_show();
			infoc.show((byte) 18);
			FBInfocClient.getInst().logEvent("action_launch_qcamera");
		} else{
			cmlite_booster_show infoc = new cmlite_booster_show();
			infoc.show((byte) 21);
		}
		
		ContentResolver cr = MoSecurityApplication.getInstance().getContentResolver();
		final Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// Finds images added strictly between the start second and 1800 seconds later, newest
		// first, with "limit 1" appended to the sort clause so at most one row returns.
		Cursor cursor = cr.query(uri, 
				null,  
				"date_added>? and date_added<?", 
				new String[] {String.valueOf(mStartCameraTime), String.valueOf(mStartCameraTime +1800)}, 
				"date_added desc limit 1");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// The DATA column holds the image's file path, which is stored in the config as a
				// recent quick photo.
				int _dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				String pic = cursor.getString(_dataColumn);
				Logg.e(" pic: " + pic);
				
				cmlite_booster_show infoc = new cmlite_booster_show();
				infoc.show((byte) 17);
				
				ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).addLast3QuickPhotos(pic);
			}
			cursor.close();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).setQuickCameraRunning(false);
		Logg.e(this + " onDestroy\n" + Build.MODEL + " " + Build.MANUFACTURER + " " + (System.currentTimeMillis() - mActiveTime));
		// finishself is false because the activity is already being destroyed; this does nothing
		// if an earlier call already exited.
		exitCamera(false);
		enableLocker();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Follows the sensor while running; onSaveInstanceState pins the orientation again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A new wake lock on each resume turns the screen on; onPause turns off reference counting
		// first so one release frees it.
		mLightenWakeLock = pm.newWakeLock(
				PowerManager.ACQUIRE_CAUSES_WAKEUP |
				PowerManager.FULL_WAKE_LOCK |
				PowerManager.ON_AFTER_RELEASE, "lightenWakeLock");
		mLightenWakeLock.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		if (mLightenWakeLock != null) {
			mLightenWakeLock.setReferenceCounted(false);
			mLightenWakeLock.release();
		}
		
		// Two seconds after pausing, a foreground package whose name contains "camera" counts as a
		// successful quick-camera launch.
		BackgroundThread.getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				String forgroundPkg = PackageUtil.getTopPkg21SDK();
				if (forgroundPkg != null && forgroundPkg.toLowerCase().contains("camera") && !mbHadOpenedCamera){
					mbHadOpenedCamera = true;
					Logg.i("Quick access camera success !!!! " + forgroundPkg);
					
					cmlite_booster_show infoc = new cmlite_booster_show();
					infoc.show((byte) 19);
					
					ServiceConfigManager.getInstanse(CameraProxyActivity.this).addQuickCameraPhotoCount();
				}
			};
		    }, 2000);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Pins the requested orientation to the current one, replacing the sensor orientation set
		// in onResume. (getDisplayOrientation gives rotation/Configuration values, which
		// setRequestedOrientation does not take; LOCKED keeps the current orientation.)
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
	}

	/**
	 * 获得当前屏幕应该是什么方向
	 */
	public int getDisplayOrientation()
	{
		Display display = getWindowManager().getDefaultDisplay();
		int rotation = display.getOrientation();        
		// A nonzero rotation is returned as-is; only at rotation 0 does the result come from the
		// Configuration orientation constants instead.
		if (rotation == 0)
		{
			Configuration config = getResources().getConfiguration();
			rotation = config.orientation;
			if(rotation == Configuration.ORIENTATION_UNDEFINED)
			{
				// 方向未定义时按屏幕宽高判断
				if(display.getWidth() == display.getHeight())
				{
					rotation = Configuration.ORIENTATION_SQUARE;
				}
				else
				{
					// For example a 720 by 1280 display gives portrait, and 1280 by 720 gives
					// landscape.
					rotation = display.getWidth() < display.getHeight() ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
				}
			}
		}
		return rotation;
	}
	
	private void disableLocker() {
		synchronized (mbLockerClosed) {
			// Disables the keyguard at most once until enableLocker reverses it.
			if ( !mbLockerClosed && mKeyguardLock != null )
			{
				mbLockerClosed = true;
				mKeyguardLock.disableKeyguard();
			}
		}
	}
	
	private void enableLocker() {
		synchronized (mbLockerClosed) {
			if ( mbLockerClosed && mKeyguardLock != null )
			{
				mbLockerClosed = false;
		        mKeyguardLock.reenableKeyguard();
			}
		}
	}
}
