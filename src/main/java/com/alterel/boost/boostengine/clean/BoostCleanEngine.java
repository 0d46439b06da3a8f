/*
 * Runs the tasks whose bits are set in a BoostCleanSetting in a fixed order: 128, 64, 32, then 1,
 * so apps are killed after the junk is deleted. Junk tasks go to JunkHelper and the memory task to
 * ProcessScanner. Each task's result is kept until all tasks have run, and only then are the
 * finish callbacks made, in the same order. clean posts this work to the background thread, while
 * cleanMemory runs it on the caller's thread.
 */
package com.alterel.boost.boostengine.clean;

import android.content.Context;

import com.alterel.boost.boostengine.data.BoostDataManager;
import com.alterel.boost.boostengine.junk.JunkHelper;
import com.alterel.boost.boostengine.process.ProcessCleanSetting;
import com.alterel.boost.boostengine.process.ProcessResult;
import com.alterel.boost.boostengine.process.ProcessScanner;
import com.alterel.func.process.ProcessModel;
import com.alterel.watcher.BackgroundThread;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the clean tasks of a BoostCleanSetting on the background thread: deletes cache entries,
 * leftover folders and APK files, kills apps. Each cleaned item goes to onCleanProgress (a
 * JunkInfoBase with the bytes freed); when every task is done each gets its onCleanFinish.
 */
public class BoostCleanEngine {

    public interface ICleanEngineCallback {
        void onCleanStart(int type);

        void onCleanProgress(int type, Object data);

        void onCleanFinish(int type, Object obj);
    }

    /** Gets the bytes that cleanMemory freed, on the caller's thread. */
    public interface IMemoryCleanListener {
        void onMemoryCleaned(long freedBytes);
    }

    /**
     * Kills the given apps (null: the checked ones of the memory scan kept in BoostDataManager)
     * before it returns, so that the caller reads the memory after the kill.
     */
    public static void cleanMemory(Context context, List<ProcessModel> list, final IMemoryCleanListener listener) {
        // Only the memory bit is set. With a null list no ProcessCleanSetting is put, so
        // cleanProcesses falls back to the stored scan.
        BoostCleanSetting setting = new BoostCleanSetting();
        setting.taskType = 1;
        if (list != null) {
            ProcessCleanSetting cleanSetting = new ProcessCleanSetting();
            cleanSetting.cleanData = list;
            setting.mSettings.put(1, cleanSetting);
        }
        // Calls doClean directly rather than clean, so the kill and the listener call both finish
        // before cleanMemory returns.
        new BoostCleanEngine(context, setting).doClean(new ICleanEngineCallback() {
            public void onCleanStart(int type) {
            }

            public void onCleanProgress(int type, Object data) {
            }

            public void onCleanFinish(int type, Object obj) {
                if (listener != null) {
                    // Any result that is not a ProcessResult reports 0 freed bytes.
                    listener.onMemoryCleaned(obj instanceof ProcessResult ? ((ProcessResult) obj).mTotalCleanMem : 0);
                }
            }
        });
    }

    /**
     * The order in which set bits of taskType are handled; a bit not listed here is never run.
     */
    private static final int[] ORDER = {128, 64, 32, 1};
    private final Context mContext;
    private final BoostCleanSetting mSetting;

    public BoostCleanEngine(Context context, BoostCleanSetting setting) {
        // Prefers the application context and falls back to the given one when that is null.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mSetting = setting;
    }

    public void clean(final ICleanEngineCallback callback) {
        BackgroundThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                doClean(callback);
            }
        });
    }

    private void doClean(final ICleanEngineCallback cb) {
        List<Integer> types = new ArrayList<Integer>();
        List<Object> results = new ArrayList<Object>();
        for (final int type : ORDER) {
            // Skips tasks whose bit is clear; taskType 129 runs 128, then 1.
            if ((mSetting.taskType & type) == 0) {
                continue;
            }
            cb.onCleanStart(type);
            Object result;
            if (type == 1) {
                result = cleanProcesses(cb);
            } else {
                // The setting for this type may be absent, and JunkHelper then gets null.
                result = JunkHelper.cleanJunkTask(type, mSetting.mSettings.get(type), cb);
            }
            types.add(type);
            results.add(result);
        }
        // Finish callbacks come only after every task has cleaned, in the same order as ORDER.
        for (int i = 0; i < types.size(); i++) {
            cb.onCleanFinish(types.get(i), results.get(i));
        }
    }

    private ProcessResult cleanProcesses(final ICleanEngineCallback cb) {
        // Task 1's kept result is a ProcessResult; it is null when no memory scan is stored.
        ProcessResult stored = (ProcessResult) BoostDataManager.getInstance().getResult(1);
        ProcessCleanSetting setting = (ProcessCleanSetting) mSetting.mSettings.get(1);
        List<ProcessModel> list;
        // A list passed in the setting wins. Otherwise the checked rows of the stored scan are
        // used, or an empty list when no scan is kept.
        if (setting != null && setting.cleanData != null) {
            list = setting.cleanData;
        } else {
            list = stored != null ? stored.getCheckedData() : new ArrayList<ProcessModel>();
        }
        ProcessResult result = ProcessScanner.clean(mContext, list, new ProcessScanner.ItemListener() {
            @Override
            public void onItem(ProcessModel model) {
                cb.onCleanProgress(1, model);
            }
        });
        // Cleaned models are taken out of the stored scan and its available memory is updated, so
        // screens reusing that result stop listing the killed apps.
        if (stored != null) {
            for (ProcessModel pm : result.getData()) {
                stored.remove(pm);
            }
            stored.mTotalAvailMem = result.mTotalAvailMem;
        }
        return result;
    }
}
