/*
 * Performs one-time desktop shortcut setup off the main thread. On the first launch under a
 * launcher that has not been seen before, it may create the one-tap shortcut and record that
 * launcher. Then, when the app still counts as a first install, it schedules a main-app shortcut
 * to be added 2 seconds later on the background handler.
 */
package com.ixvatra.security.main;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alterel.common.Commons;
import com.alterel.common.LauncherUtil;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.service.LocalStorage;
import com.alterel.ui.process.ProcessManagerActivity;
import com.alterel.watcher.BackgroundThread;
import com.soldeza.R;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.util.PhoneModelUtils;

public class MainActivityInitThread extends Thread{

	@Override
	public void run() {
		setName("MainActivityInitThread");
		// The config flag is set at the end of this block, so the launcher check runs at most once
		// until that flag is cleared.
		if(!ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance().getApplicationContext()).
				getAllowFixShortcutAtServiceStart()){
			// 修复图标
			final String curLauncher = LauncherUtil.getInst().getCurrentLauncherName(false);
			// Needs a known launcher name and a first launch.
			if(!TextUtils.isEmpty(curLauncher) && LocalStorage.getInstance().isFirstLaunch()){
		        // Acts only when the launcher check returns 1; the launcher and launch flags are
		        // then recorded so this launcher is not handled again.
		        if( LauncherUtil.getInst().isFirstStartOnLauncher(curLauncher) == 1 ){ // 确保每个Launcher启动一次钟
		        	try{
		        		if (Commons.isSupportOneTap())
		        			ProcessManagerActivity.createShortcut(true);
		        		LauncherUtil.getInst().haveStartedOnThisLauncher();
		        		LocalStorage.getInstance().setLaunched();
		        		LauncherUtil.getInst().setFixLauncherState(curLauncher, true);
		        	}catch(Exception e){
		        		e.printStackTrace();
		        	}
		        }
			}
			ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance().getApplicationContext()).setAllowFixShortcutAtServiceStart();
		}
		addDesktopShortcut();
	}
	
	private void AddShortcut(final String appName, final int appIcon, boolean bMiUIExtra){

		// When isSupportShortcut() is false, nothing is sent.
		if(Commons.isSupportShortcut()){
			Context context = MoSecurityApplication.getInstance().getApplicationContext();
			
			Intent intentDesk = new Intent(context,  WelcomeActivity.class);
			intentDesk.setAction(Intent.ACTION_MAIN);
			intentDesk.addCategory(Intent.CATEGORY_LAUNCHER);
			
			if(bMiUIExtra){
				intentDesk.putExtra("miui_source", true);
			}
			final android.content.Intent.ShortcutIconResource iconRes = android.content.Intent.ShortcutIconResource.fromContext(context,appIcon);	
			// The launcher install-shortcut broadcast carries the name, the icon resource and an
			// intent that opens WelcomeActivity as a launcher entry.
			final Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");	
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
			shortcutIntent.putExtra("duplicate", false);
	
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intentDesk);
	
			context.sendBroadcast(shortcutIntent);	
		}

	}
	
	private void addDesktopShortcut()
	{
		final Context context = MoSecurityApplication.getInstance().getApplicationContext();
		final ServiceConfigManager configManager = ServiceConfigManager.getInstanse(context);
		if (configManager.isFirstInstallShortCut()) {
			// The check runs 2000 ms later on the shared background handler, not on this thread.
			BackgroundThread.getHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// The channel comparison only decides whether the "miui_source" extra is added
					// to the shortcut intent.
					boolean isSpecialChannel = Commons.getChannelId() == 100008;

					// When PhoneModelUtils.isMiui() is true, no shortcut is added. Otherwise it is
					// added only if no shortcut with the app name and main activity class path
					// exists.
					if (!PhoneModelUtils.isMiui()){
						if (!Commons.hasShortcut(context, context.getString(R.string.app_name),
								LauncherUtil.acquireMainActivityClassPath())) {
							AddShortcut(context.getString(R.string.app_name), com.alterel.boost.R.drawable.main_icon, isSpecialChannel);
						}
					}
				}
			}, 2000);
		}
	}

}
