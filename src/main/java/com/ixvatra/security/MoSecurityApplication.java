/*
 * Starts each process of the app, reads a stored access flag, and uses it to switch event
 * reporting on or off and to decide whether the SDK and background setup runs at all. When the
 * flag is set, initApplication calls syncInit, which posts AsyncInit to BackgroundThread.
 * AsyncInit then runs tasksInMainProcess and tasksInService. Each step checks the process role
 * that RuntimeCheck derives from the process name, so the same code does different work in the UI,
 * service, float and crash processes. The class also keeps a lock-guarded list of live activities
 * for configuration fan-out, bulk finishing and memory trimming.
 */
package com.ixvatra.security;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.alterel.acc.service.LifeRingReceiver;
import com.alterel.bitmapcache.UiInstance;
import com.alterel.cleancloud.KCleanCloudGlue;
import com.alterel.cleancloud.KCleanCloudManager;
import com.alterel.cloudconfig.CloudCfgManager;
import com.alterel.cloudconfig.cloudmsg.CloudMsgManager;
import com.alterel.common.Commons;
import com.alterel.commonactivity.ConfigChangeCallBack;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.filter.DBColumnFilterManager;
import com.alterel.firstrelease.LocaleManagerImpl;
import com.alterel.func.cache.LocalStringDBUtil;
import com.alterel.func.cache.PackageManagerWrapper;
import com.alterel.func.process.ProcessInfoHelperImpl;
import com.alterel.func.processext.IniManager;
import com.alterel.kinfoc.KInfocClientAssist;
import com.alterel.kinfoc.base.InfocCommonBase;
import com.alterel.kinfoc.base.InfocServerControllerBase;
import com.alterel.kinfocreporter.CMInfocCommon;
import com.alterel.kinfocreporter.CMInfocServerController;
import com.alterel.scanengin.CleanCloudScanHelper;
import com.alterel.sync.binder.BinderConnector;
import com.alterel.synipc.SyncIpcCtrl;
import com.alterel.watcher.BackgroundThread;
import com.cm.base.infoc.InfocSDK;
import com.cm.base.infoc.bean.ReportState;
import com.garvelin.check.ConflictCommons;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.drarivik.cleaner.receiver.ScreenOFFReceiver;
import com.drarivik.cleaner.receiver.ScreenUnlockReceiver;
import com.drarivik.cloudconfig.init.CloudConfigEnv;
import com.ixvatra.DmcBridge;
import com.ixvatra.security.cmbase.CMPushSDKClient;
import com.ixvatra.security.cmbase.CubeSdkClient;
import com.ixvatra.security.cmbase.InfoCSdkClient;
import com.ixvatra.security.monitor.MainAppMonitor;
import com.ixvatra.security.monitor.MonitorManager;
import com.ixvatra.security.update.FileUtils;
import com.ixvatra.security.update.UpdateManager;
import com.ixvatra.security.update.netreqestmanager.NetReqManager;
import com.ixvatra.security.util.sp.PreferenceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Application类,程序初始化
 */
public class MoSecurityApplication extends Application {

	/**
	 * Written only by addActivityContext and shared across the process because it is static; the
	 * weak reference lets the context be collected.
	 */
	private static WeakReference<Context> context;
	/**
	 * Assigned in the constructor, so getInstance is non-null before onCreate runs; the glue's
	 * reportData depends on this.
	 */
	private static MoSecurityApplication theApp;
	private FirebaseAnalytics firebaseAnalytics;

	/**
	 * Answers the clean-cloud manager's callbacks from app state. Reporting and network access are
	 * always enabled here, but actual upload still depends on hasAccess.
	 */
	public static class KCMCleanCloudGlue extends KCleanCloudGlue {

		@Override
		public boolean isReportEnable() {
			return true;
		}

		@Override
		public void reportData(String tableName, String data) {
			// When hasAccess is false, the data is dropped silently and nothing is queued.
			if (MoSecurityApplication.getInstance().hasAccess.get()) {
				KInfocClientAssist.getInstance().reportData(tableName, data);
			}
		}

