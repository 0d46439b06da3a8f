/*
 * Implements the reporting base class's hooks for this app by forwarding to the app's singletons
 * and helpers. Most getters and setters take the application context from MoSecurityApplication
 * and read or write one value through ServiceConfigManager. That config store therefore holds the
 * persisted report state: the SSL failure flag, batch and active-report times, public name/value
 * data, the stored version code and the crash-reported flag. Other methods forward to static
 * helpers for random numbers, device details, launcher and screen data, or return fixed values.
 * Two methods use SyncIpcCtrl's IPC client to request a batch report or check for a report file.
 */
package com.alterel.kinfocreporter;

import android.app.Application;
import android.content.Context;
import android.os.RemoteException;

import com.alterel.common.Commons;
import com.alterel.common.KcmutilSoLoader;
import com.alterel.common.LauncherUtil;
import com.alterel.common.LibLoadUtils;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.kinfoc.base.InfocCommonBase;
import com.alterel.settings.LanguageCountry;
import com.alterel.synipc.SyncIpcCtrl;
import com.alterel.util.DimenUtils;
import com.alterel.util.Md5Util;
import com.soldeza.R;
import com.garvelin.check.ConflictCommons;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.RuntimeCheck;
import com.ixvatra.security.malware.SuExec;
import com.ixvatra.security.update.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.util.Date;

public class CMInfocCommon extends InfocCommonBase {
    public boolean isServiceProcess() {
        return RuntimeCheck.IsServiceProcess();
    }

    public Application getApplication() {
        return MoSecurityApplication.getInstance();
    }
    
    /**
     * Backed by ServiceConfigManager, so this returns whatever setSSLException last stored through
     * the same store.
     */
    public boolean getSSLException() {
    	Context context = MoSecurityApplication.getInstance().getApplicationContext();
    	return ServiceConfigManager.getInstanse(context).getSSLException();
    }

    public void setSSLException(boolean bException) {
    	Context context = MoSecurityApplication.getInstance().getApplicationContext();
    	ServiceConfigManager.getInstanse(context).setSSLException(bException);
    }
    
    /**
     * The stored long is returned as setLastBatchReportTime saved it, with no unit conversion in
     * this class.
     */
    public long getLastBatchReportTime() {
    	Context context = MoSecurityApplication.getInstance().getApplicationContext();
    	return ServiceConfigManager.getInstanse(context).getLastBatchReportTime();
    }
    
    public void setLastBatchReportTime(long lTime) {
    	Context context = MoSecurityApplication.getInstance().getApplicationContext();
    	ServiceConfigManager.getInstanse(context).setLastBatchReportTime(lTime);
    }
    
    /**
     * The directory is resolved by FileUtils from the application context, not by
     * Context.getFilesDir directly.
     */
    public File getFilesDir() {
    	Context context = MoSecurityApplication.getInstance().getApplicationContext();
    	return FileUtils.getFilesDir(context);
    }

    public String getFileMD5(File file) {
    	return Md5Util.getFileMD5(file);
    }

    public String getStreamMD5(InputStream is) {
    	return Md5Util.getStreamMD5(is);
    }
    
    /**
     * Loading is delegated to KcmutilSoLoader; getLibName and the two path getters below name the
     * same "kcmutil" library, so a rename has to touch all of them.
     */
    public boolean doLoad(boolean debug) {
    	return KcmutilSoLoader.doLoad(debug);
    }
    
    public String getLibName(){
    	return "kcmutil";
    }

    /**
     * A new LibLoadUtils is built on every call, so nothing is cached between this getter and
     * getSystemCopySoPath.
     */
    public String getOwnCopySoPath(){
    	LibLoadUtils libload = new LibLoadUtils("kcmutil");
    	return libload.GetOwnCopySoPath();
    }

    public String getSystemCopySoPath(){
    	LibLoadUtils libload = new LibLoadUtils("kcmutil");
    	return libload.GetSystemCopySoPath();
    }
    
    public boolean isAllowedReportInfo() {
    	Context context = MoSecurityApplication.getInstance().getApplicationContext();
		return ServiceConfigManager.getInstanse(context).isAllowedReportInfo();
    }
    
