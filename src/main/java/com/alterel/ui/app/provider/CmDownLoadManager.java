package com.alterel.ui.app.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alterel.ui.app.provider.download.DownLoadListener;
import com.alterel.ui.app.provider.download.DownloadState;
import com.alterel.ui.app.provider.download.LoadEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads files (app packages) with HttpURLConnection into the app's external files folder
 * ("download", cache folder when there is none), keeps each download's state by package and url,
 * and tells the listeners (on the main thread) as the state changes.
 */
public class CmDownLoadManager {
    private static CmDownLoadManager sInstance;
    private final List<DownLoadListener> mListeners = new CopyOnWriteArrayList<>();
    private final Map<String, DownloadState> mStates = new HashMap<>();
    private final Handler mMain = new Handler(Looper.getMainLooper());

    public static synchronized CmDownLoadManager getInstance() {
        if (sInstance == null) sInstance = new CmDownLoadManager();
        return sInstance;
    }

    public void addListener(DownLoadListener l) {
        if (l != null && !mListeners.contains(l)) mListeners.add(l);
    }

    public void removeListener(DownLoadListener l) {
        mListeners.remove(l);
    }

    private static String key(String pkg, String url) {
        return pkg + "|" + url;
    }

    private static File targetFile(Context ctx, String url) {
        File base = ctx.getExternalFilesDir(null);
        if (base == null) base = ctx.getCacheDir();
        File dir = new File(base, "download");
        dir.mkdirs();
        String name = url.substring(url.lastIndexOf('/') + 1);
        int q = name.indexOf('?');
        if (q >= 0) name = name.substring(0, q);
        return new File(dir, name.isEmpty() ? "download.apk" : name);
    }

    /**
     * The state of the package's download from url; a file downloaded before (and still there)
     * counts as finished, anything else unknown as state 0.
     */
    public synchronized DownloadState queryState(Context ctx, String pkg, String url) {
        DownloadState s = mStates.get(key(pkg, url));
        if (s != null) return s;
        if (url != null) {
            File f = targetFile(ctx, url);
            if (f.isFile()) return new DownloadState(DownloadState.FINISHED).setRunningData(url, f.length(), f.length())
                    .setPath(f.getAbsolutePath());
        }
        return new DownloadState(DownloadState.NONE);
    }

    private void post(String pkg, String url, DownloadState state) {
        synchronized (this) {
            mStates.put(key(pkg, url), state);
        }
        final LoadEvent ev = new LoadEvent(pkg, state);
        mMain.post(new Runnable() {
            public void run() {
                for (DownLoadListener l : mListeners) l.stateChange(ev);
            }
        });
    }

    /** Starts downloading url for the package unless it is already running. */
    public void startDownload(final Context ctx, final String pkg, final String url) {
        synchronized (this) {
            DownloadState s = mStates.get(key(pkg, url));
            if (s != null && s.getState() == DownloadState.RUNNING) return;
            mStates.put(key(pkg, url), new DownloadState(DownloadState.RUNNING).setRunningData(url, 0, 0));
        }
        new Thread("CmDownLoad") {
            public void run() {
                File out = targetFile(ctx, url), tmp = new File(out.getPath() + ".download");
                HttpURLConnection conn = null;
                long load = 0, total = 0;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(20000);
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + conn.getResponseCode());
                    total = Math.max(0, conn.getContentLength());
                    long step = Math.max(total / 100, 1), notified = 0;
                    try (InputStream in = conn.getInputStream(); OutputStream os = new FileOutputStream(tmp)) {
                        byte[] buf = new byte[16 * 1024];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            os.write(buf, 0, n);
                            load += n;
                            if (load - notified >= step) {
                                notified = load;
                                post(pkg, url, new DownloadState(DownloadState.RUNNING).setRunningData(url, load, total));
                            }
                        }
                    }
                    if (total > 0 && load != total) throw new IOException("incomplete " + load + "/" + total);
                    out.delete();
                    if (!tmp.renameTo(out)) throw new IOException("rename failed");
                    post(pkg, url, new DownloadState(DownloadState.FINISHED).setRunningData(url, load, load)
                            .setPath(out.getAbsolutePath()));
                } catch (IOException e) {
                    tmp.delete();
                    post(pkg, url, new DownloadState(DownloadState.FAILED).setRunningData(url, load, total));
                } finally {
                    if (conn != null) conn.disconnect();
                }
            }
        }.start();
    }
}
