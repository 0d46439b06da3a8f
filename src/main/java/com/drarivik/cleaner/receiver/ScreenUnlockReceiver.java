/*
 * Responds to screen-on and user-present broadcasts, whether delivered directly or forwarded
 * through monitorNotify. Each one updates the shared ScreenState and may start unlock work on a
 * new thread. That thread starts the permanent service for policy-dependent reasons and starts
 * memory monitoring. It also marks the screen as unlocked in ServiceConfigManager once the
 * keyguard is gone, and in the service process shows a toast about RAM freed while the screen was
 * off. Screen-on also keeps a rolling next time for an uninstall recommendation, pushed 15 days
 * ahead.
 */
package com.drarivik.cleaner.receiver;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.alterel.acc.utils.PowerSaveInfocClient;
import com.alterel.batteryinfoc.BatteryInfocClient;
import com.alterel.boost.R;
import com.alterel.common.Commons;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.push.CheckPushPolicy;
import com.alterel.service.PermanentService;
import com.alterel.toolboost.quickcamera.ShakeManager;
import com.alterel.ui.process.ProcessNotificationUtils;
import com.alterel.util.TypeToastManager;
import com.alterel.watcher.BackgroundThread;
import com.alterel.watcher.MemoryWatcherClient;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.RuntimeCheck;
import com.ixvatra.security.monitor.MonitorManager;

public class ScreenUnlockReceiver extends BroadcastReceiver implements MonitorManager.IMonitor {
	private static ScreenUnlockReceiver mInstance = null;
	/**
	 * This is 15 days in milliseconds: 15 × 24 × 3600 × 1000 = 1,296,000,000. The L suffix keeps
	 * the product in long arithmetic.
	 */
	private static final long NEXT_RECOMMAND_UNINSTALL_NOTIFICATION = 15L * 24 * 3600 * 1000;
	static long SCREEN_UNLOCK_TOAST_DELAY = 1000;// 清理完提示框显示的延迟时间
	
	public static ScreenUnlockReceiver getInstance() {
		if (mInstance == null) {
			mInstance = new ScreenUnlockReceiver();
		}
		return mInstance;
	}
	
	private class screenUnlockThread extends Thread {
		private Context mContext = null;

