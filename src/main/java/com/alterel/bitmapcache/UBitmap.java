package com.alterel.bitmapcache;

import android.graphics.Bitmap;

/**
 * A decoded image with the key the Cache holds it under. Setting it on a view records the view's
 * owner id in the Cache, so the memory copy lives as long as some owner still shows it.
 */
public class UBitmap {
    private final String mUrl;
    private final Bitmap mBitmap;

    public UBitmap(String url, Bitmap bitmap) {
        mUrl = url;
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public boolean isRecycled() {
        return mBitmap == null || mBitmap.isRecycled();
    }

    public void setBitmap(AppIconImageView view, int viewId) {
        if (view == null || isRecycled()) {
            return;
        }
        Cache.addOwner(mUrl, viewId);
        view.setImageBitmap(mBitmap);
    }
}
