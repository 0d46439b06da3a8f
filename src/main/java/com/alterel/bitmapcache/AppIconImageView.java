/*
 * Draws an icon fetched by URL through ImageLoader, scaled into a rectangle that fills the
 * measured size, and falls back to a default resource icon when nothing usable is loaded. Default
 * icons are shared by every instance through a static SparseArray of weak references keyed by
 * resource id, and are pruned via a ReferenceQueue when a view is detached or hidden. build stores
 * the request and calls loadImage, which applies a cache hit at once or waits for MyImageCallback.
 * Subclasses can take over drawing by overriding drawWithCornor.
 */
package com.alterel.bitmapcache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.alterel.boost.R;
import com.ixvatra.security.MoSecurityApplication;

import java.io.File;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public class AppIconImageView extends View {
    /**
     * Guards both the static array and the reference queue, so every instance reads and prunes the
     * shared default-icon cache under one lock.
     */
    private static Object sIconSparseArrayLock = new Object();
    /**
     * Maps a resource id to a weak reference, so a bitmap stays cached only while something else
     * still holds it strongly.
     */
    private static SparseArray<BitmapRef> sIconSparseArray = new SparseArray<BitmapRef>();
    /**
     * The garbage collector enqueues a BitmapRef here once its bitmap is collected.
     */
    private static ReferenceQueue<Bitmap> sIconReferenceQueue = new ReferenceQueue<Bitmap>();

    private String        mUrl = null;
    private int           cornerType = 0; // 圆角类型
    private Bitmap        bm = null;
    private Context       mContext = null;

    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
    protected Rect        iconRect = new Rect(0, 0, 0, 0);
    private boolean       isOver;
    protected Paint paint = null;

    private StateCallBack mCb = null;
    /**
     * Passed to ImageLoader.loadImage, and reset to 20 on every build call.
     */
    private int mRestTime = 20;

    private ImageLoaderParam mParam = null;

    private int mDefaultIconId = R.drawable.default_icon;

    private int viewId;

    public AppIconImageView(Context context) {
        super(context);
        mContext = context;
    }

    public AppIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public AppIconImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Drains the queue and deletes an entry only if the array still holds that same reference
     * object. getDefaultIconBitmap may already have put a fresh reference under the same key, and
     * deleting by key alone would drop that live entry.
     */
    private void recycleIconBitmaps() {
        synchronized (sIconSparseArrayLock) {
            BitmapRef bitmapRef = null;
            do {
                bitmapRef = (BitmapRef)sIconReferenceQueue.poll();
                if (bitmapRef != null && sIconSparseArray.get(bitmapRef.getKey()) == bitmapRef) {
                    sIconSparseArray.delete(bitmapRef.getKey());
                }
            } while (bitmapRef != null);
        }
    }

    /**
     * Returns the cached bitmap while it is alive, and otherwise drops the cleared entry and
     * decodes the resource again. If decoding returns null, nothing is cached and null is
     * returned, so the default icon is simply not drawn.
     */
    private Bitmap getDefaultIconBitmap() {
        synchronized (sIconSparseArrayLock) {
            BitmapRef bitmapRef = sIconSparseArray.get(mDefaultIconId);
            if (bitmapRef != null) {
                Bitmap bitmap = bitmapRef.get();
                if (bitmap != null) {
                    return bitmap;
                }
                sIconSparseArray.delete(mDefaultIconId);
            }

            Bitmap bitmap = BitmapFactory.decodeResource(MoSecurityApplication.getInstance().getResources(), mDefaultIconId);
            if (bitmap == null) return null;
            bitmapRef = new BitmapRef(mDefaultIconId, bitmap, sIconReferenceQueue);
            sIconSparseArray.put(mDefaultIconId, bitmapRef);
            return bitmap;
        }
    }


    public String getUrl() {
        return mUrl;
    }

    /**
     * Ignores results for an empty URL, for a URL other than the view's current one (a late load
     * after the view was rebuilt for another URL), or for a recycled bitmap. The success callback
     * fires only after setBitmap.
     */
    public synchronized void setImageById(String url, UBitmap bitmap, int viewId) {
        if (bitmap == null || TextUtils.isEmpty(url) || !url.equals(getUrl()) || bitmap == null || bitmap.isRecycled()) {
            return;
        }

        bitmap.setBitmap(this, viewId);

        if (mCb != null) mCb.onLoadState(StateCallBack.LOAD_STATE_SUCCESS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only the size part of each spec is used, whatever its mode. For example, an AT_MOST 96
        // spec gives a rect of (0, 0, 96, 96).
        int width = measureSize(widthMeasureSpec);
        int height = measureSize(heightMeasureSpec);

        iconRect.set(0, 0, width, height);
    }

    private int measureSize(int measureSepc) {
        return MeasureSpec.getSize(measureSepc);
    }

    private final void drawDefaultIconBitmap(Canvas canvas) {
        Bitmap bitmap = getDefaultIconBitmap();
        // The plain draw runs only when drawWithCornor reports that it did not draw the bitmap
        // itself.
        if (bitmap != null && !drawWithCornor(canvas, bitmap)) {
            canvas.drawBitmap(bitmap, null, iconRect, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleIconBitmaps();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only hiding the window triggers pruning; becoming VISIBLE does not.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            recycleIconBitmaps();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Paint is created on the first draw rather than in the constructors.
        if (paint == null) {
            initPaint();
        }

        if (iconRect == null || paint == null)
            return;

        canvas.setDrawFilter(drawFilter);

        Bitmap bmDraw = null;

        if (bm != null)
        {
            bmDraw = bm;
        }

        // A recycled bitmap is treated like a missing one and the default icon is drawn instead.
        if (bmDraw == null || bmDraw.isRecycled()) {
            drawDefaultIconBitmap(canvas);
        } else if (!drawWithCornor(canvas, bmDraw)) {
            canvas.drawBitmap(bmDraw, null, iconRect, paint);
        }
    }

    /**
     * Hook for subclasses: return true after drawing the bitmap yourself, so the caller skips its
     * own drawBitmap.
     */
    protected boolean drawWithCornor(Canvas canvas, Bitmap bmDraw) {
        return false;
    }

    void setImageBitmap(Bitmap bitmap) {
        bm = bitmap;
        invalidate();
    }

    public void setDefaultImageId(int id) {
        mDefaultIconId = id;
        // Clearing bm makes the next onDraw fall back to the default icon.
        bm = null;
        invalidate();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }


    public void build(String url, int cornerType, Boolean isOver) {
        mUrl = url;
        this.cornerType = cornerType;
        // The id is the context's hash code, so views sharing a context share an id. When that
        // context is an Activity, it matches the id handleWhenActivityDestroy derives.
        viewId = mContext.hashCode();
        this.isOver = isOver;
        mRestTime = 20;
        loadImage();
    }


    private void loadImage() {
        MyImageCallback callback = new MyImageCallback(this, mUrl, viewId);
        // A non-null return is a cache hit and is applied synchronously; otherwise the default
        // icon shows until the callback delivers.
        UBitmap cacheImage = ImageLoader.getInstance().loadImage(viewId, mUrl, callback, isOver, mRestTime);
        if (cacheImage != null) {
            setImageById(mUrl, cacheImage, viewId);
        } else {
            // An id of 0 means no default icon, so the view is left as it was.
            if (mDefaultIconId != 0)
                setDefaultImageId(mDefaultIconId);
        }
    }

    public class MyImageCallback implements ImageLoader.ImageCallback {
        private AppIconImageView view;
        private int viewID = -1;
        private String mUrl;

        public MyImageCallback(AppIconImageView v, String url, int viewID) {
            view = v;
            mUrl = url;
            this.viewID = viewID;
        }

        @Override
        public void imageLoaded(UBitmap app_image) {
            if (app_image == null) {
                // A failed load only reports the failure; the view keeps whatever it was showing.
                if (mCb != null) mCb.onLoadState(StateCallBack.LOAD_STATE_FAILED);
            } else {
                // When permanent caching is requested, the image file for this URL is registered
                // with FileCacheReserver before it is displayed.
                if (mParam != null && mParam.markIconCachePermanent) {
                    File f = ImageLoader.getInstance().getImageFile(mUrl);
                    if (f != null && f.exists()) FileCacheReserver.getInst().addReserve(f.getAbsolutePath());
                }
                view.setImageById(mUrl, app_image, viewID);
            }
        }

        @Override
        public Object getTag() {
            return view;
        }

        @Override
        public boolean isDiscardPreImageRequest() {
            // True while the view's current URL is still this callback's URL.
            return !TextUtils.isEmpty(view.getUrl()) && view.getUrl().equals(mUrl);
        }
    }


    /**
     * Activity销毁之前，取消正在加载队列中对应的图片加载任务
     */
    public static void handleWhenActivityDestroy(final Activity activity) {
        // A null activity does nothing.
        if (activity == null) return;

        // Any exception is swallowed, so a failed cancel never interrupts the Activity's teardown.
        try {
            final int viewId = activity.hashCode(); // 取消在Activity中等待加载队列中的任务
            ConvertImageEngine.getInstance().cancelImage(viewId);

            // 通知观察者该Activity对应的图片将被删除
            Cache.notifyObserverWillDeleted(viewId);
        } catch (Exception e) {
            // 忽略异常
        }
    }

    public interface StateCallBack {
        public final static int LOAD_STATE_SUCCESS = 1;
        public final static int LOAD_STATE_FAILED = 2;

        void onLoadState(int state);
    }

    /**
     * Keeps its key because the referent is already cleared when the reference comes off the
     * queue, and the key is the only way to find its array slot.
     */
    private static class BitmapRef extends WeakReference<Bitmap> {
        private int mKey;

        public BitmapRef(int key, Bitmap referent, ReferenceQueue<? super Bitmap> q) {
            super(referent, q);
            mKey = key;
        }

        public int getKey() {
            return mKey;
        }
    }

    class ImageLoaderParam {
        public boolean markIconCachePermanent = false;
    }
}
