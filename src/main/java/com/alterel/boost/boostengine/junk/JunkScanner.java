/*
 * Finds junk for the boost engine's cache and APK tasks and deletes it. scanAppCaches and then
 * scanLeftovers fill one CacheResult with grouped app cache entries and folders of uninstalled
 * packages, while scanApks walks external storage into an ApkResult; each found item also goes to
 * the ItemListener for progress. getCacheIgnoreKeys is built fresh on every call, here during the
 * scan and again when CacheResult is read, so ignore-list changes also reach results already kept.
 * delete is what JunkHelper's clean uses to remove files and count the bytes freed.
 */
package com.alterel.boost.boostengine.junk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.alterel.common.Commons;
import com.alterel.func.process.ProcessModel;
import com.alterel.functionfragment.JunkModel;
import com.alterel.model.APKModel;
import com.alterel.settings.WhiteListsWrapper;
import com.alterel.util.EnableCacheListDir;
import com.alterel.util.MD5PathConvert;
import com.drarivik.cleaner.bean.CacheInfo;
import com.drarivik.cleaner.bean.JunkInfoBase;
import com.drarivik.cleaner.bean.SDcardRubbishResult;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The junk tasks of the boost engine. Caches: the files in each installed app's external cache
 * folder (Android/data/<pkg>/cache), then the data folders left by apps that are no longer
 * installed. APK files: every .apk on external storage. Items on the ignore lists are skipped.
 */
public class JunkScanner {

    /**
     * The storage root is depth 0, so folders up to eight levels below it are listed and deeper
     * ones are never entered.
     */
    private static final int MAX_APK_DEPTH = 8;

    public interface ItemListener {
        void onItem(JunkInfoBase item);
    }

    /** The Android/data folder that holds every app's external files. */
    static File getAppDataRoot(Context context) {
        // The context is not used; the root is always Android/data under the primary external
        // storage.
        return new File(Environment.getExternalStorageDirectory(), "Android/data");
    }

    /** First pass: app caches, one type-1 group per app with its cache entries as children. */
    static void scanAppCaches(Context context, CacheResult result, ItemListener listener) {
        PackageManager pm = context.getPackageManager();
        File root = getAppDataRoot(context);
        Set<String> ignored = getCacheIgnoreKeys();
        List<PackageInfo> pkgs = pm.getInstalledPackages(0);
        for (PackageInfo pi : pkgs) {
            // This app and every package ignored as a whole are skipped.
            if (pi.packageName.equals(context.getPackageName()) || ignored.contains(pi.packageName)) {
                continue;
            }
            File cacheDir = new File(root, pi.packageName + "/cache");
            // Only entries directly inside the cache folder become children, each measured with
            // its whole subtree; a missing or empty folder yields no group.
            File[] entries = cacheDir.isDirectory() ? EnableCacheListDir.listFiles(cacheDir) : null;
            if (entries == null || entries.length == 0) {
                continue;
            }
            ApplicationInfo ai = pi.applicationInfo;
            String label = ai != null ? String.valueOf(ai.loadLabel(pm)) : pi.packageName;
            java.util.ArrayList<CacheInfo> children = new java.util.ArrayList<CacheInfo>();
            for (File entry : entries) {
                // A "package:path" key hides just this one entry.
                if (ignored.contains(pi.packageName + ":" + entry.getPath())) {
                    continue;
                }
                // measure answers bytes and file count; the count is narrowed to int below.
                long[] sizeAndNum = measure(entry);
                CacheInfo child = new CacheInfo(2);
                child.setPackageName(pi.packageName);
                child.setAppInfo(ai);
                child.setAppName(entry.getName());
                child.setFilePath(entry.getPath());
                // With root /storage/emulated/0/Android/data the base is /storage/emulated/0, so
                // an entry reads as "Label: Android/data/pkg/cache/img".
                child.setDescption(label + ": " + relativePath(root, entry));
                child.setSize(sizeAndNum[0]);
                child.setCacheFileNum((int) sizeAndNum[1]);
                child.setContentType(contentType(entry));
                children.add(child);
                if (listener != null) {
                    listener.onItem(child);
                }
            }
            // When every entry was ignored the app gets no group.
            if (children.isEmpty()) {
                continue;
            }
            // The header stands for the whole cache folder and its size is the children's sum,
            // e.g. 1200 + 800 = 2000 bytes.
            CacheInfo header = new CacheInfo(2);
            header.setPackageName(pi.packageName);
            header.setAppInfo(ai);
            header.setAppName(label);
            header.setFilePath(cacheDir.getPath());
            long size = 0;
            for (CacheInfo c : children) {
                size += c.getSize();
            }
            header.setSize(size);
            JunkModel model = new JunkModel();
            model.setType(JunkModel.TYPE_CACHE);
            model.setCategoryType(JunkModel.CATEGORY_CACHE);
            model.setCacheInfo(header);
            model.setChildList(children);
            result.add(model);
        }
    }

