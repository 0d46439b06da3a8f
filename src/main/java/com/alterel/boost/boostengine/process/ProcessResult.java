package com.alterel.boost.boostengine.process;

import com.alterel.func.process.ProcessModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a memory scan or clean: the running apps, the available and total memory in bytes
 * and, after a clean, the memory that it freed.
 */
public class ProcessResult {
    public long mTotalAvailMem;
    public long mTotalMem;
    public long mTotalCleanMem;
    private final List<ProcessModel> mData = new ArrayList<ProcessModel>();

    public List<ProcessModel> getData() {
        return mData;
    }

    /** The apps that the lists show: not hidden. */
    public synchronized List<ProcessModel> getShownData() {
        List<ProcessModel> list = new ArrayList<ProcessModel>();
        for (ProcessModel pm : mData) {
            if (!pm.mIsHide) {
                list.add(pm);
            }
        }
        return list;
    }

    /** The checked apps that a clean takes: checked and not hidden. */
    public synchronized List<ProcessModel> getCheckedData() {
        List<ProcessModel> list = new ArrayList<ProcessModel>();
        for (ProcessModel pm : mData) {
            if (pm.isChecked() && !pm.mIsHide) {
                list.add(pm);
            }
        }
        return list;
    }

    public synchronized void remove(ProcessModel model) {
        mData.remove(model);
    }
}
