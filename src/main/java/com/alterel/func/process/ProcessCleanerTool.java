package com.alterel.func.process;

import com.alterel.boost.boostengine.clean.BoostCleanEngine;
import com.alterel.boost.boostengine.clean.BoostCleanSetting;
import com.alterel.boost.boostengine.process.ProcessCleanSetting;
import com.alterel.boost.boostengine.process.ProcessResult;
import com.alterel.boost.boostengine.process.ProcessScanSetting;
import com.alterel.boost.boostengine.scan.BoostScanEngine;
import com.alterel.boost.boostengine.scan.BoostScanSetting;
import com.alterel.cleanhelper.Inotify.IProcessCleanerToolNotify;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * One-tap boost: scans the running apps with the memory engine and kills the checked ones at
 * once, reporting both steps to the notify.
 */
public class ProcessCleanerTool {

    private IProcessCleanerToolNotify mNotify;

    public void setNotify(IProcessCleanerToolNotify notify) {
        mNotify = notify;
    }

    public void start() {
        BoostScanSetting setting = new BoostScanSetting();
        setting.taskType = 1;
        ProcessScanSetting procSetting = new ProcessScanSetting();
        procSetting.isUseDataManager = true;
        procSetting.checkLastApp = true;
        setting.mSettings.put(1, procSetting);
        new BoostScanEngine(MoSecurityApplication.getInstance(), setting).scan(new BoostScanEngine.IScanEngineCallback() {
            public void onScanStart(int type) {
            }

            public void onScanProgress(int type, Object data) {
            }

            public void onScanPreFinish(int type, Object results) {
            }

            public void onScanFinish(int type, Object results) {
                List<ProcessModel> all = results instanceof ProcessResult
                        ? ((ProcessResult) results).getData() : new ArrayList<ProcessModel>();
                List<ProcessModel> shown = new ArrayList<ProcessModel>();
                for (ProcessModel pm : all) {
                    if (!pm.mIsHide) {
                        shown.add(pm);
                    }
                }
                if (mNotify != null) {
                    mNotify.onScanPreFinish(shown);
                }
                clean(results instanceof ProcessResult ? ((ProcessResult) results).getCheckedData()
                        : new ArrayList<ProcessModel>());
            }
        });
    }

    private void clean(final List<ProcessModel> checked) {
        BoostCleanSetting setting = new BoostCleanSetting();
        setting.taskType = 1;
        ProcessCleanSetting cleanSetting = new ProcessCleanSetting();
        cleanSetting.cleanData = checked;
        setting.mSettings.put(1, cleanSetting);
        new BoostCleanEngine(MoSecurityApplication.getInstance(), setting).clean(new BoostCleanEngine.ICleanEngineCallback() {
            public void onCleanStart(int type) {
            }

            public void onCleanProgress(int type, Object data) {
            }

            public void onCleanFinish(int type, Object obj) {
                long released = obj instanceof ProcessResult ? ((ProcessResult) obj).mTotalCleanMem : 0;
                if (mNotify != null) {
                    mNotify.finishClean(new ProcessCleanModel(released));
                }
            }
        });
    }
}