    public long getFirstInstallTime() {
    	Context context = MoSecurityApplication.getInstance().getApplicationContext();
		return ServiceConfigManager.getInstanse(context).getFirstInstallTime();
    }

    /**
     * Values are kept per name in ServiceConfigManager; getInfocPublicData returns what was last
     * set here for the same name.
     */
    public void setInfocPublicData(String name, String value) {
    	Context context = MoSecurityApplication.getInstance().getApplicationContext();
    	ServiceConfigManager.getInstanse(context).setInfocPublicData(name, value);
    }

    public String getInfocPublicData(String name) {
    	Context context = MoSecurityApplication.getInstance().getApplicationContext();
    	return ServiceConfigManager.getInstanse(context).getInfocPublicData(name);
    }

    /**
     * Reads the code last persisted through setVersionCode, which can differ from the constant
     * that getVersionCode returns.
     */
    public int getVersionCodeOld() {
    	Context context = MoSecurityApplication.getInstance().getApplicationContext();
    	return ServiceConfigManager.getInstanse(context).getVersionCode();
    }
    
    /**
     * Fixed in code rather than read from the package manager, so it does not follow the installed
     * package's version unless edited here.
     */
    public int getVersionCode() {
        return 20030992;
    }
    
    public void setVersionCode(int nCode) {
    	Context context = MoSecurityApplication.getInstance().getApplicationContext();
    	ServiceConfigManager.getInstanse(context).setVersionCode(nCode);
    }

    /**
     * Unlike the other config accessors, this one checks for a null application context and
     * returns 0 instead of calling ServiceConfigManager.
     */
    public long getLastReportActiveTime(String type) {
    	Context context = MoSecurityApplication.getInstance().getApplicationContext();
    	if (context == null) {
    		return 0;
    	}
    	return ServiceConfigManager.getInstanse(context).getLastReportActiveTime(type);
    }
    
    public void setLastReportActiveTime(String type, long time) {
    	Context context = MoSecurityApplication.getInstance().getApplicationContext();
    	ServiceConfigManager.getInstanse(context).setLastReportActiveTime(type, time);
    }
    