    /** Second pass: data folders of apps that are no longer installed. */
    static void scanLeftovers(Context context, CacheResult result, ItemListener listener) {
        File root = getAppDataRoot(context);
        // Each folder under Android/data is taken as named after a package.
        File[] dirs = root.isDirectory() ? EnableCacheListDir.listFiles(root) : null;
        if (dirs == null) {
            return;
        }
        Set<String> ignored = getCacheIgnoreKeys();
        for (File dir : dirs) {
            String pkg = dir.getName();
            // Skips non-folders, ignored packages or folders, installed packages, and folders for
            // which addPath returns false, which is why scanCacheTask clears that map first.
            if (!dir.isDirectory() || ignored.contains(pkg) || ignored.contains(pkg + ":" + dir.getPath())
                    || Commons.isHasPackage(context, pkg) || !MD5PathConvert.getInstance().addPath(dir.getPath())) {
                continue;
            }
            long size = measure(dir)[0];
            // A leftover folder whose files hold no bytes is not reported.
            if (size <= 0) {
                continue;
            }
            SDcardRubbishResult rubbish = new SDcardRubbishResult(dir.getPath(), pkg, size);
            JunkModel model = new JunkModel();
            model.setType(JunkModel.TYPE_RUBBISH);
            // Listed under the cache category but typed as rubbish, which JunkHelper cleans as
            // task 64.
            model.setCategoryType(JunkModel.CATEGORY_CACHE);
            model.setSdcardRubbishResult(rubbish);
            result.add(model);
            if (listener != null) {
                listener.onItem(rubbish);
            }
        }
    }

    static ApkResult scanApks(Context context, ItemListener listener) {
        ApkResult result = new ApkResult();
        Set<String> ignoredFolders = new HashSet<String>();
        List<ProcessModel> white = WhiteListsWrapper.getJunkApkWhiteList();
        if (white != null) {
            for (ProcessModel m : white) {
                // The APK white list's package names are used as folder path prefixes in walkApks.
                ignoredFolders.add(m.getPkgName());
            }
        }
        walkApks(context, Environment.getExternalStorageDirectory(), 0, ignoredFolders, result, listener);
        return result;
    }