		@Override
		public boolean isUseAbroadServer() {
			// The abroad server is chosen exactly when ConflictCommons does not report a CN
			// version.
			return !ConflictCommons.isCNVersion();
		}

		@Override
		public String getExternalStorageDirectory() {
			return Env.getExternalStorageDirectoryx();
		}

		@Override
		public String getDBProviderAuthorities() {
			// The authority is the fixed base name followed by the build-specific suffix, so every
			// variant resolves its own provider.
			return DATEBASE_PROVIDER_BASE_NAME + ConflictCommons.getSuffix();
		}

		@Override
		public boolean isInCloudFilter(final String table, final String key) {
			return DBColumnFilterManager.getInstance().isFilter(table, key);
		}

		@Override
		public String getCurrentLanguage() {
			return CleanCloudScanHelper.getCurrentLanguage();
		}

		@Override
		public String getDataDirectory() {
			final UpdateManager updateMgr = UpdateManager.getInstance();
			return updateMgr.getDataDir();
		}

		@Override
		public void waitDataPrepare() {
			FileUtils.ControlWait();
		}

		@Override
		public boolean isAllowAccessNetwork() {
			return true;
		}			
	}
	
	/**
	 * Created once when the class loads and handed to KCleanCloudManager by the constructor, so
	 * every process shares this one glue object.
	 */
	private static KCMCleanCloudGlue sKCMCleanCloudGlue = new KCMCleanCloudGlue();

	/**
	 * Runs before onCreate. Registering the context and glue here makes them available to any
	 * clean-cloud call made during the later startup steps.
	 */
	public MoSecurityApplication() {
		super();
		theApp = this;
		KCleanCloudManager.setApplicationContext(this);
		KCleanCloudManager.setCleanCloudGlue(sKCMCleanCloudGlue);
	}

    public static MoSecurityApplication getInstance() {
    	return theApp;

    }

    private WindowManager.LayoutParams mWmParams = new WindowManager.LayoutParams();

    /**
     * Stays 0 unless initApplication reaches the service/UI branch; GetAppStartTime returns this
     * value as is.
     */
    private long mTimeStartApp = 0;
    /**
     * Null until the first onConfigurationChanged; GetPhoneLocale falls back to the current
     * resources locale while it is null.
     */
    private Locale mPhoneLocale = null;

    public int getForegroundCount() {
		return mForegroundCount;
	}

	public void setForegroundCount(int foregroundCount) {
		this.mForegroundCount = foregroundCount;
	}

	public boolean hasTakenTobackground() {
		return mTakeToBackground;
	}

	public void setTakenToBackground(boolean takeToBackground) {
		this.mTakeToBackground = takeToBackground;
	}

	//应用监控
    private MainAppMonitor mAppMonitor = new MainAppMonitor();

    public void onCreate() {
    	super.onCreate();

        ProbeCrash.Probe(this);

		// The process name is resolved before RuntimeCheck.Init, and every later
		// IsUIProcess/IsServiceProcess check depends on that initialisation.
		mProcName = getCurProcessName();

        RuntimeCheck.Init(mProcName);

		MyCrashHandler.getInstance().register(this);

		CloudConfigEnv.setApplicationContext(this);
		// Access is granted only when the stored string equals OK exactly. A missing key reads as
		// NO, and any other value or an exception also leaves hasAccess false.
		try {
			sharedPreferences = PreferenceUtil.getSharedPreference(getApplicationContext(), INIT_ACCESS);
			String str = sharedPreferences.getString(ACCESS_KEY, NO);
			boolean b = TextUtils.equals(OK, str);
			hasAccess.set(b);
		} catch (Exception e) {
			hasAccess.set(false);
		}


		// Without access, initApplication never runs in this process, so push, cloud config,
		// Firebase and syncInit are all skipped. Exceptions from initApplication are swallowed so
		// a failure there cannot abort onCreate.
		if (hasAccess.get()) {
			InfocSDK.setReportState(getApplicationContext(), ReportState.OPEN, false);
			try {
				MoSecurityApplication.getInstance().initApplication();
			} catch (Exception e) {
			}
		} else {
			//关闭infoc上报
			InfocSDK.setReportState(getApplicationContext(), ReportState.CLOSED, false);
		}

		// These registrations run whether or not access was granted, and after initApplication
		// when it ran.
		InfocCommonBase.setInstance(new CMInfocCommon());
		InfocServerControllerBase.setInfocServerControllerInstance(new CMInfocServerController());

		InfoCSdkClient.initInfoCSdk(hasAccess.get());
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
    	return firebaseAnalytics;
	}

