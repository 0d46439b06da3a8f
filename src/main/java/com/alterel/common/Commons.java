/*
 * Gathers static helpers used across the app: starting activities and the permanent service with
 * launch failures turned into a false result, formatting byte counts into number and unit text,
 * reading storage and package facts from the platform, checking launcher shortcut support, and
 * reporting device, channel and build values. Helpers that need a context without taking one get
 * the application context from the app singleton. The shared state is one Random and fixed string
 * tables; most platform failures are caught and mapped to null, 0, -1, "" or false rather than
 * thrown.
 */
package com.alterel.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.StatFs;
import android.provider.Settings;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;

import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.dao.InstallMoveInfo;
import com.alterel.kinfoc.KInfocCommon;
import com.alterel.model.Application;
import com.alterel.model.SizeModel;
import com.alterel.processcleaner.OneTapCleanerActivity;
import com.alterel.service.PermanentService;
import com.alterel.util.Md5Util;
import com.drarivik.cleaner.bean.StorageInfo;
import com.ixvatra.security.MoSecurityApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Static helpers shared by the whole app: sizes and units, package queries, storage figures,
 * device facts, starting activities and the permanent service.
 */
public class Commons {
    /** What getPackageStopped returns for an app that is force-stopped. */
    public static final int FLAG_STOPPED = ApplicationInfo.FLAG_STOPPED;
    /**
     * One generator serves all three random helpers; Random's methods may be called from several
     * threads.
     */
    private static final Random sRandom = new Random();
    /**
     * Index i here is bit i of getCompeteProductMask, so adding names at the end keeps existing
     * bits unchanged.
     */
    private static final String[] COMPETE_PRODUCTS = {"com.cleanmaster.mguard", "com.qihoo360.mobilesafe",
            "com.tencent.qqpimsecure", "com.piriform.ccleaner"};

    /**
     * Needs the application singleton to exist; used by helpers that take no context.
     */
    private static Context appContext() {
        return MoSecurityApplication.getInstance().getApplicationContext();
    }

    // ---- starting things ----

