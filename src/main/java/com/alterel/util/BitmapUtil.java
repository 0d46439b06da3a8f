package com.alterel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes image files at a size near the view's, to keep memory low. */
public class BitmapUtil {

	/** The image at {@code path}, subsampled to be at least {@code reqWidth} x {@code reqHeight}; null if unreadable. */
	public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			while (opts.outWidth / (sample * 2) >= reqWidth && opts.outHeight / (sample * 2) >= reqHeight) {
				sample *= 2;
			}
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		try {
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
