package com.alterel.bitmapcache;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alterel.util.BitmapUtil;
import com.alterel.util.DimenUtils;
import com.alterel.util.Md5Util;
import com.ixvatra.security.MoSecurityApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images by url: from the memory Cache, else from the file cache, else downloads the file
 * into the file cache first. Work runs on ConvertImageEngine; results are delivered on the main
 * thread. The file cache is trimmed (oldest first, reserved files kept) when it grows too big.
 */
public class ImageLoader {
    private static final long MAX_FILE_CACHE_BYTES = 20L * 1024 * 1024;
    private static final int DEFAULT_REST_TIME = 20;
    private static ImageLoader sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** Latest request per callback tag, so a newer request can drop the older one's result. */
    private final Map<Object, ImageCallback> mLatest = new WeakHashMap<Object, ImageCallback>();
    private File mCacheDir;

    public interface ImageCallback {
        void imageLoaded(UBitmap app_image);

        Object getTag();

        /** True when a newer request of the same tag replaces the earlier ones. */
        boolean isDiscardPreImageRequest();
    }

    public static synchronized ImageLoader getInstance() {
        if (sInstance == null) {
            sInstance = new ImageLoader();
        }
        return sInstance;
    }

    synchronized void setCacheDir(File dir) {
        mCacheDir = dir;
    }

    private synchronized File getCacheDir() {
        if (mCacheDir == null) {
            mCacheDir = new File(MoSecurityApplication.getInstance().getCacheDir(), "images");
        }
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }
        return mCacheDir;
    }

    /** The file-cache file of url (it may not exist yet); null for an empty url. */
    public File getImageFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return new File(getCacheDir(), Md5Util.getStringMD5(url));
    }

    /** Like the five-argument form, but always answers through the callback. */
    public UBitmap loadImage(int viewId, String url, ImageCallback callback, boolean isOver) {
        UBitmap cached = loadImage(viewId, url, callback, isOver, DEFAULT_REST_TIME);
        if (cached != null && callback != null) {
            callback.imageLoaded(cached);
        }
        return cached;
    }

    /**
     * Returns the image at once when it is in memory. Otherwise returns null and loads it in the
     * background; the callback then gets it, or null on failure. isOver keeps the full size,
     * otherwise the image is decoded at icon size. restTime is the time budget of the download in
     * seconds.
     */
    public UBitmap loadImage(final int viewId, final String url, final ImageCallback callback,
                             final boolean isOver, final int restTime) {
        if (TextUtils.isEmpty(url)) {
            if (callback != null) callback.imageLoaded(null);
            return null;
        }
        UBitmap cached = Cache.get(cacheKey(url, isOver));
        if (cached != null) {
            return cached;
        }
        final Object tag = callback != null ? callback.getTag() : null;
        if (tag != null) {
            synchronized (mLatest) {
                mLatest.put(tag, callback);
            }
        }
        ConvertImageEngine.getInstance().submit(viewId, new Runnable() {
            @Override
            public void run() {
                final UBitmap result = load(url, isOver, restTime);
                if (callback == null) return;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tag != null) {
                            ImageCallback latest;
                            synchronized (mLatest) {
                                latest = mLatest.get(tag);
                            }
                            if (latest != null && latest != callback && latest.isDiscardPreImageRequest()) {
                                return;
                            }
                        }
                        callback.imageLoaded(result);
                    }
                });
            }
        });
        return null;
    }

    /** Memory-cache key: full-size images by url, icon-sized ones under a separate key. */
    private static String cacheKey(String url, boolean isOver) {
        return isOver ? url : url + "#icon";
    }

    private UBitmap load(String url, boolean isOver, int restTime) {
        File file = getImageFile(url);
        if (!file.exists() || file.length() == 0) {
            if (!download(url, file, restTime)) {
                return null;
            }
            trimFileCache();
        }
        int side = isOver ? 0 : DimenUtils.dp2px(96);
        Bitmap bmp = BitmapUtil.decodeBitmap(file.getPath(), side, side);
        if (bmp == null) {
            file.delete();
            return null;
        }
        String key = cacheKey(url, isOver);
        UBitmap result = new UBitmap(key, bmp);
        Cache.put(key, result);
        return result;
    }

    private boolean download(String url, File dst, int restTime) {
        File tmp = new File(dst.getPath() + ".tmp");
        InputStream in = null;
        OutputStream out = null;
        try {
            int timeout = Math.max(restTime, 1) * 1000;
            URLConnection conn = new URL(url).openConnection();
            conn.setConnectTimeout(timeout / 2);
            conn.setReadTimeout(timeout / 2);
            if (conn instanceof HttpURLConnection
                    && ((HttpURLConnection) conn).getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(tmp);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.close();
            out = null;
            return tmp.length() > 0 && tmp.renameTo(dst);
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
            tmp.delete();
        }
    }

    private void trimFileCache() {
        File[] files = getCacheDir().listFiles();
        if (files == null) return;
        long total = 0;
        for (File f : files) total += f.length();
        if (total <= MAX_FILE_CACHE_BYTES) return;
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        FileCacheReserver reserver = FileCacheReserver.getInst();
        for (File f : files) {
            if (total <= MAX_FILE_CACHE_BYTES) break;
            if (reserver.isReserved(f.getAbsolutePath())) continue;
            long len = f.length();
            if (f.delete()) total -= len;
        }
    }

}
