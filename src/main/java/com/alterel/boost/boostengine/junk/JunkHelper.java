/*
 * Builds the scan and clean engines for the junk tasks and runs the cache and APK scan tasks, each
 * of which stores its result in BoostDataManager under its task number (128 caches, 32 APK files,
 * 1 memory). getJunkModelList reads those kept results back as list rows, and getAllJunkSize, and
 * cleanJunkTask when given no rows, work from that same list, so they find nothing until a scan
 * has stored its result. Cleaning deletes files through JunkScanner and reports each finished row
 * to the clean callback.
 */
package com.alterel.boost.boostengine.junk;

import android.content.Context;

import com.alterel.boost.boostengine.clean.BoostCleanEngine;
import com.alterel.boost.boostengine.clean.BoostCleanSetting;
import com.alterel.boost.boostengine.data.BoostDataManager;
import com.alterel.boost.boostengine.process.ProcessCleanSetting;
import com.alterel.boost.boostengine.process.ProcessResult;
import com.alterel.boost.boostengine.process.ProcessScanSetting;
import com.alterel.boost.boostengine.scan.BoostScanEngine;
import com.alterel.boost.boostengine.scan.BoostScanSetting;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.func.process.ProcessModel;
import com.alterel.functionfragment.JunkModel;
import com.alterel.model.APKModel;
import com.alterel.util.MD5PathConvert;
import com.drarivik.cleaner.bean.CacheInfo;
import com.drarivik.cleaner.bean.JunkInfoBase;
import com.drarivik.cleaner.bean.SDcardRubbishResult;
import com.ixvatra.security.MoSecurityApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The junk side of the boost engine: builds the junk scan (caches 128, APK files 32 that finds
 * none while the APK switch is off, and memory 1 when the memory switch is on) and clean engines,
 * runs the junk tasks for them and turns the results kept in BoostDataManager into the rows of
 * the junk list.
 */
public class JunkHelper {

    /** Results older than this are scanned again. */
    private static final long VALID_MS = 5 * 60 * 1000L;

    /**
     * The task bits start as 128 | 32 = 160; with the memory switch on, bit 1 is added (161) with
     * a memory setting whose isUseDataManager keeps the memory result under key 1, where
     * getAllProcess and isDataAllVaild look for it.
     */
    public static BoostScanEngine createDefaultJunkScanEngine() {
        BoostScanSetting setting = new BoostScanSetting();
        setting.taskType = 128 | 32;
        if (isScanMemory()) {
            setting.taskType |= 1;
            ProcessScanSetting procSetting = new ProcessScanSetting();
            procSetting.isUseDataManager = true;
            setting.mSettings.put(1, procSetting);
        }
        return new BoostScanEngine(MoSecurityApplication.getInstance(), setting);
    }

    /**
     * With a model, cleans just that row, checked or not (the user asked for it); without one,
     * cleans the checked items of the tasks in taskType (128 caches, 64 leftovers, 32 APK, 1 memory).
     * bNoProgress keeps the per-item progress calls away from the callback.
     */
    public static BoostCleanEngine createJunkCleanEngine(boolean bNoProgress, int taskType, JunkModel model) {
        BoostCleanSetting setting = new BoostCleanSetting();
        setting.taskType = taskType;
        // A row overrides the passed taskType with the one task it belongs to, so an APK row
        // cleans task 32 even if 128 was passed.
        if (model != null) {
            int type = getTaskType(model);
            setting.taskType = type;
            if (type == 1) {
                ProcessCleanSetting procSetting = new ProcessCleanSetting();
                procSetting.cleanData = new ArrayList<ProcessModel>();
                procSetting.cleanData.add(model.getProcessModel());
                setting.mSettings.put(1, procSetting);
            } else {
                // Other rows go in as a one-element list under their task number; cleanJunkTask
                // treats any List it gets as explicit rows and deletes all their entries, checked
                // or not.
                List<JunkModel> list = new ArrayList<JunkModel>();
                list.add(model);
                setting.mSettings.put(type, list);
            }
        }
        final boolean quiet = bNoProgress;
        return new BoostCleanEngine(MoSecurityApplication.getInstance(), setting) {
            @Override
            public void clean(final ICleanEngineCallback callback) {
                // In quiet mode the caller's callback is wrapped so that start and finish are
                // forwarded unchanged and progress is dropped.
                super.clean(!quiet ? callback : new ICleanEngineCallback() {
                    public void onCleanStart(int type) {
                        callback.onCleanStart(type);
                    }

                    public void onCleanProgress(int type, Object data) {
                    }

                    public void onCleanFinish(int type, Object obj) {
                        callback.onCleanFinish(type, obj);
                    }
                });
            }
        };
    }

