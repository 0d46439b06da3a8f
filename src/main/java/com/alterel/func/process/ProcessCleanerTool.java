/*
 * Chains two asynchronous engine calls. The scan callback hands the shown rows to the notify, then
 * passes the checked rows straight to the clean engine. The clean callback wraps the freed bytes
 * in a ProcessCleanModel for finishClean. The notify may be null or set later, because both
 * callbacks read it at the moment they fire.
 */
package com.alterel.func.process;

import com.alterel.boost.boostengine.clean.BoostCleanEngine;
import com.alterel.boost.boostengine.process.ProcessResult;
import com.alterel.boost.boostengine.scan.BoostScanEngine;
import com.alterel.cleanhelper.Inotify.IProcessCleanerToolNotify;
import com.ixvatra.security.MoSecurityApplication;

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
                if (mNotify != null) {
                    mNotify.onScanPreFinish(result.getShownData());
                }
                // There is no confirmation step here: the checked set that the scan chose is
                // cleaned as it is.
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