	public void initApplication() {
		CMPushSDKClient.initPushSDK(this);
		CubeSdkClient.initCloudConfig();

		if (RuntimeCheck.IsUIProcess()) {
			SyncIpcCtrl.getIns().CheckIPCServiceVersion();
		}

		// The client is created and discarded; any exception from construction is ignored.
		try {
			new DefaultHttpClient();
		} catch (Exception e1) {
		}

    	// ViewConfiguration.get is only warmed up in the service and UI processes; the two listed
    	// throwables are logged rather than propagated.
    	if (RuntimeCheck.IsServiceProcess() || RuntimeCheck.IsUIProcess()) {
			try {
				ViewConfiguration.get(this);
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (NoSuchFieldError e) {
				e.printStackTrace();
			}

    		mTimeStartApp = System.currentTimeMillis();

    		if (RuntimeCheck.IsUIProcess()) {
    			//启动常驻服务
    			Commons.startPermanentService(this, 1);
    		}
    	}

    	// The success callback is empty, so nothing here waits for or reacts to the bind result.
    	BinderConnector tConnector = new BinderConnector(new BinderConnector.BinderConnCallBack() {
			@Override
			public void ConnectorBindSuccess() {
			}
		});

    	tConnector.onCreate(MoSecurityApplication.getInstance());

    	// firebaseAnalytics is assigned only here, so getFirebaseAnalytics returns null in
    	// processes without access or when an earlier step in initApplication threw.
    	firebaseAnalytics = FirebaseAnalytics
                .getInstance(this);
    	Bundle bundle = new Bundle();
    	bundle.putString("time", String.valueOf(System.currentTimeMillis()));
    	firebaseAnalytics.logEvent("dmc_sdk_app_start", bundle);
    	if (RuntimeCheck.IsUIProcess()) {
    		firebaseAnalytics.logEvent("dmc_sdk_init_event", bundle);
			DmcBridge.registerBroadcast();
			DmcBridge.init();
		}
    	// The crash process stops here, so neither syncInit nor AsyncInit runs in it.
    	if (!RuntimeCheck.IsCrashProcess()) {
    		syncInit();
    	}
	}

    /**
     * Only the service process does this work. The DB start time is stored in seconds and only
     * while the stored value is 0, so it is written once: for example, 5000 ms becomes 5.
     */
    private void tasksInService()	{
		if (RuntimeCheck.IsServiceProcess()) {
			NetReqManager.getInstance();
			//记录第一次打开db的时间
			if (0 == ServiceConfigManager.getInstanse(getApplicationContext()).getDbStartUseTime()) {
				ServiceConfigManager.getInstanse(MoSecurityApplication.this.getApplicationContext()).setDbStartUseTime(System.currentTimeMillis()/1000);
			}
			//后台启动云查杀更新
			KCleanCloudManager.startBackgroundUpdate();
			// Builds the quick-camera shake listener that ScreenUnlockReceiver starts on screen on.
			com.alterel.toolboost.quickcamera.ShakeManager.getInst().onCreate();
       	}
	}

	/**
	 * UI-process-only work, called at the end of AsyncInit on the background thread.
	 */
	private void tasksInMainProcess() {
		if(RuntimeCheck.IsUIProcess()) {
			KCleanCloudManager.startLocalSignFilePrepare();
			LocaleManagerImpl.get();
		}
	}

	/**
	 * Runs on the calling thread during startup. It schedules AsyncInit but does not wait for it,
	 * so the UI and ServiceManager setup below can finish before AsyncInit starts.
	 */
	private void syncInit() {
		if (RuntimeCheck.IsServiceProcess()) {
			VersionReplaceUtils.initInstAppVersionCode();
			ServiceConfigManager.getInstanse(MoSecurityApplication.this
					.getApplicationContext()).recordNowVersionFirstStartTime();
		}

		IniManager.setLibName("clearprocess.filter", null);

		// UpdateManager is initialised synchronously before AsyncInit is posted; the glue's
		// getDataDirectory reads from this manager.
		UpdateManager.getInstance().initialize(getApplicationContext());

		if (RuntimeCheck.IsUIProcess()) {
			BackgroundThread.changePriority(true);
		}

		// In multi-process mode AsyncInit is queued at once; otherwise it is delayed by 300 ms on
		// the background handler.
		if (Env.bIsMultiProc) {
			BackgroundThread.post(new Runnable() {
				@Override
				public void run() {
					AsyncInit();
				}

			});
		} else {
			BackgroundThread.getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					AsyncInit();
				}
			}, 300);
		}

		if (RuntimeCheck.IsUIProcess()) {
			UiInstance.getInstance().initUi();
		}
		com.alterel.synipc.ServiceManager.getInstance();
		if (RuntimeCheck.IsUIProcess()) {
			LifeRingReceiver.getInst().registerLifeRing();
		}
	}

	/**
	 * Runs on BackgroundThread. In the service process the first-install time and last-junk time
	 * are seeded with the same timestamp, and only while the stored install time is still 0.
	 */
	private void AsyncInit() {
		if (RuntimeCheck.IsServiceProcess()) {
			if (0 == ServiceConfigManager.getInstanse(getBaseContext())
					.getFirstInstallTime()) {
				long tmpcurtime = System.currentTimeMillis();
				ServiceConfigManager.getInstanse(getBaseContext())
						.setFirstInstallTime(tmpcurtime);
				ServiceConfigManager.getInstanse(getBaseContext())
						.setLastUseJunkTime(tmpcurtime);
			}
		}

		if (RuntimeCheck.IsUIProcess()) {
			ProcessInfoHelperImpl.recordPid();
		}
		boolean isFirstInit = RuntimeCheck.IsUIProcess();
		boolean IsService = RuntimeCheck.IsServiceProcess();
		initCloudConfig(isFirstInit, IsService);

		// The float process skips cloud config, the screen on/off monitors and the package-manager
		// wrapper.
		if (!RuntimeCheck.IsFloatProcess()) {
			CloudCfgManager.getInstance().initCfg();
			CloudMsgManager.getInstance().init();
		}
		if(!RuntimeCheck.IsFloatProcess()){
			MonitorManager.getInstance().addMonitor(
					MonitorManager.TYPE_SCREEN_OFF,
					ScreenOFFReceiver.getInstance(),
					1342177279);
			MonitorManager.getInstance().addMonitor(
					MonitorManager.TYPE_SCREEN_ON,
					ScreenUnlockReceiver.getInstance(),
					1342177279);
		}
		// Monitors are added before initialize is called; any exception from initialize is
		// ignored, and mAppMonitor is still registered.
		try {
			MonitorManager.getInstance().initialize(this);
		} catch (Exception e) {
		}
		mAppMonitor.register();
		if(!RuntimeCheck.IsFloatProcess()){
			PackageManagerWrapper.getInstance().init();
		}


		// Both helpers check the process role themselves, so calling them in every non-crash
		// process is harmless.
		tasksInMainProcess();
		tasksInService();
	}

	/**
	 * Unhooks the monitors and closes every cached string database.
	 */
	public void onTerminate() {
        super.onTerminate();
        MonitorManager.getInstance().uninitialize();
        LocalStringDBUtil.getInstance().closeAllDB();
    }

	private void initCloudConfig(boolean isUIProcess, boolean IsService) {
	}

	private String mProcName = "";

	public String GetProcName() {
		return mProcName;
	}

	/**
	 * Takes the first line of /proc/self/cmdline. trim() also strips the NUL padding, because
	 * String.trim treats characters up to U+0020 as whitespace. If the file is absent, empty or
	 * unreadable, it falls back to applicationInfo.processName.
	 */
	public String getCurProcessName()
	{
		File cmdLineFile = new File("/proc/self/cmdline");
		if (cmdLineFile.exists() && !cmdLineFile.isDirectory()) {
			BufferedReader procCmdlineFileReader = null;
			try {
				procCmdlineFileReader = new BufferedReader(new InputStreamReader(new FileInputStream(cmdLineFile)));
				String procName = procCmdlineFileReader.readLine();
				if (!TextUtils.isEmpty(procName)) {
					return procName.trim();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (procCmdlineFileReader != null) {
					try {
						procCmdlineFileReader.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return getApplicationInfo().processName;
	}

	/**
	 * Records the new locale, then calls onConfigChange on every tracked activity that implements
	 * ConfigChangeCallBack, holding the activities lock throughout.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
		mPhoneLocale = newConfig.locale;
		synchronized (activities) {
			Iterator              itActivity = activities.iterator();
			while(itActivity.hasNext()) {
	            Activity act = (Activity)itActivity.next();
	            if(act==null) continue;
	            if(act instanceof ConfigChangeCallBack)  {
	                ConfigChangeCallBack ccb = (ConfigChangeCallBack)act;
	                ccb.onConfigChange();
	            }
			}
		}
	}

	public Locale GetPhoneLocale() {
		return mPhoneLocale == null ? getResources().getConfiguration().locale
				: mPhoneLocale;
	}

	private Handler mHandler = null;

	/**
	 * Synchronized so concurrent callers share one lazily created main-looper Handler.
	 */
	public synchronized Handler getHandler() {
		if (mHandler == null) {
			Looper looper = getMainLooper();
			mHandler = new Handler(looper);
		}

		return mHandler;
	}

	/**
	 * 获取外卡根目录
	 * @return file
	 */
	public File getExternalFilesRootDir(){
		// Returns null when the platform gives none or when one of the caught exceptions is
		// thrown.
		File file = null;
		try {
			file = super.getExternalFilesDir(null);
		} catch (NullPointerException | SecurityException | ArrayIndexOutOfBoundsException e) {
		}
		return file;
	}

	// 记录Activity
	public void addActivity(Activity act) {
		// An activity that is already tracked is not added twice, so list order reflects first
		// registration.
		synchronized (activities) {
			if (!activities.contains(act)) {
				activities.add(act);
			}
		}
	}

	/**
	 * Whenever the list is empty after a removal, the process trims its memory and fires
	 * TYPE_ACTIVITY_FINISH_ALL while still holding the lock.
	 */
	public void removeActivity(Activity act){
		synchronized(activities) {
			activities.remove(act);
            if(activities.size()==0) {
                trimMemory();
                MonitorManager.getInstance().triggerMonitor(MonitorManager.TYPE_ACTIVITY_FINISH_ALL, null, null);
            }
		}
	}


	/**
	 * 自身内存管理
	 */
    public void trimMemory() {
    	 // Uses reflection to find this process's application thread and schedule
    	 // TRIM_MEMORY_COMPLETE on it; any failure is ignored.
    	 try {
    		 Class<?> activityThreadClazz = Class.forName("android.app.ActivityThread");
    		 Class<?> IApplicationThreadClazz = Class.forName("android.app.IApplicationThread");
    		 Method currentActivityThreadMethod = activityThreadClazz.getMethod("currentActivityThread");
    		 Method getApplicationThreadMethod = activityThreadClazz.getMethod("getApplicationThread");
    		 Method scheduleTrimMemoryMethod =  IApplicationThreadClazz.getMethod("scheduleTrimMemory", Integer.TYPE);
    		 Object activityThread = currentActivityThreadMethod.invoke(null);
    		 Object appThread = getApplicationThreadMethod.invoke(activityThread);
    		 scheduleTrimMemoryMethod.invoke(appThread,Activity.TRIM_MEMORY_COMPLETE);
    	 } catch (NoSuchMethodError e) {
    	 } catch (Throwable e) {
    	 }
    }

    // 写清未关闭的Activity
	public void finishApp() {
		// Finishes activities from newest to oldest, skips null entries, then empties the list.
		synchronized (activities) {
			if (activities.isEmpty()) {
				return;
			}

			for (int i = activities.size() - 1; i >= 0; i--) {
				Activity act = activities.get(i);
				if (null == act) {
					continue;
				}

				act.finish();
			}

			activities.clear();

		}
	}

	public long GetAppStartTime() {
		return mTimeStartApp;
	}

//----------------全部Activity管理---------------------

	private ArrayList<Activity> activities = new ArrayList<Activity>();
	/**
	 * Only read and written through the public getter and setter; this class never changes it.
	 */
	private int mForegroundCount = 0;
	private boolean mTakeToBackground = true;


	public int GetActivityNumber() {
		synchronized (activities) {
			return activities.size();
		}
	}

	/**
	 * The most recently added activity is treated as the foreground one; the result is "" when
	 * nothing is tracked.
	 */
	public String GetForegroundActName()
	{
		synchronized (activities) {
			if(0 == GetActivityNumber()){
				return "";
			}
			final Activity act = activities.get(activities.size()-1);
			return act.getClass().getName();
		}
	}

    //判断是否有SmartBar
	private boolean m_bDetected = false;
	private boolean m_bHasSmartBar = false;

	/**
	 * The result is cached after the first call. On Meizu devices with SDK 14 or later,
	 * Build.hasSmartBar is called by reflection. If that fails, a device name that contains "mx"
	 * but is not exactly "mx" (for example "mx2") counts as having one; every other device gets
	 * false.
	 */
	public boolean hasSmartBar() {

		if(m_bDetected){
			return m_bHasSmartBar;
		}

		// 新型号可用反射调用Build.hasSmartBar()
		if (Build.MANUFACTURER.equals("Meizu")) {
			if(Build.VERSION.SDK_INT >= 14){
				try {

					Method method = Class.forName("android.os.Build").getMethod(
							"hasSmartBar");

					m_bHasSmartBar = ((Boolean) method.invoke(null))
							.booleanValue();
					m_bDetected = true;
					return m_bHasSmartBar;
				} catch (Exception e) {
					if (!Build.DEVICE.equals("mx") && Build.DEVICE.contains("mx")) {
						m_bHasSmartBar = true;
					} else {
						m_bHasSmartBar = false;
					}

					m_bDetected = true;

					return m_bHasSmartBar;
				}
			}
		}
		m_bHasSmartBar = false;

		m_bDetected = true;

		return m_bHasSmartBar;
	}

	/**
	 * Set once in onCreate and read by the glue's reportData to gate uploads.
	 */
	public AtomicBoolean hasAccess = new AtomicBoolean(false);
	private static final String DATEBASE_PROVIDER_BASE_NAME = "com.alterel.provider.database";
	public static final String INIT_ACCESS = "INIT_ACCESS";
	/**
	 * onCreate compares the stored value under ACCESS_KEY with OK; NO is the default when the key
	 * is missing.
	 */
	public static final String ACCESS_KEY = "ghskthjikrvcmglcmf";
	public static final String OK = "fgjkderikrnvffgtgdfrtref";
	public static final String NO = "f0gjkderikrnvf0fgtgdfrtre0f";
	/**
	 * Assigned in onCreate; it stays null if PreferenceUtil.getSharedPreference throws.
	 */
	public SharedPreferences sharedPreferences;

	public void addActivityContext(Context context) {
		// Holds whichever context was passed last, weakly, so it does not outlive its activity.
		MoSecurityApplication.context = new WeakReference<Context>(context);
	}

	/**
	 * Returns null when addActivityContext was never called or the context has been collected.
	 */
	public Context getActivityContext() {
		return context == null ? null : context.get();
	}

}
