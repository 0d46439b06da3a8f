/*
 * run calls download, stores the APK path in UpdateManager only on error 0, then reports
 * STATE_FINISHED in every case. Each state change goes through setState, which triggers
 * MonitorManager TYPE_UPDATE with this task as param2, so listeners read getProgress and
 * getLastError there. setUpdateIni must be called before run. Without it, no section is found and
 * the result is error 3. shutdown only sets a flag that the copy loop checks.
 */
package com.ixvatra.security.update;

import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * APK download task: downloads the version.ini's APK entry into the app's external files folder
 * (cache folder when there is none). States: 4 total size known, 5 bytes received, 8 finished
 * (getLastError() tells whether it worked). Errors: 0 none, 2 cancelled, 3 bad answer or size, 5 no folder, 6 write failed, 8 not
 * enough space, 10 server not reachable.
 */
public class UpdateApk implements UpdateManager.Task {
    public static final int STATE_TOTAL = 4;
    public static final int STATE_PROGRESS = 5;
    public static final int STATE_FINISHED = 8;

    /** Download progress in bytes. */
    public static class Progress {
        public int totalBytes;
        public int recvedBytes;
    }

    private IniResolver mVersionIni;
    private IniResolver mInfoIni;
    private volatile boolean mStop;
    private volatile int mState;
    private volatile int mLastError;
    private final Progress mProgress = new Progress();
    private String mApkPath;

    public void setUpdateIni(IniResolver versionIni, IniResolver infoIni) {
        mVersionIni = versionIni;
        mInfoIni = infoIni;
    }

    public int getCurrentState() {
        return mState;
    }

    public int getLastError() {
        return mLastError;
    }

    public Progress getProgress() {
        return mProgress;
    }

    public void shutdown() {
        mStop = true;
    }

    private void setState(int state) {
        mState = state;
        UpdateManager.getInstance().notifyMonitor(this);
    }

    @Override
    public void run() {
        UpdateManager mgr = UpdateManager.getInstance();
        mLastError = download(mgr);
        if (mLastError == 0) mgr.setDownloadedApk(mApkPath);
        setState(STATE_FINISHED);
    }

    private int download(UpdateManager mgr) {
        // The info ini is preferred over the version ini when both are set.
        IniResolver ini = mInfoIni != null ? mInfoIni : mVersionIni;
        String section = UpdateIni.matchWildcard(ini, UpdateCheck.APK_ID, mgr.getApkVersion());
        UpdateIni.Item item = new UpdateIni.Item();
        if (section == null || !item.initFromIni(ini, section)) return 3;
        File dir = FileUtils.getExternalFilesSubDir(mgr.getContext(), "update");
        if (!dir.isDirectory()) return 5;
        // The file name is the last URL segment. For example, ".../u/app-2.apk" gives "app-2.apk",
        // while ".../u/" or ".../get?id=1" falls back to "update.apk".
        String name = item.path2.substring(item.path2.lastIndexOf('/') + 1);
        if (name.isEmpty() || !name.endsWith(".apk")) name = "update.apk";
        // Bytes go to the .download file and are renamed only when complete, so the final name
        // never holds a partial APK.
        File out = new File(dir, name), tmp = new File(dir, name + ".download");

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(item.path2).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return 3;
            // The server's Content-Length wins over the ini size. When both are 0 or less, the
            // space check here and the length check after the copy are both skipped.
            long total = conn.getContentLength() > 0 ? conn.getContentLength() : item.size;
            if (total > 0 && new StatFs(dir.getPath()).getAvailableBytes() < total) return 8;
            mProgress.totalBytes = (int) total;
            setState(STATE_TOTAL);
            try (InputStream in = conn.getInputStream(); OutputStream os = new FileOutputStream(tmp)) {
                byte[] buf = new byte[16 * 1024];
                // Listeners are notified about once per 1% but at most once per 16 KiB buffer. A
                // 10,485,760-byte APK gives a step of 104,857 bytes, while a 500,000-byte one
                // gives 5,000, which is raised to 16,384.
                long step = Math.max(total / 100, buf.length), notified = 0;
                for (int n; (n = in.read(buf)) > 0; ) {
                    // The flag is checked after each read and before writing. The finally block
                    // then removes the partial file.
                    if (mStop) return 2;
                    os.write(buf, 0, n);
                    mProgress.recvedBytes += n;
                    if (mProgress.recvedBytes - notified >= step) {
                        notified = mProgress.recvedBytes;
                        setState(STATE_PROGRESS);
                    }
                }
                // This final notice reports the last bytes, which may be fewer than one step.
                setState(STATE_PROGRESS);
            } catch (IOException e) {
                // A missing temp file means it could not be created (6). An existing one means the
                // transfer broke (10), unless the task was cancelled.
                return mStop ? 2 : (tmp.exists() ? 10 : 6);
            }
            if (total > 0 && mProgress.recvedBytes != total) return 3;
            // The old APK is removed first because renameTo may fail onto an existing file.
            out.delete();
            if (!tmp.renameTo(out)) return 6;
            mApkPath = out.getAbsolutePath();
            return 0;
        } catch (IOException e) {
            UpdateLog.getLogInstance().logapk("download " + item.path2 + ": " + e);
            return 10;
        } finally {
            if (conn != null) conn.disconnect();
            // After a successful rename the temp file no longer exists, so this delete only cleans
            // up failures.
            tmp.delete();
        }
    }
}
