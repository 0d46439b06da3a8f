/*
 * run marks the task running, takes check's error code, maps unexpected exceptions to 4, and lets
 * a shutdown override the result with 2. It then marks the task finished and notifies
 * MonitorManager once. check downloads and parses version.ini and keeps it for an UpdateApk task,
 * which is what both ini getters return. It then fills Result for the APK and the data files and
 * sets UpdateManager's force-update flag.
 */
package com.ixvatra.security.update;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Check task: fetches "<server>version.ini" and compares its [alterel.apk] entry with the
 * installed version (versioncode, else version name). State 1 running, 2 finished. Errors: 0 none,
 * 2 cancelled, 3 bad HTTP answer, 4 unreadable version.ini, 10 server not reachable.
 */
public class UpdateCheck implements UpdateManager.Task {
    public static final String APK_ID = "alterel.apk";
    public static final int STATE_RUNNING = 1;
    public static final int STATE_FINISHED = 2;

    /** What the server has that is newer than what is installed (sizes 0: nothing). */
    public static class Result {
        public long apkSize;
        public long dataSize;
        public int updateSwitch;
        public String apkVersion;
        public String apkDescription;
    }

    private final int mType;
    private volatile boolean mStop;
    private volatile int mState;
    private volatile int mLastError;
    private final Result mResult = new Result();
    private IniResolver mIni;

    /** type: what the check is for (2: the APK, from the update UI). */
    public UpdateCheck(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public int getCurrentState() {
        return mState;
    }

    public int getLastError() {
        return mLastError;
    }

    public Result getResult() {
        return mResult;
    }

    public IniResolver getApkVersionIni() {
        return mIni;
    }

    public IniResolver getApkInfoIni() {
        return mIni;
    }

    public void shutdown() {
        mStop = true;
    }

    @Override
    public void run() {
        UpdateManager mgr = UpdateManager.getInstance();
        // The running state is set without notifying monitors, so listeners only hear about the
        // finish.
        mState = STATE_RUNNING;
        try {
            mLastError = check(mgr);
        } catch (Exception e) {
            UpdateLog.getLogInstance().log("check failed: " + e);
            mLastError = 4;
        }
        // A shutdown during the run reports 2 even when check succeeded and Result was already
        // filled.
        if (mStop) mLastError = 2;
        mState = STATE_FINISHED;
        mgr.notifyMonitor(this);
    }

    private int check(UpdateManager mgr) {
        String url = mgr.getServerBase() + "version.ini";
        IniResolver ini = new IniResolver();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return 3;
            // load returns false for unreadable text or text without sections, which maps to error
            // 4.
            if (!ini.load(new InputStreamReader(conn.getInputStream(), "utf-8"))) return 4;
        } catch (IOException e) {
            UpdateLog.getLogInstance().log("check " + url + ": " + e);
            return 10;
        } finally {
            if (conn != null) conn.disconnect();
        }
        // A cancelled check returns before mIni is set, so the ini getters keep the previous
        // value.
        if (mStop) return 2;
        mIni = ini;

        String installed = mgr.getApkVersion();
        String section = UpdateIni.matchWildcard(ini, APK_ID, installed);
        UpdateIni.Item apk = new UpdateIni.Item();
        if (section == null || !apk.initFromIni(ini, section)) return 4;
        // versioncode is compared as a number against the installed versionCode. Without it, the
        // version names are compared and a positive result means newer.
        boolean newer = apk.versionCode != null
                ? UpdateIni.Item.parseLong(apk.versionCode) > mgr.getApkVersionCode()
                : VersionUtils.compare(apk.version, installed) > 0;
        if (newer) {
            // A missing size still gives 1, because a size of 0 in Result means there is no
            // update.
            mResult.apkSize = apk.size > 0 ? apk.size : 1;
            mResult.apkVersion = apk.version;
            mResult.apkDescription = apk.description == null ? "" : apk.description;
            mResult.updateSwitch = apk.updateSwitch;
        }
        // This runs on every successful parse, so a later check clears a force flag when the APK
        // is no longer newer or force is not 1.
        mgr.setForceUpdate(newer && apk.updateSwitch == 1);

        // data files registered from the assets' version.ini that the server has in a newer version
        String dataDir = mgr.getDataDir();
        // getItems returns a copy, so this loop runs without holding UpdateManager's lock.
        for (Map.Entry<String, UpdateManager.Item> e : mgr.getItems().entrySet()) {
            String serverVersion = ini.getValue(e.getKey(), "version");
            // The local version is looked up for the data directory plus the item's dataPath. It
            // is null when that file is missing.
            String local = FileUtils.getFileVersion(e.getValue().fileType, dataDir + e.getValue().dataPath);
            if (serverVersion != null && VersionUtils.compare(serverVersion, local) > 0) {
                // A missing or unparseable size adds 0, so dataSize can stay 0 even when newer
                // data exists.
                mResult.dataSize += UpdateIni.Item.parseLong(ini.getValue(e.getKey(), "size"));
            }
        }
        return 0;
    }
}