		screenUnlockThread(Context context) {
			super();
			mContext = context;
		}
		@Override
		public void run() {
			// The daily policy wins over the cache-scan check, so at most one of these two starts
			// is made. The start with reason 11 below always happens.
			if (CheckPushPolicy.oneTimeEveryDayPolicy()) {
				Commons.startPermanentService(mContext, PermanentService.FROM_DAILY);
			} else if (CheckPushPolicy.isNeedCacheScan()){
				Commons.startPermanentService(mContext, PermanentService.FROM_CACHE_SCAN);
			}
			
            Commons.startPermanentService(mContext, 11);
           
			MemoryWatcherClient.getIns().startMonitor();
			
			if(ScreenState.getInst().getState() == ScreenState.STATE_PRESENT) {
	            ProcessNotificationUtils.showUnLockNotify(mContext);
			}
			
			final KeyguardManager keyguardManager = (KeyguardManager) mContext
					.getSystemService(Context.KEYGUARD_SERVICE);
			
			// This is true while the lock screen still blocks input.
			boolean isLock = keyguardManager.inKeyguardRestrictedInputMode();

			if (!isLock) {
				ServiceConfigManager.getInstanse(mContext).setScreenUnlock(true);
			} else {
				// Still locked: check again after 1 second on the background handler, and set the
				// flag only if the keyguard has gone by then. There is no further retry.
				final Handler handler = BackgroundThread.getHandler();
				handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (keyguardManager == null || 
                                keyguardManager.inKeyguardRestrictedInputMode()) {
                            return;
                        }
                        
                        ServiceConfigManager.getInstanse(mContext).setScreenUnlock(true);
                    }
				}, 1000L);
			}
			
			if(RuntimeCheck.IsServiceProcess())
			{			 
				 // The free-RAM amount recorded while the screen was off is reset to 0 right after
				 // reading, so each recorded value produces at most one toast.
				 final int free=ServiceConfigManager.getInstanse(mContext).getFreeRAMScreenOFF();
				 ServiceConfigManager.getInstanse(mContext).setFreeRAMScreenOFF(0);
			     final Context appContext = mContext;
				 if(free>0 && ServiceConfigManager.getInstanse(mContext).getKillProcessScreenOFF()) {
					 // A Handler on the main looper is used because a Toast needs a thread with a
					 // Looper, which this plain Thread lacks.
					 Handler  handler = new Handler(appContext.getMainLooper());
					 handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							boolean toastflag=ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).getKillProcessToast();
							
							if(toastflag) {
								Toast toast = Toast.makeText(mContext,String.format(appContext.getString(R.string.freeram_toast_screenunlock), Integer.toString(free)), Toast.LENGTH_SHORT);
								TypeToastManager.showToast(toast);
							}
						} //end run
					 }, SCREEN_UNLOCK_TOAST_DELAY);
				 } //end if
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Ignores broadcasts without an action, and ignores all broadcasts until the application's
		// access flag is set.
		if (TextUtils.isEmpty(action) == true || !MoSecurityApplication.getInstance().hasAccess.get() ) {
			return;
		}
		KeyguardManager keyguardManager = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);

		if (action.equals(Intent.ACTION_SCREEN_ON)) {

			ScreenState.getInst().setState(ScreenState.STATE_ON);

			// With no keyguard on screen-on, the unlock work starts now and the recorded
			// screen-off times are cleared. Otherwise the work waits for ACTION_USER_PRESENT.
			if (!keyguardManager.inKeyguardRestrictedInputMode()) {
				new screenUnlockThread(context).start();
				ScreenState.getInst().setScreeOffStartTime(0);
				ScreenState.getInst().setScreeOffEndTime(0);
			}

			checkShowRecommandUninstallGameNotification(context);

			if (RuntimeCheck.IsServiceProcess()) {
				ShakeManager.getInst().setScreenOn(ScreenState.STATE_ON);
                BatteryInfocClient.getIns().screenOn();
                PowerSaveInfocClient.getIns().setScreenOn();
			}

		} else if (action.equals(Intent.ACTION_USER_PRESENT)) {

			ScreenState.getInst().setState(ScreenState.STATE_PRESENT);
			// Marks the end of the screen-off period with the unlock time.
			ScreenState.getInst().setScreeOffEndTime(System.currentTimeMillis());

			new screenUnlockThread(context).start();

			if (RuntimeCheck.IsServiceProcess()) {
				ShakeManager.getInst().setScreenOn(ScreenState.STATE_PRESENT);
			}

		}
	}

	/**
	 * Only reschedules: if the stored time is 0 or already past, it becomes now plus 15 days;
	 * otherwise it is left unchanged.
	 */
	private void checkShowRecommandUninstallGameNotification(Context context) {
		long next_showtime = ServiceConfigManager.getInstanse(context).getNextRecommandGameUninstallTime();
		if (next_showtime == 0) {
			ServiceConfigManager.getInstanse(context).setNextRecommandGameUninstallTime(
					System.currentTimeMillis() + NEXT_RECOMMAND_UNINSTALL_NOTIFICATION);
		} else if (next_showtime < System.currentTimeMillis()) {
			ServiceConfigManager.getInstanse(context).setNextRecommandGameUninstallTime(
					System.currentTimeMillis() + NEXT_RECOMMAND_UNINSTALL_NOTIFICATION);
		}
	}

    @Override
    public int monitorNotify(int type, Object param1, Object param2) {
        // Only screen-on events are forwarded, with param1 as the Context and param2 as the
        // Intent. The result is 1 for every type.
        if (MonitorManager.TYPE_SCREEN_ON == type) {
            onReceive((Context)param1, (Intent)param2);
        }
        return 1;
    }
}