    /** Starts the permanent service of the service process; from says who asked. */
    public static void startPermanentService(Context context, int from) {
        Intent intent = new Intent(context, PermanentService.class);
        // The "from" extra tells the service which caller started it.
        intent.putExtra("from", from);
        try {
            // startService can throw, for example when the platform refuses a start from the
            // background; the exception is only printed, so callers get no signal.
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean startActivity(Context context, Intent intent) {
        try {
            // A non-Activity context has no task to start into, so the platform requires NEW_TASK
            // for it.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    public static boolean startActivityForResult(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    public static void cancelActivityTransition(Activity activity) {
        // 0 and 0 mean no enter or exit animation; it affects the transition of the startActivity
        // or finish just before it.
        activity.overridePendingTransition(0, 0);
    }

    public static boolean ShowAppSystemDetail(Context context, String pkgName) {
        // The "package:" uri names the app whose system settings page opens.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pkgName));
        return startActivity(context, intent);
    }

    public static void openApp(Context context, String pkgName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        // Null when the package is missing or has no launcher activity; nothing is started then.
        if (intent != null) {
            startActivity(context, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static void openUriByWebBrowser(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static void uninstall(Context context, String pkgName) {
        // Only opens the system uninstall prompt; the user still confirms it.
        startActivity(context, new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkgName)));
    }

    /** Opens this app's page in the market app, else in the browser. */
    public static void doRateUs(Activity activity) {
        String pkg = activity.getPackageName();
        // The web page is tried only when no app handles the market scheme.
        if (!startActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)))) {
            openUriByWebBrowser(activity, "https://play.google.com/store/apps/details?id=" + pkg);
        }
    }

    public static void killMyself() {
        // Ends only the calling process; other processes of the app keep running.
        Process.killProcess(Process.myPid());
    }

    public static boolean isInMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    // ---- sizes ----

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 10dp at density 2.625 is 26.25, plus
        // 0.5 gives 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        // scaledDensity includes the user's font scale, so text sizes follow that setting.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** used * 100 / total, 0 when total is not positive. */
    public static int calcPercentage(long used, long total) {
        // Multiplies in long before dividing, then truncates: 1 of 3 gives 33.
        return total <= 0 ? 0 : (int) (used * 100 / total);
    }

    /**
     * The index is how many times the size was divided by 1024; TB is the largest unit.
     */
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /** {number, unit}: the size in the largest unit where it is at least 1. */
    private static String[] split(long size, String pattern) {
        // Negative sizes are shown as 0.
        double v = size < 0 ? 0 : size;
        int u = 0;
        // 1572864 becomes 1536 then 1.5 with u 2, so MB; sizes of 1024 TB and more stay in TB.
        while (v >= 1024 && u < UNITS.length - 1) {
            v /= 1024;
            u++;
        }
        // Bytes skip the pattern and print whole, so 512 gives "512B" in every format.
        return new String[] {u == 0 ? String.valueOf((long) v) : new DecimalFormat(pattern).format(v), UNITS[u]};
    }

    /** e.g. 1572864 gives "1.50MB". */
    public static String formatSize(long size) {
        String[] s = split(size, "0.00");
        return s[0] + s[1];
    }

    /** e.g. 1572864 gives "1.5MB". */
    public static String formatSize2(long size) {
        String[] s = split(size, "0.0");
        return s[0] + s[1];
    }

    /** Like formatSize2 but dropping a zero fraction, e.g. "12MB", "1.5GB". */
    public static String formatSizeDecimalPartOnly(long size) {
        String[] s = split(size, "0.#");
        return s[0] + s[1];
    }

    /** For headers: no fraction from 100 of a unit up, else one digit. */
    public static String formatSizeForJunkHeader(long size) {
        String[] s = split(size, "0.0");
        // 153.4 MB becomes "153MB", while 99.9 MB keeps "99.9MB".
        if (s[0].contains(".") && Double.parseDouble(s[0]) >= 100) {
            s[0] = s[0].substring(0, s[0].indexOf('.'));
        }
        return s[0] + s[1];
    }

    public static SizeModel formatSizeSplitUnit(long size) {
        String[] s = split(size, "0.0");
        SizeModel model = new SizeModel();
        model.sizeStr = s[0];
        model.unitStr = s[1];
        return model;
    }

    public static float formatSizeMB(long size) {
        // Float division, so 1572864 gives 1.5.
        return size / 1024f / 1024f;
    }

    /** Always in MB, e.g. "12.3MB". */
    public static String formatSize2MB(long size) {
        return new DecimalFormat("0.0").format(formatSizeMB(size)) + "MB";
    }

    public static String getDateFormatStandard(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }

    public static String getParentFolderPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // getParent is null for a bare name such as "a.txt", which gives "".
        String parent = new File(path).getParent();
        return parent == null ? "" : parent;
    }

    // ---- storage ----

    /** Sizes of the file system that holds dir; null where StatFs can't read it. */
    private static StorageInfo statFs(File dir, boolean available) {
        if (dir == null) {
            return null;
        }
        try {
            // StatFs throws for a path it cannot read, which yields null.
            StatFs fs = new StatFs(dir.getPath());
            StorageInfo info = new StorageInfo();
            info.allSize = fs.getTotalBytes();
            // Available counts only blocks apps may use; free also counts blocks reserved for the
            // system, so free is at least available.
            info.freeSize = available ? fs.getAvailableBytes() : fs.getFreeBytes();
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    /** The data partition (free blocks). */
    public static StorageInfo getDeviceStorageInfo() {
        return statFs(Environment.getDataDirectory(), false);
    }

    /** The data partition, counting only what apps may use. */
    public static StorageInfo getDeviceStorageInfoEx() {
        return statFs(Environment.getDataDirectory(), true);
    }

    /** The built-in (not removable) shared storage, null when there is none. */
    public static StorageInfo getInternalSdCardsStorageInfo() {
        File dir = Environment.getExternalStorageDirectory();
        // Null when the primary shared storage is unmounted or is itself removable, so it is not
        // counted again by getRemovableSdCardsStorageInfo.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || Environment.isExternalStorageRemovable()) {
            return null;
        }
        return statFs(dir, true);
    }

    /** All removable cards together, null when none is mounted. */
    public static StorageInfo getRemovableSdCardsStorageInfo() {
        StorageInfo sum = null;
        // One entry per shared storage volume, null for a volume that is not mounted; the primary
        // one is skipped below when it is not removable.
        for (File dir : appContext().getExternalFilesDirs(null)) {
            if (dir == null) {
                continue;
            }
            try {
                // Throws IllegalArgumentException for a path on no known volume; such entries are
                // skipped.
                if (!Environment.isExternalStorageRemovable(dir)) {
                    continue;
                }
            } catch (IllegalArgumentException e) {
                continue;
            }
            StorageInfo info = statFs(dir, true);
            if (info != null) {
                // sum stays null until a card is read, so no card gives null rather than zero
                // sizes.
                if (sum == null) {
                    sum = new StorageInfo();
                }
                sum.allSize += info.allSize;
                sum.freeSize += info.freeSize;
            }
        }
        return sum;
    }

    /** Free percent of the shared storage; 100 when it can't be read. */
    public static int getSDCardFreePercent() {
        StorageInfo info = statFs(Environment.getExternalStorageDirectory(), true);
        if (info == null || info.allSize <= 0) {
            // 100 makes unreadable storage look free, so callers checking for low space take no
            // action.
            return 100;
        }
        // 3 GB free of 32 GB gives 9, truncated.
        return (int) (info.freeSize * 100 / info.allSize);
    }

    // ---- packages ----

    public static PackageInfo getPackageInfo(Context context, String pkgName) {
        try {
            // Flags 0 asks for basic info; any failure, including a missing package, gives null.
            return context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static ApplicationInfo getAppApplication(Context context, String pkgName) {
        try {
            return context.getPackageManager().getApplicationInfo(pkgName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isHasPackage(Context context, String pkgName) {
        // Null or empty names return false without a query.
        return !TextUtils.isEmpty(pkgName) && getPackageInfo(context, pkgName) != null;
    }

    public static int getVersionCode(Context context, String pkgName) {
        PackageInfo info = getPackageInfo(context, pkgName);
        return info == null ? 0 : info.versionCode;
    }

    public static Drawable getAppIcon(Context context, String pkgName) {
        try {
            return context.getPackageManager().getApplicationIcon(pkgName);
        } catch (Exception e) {
            return null;
        }
    }

    /** The app's label, or the package name when it is not installed. */
    public static String getAppName(Context context, String pkgName) {
        ApplicationInfo info = getAppApplication(context, pkgName);
        if (info == null) {
            return pkgName;
        }
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        // An empty label also falls back to the package name.
        return TextUtils.isEmpty(label) ? pkgName : label.toString();
    }

    public static String getInstallSource(PackageManager pm, String pkgName, String def) {
        try {
            // A null or empty installer gives def, as does the exception thrown for an unknown
            // package.
            String installer = pm.getInstallerPackageName(pkgName);
            return TextUtils.isEmpty(installer) ? def : installer;
        } catch (Exception e) {
            return def;
        }
    }

    /** FLAG_STOPPED when the app is force-stopped, 0 when not, -1 when it is not installed. */
    public static int getPackageStopped(Context context, String pkgName) {
        ApplicationInfo info = getAppApplication(context, pkgName);
        // Masks only the stopped bit, so an installed app gives FLAG_STOPPED or 0.
        return info == null ? -1 : (info.flags & ApplicationInfo.FLAG_STOPPED);
    }

    public static boolean isSystemApp(ApplicationInfo info) {
        return info != null && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static boolean isSystemUpdateApp(ApplicationInfo info) {
        return info != null && (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    public static boolean isUserApp(ApplicationInfo info) {
        // Updated system apps also carry FLAG_SYSTEM, so they are not user apps.
        return info != null && !isSystemApp(info);
    }

    public static boolean beInstalledInSystem(Context context) {
        return isSystemApp(context.getApplicationInfo());
    }

    /** Bit i set when the i-th known competing cleaner is installed. */
    public static int getCompeteProductMask(Context context) {
        int mask = 0;
        for (int i = 0; i < COMPETE_PRODUCTS.length; i++) {
            if (isHasPackage(context, COMPETE_PRODUCTS[i])) {
                // With the first and third names installed the mask is 5.
                mask |= 1 << i;
            }
        }
        return mask;
    }

    public static boolean isGPAvailable(Context context) {
        return isHasPackage(context, "com.android.vending");
    }

    /** What an app loses when moved to the SD card: widgets, start at boot, live wallpapers. */
    public static InstallMoveInfo getInstallMoveInfo(Context context, Application app) {
        PackageManager pm = context.getPackageManager();
        String pkg = app.mPackageName;
        // Each query is limited to the app's package; any matching receiver or service means the
        // app uses that feature.
        boolean widget = !pm.queryBroadcastReceivers(new Intent("android.appwidget.action.APPWIDGET_UPDATE").setPackage(pkg), 0).isEmpty();
        boolean boot = !pm.queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(pkg), 0).isEmpty();
        boolean wallpaper = !pm.queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(pkg), 0).isEmpty();
        return new InstallMoveInfo(widget, boot, wallpaper);
    }

    /** The package of a foreground-service app while music plays, else "". */
    public static String getCurrentMusicPkgName() {
        Context context = appContext();
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // No process lookup unless music is playing.
        if (am == null || !am.isMusicActive()) {
            return "";
        }
        ActivityManager actm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procs = actm == null ? null : actm.getRunningAppProcesses();
        if (procs != null) {
            for (ActivityManager.RunningAppProcessInfo p : procs) {
                // Takes the first foreground-service process not belonging to this app and returns
                // the first package it lists.
                if (p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE
                        && p.pkgList != null && p.pkgList.length > 0 && !p.pkgList[0].equals(context.getPackageName())) {
                    return p.pkgList[0];
                }
            }
        }
        return "";
    }

    // ---- shortcuts ----

    public static String getProcessCleanerActivityClassPath() {
        return OneTapCleanerActivity.class.getName();
    }

    /** Launchers from Android 8 on take shortcuts only through ShortcutManager. */
    public static boolean isSupportShortcut() {
        // From API 26 the launcher must accept pin requests; earlier versions are assumed to
        // support shortcuts.
        if (Build.VERSION.SDK_INT >= 26) {
            ShortcutManager sm = appContext().getSystemService(ShortcutManager.class);
            return sm != null && sm.isRequestPinShortcutSupported();
        }
        return true;
    }

    public static boolean isSupportOneTap() {
        return isSupportShortcut();
    }

    /** Whether the launcher's shortcut table can be read (launchers before Android 8). */
    public static boolean isShortcutCheckExactly() {
        return Build.VERSION.SDK_INT < 26;
    }

    /** Looks for a shortcut with this title that starts classPath in the launcher's table. */
    public static boolean hasShortcut(Context context, String title, String classPath) {
        // Launcher settings providers are tried in turn; a launcher that is absent or denies
        // access throws and the next is tried.
        String[] authorities = {"com.android.launcher3.settings", "com.android.launcher2.settings",
                "com.android.launcher.settings"};
        for (String authority : authorities) {
            Cursor c = null;
            try {
                c = context.getContentResolver().query(Uri.parse("content://" + authority + "/favorites?notify=true"),
                        new String[] {"title", "intent"}, "title=?", new String[] {title}, null);
                while (c != null && c.moveToNext()) {
                    String intent = c.getString(1);
                    // An empty classPath accepts any shortcut with this title.
                    if (TextUtils.isEmpty(classPath) || (intent != null && intent.contains(classPath))) {
                        return true;
                    }
                }
            } catch (Exception e) {
                // no such launcher or no permission
            } finally {
                // Closed on every path, including the early return inside the loop.
                if (c != null) {
                    c.close();
                }
            }
        }
        return false;
    }

    // ---- device and build facts ----

    public static String GetAndroidID() {
        return KInfocCommon.getUUID(appContext());
    }

    public static String GetPhoneBrand() {
        return Build.BRAND;
    }

    public static String GetPhoneModel() {
        return Build.MODEL;
    }

    public static int GetSDKLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isMeizu_MX2() {
        // The manufacturer is compared ignoring case and the model by prefix.
        return "Meizu".equalsIgnoreCase(Build.MANUFACTURER) && Build.MODEL != null && Build.MODEL.startsWith("M04");
    }

    public static boolean isMeizu_MX3() {
        return "Meizu".equalsIgnoreCase(Build.MANUFACTURER) && Build.MODEL != null && Build.MODEL.startsWith("M35");
    }

    /** The device id used in reports: MD5 of the Android id. */
    public static String getCMIDString() {
        String md5 = Md5Util.getStringMD5(GetAndroidID());
        // Falls back to the raw id when hashing gives null.
        return md5 == null ? GetAndroidID() : md5;
    }

    /** Seconds since the app was first installed. */
    public static int getCampaignTrackingTimeSeconds() {
        PackageInfo info = getPackageInfo(appContext(), appContext().getPackageName());
        // Divides the install time in milliseconds by 1000, giving epoch seconds; 0 when package
        // info cannot be read.
        return info == null ? 0 : (int) (info.firstInstallTime / 1000);
    }

    /** The app version whose data files are deployed. */
    public static int getDataVersionInt() {
        return ServiceConfigManager.getInstanse(appContext()).getVersionCodeForUpdateData();
    }

    /** The distribution channel, from the app's config ini ("channel"), 0 when none. */
    public static int getChannelId() {
        try {
            // A missing key gives null, whose trim throws, and a non-number fails parsing; both
            // give 0.
            return Integer.parseInt(ConfigIniReader.getInstance().getValue("channel").trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getChannelIdString() {
        return String.valueOf(getChannelId());
    }

    /** The second channel mark ("channel2" in the config ini), "" when none. */
    public static String getChannelId2String() {
        String v = ConfigIniReader.getInstance().getValue("channel2");
        return v == null ? "" : v.trim();
    }

    /** A WebView whose database can't be opened crashes on creation. */
    public static boolean isWebViewProbablyCorrupt(Context context) {
        try {
            // Opening creates webview.db when absent; any Throwable, errors included, counts as
            // corrupt.
            SQLiteDatabase db = context.openOrCreateDatabase("webview.db", 0, null);
            if (db != null) {
                db.close();
            }
            return false;
        } catch (Throwable t) {
            return true;
        }
    }

    // ---- misc ----

    public static boolean dump(String text, File file, boolean isAppend) {
        // try-with-resources closes the writer, which flushes it; isAppend chooses appending over
        // overwriting.
        try (OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(file, isAppend), "UTF-8")) {
            w.write(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static double random() {
        return sRandom.nextDouble();
    }

    /** 0 .. max-1 (0 when max is not positive). */
    public static int random(int max) {
        // nextInt needs a positive bound, so 0 or less returns 0.
        return max <= 0 ? 0 : sRandom.nextInt(max);
    }

    /** min .. max inclusive. */
    public static int random(int min, int max) {
        // min 3 and max 5 gives 3, 4 or 5; max not above min returns min.
        return max <= min ? min : min + sRandom.nextInt(max - min + 1);
    }
}
