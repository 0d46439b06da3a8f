package com.alterel.func.process;

import com.alterel.boost.boostengine.clean.BoostCleanEngine;
import com.alterel.boost.boostengine.process.ProcessResult;
import com.alterel.boost.boostengine.scan.BoostScanEngine;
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
        BoostScanEngine.scanProcesses(MoSecurityApplication.getInstance(), true, true, new BoostScanEngine.IProcessScanListener() {
            public void onProcessScanned(ProcessResult result) {
                List<ProcessModel> shown = new ArrayList<ProcessModel>();
                for (ProcessModel pm : result.getData()) {
                    if (!pm.mIsHide) {
                        shown.add(pm);
                    }
                }
                if (mNotify != null) {
                    mNotify.onScanPreFinish(shown);
                }
                BoostCleanEngine.cleanMemory(MoSecurityApplication.getInstance(), result.getCheckedData(),
                        new BoostCleanEngine.IMemoryCleanListener() {
                            public void onMemoryCleaned(long freedBytes) {
                                if (mNotify != null) {
                                    mNotify.finishClean(new ProcessCleanModel(freedBytes));
                                }
                            }
                        });
            }
        });
    }
}