    /** True while the cache, APK (and memory) results of the last junk scan are kept, valid and recent. */
    public static boolean isDataAllVaild() {
        Object cache = BoostDataManager.getInstance().getResult(128);
        Object apk = BoostDataManager.getInstance().getResult(32);
        if (!(cache instanceof CacheResult) || !(apk instanceof ApkResult)
                || !BoostDataManager.getInstance().isValid(128) || !BoostDataManager.getInstance().isValid(32)) {
            return false;
        }
        long now = System.currentTimeMillis();
        // mTime is set when a result object is built, which scanCacheTask does before scanning, so
        // age runs from the scan's start; a result made 6 minutes ago (360000 ms) exceeds 300000
        // ms and forces a rescan.
        if (now - ((CacheResult) cache).mTime > VALID_MS || now - ((ApkResult) apk).mTime > VALID_MS) {
            return false;
        }
        // The memory result only counts while the memory switch is on.
        return !isScanMemory() || BoostDataManager.getInstance().isValid(1);
    }

    /** Total size of the junk found by the last scan; with bWithMemory also the apps' memory. */
    public static long getAllJunkSize(boolean bWithMemory) {
        long size = 0;
        // Sums all rows, checked or not, without headers; memory rows, present only while the
        // switch is on, count only with bWithMemory.
        for (JunkModel model : getJunkModelList(false, false)) {
            if (model.getProcessModel() == null || bWithMemory) {
                size += model.getFileSize();
            }
        }
        return size;
    }

    /** The listed (not hidden) apps of the last memory scan. */
    public static List<ProcessModel> getAllProcess() {
        ProcessResult result = (ProcessResult) BoostDataManager.getInstance().getResult(1);
        return result != null ? result.getShownData() : new ArrayList<ProcessModel>();
    }

    /**
     * Rows of the junk list from the kept results, largest first within each category; with
     * bOnlyChecked only rows with a checked item, with bWithCategory a header row per category.
     */
    public static List<JunkModel> getJunkModelList(boolean bOnlyChecked, boolean bWithCategory) {
        List<JunkModel> list = new ArrayList<JunkModel>();
        // Categories are appended in a fixed order, caches, APK files, then memory;
        // CacheResult.getData has already dropped entries whose files are gone or that were
        // ignored since the scan.
        List<JunkModel> caches = new ArrayList<JunkModel>();
        Object cache = BoostDataManager.getInstance().getResult(128);
        if (cache instanceof CacheResult) {
            caches.addAll(((CacheResult) cache).getData());
        }
        addCategory(list, caches, JunkModel.CATEGORY_CACHE, bOnlyChecked, bWithCategory);

        List<JunkModel> apks = new ArrayList<JunkModel>();
        Object apk = BoostDataManager.getInstance().getResult(32);
        if (apk instanceof ApkResult) {
            // APK rows are built anew on each call around the kept APKModel objects; getData
            // copies only the list, so a check set on a row's APKModel stays with the kept result.
            for (APKModel m : ((ApkResult) apk).getData()) {
                JunkModel model = new JunkModel();
                model.setType(JunkModel.TYPE_APK);
                model.setCategoryType(JunkModel.CATEGORY_APK);
                model.setApkModel(m);
                apks.add(model);
            }
        }
        addCategory(list, apks, JunkModel.CATEGORY_APK, bOnlyChecked, bWithCategory);

        List<JunkModel> procs = new ArrayList<JunkModel>();
        if (isScanMemory()) {
            for (ProcessModel pm : getAllProcess()) {
                JunkModel model = new JunkModel();
                model.setType(JunkModel.TYPE_PROCESS);
                model.setCategoryType(JunkModel.CATEGORY_MEMORY);
                model.setProcessModel(pm);
                procs.add(model);
            }
        }
        addCategory(list, procs, JunkModel.CATEGORY_MEMORY, bOnlyChecked, bWithCategory);
        return list;
    }

    private static void addCategory(List<JunkModel> out, List<JunkModel> rows, int category,
                                    boolean bOnlyChecked, boolean bWithCategory) {
        List<JunkModel> kept = new ArrayList<JunkModel>();
        // Without bOnlyChecked every row is kept, and a category left with no rows adds nothing,
        // not even its header.
        for (JunkModel m : rows) {
            if (!bOnlyChecked || m.hasItemChecked()) {
                kept.add(m);
            }
        }
        if (kept.isEmpty()) {
            return;
        }
        Collections.sort(kept, new Comparator<JunkModel>() {
            public int compare(JunkModel a, JunkModel b) {
                // Comparing b to a sorts largest first: sizes 10, 50 and 30 come out as 50, 30,
                // 10.
                return Long.valueOf(b.getFileSize()).compareTo(a.getFileSize());
            }
        });
        if (bWithCategory) {
            JunkModel header = new JunkModel();
            header.setType(JunkModel.TYPE_CATEGORY);
            header.setCategoryType(category);
            out.add(header);
        }
        out.addAll(kept);
    }

