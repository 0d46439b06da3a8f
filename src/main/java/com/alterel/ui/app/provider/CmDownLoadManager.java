package com.alterel.ui.app.provider;

import android.content.Context;

import com.alterel.ui.app.provider.download.DownLoadListener;
import com.alterel.ui.app.provider.download.DownloadState;
import com.ixvatra.security.update.FileUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The downloads of app packages: a package's file in the app's external files folder ("download",
 * cache folder when there is none) counts as downloaded; keeps the listeners of state changes.
 */
public class CmDownLoadManager {
    private static CmDownLoadManager sInstance;
    private final List<DownLoadListener> mListeners = new CopyOnWriteArrayList<>();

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

    private static File targetFile(Context ctx, String url) {
        File dir = FileUtils.getExternalFilesSubDir(ctx, "download");
        String name = url.substring(url.lastIndexOf('/') + 1);
        int q = name.indexOf('?');
        if (q >= 0) name = name.substring(0, q);
        return new File(dir, name.isEmpty() ? "download.apk" : name);
    }

    /**
     * The state of the package's download from url; a file downloaded before (and still there)
     * counts as finished, anything else unknown as state 0.
     */
    public DownloadState queryState(Context ctx, String pkg, String url) {
        if (url != null) {
            File f = targetFile(ctx, url);
            if (f.isFile()) return new DownloadState(DownloadState.FINISHED).setRunningData(url, f.length(), f.length())
                    .setPath(f.getAbsolutePath());
        }
        return new DownloadState(DownloadState.NONE);
    }
}
