package com.ixvatra.security.update;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.alterel.common.Commons;
import com.ixvatra.security.monitor.MonitorManager;
import com.ixvatra.security.update.netreqestmanager.NetReqManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Update state of the app: the installed version, the update server's address (setting
 * "update_server_url"), the deployed data files (items from version.ini) and the check/download
 * tasks, which run on NetReqManager and notify MonitorManager (TYPE_UPDATE) as they go.
 */
public class UpdateManager {
    public static final String PREF_SERVER_URL = "update_server_url";
    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:18080/update/";

    private static UpdateManager sInstance;
    private Context mContext;
    private String mDataDir;
    private final Map<String, Item> mItems = new HashMap<>();
    private volatile boolean mForceUpdate;
    private volatile String mDownloadedApk;

    /** A data file described in version.ini: where it goes (under the data dir) and its type. */
    public static class Item {
        public String dataPath;
        public int fileType;
        public String version;

        public void initFromIni(IniResolver ini, String id) {
            dataPath = ini.getValue(id, "path_data");
            if (dataPath == null) dataPath = id;
            fileType = (int) UpdateIni.Item.parseLong(ini.getValue(id, "type"));
            version = ini.getValue(id, "version");
        }
    }

    /** A task that UpdateManager runs (check or APK download). */
    interface Task extends Runnable {
        void shutdown();
    }

    public static synchronized UpdateManager getInstance() {
        if (sInstance == null) sInstance = new UpdateManager();
        return sInstance;
    }

    public synchronized void initialize(Context context) {
        if (context == null) return;
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (mDataDir == null) mDataDir = FileUtils.addSlash(FileUtils.getFilesDir(mContext).getAbsolutePath());
    }

    Context getContext() {
        return mContext;
    }

    public synchronized String getDataDir() {
        return mDataDir;
    }

    public synchronized void setDataDir(String dir) {
        mDataDir = FileUtils.addSlash(dir);
        new File(mDataDir).mkdirs();
    }

    public synchronized void putItem(String id, Item item) {
        mItems.put(id, item);
    }

    public synchronized Item getItem(String id) {
        return mItems.get(id);
    }

    synchronized Map<String, Item> getItems() {
        return new HashMap<>(mItems);
    }

    /** Deletes the temporary files that a data file's update may leave. */
    public static void deleteTmpDatabaseFile(String path) {
        if (path == null) return;
        for (String suffix : new String[] {".tmp", ".download", "-journal"}) new File(path + suffix).delete();
    }

    /** The update server's base URL, ending with "/". */
    public String getServerBase() {
        String url = DEFAULT_SERVER_URL;
        if (mContext != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            url = sp.getString(PREF_SERVER_URL, DEFAULT_SERVER_URL);
        }
        return url.endsWith("/") ? url : url + "/";
    }

    private PackageInfo packageInfo() {
        return Commons.getPackageInfo(mContext, mContext.getPackageName());
    }

    /** The installed versionName, or null when unknown. */
    public String getApkVersion() {
        PackageInfo info = mContext == null ? null : packageInfo();
        return info == null ? null : info.versionName;
    }

    public int getApkVersionCode() {
        PackageInfo info = mContext == null ? null : packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /** True when the last check found a newer APK that must be installed. */
    public boolean isForceUpdate() {
        return mForceUpdate;
    }

    void setForceUpdate(boolean force) {
        mForceUpdate = force;
    }

    void setDownloadedApk(String path) {
        mDownloadedApk = path;
    }

    public void submitUpdateTask(final Task task) {
        NetReqManager.getInstance().post(task);
    }

    void notifyMonitor(Object task) {
        MonitorManager.getInstance().triggerMonitor(MonitorManager.TYPE_UPDATE, null, task);
    }

    /** Opens the installer for the APK that UpdateApk downloaded last. */
    public void installApk() {
        installApk(mDownloadedApk);
    }

    /** Opens the system installer for the APK file. */
    public void installApk(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile() || mContext == null) {
            UpdateLog.getLogInstance().logapk("install: no apk at " + path);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // from Android 7 the installer reads the APK through the app's FileProvider (res/xml/update_paths.xml)
        Uri uri = Build.VERSION.SDK_INT < 24 ? Uri.fromFile(new File(path))
                : FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", new File(path));
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(intent);
    }

    /** True when the APK at path is this package in the given version. */
    public boolean checkApkExisted(String version, String path) {
        if (mContext == null || FileUtils.checkFile(path) == null) return false;
        PackageInfo info = mContext.getPackageManager().getPackageArchiveInfo(path, 0);
        return info != null && mContext.getPackageName().equals(info.packageName)
                && version != null && version.equals(info.versionName);
    }

    /** Deploys the data files listed in the assets' version.ini; true when done. */
    public boolean initializeAssetsFilesSync(Context context) {
        initialize(context);
        IniResolver ini = new IniResolver();
        try (InputStream in = context.getAssets().open("version.ini")) {
            if (!ini.load(new InputStreamReader(in, "utf-8"))) return false;
        } catch (IOException e) {
            UpdateLog.getLogInstance().log("no version.ini in assets: " + e);
            return false;
        }
        AssetsFileVersionControll.getInstance().controllVersionSync(ini, true);
        return AssetsFileVersionControll.getInstance().getControllVersionState();
    }
}
