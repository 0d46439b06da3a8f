package com.alterel.model;

import com.alterel.functionactivity.report.BaseTracer;
import com.alterel.func.process.ProcessModel;

/** Statistics of one process manager visit, sent as one row by reportInfoc(). */
public class ProcManagerInfoc {
    public long mRamSize;
    public int mMemUsedPer;
    public int mFrom;
    public int mSysNum, mRootNum, mNormalNum;
    public long mSysSize, mRootSize, mNormalSize;
    public long mCleanMemSizeOfOneKeyKb;
    public boolean mbHaveSingleClean;
    public boolean mbHaveMultipleClean;
    private int mRemovedNum;
    private long mRemovedSize;
    private int mMenuClicks;

    /** Counts a process the user removed from the list (cleaned or left out). */
    public void addRemovedProcessModel(ProcessModel model) {
        if (model == null) return;
        mRemovedNum++;
        mRemovedSize += model.getMemory();
    }

    /** Remembers which menu items were used, one bit per item. */
    public void markMenuClicked(int item) {
        mMenuClicks |= 1 << item;
    }

    public void reportInfoc() {
        new BaseTracer("cmlite_process_manager")
                .set("ramsize", mRamSize).set("memusedper", mMemUsedPer).set("from", mFrom)
                .set("sysnum", mSysNum).set("syssize", mSysSize)
                .set("rootnum", mRootNum).set("rootsize", mRootSize)
                .set("normalnum", mNormalNum).set("normalsize", mNormalSize)
                .set("onekeyclean", mCleanMemSizeOfOneKeyKb)
                .set("singleclean", mbHaveSingleClean ? 1 : 0).set("multiclean", mbHaveMultipleClean ? 1 : 0)
                .set("removednum", mRemovedNum).set("removedsize", mRemovedSize)
                .set("menu", mMenuClicks)
                .report();
    }
}
