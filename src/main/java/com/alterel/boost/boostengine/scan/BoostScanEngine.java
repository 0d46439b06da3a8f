package com.alterel.boost.boostengine.scan;

import android.content.Context;

import com.alterel.boost.boostengine.data.BoostDataManager;
import com.alterel.boost.boostengine.junk.JunkHelper;
import com.alterel.boost.boostengine.process.ProcessResult;
import com.alterel.boost.boostengine.process.ProcessScanSetting;
import com.alterel.boost.boostengine.process.ProcessScanner;
import com.alterel.func.process.ProcessModel;
import com.alterel.watcher.BackgroundThread;

/**
 * Runs the scan tasks of a BoostScanSetting on the background thread: 128 app caches (it
 * reports its finish twice: after the app caches and after the leftover folders), 32 APK files,
 * 1 running apps. Each found item goes to onScanProgress; junk results, and the memory result
 * when the setting asks for it, are kept in BoostDataManager.
 */
public class BoostScanEngine {

    public interface IScanEngineCallback {
        void onScanStart(int type);

        void onScanProgress(int type, Object data);

        void onScanPreFinish(int type, Object results);

        void onScanFinish(int type, Object results);
    }

    /** Gets the result of scanProcesses, on the background thread. */
    public interface IProcessScanListener {
        void onProcessScanned(ProcessResult result);
    }

    /** Scans only the running apps, with the given ProcessScanSetting options. */
    public static void scanProcesses(Context context, boolean useDataManager, boolean checkLastApp,
            final IProcessScanListener listener) {
        BoostScanSetting setting = new BoostScanSetting();
        setting.taskType = 1;
        ProcessScanSetting procSetting = new ProcessScanSetting();
        procSetting.isUseDataManager = useDataManager;
        procSetting.checkLastApp = checkLastApp;
        setting.mSettings.put(1, procSetting);
        new BoostScanEngine(context, setting).scan(new IScanEngineCallback() {
            public void onScanStart(int type) {
            }

            public void onScanProgress(int type, Object data) {
            }

            public void onScanPreFinish(int type, Object results) {
            }

            public void onScanFinish(int type, Object results) {
                listener.onProcessScanned((ProcessResult) results);
            }
        });
    }

    private final Context mContext;
    private final BoostScanSetting mSetting;

    public BoostScanEngine(Context context, BoostScanSetting setting) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mSetting = setting;
    }

    /** Number of onScanFinish calls that a scan makes. */
    public int getTaskCount() {
        int count = 0;
        if ((mSetting.taskType & 128) != 0) {
            count += 2;
        }
        if ((mSetting.taskType & 32) != 0) {
            count++;
        }
        if ((mSetting.taskType & 1) != 0) {
            count++;
        }
        return count;
    }

    public void scan(final IScanEngineCallback callback) {
        BackgroundThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                doScan(callback);
            }
        });
    }

    private void doScan(final IScanEngineCallback cb) {
        if ((mSetting.taskType & 128) != 0) {
            JunkHelper.scanCacheTask(mContext, cb);
        }
        if ((mSetting.taskType & 32) != 0) {
            JunkHelper.scanApkTask(mContext, cb);
        }
        if ((mSetting.taskType & 1) != 0) {
            cb.onScanStart(1);
            ProcessScanSetting procSetting = (ProcessScanSetting) mSetting.mSettings.get(1);
            ProcessResult result = ProcessScanner.scan(mContext, procSetting, new ProcessScanner.ItemListener() {
                @Override
                public void onItem(ProcessModel model) {
                    cb.onScanProgress(1, model);
                }
            });
            cb.onScanPreFinish(1, result);
            if (procSetting != null && procSetting.isUseDataManager) {
                BoostDataManager.getInstance().setResult(1, result);
            }
            cb.onScanFinish(1, result);
        }
    }
}
