package com.alterel.cleanhelper.Inotify;

import com.alterel.func.process.ProcessCleanModel;
import com.alterel.func.process.ProcessModel;

import java.util.List;

/**
 * Callbacks of ProcessCleanerTool: the scanned apps before the kill, then the clean outcome.
 */
public interface IProcessCleanerToolNotify {
    void onScanPreFinish(List<ProcessModel> resultList);

    void finishClean(ProcessCleanModel result);
}