    /** The cache task: app caches (first finish), then leftover folders (second finish). */
    public static void scanCacheTask(Context context, final BoostScanEngine.IScanEngineCallback cb) {
        cb.onScanStart(128);
        // scanLeftovers skips a folder whose addPath call returns false, so the map is cleared
        // before each cache scan.
        MD5PathConvert.getInstance().clearSubDirMap();
        CacheResult result = new CacheResult();
        JunkScanner.ItemListener listener = new JunkScanner.ItemListener() {
            public void onItem(JunkInfoBase item) {
                cb.onScanProgress(128, item);
            }
        };
        JunkScanner.scanAppCaches(context, result, listener);
        // The first finish carries the result with app caches only; the same object is then filled
        // with leftover folders and finished again, so a kept first reference later shows the
        // leftovers too.
        cb.onScanFinish(128, result);
        JunkScanner.scanLeftovers(context, result, listener);
        cb.onScanPreFinish(128, result);
        // Stored before the final finish so a callback reading BoostDataManager already finds the
        // complete result.
        BoostDataManager.getInstance().setResult(128, result);
        cb.onScanFinish(128, result);
    }

    public static void scanApkTask(Context context, final BoostScanEngine.IScanEngineCallback cb) {
        cb.onScanStart(32);
        // With the APK switch off an empty result is still stored, so the junk data can count as
        // valid without an APK scan.
        boolean scan = ServiceConfigManager.getInstanse(context).getApkJunkScanSwitch();
        ApkResult result = !scan ? new ApkResult() : JunkScanner.scanApks(context, new JunkScanner.ItemListener() {
            public void onItem(JunkInfoBase item) {
                cb.onScanProgress(32, item);
            }
        });
        cb.onScanPreFinish(32, result);
        BoostDataManager.getInstance().setResult(32, result);
        cb.onScanFinish(32, result);
    }

    /**
     * Cleans one junk task (128 cache groups, 64 leftover folders, 32 APK files): the given
     * rows entirely, or else the checked items of the kept result. Answers the bytes freed.
     */
    @SuppressWarnings("unchecked")
    public static Long cleanJunkTask(int type, Object rows, BoostCleanEngine.ICleanEngineCallback cb) {
        // Without a List the rows come from getJunkModelList(true, false): only rows with a
        // checked item, no headers.
        boolean explicit = rows instanceof List;
        List<JunkModel> models = explicit ? (List<JunkModel>) rows : getJunkModelList(true, false);
        long total = 0;
        // Deleted APKs are removed from this kept result so later lists stop showing them.
        ApkResult apkResult = (ApkResult) BoostDataManager.getInstance().getResult(32);
        for (JunkModel model : models) {
            // Each call handles one task, so other rows are skipped, memory rows included, since
            // no branch below handles them.
            if (getTaskType(model) != type) {
                continue;
            }
            if (type == 128 && model.getChildList() != null) {
                long freed = 0;
                // Iterates over a copy of the children; explicit rows delete every child, others
                // only checked ones, and freed sums what delete reports.
                for (CacheInfo child : new ArrayList<CacheInfo>(model.getChildList())) {
                    if (explicit || child.isCheck()) {
                        freed += JunkScanner.delete(new File(child.getFilePath()));
                    }
                }
                CacheInfo header = model.getCacheInfo();
                // The progress item carries the header's identity and the bytes actually freed;
                // without a header it falls back to info type 2.
                CacheInfo done = new CacheInfo(header != null ? header.getInfoType() : 2);
                if (header != null) {
                    done.setPackageName(header.getPackageName());
                    done.setAppInfo(header.getAppInfo());
                    done.setAppName(header.getAppName());
                    done.setFilePath(header.getFilePath());
                }
                done.setSize(freed);
                total += freed;
                cb.onCleanProgress(type, done);
            } else if (type == 64) {
                SDcardRubbishResult rubbish = model.getSdcardRubbishResult();
                long freed = JunkScanner.delete(new File(rubbish.getPath()));
                CacheInfo done = new CacheInfo(3);
                done.setAppName(rubbish.getChineseName());
                done.setFilePath(rubbish.getPath());
                done.setSize(freed);
                total += freed;
                cb.onCleanProgress(type, done);
            } else if (type == 32) {
                APKModel apk = model.getApkModel();
                // An APK counts as cleaned when delete freed bytes or the file is gone anyway, as
                // with an empty file; the total adds the size recorded at scan time, not the bytes
                // freed.
                if (JunkScanner.delete(new File(apk.getPath())) > 0 || !new File(apk.getPath()).exists()) {
                    total += apk.getSize();
                    if (apkResult != null) {
                        apkResult.remove(apk);
                    }
                    cb.onCleanProgress(type, apk);
                }
            }
        }
        return total;
    }

    /** The clean task that a row belongs to. */
    private static int getTaskType(JunkModel model) {
        // The checks run in this order, so a row holding a process and an APK counts as memory,
        // and a row holding none of the three counts as 128.
        if (model.getProcessModel() != null) {
            return 1;
        }
        if (model.getApkModel() != null) {
            return 32;
        }
        if (model.getSdcardRubbishResult() != null) {
            return 64;
        }
        return 128;
    }

    private static boolean isScanMemory() {
        // The switch is read on every call, so changing it changes the listed rows and scanned
        // tasks without a new scan.
        return ServiceConfigManager.getInstanse(MoSecurityApplication.getInstance()).getScanMemorySwitch();
    }
}
