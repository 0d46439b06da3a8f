package com.alterel.bitmapcache;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.alterel.util.BitmapUtil;
import com.alterel.util.DimenUtils;

/**
 * Image helpers for local pictures.
 */
public class ImageUtil {
    private static final int THUMB_SIDE_DP = 80;

    /** A thumbnail of a local image, given as a file path or a file:// uri; null if unreadable. */
    public static Bitmap getImageByUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        String path = uri.startsWith("file://") ? Uri.parse(uri).getPath() : uri;
        int side = DimenUtils.dp2px(THUMB_SIDE_DP);
        return BitmapUtil.decodeBitmap(path, side, side);
    }
}
