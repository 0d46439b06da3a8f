/*
 * Shows app icons, of installed packages by name or of APK files by path, in ImageViews.
 * loadDrawable tags the view with the key, shows a cached bitmap at once, and otherwise queues a
 * load on one background thread; the result is posted to the main thread and set only if the
 * view's tag still equals the key, so a recycled view never shows an older request. Both
 * loadDrawable and loadIconSyncByPkgName read from and fill the same LruCache through load, which
 * turns any drawable into a Bitmap.
 */
package com.alterel.func.cache;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.ixvatra.security.MoSecurityApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads app icons (of installed packages, or of APK files by path) off the main thread into
 * ImageViews, with a memory cache; a recycled view only gets the icon last asked for it.
 */
public class BitmapLoader {
    public enum TaskType {
        INSTALLED_APK,
        UNINSTLLED_APK
    }

    private static BitmapLoader sInstance;
    /**
     * The budget is in bytes, through sizeOf: one 96 by 96 ARGB_8888 icon takes 36,864 bytes, so
     * about 227 of them fit in 8,388,608 bytes.
     */
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * A single thread, so queued loads run one at a time in the order they were requested.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized BitmapLoader getInstance() {
        if (sInstance == null) {
            sInstance = new BitmapLoader();
        }
        return sInstance;
    }

    /** Shows the icon of key (package name or APK path) in view. */
    public void loadDrawable(final ImageView view, final String key, final TaskType type) {
        if (view == null || TextUtils.isEmpty(key)) {
            return;
        }
        // The tag is set before the cache check, so a load still pending for an earlier key of
        // this view is discarded when it finishes.
        view.setTag(key);
        Bitmap cached = mCache.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bmp = load(key, type);
                // A failed load leaves the view's current image as it is.
                if (bmp == null) {
                    return;
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (key.equals(view.getTag())) {
                            view.setImageBitmap(bmp);
                        }
                    }
                });
            }
        });
    }

    /** The icon of an installed package, loaded on the calling thread; null when not installed. */
    public Bitmap loadIconSyncByPkgName(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        Bitmap cached = mCache.get(pkgName);
        // A miss loads on the calling thread, and load also puts the result into the cache.
        return cached != null ? cached : load(pkgName, TaskType.INSTALLED_APK);
    }

    private Bitmap load(String key, TaskType type) {
        PackageManager pm = MoSecurityApplication.getInstance().getPackageManager();
        Drawable d = null;
        try {
            // For an APK file the archive is parsed, and sourceDir and publicSourceDir are pointed
            // at the path so that loadIcon reads the icon from that file.
            if (type == TaskType.UNINSTLLED_APK) {
                PackageInfo pi = pm.getPackageArchiveInfo(key, 0);
                if (pi != null && pi.applicationInfo != null) {
                    ApplicationInfo ai = pi.applicationInfo;
                    ai.sourceDir = key;
                    ai.publicSourceDir = key;
                    d = ai.loadIcon(pm);
                }
            } else {
                d = pm.getApplicationIcon(key);
            }
        } catch (Exception e) {
            // Any failure, such as a package that is not installed, returns null without caching,
            // so a later request tries again.
            return null;
        }
        Bitmap bmp = toBitmap(d);
        if (bmp != null) {
            mCache.put(key, bmp);
        }
        return bmp;
    }

    private static Bitmap toBitmap(Drawable d) {
        if (d == null) {
            return null;
        }
        // A BitmapDrawable's own bitmap is used directly, without copying.
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
            return ((BitmapDrawable) d).getBitmap();
        }
        // Intrinsic sizes can be -1 for drawables that have no size; the minimum of 1 still gives
        // a valid bitmap.
        int w = Math.max(1, d.getIntrinsicWidth());
        int h = Math.max(1, d.getIntrinsicHeight());
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        d.setBounds(0, 0, w, h);
        d.draw(canvas);
        return bmp;
    }
}
