package com.alterel.common;

import android.content.Context;
import android.os.Build;

import com.ixvatra.security.MoSecurityApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Where a native library (lib<name>.so) is: the copy the system installed with the app, and the
 * app's own copy (files/libs) that syncSoFiles unpacks from the APK when the system copy is missing.
 */
public class LibLoadUtils {
    public static final int SYNC_FAILED = 0;
    public static final int SYNC_COPIED = 1;
    public static final int SYNC_UP_TO_DATE = 2;
    private final String mLibName;
    private final Context mContext;

    public LibLoadUtils(String libName) {
        mLibName = libName;
        mContext = MoSecurityApplication.getInstance().getApplicationContext();
    }

    private String fileName() {
        return "lib" + mLibName + ".so";
    }

    public String GetSystemCopySoPath() {
        String dir = mContext.getApplicationInfo().nativeLibraryDir;
        return dir == null ? null : new File(dir, fileName()).getAbsolutePath();
    }

    public String GetOwnCopySoPath() {
        return new File(new File(mContext.getFilesDir(), "libs"), fileName()).getAbsolutePath();
    }

    /** Unpacks the library from the APK into the own copy when that is missing or differs in size. */
    public int syncSoFiles() throws ZipException, IOException {
        String apk = mContext.getApplicationInfo().sourceDir;
        if (apk == null || !new File(apk).isFile()) {
            return SYNC_FAILED;
        }
        File own = new File(GetOwnCopySoPath());
        try (ZipFile zip = new ZipFile(apk)) {
            ZipEntry entry = null;
            for (String abi : Build.SUPPORTED_ABIS) {
                entry = zip.getEntry("lib/" + abi + "/" + fileName());
                if (entry != null) {
                    break;
                }
            }
            if (entry == null) {
                return SYNC_FAILED;
            }
            if (own.isFile() && own.length() == entry.getSize()) {
                return SYNC_UP_TO_DATE;
            }
            own.getParentFile().mkdirs();
            try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(own)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            return SYNC_COPIED;
        }
    }
}
