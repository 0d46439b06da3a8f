package com.alterel.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.ixvatra.security.MoSecurityApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Screen snaps for sharing: a view drawn into a JPEG in the app's cache folder, one file per share type. */
public class CameraUtils {

	private static final int DEFAULT_SHARE_TYPE = 1001;

	private static File shareDir() {
		MoSecurityApplication app = MoSecurityApplication.getInstance();
		File dir = app.getExternalCacheDir();
		if (dir == null) {
			dir = app.getCacheDir();
		}
		return dir;
	}

	public static String getShareSnapPath() {
		return getShareSnapPath(DEFAULT_SHARE_TYPE);
	}

	public static String getShareSnapPath(int shareType) {
		return new File(shareDir(), "share_snap_" + shareType + ".jpg").getAbsolutePath();
	}

	/**
	 * Draws {@code view} (only {@code clip} of it when that is given) into the share picture of
	 * {@code shareType}; returns its path, or null when the view has no size or the file can't be written.
	 */
	public static String snapShare(View view, int shareType, Rect clip) {
		if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bmp = null;
		FileOutputStream out = null;
		try {
			bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bmp));
			if (clip != null && clip.intersect(0, 0, bmp.getWidth(), bmp.getHeight())) {
				Bitmap part = Bitmap.createBitmap(bmp, clip.left, clip.top, clip.width(), clip.height());
				bmp.recycle();
				bmp = part;
			}
			String path = getShareSnapPath(shareType);
			out = new FileOutputStream(path);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return path;
		} catch (IOException | RuntimeException | OutOfMemoryError e) {
			return null;
		} finally {
			if (out != null) {
				try { out.close(); } catch (IOException ignored) { }
			}
			if (bmp != null) {
				bmp.recycle();
			}
		}
	}

	public static boolean deleteSharePic(int shareType) {
		File f = new File(getShareSnapPath(shareType));
		return f.exists() && f.delete();
	}
}