    private static void walkApks(Context context, File dir, int depth, Set<String> ignored,
                                 ApkResult result, ItemListener listener) {
        if (depth > MAX_APK_DEPTH || dir == null || !dir.isDirectory()) {
            return;
        }
        // Any folder whose path starts with an ignored entry is skipped along with its whole
        // subtree.
        for (String folder : ignored) {
            if (dir.getPath().startsWith(folder)) {
                return;
            }
        }
        File[] files = EnableCacheListDir.listFiles(dir);
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                walkApks(context, f, depth + 1, ignored, result, listener);
            } else if (f.getName().toLowerCase(Locale.US).endsWith(".apk")) {
                // Every .apk is added, since readApk returns a model for broken files too.
                APKModel apk = readApk(context.getPackageManager(), f);
                result.add(apk);
                if (listener != null) {
                    listener.onItem(apk);
                }
            }
        }
    }

    /**
     * Reads an .apk: label, package and version from PackageManager. Installed ones (type 2)
     * that are not newer than the installed version and broken ones are checked; the others not.
     */
    public static APKModel readApk(PackageManager pm, File f) {
        APKModel apk = new APKModel();
        apk.setPath(f.getPath());
        apk.setFileName(f.getName());
        apk.setSize(f.length());
        apk.setModifyTime(f.lastModified());
        // Marked as a backup when the path contains "/backup" in any letter case.
        apk.setBackup(f.getPath().toLowerCase(Locale.US).contains("/backup"));
        PackageInfo archive = null;
        try {
            // A thrown exception is handled like an unreadable archive: broken and checked.
            archive = pm.getPackageArchiveInfo(f.getPath(), 0);
        } catch (Exception e) {
            archive = null;
        }
        if (archive == null) {
            apk.setBroken(true);
            apk.setCheck(true);
            return apk;
        }
        apk.setPackageName(archive.packageName);
        apk.setVersion(archive.versionName);
        if (archive.applicationInfo != null) {
            // Pointing the source paths at the archive lets loadLabel read the label from the
            // uninstalled file.
            archive.applicationInfo.sourceDir = f.getPath();
            archive.applicationInfo.publicSourceDir = f.getPath();
            CharSequence label = archive.applicationInfo.loadLabel(pm);
            apk.setTitle(label != null ? label.toString() : null);
        }
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which selects the not-installed branch.
            PackageInfo installed = pm.getPackageInfo(archive.packageName, 0);
            apk.type = APKModel.TYPE_INSTALLED;
            // When the archive gives no label, or only the package name, the installed app's label
            // is used.
            if (apk.getTitle() == null || apk.getTitle().equals(archive.packageName)) {
                apk.setTitle(String.valueOf(installed.applicationInfo.loadLabel(pm)));
            }
            // An installed version code of 120 against an archive of 110 checks the file; an
            // archive of 130 stays unchecked.
            apk.setCheck(installed.getLongVersionCode() >= archive.getLongVersionCode());
        } catch (PackageManager.NameNotFoundException e) {
            apk.type = APKModel.TYPE_NOT_INSTALLED;
            apk.setCheck(false);
        }
        return apk;
    }

    /** Deletes a file or folder; answers the bytes freed. */
    static long delete(File f) {
        // A null or missing file frees nothing.
        if (f == null || !f.exists()) {
            return 0;
        }
        long freed = 0;
        if (f.isDirectory()) {
            // Uses plain listFiles, and an unlistable folder frees nothing from its contents.
            File[] files = f.listFiles();
            if (files != null) {
                for (File c : files) {
                    freed += delete(c);
                }
            }
            // The folder's own delete result is ignored; only the bytes of deleted files count.
            f.delete();
            return freed;
        }
        long len = f.length();
        // The length is read before deleting and reported only if the delete succeeded.
        return f.delete() ? len : 0;
    }

    /** Cache ignore entries: a package name (whole app) or "package:path" (one entry). */
    static Set<String> getCacheIgnoreKeys() {
        // Only package names from the cache white list go into the set.
        Set<String> keys = new HashSet<String>();
        List<ProcessModel> white = WhiteListsWrapper.getCacheWhiteList();
        if (white != null) {
            for (ProcessModel m : white) {
                keys.add(m.getPkgName());
            }
        }
        return keys;
    }

    /** {total bytes, file count} of a file or folder. */
    private static long[] measure(File f) {
        // Folders add only what their files hold and a file counts as one, so files of 10 and 20
        // bytes give {30, 2}; an unlistable folder gives {0, 0}.
        long[] r = new long[2];
        if (f.isDirectory()) {
            File[] files = EnableCacheListDir.listFiles(f);
            if (files != null) {
                for (File c : files) {
                    long[] sub = measure(c);
                    r[0] += sub[0];
                    r[1] += sub[1];
                }
            }
        } else {
            r[0] = f.length();
            r[1] = 1;
        }
        return r;
    }

    private static String relativePath(File root, File f) {
        // The base is the parent of root's parent; a path outside it is returned whole.
        String base = root.getParentFile() != null ? root.getParentFile().getParent() : null;
        String p = f.getPath();
        return (base != null && p.startsWith(base)) ? p.substring(base.length() + 1) : p;
    }

    /** 2 image, 12 video, 1 history/database, 0 other; a folder by its first file. */
    private static int contentType(File f) {
        // A folder takes the type of the first plain file in listing order; one holding only
        // subfolders, or nothing, is 0.
        if (f.isDirectory()) {
            File[] files = EnableCacheListDir.listFiles(f);
            if (files != null) {
                for (File c : files) {
                    if (!c.isDirectory()) {
                        return contentType(c);
                    }
                }
            }
            return 0;
        }
        String name = f.getName().toLowerCase(Locale.US);
        if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                || name.endsWith(".gif") || name.endsWith(".webp")) {
            return 2;
        }
        if (name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".mkv") || name.endsWith(".webm")) {
            return 12;
        }
        if (name.endsWith(".db") || name.endsWith(".log")) {
            return 1;
        }
        return 0;
    }
}
