package com.ixvatra.security.update;

import android.content.Context;
import android.text.TextUtils;

import com.alterel.configmanager.ServiceConfigManager;
import com.ixvatra.security.MoSecurityApplication;

import java.io.File;

/** File helpers of the update code: paths, the files folder and the deployed data files. */
public class FileUtils {
    private static final Object sPrepareLock = new Object();

    public static String addSlash(String path) {
        if (TextUtils.isEmpty(path)) return "/";
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    public static String removeSlash(String path) {
        if (TextUtils.isEmpty(path)) return path;
        while (path.length() > 1 && path.endsWith(File.separator)) path = path.substring(0, path.length() - 1);
        return path;
    }

    /** The app's internal files folder, created when missing. */
    public static File getFilesDir(Context context) {
        if (context == null) return null;
        File dir = context.getFilesDir();
        if (dir != null && !dir.exists()) dir.mkdirs();
        return dir;
    }

    /** The folder name in the app's external files folder (cache folder when there is none), created when missing. */
    public static File getExternalFilesSubDir(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        if (base == null) base = context.getCacheDir();
        File dir = new File(base, name);
        dir.mkdirs();
        return dir;
    }

    /** The file when it exists as a readable file, else null. */
    public static File checkFile(String path) {
        if (TextUtils.isEmpty(path)) return null;
        File f = new File(path);
        return f.isFile() && f.canRead() ? f : null;
    }

    /**
     * The version recorded when the data file at path was deployed, or null when the file is
     * missing (so it is deployed again) or no version was recorded.
     */
    public static String getFileVersion(int fileType, String path) {
        if (checkFile(path) == null) return null;
        Context ctx = MoSecurityApplication.getInstance();
        return ServiceConfigManager.getInstanse(ctx).getStringValue("file_version_" + path, null);
    }

    /** Blocks until the data files from the assets are deployed, deploying them if needed. */
    public static void ControlWait() {
        synchronized (sPrepareLock) {
            if (!AssetsFileVersionControll.getInstance().getControllVersionState()) {
                UpdateManager.getInstance().initializeAssetsFilesSync(MoSecurityApplication.getInstance());
            }
        }
    }
}
