/*
 * Finds the device's current home-screen launcher and checks, restores or adds this app's
 * shortcuts on it. getInst hands out one shared instance whose context, cached launcher package,
 * last refresh time and version code are reused by all instance calls, and getCurrentLauncherName
 * refreshes that cache through checkData and doFlush at most once every 24 hours unless forced.
 * Shortcut presence is tested by querying the launcher's favorites content provider for an intent
 * column containing an activity class name. doFixShortcutLostTask combines that check with
 * per-launcher state kept in ServiceConfigManager, while the static create methods broadcast
 * INSTALL_SHORTCUT intents and LocalStorage keeps a semicolon-joined list of launchers seen
 * running.
 */
package com.alterel.common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import gardevo.util.ArraySet;

import com.alterel.acc.ui.AppStandbyShortcut;
import com.alterel.activitymanagerhelper.RunningAppProcessInfo;
import com.alterel.boost.R;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.process.ProcessOOMInfo;
import com.alterel.func.process.ProcessUtils;
import com.alterel.processcleaner.OneTapCleanerActivity;
import com.alterel.service.LocalStorage;
import com.alterel.ui.app.NewAppUninstallActivity;
import com.alterel.ui.settings.WidgetGuideActivity;
import com.alterel.util.OpLog;
import com.alterel.util.PackageUtil;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.main.NewMainActivity;
import com.ixvatra.security.util.PhoneModelUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LauncherUtil {
	
	/**
	 * Plain holder whose field names match the COLUMN_ constants below; toString prints placement
	 * fields and the intent but leaves out the icon bytes and icon names.
	 */
	public static class CMShortcutInfo {
		public String iconPackageName;
		public String iconResource;
        public byte[] icon;
		public String title;
		public String intent;
		public int container;
		public int screen;
		public int cellX;
		public int cellY;
		public int itemType;
		public int spanX;
		public int spanY;
		
		@Override
		public String toString() {
			return "title=" + title + ", screen=" + screen + ", cellX=" + cellX
	        		+ ", cellY=" + cellY + ", container=" + container + ", itemType=" + itemType
	        		+ ", spanX=" + spanX + ", spanY=" + spanY + ", intent=" + intent;
		}
	}
	
	/**
	 * Each stored entry is followed by this separator, so a saved list looks like "a;b;" and
	 * String.split later drops the trailing empty piece.
	 */
	static final String SPLIT_TAG = ";";
	/**
	 * Only providers whose readPermission equals one of these exact strings are picked by
	 * parseFirstAUTHORITY2.
	 */
	static final String[] LAUNCHER_READ_PERMISSION = {
		"com.android.launcher.permission.READ_SETTINGS",
		"com.android.launcher3.permission.READ_SETTINGS",
	};
	/**
	 * Created on first use by getInst and then shared by every instance caller.
	 */
	private static LauncherUtil ms_inst = null;
	public static class ShortcutInfoCreater {
		public static final int SHORTCUT_INTENT_FROM_ONETAP = 1;
		public static final int SHORTCUT_INTENT_FROM_GAMEBOX = 2;
		public static final int SHORTCUT_INTENT_FROM_APPMGR = 3;

        public static final int SHORTCUT_INTENT_FROM_APP_STANDBY = 5;

        /**
         * Maps a shortcut type to its target activity; SHORTCUT_INTENT_FROM_GAMEBOX and any
         * unlisted value give null, which callers then put into the shortcut extra unchanged.
         * Launchers chosen by newIntentType get a bare ACTION_VIEW intent, all others ACTION_MAIN
         * with NEW_TASK and RESET_TASK_IF_NEEDED; on MIUI the LAUNCHER category is added in both
         * cases.
         */
        public static Intent createShortcutIntentFrom(int type){
            Class<?> cls;

            if (type == SHORTCUT_INTENT_FROM_ONETAP)
                cls = OneTapCleanerActivity.class;
            else if (type == SHORTCUT_INTENT_FROM_APPMGR)
                cls = NewAppUninstallActivity.class;
            else if (type == SHORTCUT_INTENT_FROM_APP_STANDBY)
                cls = AppStandbyShortcut.class;
            else return null;
            Context context = MoSecurityApplication.getInstance().getApplicationContext();
            Intent intent = new Intent(context, cls);
            if (newIntentType()){
                intent.setAction(Intent.ACTION_VIEW);
            }else {
            	intent.setAction(Intent.ACTION_MAIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            }
            if (PhoneModelUtils.isMiui()) {
            	intent.addCategory(Intent.CATEGORY_LAUNCHER);
            }

            return intent;
        }

        /**
         * Exact package names that are not matched by the SUPPORTED_LAUNCHER prefixes but still
         * get the ACTION_VIEW form.
         */
        static final String[] SPECAL_LAUNCHERS = new String[] {
    	    "com.campmobile.launcher",
    	    "com.teslacoilsw.launcher",
        };
        /**
         * True when the current launcher matches a SUPPORTED_LAUNCHER prefix or equals a
         * SPECAL_LAUNCHERS entry exactly, false for an empty name. Example:
         * "com.teslacoilsw.launcher" fails the prefix test, then matches in the loop and returns
         * true. Reading the launcher name may trigger doFlush when the cache is older than a day.
         */
        private static boolean newIntentType() {
            boolean bRet = false;
            String launcher = LauncherUtil.getInst().getCurrentLauncherName(false);
            if(!TextUtils.isEmpty(launcher)) {
                if(!isSupportedLauncher(launcher)) {
                    for(String idx : SPECAL_LAUNCHERS) {
                        if(idx.equals(launcher))
                            return true;
                    }
                } else {
                    bRet = true;
                }
            }
            return bRet;
        }

        /**
         * Always builds ACTION_MAIN with no task flags, whatever launcher is running; only the
         * MIUI category is conditional.
         */
        public static Intent acquire1TapIntentOldVersion(Context context) {
            Intent intentDesk = new Intent(context, OneTapCleanerActivity.class);
            intentDesk.setAction(Intent.ACTION_MAIN);
            if(PhoneModelUtils.isMiui())
                intentDesk.addCategory(Intent.CATEGORY_LAUNCHER);
            return intentDesk;
        }
	}
	
	/**
	 * Zero means not yet looked up; getMyVersionCode keeps retrying while it stays zero.
	 */
	private int mMyVersion = 0;
	/**
	 * Starting at zero makes the first checkData call see an elapsed time far above the interval,
	 * so the first name lookup always flushes.
	 */
	private long mLastFlushTime = 0l;
	private Context mCtx = null;
	/**
	 * Null until the first doFlush, afterwards either a package name or "".
	 */
	private String mTargetPkg = null;
	
	/**
	 * Matched with startsWith, so entries ending in "." cover every package under that prefix, and
	 * "com.android.launcher" also covers "com.android.launcher2" and "com.android.launcher3".
	 */
	private static final String[]  SUPPORTED_LAUNCHER = new String[] {
		"com.android.launcher2",
		"com.android.launcher",
		
		"com.sec.android.app.",
		
		"com.motorola.blur.",
		
		"com.miui.home",

		"com.miui.mihome2",
		
		"com.lge.launcher2",
	};
	
	/**
	 * Null or empty names give false; otherwise any prefix hit returns true, e.g.
	 * "com.sec.android.app.launcher" matches "com.sec.android.app.".
	 */
	public static boolean isSupportedLauncher(String pkgName) {
		if(TextUtils.isEmpty(pkgName))
			return false;
		for(String idx : SUPPORTED_LAUNCHER) {
			if(pkgName.startsWith(idx))
				return true;
		}
		return false;
	}
	
	/**
	 * Uses the cached launcher name, so a launcher change may show only after the next daily
	 * refresh.
	 */
	public boolean isSamsungLauncher() {
		String curLauncher = getCurrentLauncherName(false);
		if(!TextUtils.isEmpty(curLauncher)) {
			return curLauncher.startsWith("com.sec.android.app.");
		}
		return false;
	}
	
    public boolean isHuaweiLauncher() {
    	String currLauncher = getCurrentLauncherName(false);
        if (!TextUtils.isEmpty(currLauncher)) {
            return currLauncher.startsWith("com.huawei.android.launcher");
        }
        return false;
    }
	
	/**
	 * Does nothing for a null context or when WidgetGuideActivity reports no widget support. The
	 * broadcast sets "duplicate" to false and names the shortcut from a string resource.
	 */
	public static void createOnetapShortcut(Context ctx) {
		
		if (ctx == null || !WidgetGuideActivity.isSupportWidget())
		    return;
		
		CMLogWrapper.boostFuncLog("Add new ONE-Tap inner");
		
		Intent addShortcutIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, ctx.getString(R.string.ProCleaner_name));
		addShortcutIntent.putExtra("duplicate",false);
		
		// The Huawei launcher gets the icon as a decoded Bitmap; all other launchers get a
		// ShortcutIconResource that references the drawable by package and id.
		if(getInst().isHuaweiLauncher())
			addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, getShortcutIconBmp(ctx, R.drawable.cm_onetap_shortcut));
		else
			addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, getShortcutIconResource(ctx, R.drawable.cm_onetap_shortcut));
		
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,ShortcutInfoCreater.createShortcutIntentFrom(ShortcutInfoCreater.SHORTCUT_INTENT_FROM_ONETAP));
		ctx.sendBroadcast(addShortcutIntent);
	}

    /**
     * Same flow as createOnetapShortcut with the standby label, icon and target, but without the
     * null check on the context.
     */
    public static void createAppStandbyShortcut(Context context) {

        if (!WidgetGuideActivity.isSupportWidget())
            return;

        CMLogWrapper.boostFuncLog("Add new AppStandbyShortcut");

        Intent addShortcutIntent = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");

        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.acc_tag_app_standby_shortcut_label));
        addShortcutIntent.putExtra("duplicate",false);

        if(getInst().isHuaweiLauncher())
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, getShortcutIconBmp(context, R.drawable.app_standby_shortcut));
        else
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, getShortcutIconResource(context, R.drawable.app_standby_shortcut));

        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,ShortcutInfoCreater.createShortcutIntentFrom(ShortcutInfoCreater.SHORTCUT_INTENT_FROM_APP_STANDBY));
        context.sendBroadcast(addShortcutIntent);
    }

    public static Intent.ShortcutIconResource getShortcutIconResource(Context context, int resId){
        return Intent.ShortcutIconResource.fromContext(context, resId);
    }

    /**
     * Returns null for a null context; BitmapFactory.decodeResource can also give null if the
     * resource cannot be decoded.
     */
    public static Bitmap getShortcutIconBmp(Context context, int resId){
        if(context == null)
            return null;
        return BitmapFactory.decodeResource(context.getResources(),
                resId);
    }
	
	/**
	 * Fills mCtx with the application context whenever it is null, so instance methods can rely on
	 * it after any call through here.
	 */
	public static LauncherUtil getInst() {
		if(ms_inst == null) {
			ms_inst = new LauncherUtil();
		}
		if(ms_inst.mCtx == null)
			ms_inst.mCtx = MoSecurityApplication.getInstance().getApplicationContext();
		return ms_inst;
	}
	
	/**
	 * Acts only on supported launchers. A present shortcut is recorded as "<version>_1". A missing
	 * one is recreated only when the stored state says it existed under another app version, e.g.
	 * stored "120_1" with current version 121 leads to createOnetapShortcut and "121_1"; with
	 * stored "121_1" or no state nothing is created and "121_0" is written.
	 */
	public void doFixShortcutLostTask() {
		String curLauncher = this.getCurrentLauncherName(false);
		if(isSupportedLauncher(curLauncher)) {
			boolean bShortcutExist = checkShortcutExists(curLauncher, 
					acquireProcessCleanerActivityClassPath());
			if(bShortcutExist) {
				this.setFixLauncherState(curLauncher, true);
			} else {
				if(needExistByPrefSaid(curLauncher)) {
					OpLog.x("shortcut", "doFixShortcutLostTask");
					createOnetapShortcut(mCtx);
					this.setFixLauncherState(curLauncher, true);
				} else {
					this.setFixLauncherState(curLauncher, false);
				}
			}
		}
	}
	
	/**
	 * True only for a non-empty stored value that does not start with the current version code and
	 * ends in "_1"; an empty value from a launcher never seen gives false.
	 */
	private boolean needExistByPrefSaid(String launcher) {
		boolean bNeedExist = false;
		String value = this.getFixLauncherStateInPref(launcher);
		if(!TextUtils.isEmpty(value)) {
			int version = getMyVersionCode();
			if(!value.startsWith("" + version) && value.endsWith("_1"))
				bNeedExist = true;
		}
		return bNeedExist;
	}
	
	/**
	 * Value format is "<versionCode>_<1 or 0>" under the key "fixlauncher_<package>", read back by
	 * getFixLauncherStateInPref.
	 */
	public void setFixLauncherState(String launcher, boolean shortcutExist) {
		int version = getMyVersionCode();
		String value = version + "_" + (shortcutExist ? "1" : "0");
		ServiceConfigManager.getInstanse(mCtx).
			setStringValue(getFixLauncherKey(launcher), value);
	}
	
	private String getFixLauncherKey(String launcher) {
		return "fixlauncher_" + launcher;
	}
	
	private String getFixLauncherStateInPref(String launcher) {
		return ServiceConfigManager.getInstanse(mCtx).getStringValue(
				getFixLauncherKey(launcher), "");
	}
	
	/**
	 * Cached after the first successful lookup; when package info is null the result stays 0 and
	 * the lookup repeats on the next call.
	 */
	private int getMyVersionCode() {
		if(mMyVersion == 0) {
			PackageInfo pi = PackageUtil.getPackageInfo(mCtx.getPackageName());
			if(pi != null) {
				mMyVersion = pi.versionCode;
			}
		}
		return mMyVersion;
	}

	/**
	 * An empty intent string returns false with no query. An empty launcher name is replaced by
	 * the cached current launcher, then supported launchers use the first declared provider and
	 * others the provider with a known read permission.
	 */
	public boolean checkShortcutExists(String launcherPkg, String shortcutIntentString) {
		boolean bExist = false;
		
		if (!TextUtils.isEmpty(shortcutIntentString)) {
			if (TextUtils.isEmpty(launcherPkg)) {
				launcherPkg = getCurrentLauncherName(false);
			}
			if (isSupportedLauncher(launcherPkg))
				bExist = checkSupportLauncher(launcherPkg, shortcutIntentString);
			else
				bExist = checkReadPermissionLauncher(launcherPkg, shortcutIntentString);
		}
		
		return bExist;
	}
	
	/**
	 * When no provider carries a matching read permission, the authority falls back by SDK level:
	 * below 8 the old launcher settings authority, otherwise the launcher2 one.
	 */
	private boolean checkReadPermissionLauncher(String launcher, String shortcutIntent) {
		if (TextUtils.isEmpty(shortcutIntent)) {
			shortcutIntent = acquireProcessCleanerActivityClassPath();
		}
		int ver = android.os.Build.VERSION.SDK_INT;
		String AUTHORITY = parseFirstAUTHORITY2(mCtx, launcher);
		if (TextUtils.isEmpty(AUTHORITY)) {
			if (ver < 8) {
				AUTHORITY = "com.android.launcher.settings";
			} else {
				AUTHORITY = "com.android.launcher2.settings";
			}
		}
		// Addresses the launcher's favorites table, the same table whose columns the COLUMN_
		// constants name.
		Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/favorites?notify=true");
		return checkUriExist(CONTENT_URI, shortcutIntent);
	}
	/**
	 * The isSupportedLauncher test repeats the caller's check, so the first declared provider
	 * authority is used here without any permission filter.
	 */
	private boolean checkSupportLauncher(String launcher, String shortcutIntent) {
		if(TextUtils.isEmpty(shortcutIntent)) {
			shortcutIntent = acquireProcessCleanerActivityClassPath();
		}
		int ver = android.os.Build.VERSION.SDK_INT;
		String AUTHORITY = null;
		if(isSupportedLauncher(launcher))
			AUTHORITY = parseFirstAUTHORITY(mCtx, launcher);
		if(TextUtils.isEmpty(AUTHORITY)) {
			if(ver < 8)
				AUTHORITY = "com.android.launcher.settings";
			else
				AUTHORITY = "com.android.launcher2.settings";
		}
		Uri CONTENT_URI = 
	    	Uri.parse("content://"+AUTHORITY+"/favorites?notify=true");
		return checkUriExist(CONTENT_URI, shortcutIntent);
	}
	
	/**
	 * Wraps the text in % on both sides so LIKE matches any intent containing it, e.g.
	 * "%com.alterel.processcleaner.OneTapCleanerActivity%". A null cursor or zero rows gives
	 * false, and the cursor is closed in finally on every path.
	 */
	private boolean checkUriExist(Uri uri, String shortcutIntent) {
		boolean bExist = false;
		ContentResolver cr = mCtx.getContentResolver();
		Cursor cursor = null;
		try{
			cursor = cr.query(uri, null, 
					"intent like ? ", new String[]{"%" + shortcutIntent + "%"}, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					bExist = true;
				}
			}
		} catch (Exception e) {
			// a failed query counts as "not found"
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bExist;
	}
	
	/**
	 * Class.toString yields "class " followed by the name, so the prefix is removed; the length
	 * check requires more than those six characters, and otherwise the literal name is used.
	 */
	public static String acquireMainActivityClassPath() {
		String className = NewMainActivity.class.toString();
		if(!TextUtils.isEmpty(className) && className.length() > 6) {
			className = className.replace("class ", "");
		} else {
			className = "com.ixvatra.security.main.NewMainActivity";
		}
		return className;
	}
	
	/**
	 * Result is the intent text searched for by checkUriExist and doFixShortcutLostTask.
	 */
	public static String acquireProcessCleanerActivityClassPath() {
		String className = OneTapCleanerActivity.class.toString();
		if(!TextUtils.isEmpty(className) && className.length() > 6) {
			className = className.replace("class ", "");
		} else {
			className = "com.alterel.processcleaner.OneTapCleanerActivity";
		}
		return className;
	}
	
	public static class LauncherDesktopInfo {
		public int minScreenPosition;
		public int iconOnDesktopCount;
		public int screenCountofIconExisted;
		public HashSet<Integer> setScreen;

        public int seatOccupied = 0;
        public int minXhappend = 0;
        public int maxXhappend = 0;
        public int minYhappend = 0;
        public int maxYhappend = 0;
	}
	
	static final String COLUNM_ITEMTYPE = "itemType";
	static final String COLUMN_ICON_RESOURCE = "iconResource";
	static final String COLUMN_ICON_PACKAGE = "iconPackage";
	static final String COLUMN_ICON = "icon";
	static final String COLUMN_SCREEN = "screen";
	static final String COLUMN_CELLX = "cellX";
	static final String COLUMN_CELLY = "cellY";
	static final String COLUMN_CONTAINER = "container";
	static final String COLUMN_TITLE = "title";
	static final String COLUMN_INTENT = "intent";
	static final String COLUMN_SPANX = "spanX";
	static final String COLUMN_SPANY = "spanY";
	
	/**
	 * Takes the first provider's authority without looking at permissions; returns null when the
	 * package is missing or declares no providers.
	 */
	private String parseFirstAUTHORITY(Context c, String launcherPkg) {
		String AUTHORITY = null;
		ProviderInfo[] providers = getProviderInfo(c, launcherPkg);
		
		if(providers != null && providers.length > 0)
			AUTHORITY = providers[0].authority;
		
		return AUTHORITY;
	}
	
	private static boolean isRightPermission(String pms) {
        if(LAUNCHER_READ_PERMISSION != null) {
            for(String p : LAUNCHER_READ_PERMISSION) {
                if(p.equals(pms))
                    return true;
            }
            return false;
        } else {
            return false;
        }
	}
	
	/**
	 * Scans providers in declared order and returns the first authority whose readPermission is in
	 * LAUNCHER_READ_PERMISSION, or null when none qualifies.
	 */
	private static String parseFirstAUTHORITY2(Context c, String launcherPkg) {
		String AUTHORITY = null;
		ProviderInfo[] providers = getProviderInfo(c, launcherPkg);
		if(providers != null && providers.length > 0) {
			for (int idx = 0; idx < providers.length; idx ++) {
				if (!TextUtils.isEmpty(providers[idx].readPermission) && isRightPermission(providers[idx].readPermission)) {
					AUTHORITY = providers[idx].authority;
					break;
				}
			}
		}
		return AUTHORITY;
	}
	
	/**
	 * An unknown package is logged and gives null; a known package with no providers can also give
	 * null from pi.providers, which both callers check.
	 */
	private static ProviderInfo[] getProviderInfo(
			Context context, String packagename) {
		PackageManager pm = context.getPackageManager();
		ProviderInfo[] providers = null; 
		try {
			PackageInfo pi = pm.getPackageInfo(packagename,
					PackageManager.GET_PROVIDERS);
			providers = pi.providers;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return providers;
	}
	
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 milliseconds, one day.
	 */
	public static final long REFRESH_TIME_INTERVAL = 24 * 60 * 60 * 1000;
	
	/**
	 * Passing true forces doFlush; after the first call the result is never null but may be ""
	 * when no launcher could be found.
	 */
	public String getCurrentLauncherName(boolean bForceReflesh) {
		checkData(bForceReflesh);
		return mTargetPkg;
	}
	
	/**
	 * Adds a launcher once for each process listing it in pkgList and again when it is the process
	 * name, so the list can hold duplicates; an empty launcher set returns an empty list without
	 * reading processes.
	 */
	public List<String> getRunningLaunchers() {
		List<String> lsResult = new ArrayList<String>();
		Set<String> allLauncher = getLaucherPackageNames(mCtx);
		if(allLauncher == null || allLauncher.size() == 0)
			return lsResult;
		List<RunningAppProcessInfo> processList = ProcessUtils.getRunningAppProcesses();
		if(processList != null && processList.size() > 0) {
			for(int idx = 0; idx < processList.size(); idx ++) {
				RunningAppProcessInfo procInfo = processList.get(idx);
				if(procInfo != null) {
					if(procInfo.pkgList != null && procInfo.pkgList.length > 0) {
						for(String idxPkgName : procInfo.pkgList) {
							if(allLauncher.contains(idxPkgName))
								lsResult.add(idxPkgName);
						}
					}
					if(procInfo.processName != null && allLauncher.contains(procInfo.processName)) {
						lsResult.add(procInfo.processName);
					}
                }
			}
		}
		return lsResult;
	}
	
	/**
	 * With no running launcher found, falls back to the cached current launcher, which may be "".
	 * The new names are merged with the stored set and the whole set is written back.
	 */
	public void haveStartedOnThisLauncher() {
		List<String> lsRunning = getRunningLaunchers();
		if(lsRunning.size() == 0) {
			lsRunning.add(this.getCurrentLauncherName(false));
		}
		Set<String> ssExisted = getCreatedShortcut();
		for(String idxRunning : lsRunning) {
			ssExisted.add(idxRunning);
		}
		
		LocalStorage.getInstance().setShortCreatedList(toStoreString(ssExisted));
	}
	
	/**
	 * Example: a set holding "a" and "b" becomes "a;b;", in the set's iteration order.
	 */
	private String toStoreString(Set<String> ssExisted) {
		String result = "";
		for(String idx : ssExisted) {
			result += idx + SPLIT_TAG;
		}
		return result;
	}
	
	/**
	 * Returns ErrorCode.ERROR_HAPPENED for an empty launcher or empty stored set, 0 when the
	 * launcher is already recorded, and 1 when it is not.
	 */
	public int isFirstStartOnLauncher(String launcher) {
		Set<String> ls = getCreatedShortcut();
		if(TextUtils.isEmpty(launcher) || ls == null || ls.size() == 0)
			return ErrorCode.ERROR_HAPPENED;
		for(String idx : ls) {
			if(idx.equals(launcher))
				return 0;
		}
		return 1;
	}
	
	/**
	 * Rebuilds the set from storage each call, so duplicates collapse and the stored order is not
	 * kept.
	 */
	private Set<String> getCreatedShortcut() {
		String[] csc = LocalStorage.getInstance().getShortcutCreatedList().split(SPLIT_TAG);
		Set<String> ssResult = new ArraySet<String>();
		if(csc != null && csc.length > 0) {
			for(String idx : csc) {
				ssResult.add(idx);
			}
		}
		return ssResult;
	}
	
	/**
	 * Flushes when forced or when more than REFRESH_TIME_INTERVAL has passed since mLastFlushTime.
	 */
	private void checkData(boolean bForceReflesh) {
		if(bForceReflesh || REFRESH_TIME_INTERVAL < (System.currentTimeMillis() - mLastFlushTime))
			doFlush();
	}
	
	/**
	 * Resolves the default HOME activity; when several home apps exist with no default, Android
	 * resolves to its chooser in package "android", which is treated as no default and gives null.
	 */
	public static String getCurrentLockedLauncherPkg(Context context) {
		String launcherPkg = null;
		if(context != null) {
			PackageManager pm = context.getPackageManager();
			if(pm != null) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
				if(resolveInfo != null 
						&& resolveInfo.activityInfo != null 
						&& resolveInfo.activityInfo.packageName != null
						&& !resolveInfo.activityInfo.packageName.equals("android"))
					launcherPkg = resolveInfo.activityInfo.packageName;
			}
		}
		return launcherPkg;
	}
	
	/**
	 * The time is stamped before the lookup, so even an empty result is kept for a day. Without a
	 * default launcher, running processes whose first package is an installed launcher are
	 * compared by ProcessOOMInfo.GetProcessOOM: the first with 6 or 7 wins at once, otherwise the
	 * lowest value wins, e.g. values 9 and 4 pick the process with 4.
	 */
	private void doFlush() {
		mLastFlushTime = System.currentTimeMillis();
		
		String defaultLaucher = getCurrentLockedLauncherPkg(mCtx);
		
		if(!TextUtils.isEmpty(defaultLaucher)) {
			mTargetPkg = defaultLaucher;
		} else {
			mTargetPkg = "";
			
			Set<String> allLauncher = getLaucherPackageNames(mCtx);
			
			// Values of 15 or more are never picked, and the strict less-than keeps the earlier
			// process on ties; if nothing qualifies mTargetPkg stays "".
			int lastMinOOM = 15;
			int lastMinOOMProcIndex = -1;
			List<RunningAppProcessInfo> processList = ProcessUtils.getRunningAppProcesses();
			if(processList != null && processList.size() > 0) {
				for(int idx = 0; idx < processList.size(); idx ++) {
					RunningAppProcessInfo procInfo = processList.get(idx);
					if(procInfo.pkgList != null && procInfo.pkgList.length > 0) {
						String pkgName = procInfo.pkgList[0];
						if(allLauncher.contains(pkgName)) {
							int oom = ProcessOOMInfo.GetProcessOOM(procInfo.pid);
							if(oom == 6 || oom == 7) {
								lastMinOOMProcIndex = idx;
								break;
							} else if(oom < lastMinOOM){
								lastMinOOMProcIndex = idx;
								lastMinOOM = oom;
							}
						}
					}
				}
				if(lastMinOOMProcIndex >= 0) {
					mTargetPkg = processList.get(lastMinOOMProcIndex).pkgList[0];
				}
			}
		}
	}
	
	/**
	 * Collects every package with a HOME activity, the set that doFlush and getRunningLaunchers
	 * filter processes against; never returns null, only an empty set.
	 */
	public static Set<String> getLaucherPackageNames(Context context) {
		Set<String> launchers = new ArraySet<String>();
		if(context != null) {
			PackageManager pm = context.getPackageManager();
			if(pm != null) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				if(list != null && !list.isEmpty()) {
					for(ResolveInfo info : list) {
						if(info.activityInfo != null && info.activityInfo.packageName != null)
							launchers.add(info.activityInfo.packageName);
					}
				}
			}
		}
		return launchers;
	}
}
