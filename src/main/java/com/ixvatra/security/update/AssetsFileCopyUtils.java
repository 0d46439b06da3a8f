package com.ixvatra.security.update;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies a file packed in the APK's assets to a path on the device. The data goes to a temporary
 * file first and is renamed into place, so a failed copy never leaves a half-written destination.
 */
public class AssetsFileCopyUtils {

    public static boolean copyFileFromApk(Context context, String assetPath, String dstPath) {
        if (context == null || TextUtils.isEmpty(assetPath) || TextUtils.isEmpty(dstPath)) {
            return false;
        }
        File dst = new File(dstPath);
        File tmp = new File(dstPath + ".tmp");
        File dir = dst.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try {
            try (InputStream in = context.getAssets().open(assetPath);
                 FileOutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                out.getFD().sync();
            }
            dst.delete();
            return tmp.renameTo(dst);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            tmp.delete();
        }
    }
}