    /**
     * A RemoteException from the IPC client is printed and swallowed, so the caller gets no sign
     * that the request failed.
     */
    public void ipcRequestBatchReport() {
        try {
            SyncIpcCtrl.getIns().getIPCClient().requestBatchReport();
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false both when the other side reports no file and when the IPC call throws
     * RemoteException, so the two cases look the same to callers.
     */
    public boolean checkInfocFile() {
    	try {
	        boolean exists = false;
	        try {
	            exists = SyncIpcCtrl.getIns().getIPCClient().checkInfocFile();
	        } catch (RemoteException ex) {
	            ex.printStackTrace();
	        }
	        
	        return exists;
    	} finally {
    	}
    }
    
    public void setSoFailedCrashReported(boolean bReported) {
        Context context = MoSecurityApplication.getInstance().getApplicationContext();
        ServiceConfigManager.getInstanse(context).setSoFailedCrashReported(bReported);
    }

    public boolean getSoFailedCrashReported() {
        Context context = MoSecurityApplication.getInstance().getApplicationContext();
        return ServiceConfigManager.getInstanse(context).getSoFailedCrashReported();
    }
    
    public boolean isDebug() {
    	return false;
    }

    public double random() {
        return Commons.random();
    }

    public int getCampaignTrackingTimeSeconds() {
        return Commons.getCampaignTrackingTimeSeconds();
    }

    public boolean beInstalledInSystem(Context context) {
        return Commons.beInstalledInSystem(context);
    }

    public int getCompeteProductMask(Context context) {
        return Commons.getCompeteProductMask(context);
    }

    public int getDataVersionInt() {
        return Commons.getDataVersionInt();
    }

    public String getCMIDString() {
        return Commons.getCMIDString();
    }

    public boolean hasShortcut(String shortName, String uriString) {
        Context context = MoSecurityApplication.getInstance().getApplicationContext();
        return Commons.hasShortcut(context, shortName, uriString);
    }

    /**
     * Resolves the app_name string resource through the application context, so the name follows
     * that context's locale.
     */
    public String getApplicationName() {
        Context context = MoSecurityApplication.getInstance().getApplicationContext();
        return context.getString(R.string.app_name);
    }

    public String getChannelId2String() {
        return Commons.getChannelId2String();
    }

    public String getChannelIdString() {
        return Commons.getChannelIdString();
    }

    public boolean dump(String text, File file, boolean isAppend) {
        return Commons.dump(text, file, isAppend);
    }

    public int random(int max) {
        return Commons.random(max);
    }

    public int random(int min, int max) {
        return Commons.random(min, max);
    }

	public boolean isMobileRoot() {
        return SuExec.getInstance().isMobileRoot();
	}

	public String getAndroidID() {
		return Commons.GetAndroidID();
	}

	public String brand() {
		return com.alterel.functionactivity.report.BaseTracer.brand();
	}

	public String model() {
		return com.alterel.functionactivity.report.BaseTracer.model();
	}

	public int getSDKLevel() {
		return Commons.GetSDKLevel();
	}

	public int getProductId() {
		return 2;
	}

	public String SERIAL() {
        return com.alterel.functionactivity.report.BaseTracer.SERIAL();
	}
	
    public String getCurrentLauncherName(boolean isRealName) {
        return LauncherUtil.getInst().getCurrentLauncherName(isRealName);
    }
    
    public boolean isSupportedLauncher(String launcher) {
        return LauncherUtil.isSupportedLauncher(launcher);
    }
    

	public String acquireMainActivityClassPath() {
        return LauncherUtil.acquireMainActivityClassPath();
	}

	/**
	 * Returns the resource id of the act_type XML from the boost R class, not the parsed contents.
	 */
	public int getActType() {
		return com.alterel.boost.R.xml.act_type;
	}
    /**
     * Compares year, month and day of the given epoch milliseconds with the current time in the
     * default time zone, using Date's field getters. For example, a value from 09:00 today against
     * now at 23:00 gives true, while one from 23:59 yesterday gives false. A stored 0, the
     * default, lies on the epoch day and so counts as not today.
     */
    private static boolean isToday(long time) {
        boolean fRet = false;

        Date date = new Date(time);
        Date today = new Date();

        if (date != null && date.getYear() == today.getYear() &&
                date.getMonth() == today.getMonth() &&
                date.getDate() == today.getDate()) {
            fRet = true;
        }

        return fRet;
    }
    
    /**
     * Reads the last first-report time under a fixed key, defaulting to 0. When that time is not
     * today, the method stores the current time and returns true. The first call on each calendar
     * day therefore returns true, and later calls that day return false until the date changes.
     */
    public boolean isTodayFirstReport() {
        boolean fRet = true;
        String key = "isTodayFirstReport__";

        Context context = MoSecurityApplication.getInstance().getApplicationContext();
        long lTime = ServiceConfigManager.getInstanse(context).getLongValue(key, 0);
        fRet = !isToday(lTime);
        if (fRet) {
            ServiceConfigManager.getInstanse(context).setLongValue(key, System.currentTimeMillis());
        }
        return fRet;
    }
    public double getDiagonalInch() {
        return DimenUtils.getDiagonalInch();
    }
    public int getWindowWidth() {
        return DimenUtils.getWindowWidth();
    }
    public int getWindowHeight() {
        return DimenUtils.getWindowHeight();
    }

	/**
	 * Returns null when ServiceConfigManager has no selected LanguageCountry; otherwise it returns
	 * that object's language string.
	 */
	public String getCMLanguage() {
        String lan = null;
        {
            Context context = MoSecurityApplication.getInstance().getApplicationContext();
            LanguageCountry lc = ServiceConfigManager.getInstanse(context).getLanguageSelected(context);
            if (lc != null) {
                lan = lc.getLanguage();
            }
        }
		return lan;
	}

	public boolean isCnVersion() {
        return ConflictCommons.isCNVersion();
	}
}
