package com.alterel.watcher;

import java.util.ArrayList;

/**
 * Apps that kept using too much CPU while the screen was off. The CPU manager adds them; the
 * unlock handling takes them (once) for the power-scene dialog.
 */
public class CpuAbnormalSceneData {
    private static CpuAbnormalSceneData sInstance;

    private final ArrayList<String> mUseCpuLongTime = new ArrayList<String>();

    public static synchronized CpuAbnormalSceneData getInstance() {
        if (sInstance == null) {
            sInstance = new CpuAbnormalSceneData();
        }
        return sInstance;
    }

    public synchronized void addUseCpuLongTime(String pkgName) {
        if (pkgName != null && !mUseCpuLongTime.contains(pkgName)) {
            mUseCpuLongTime.add(pkgName);
        }
    }

    /** The collected packages; the list is emptied. */
    public synchronized ArrayList<String> getUseCpuLongTimeData() {
        ArrayList<String> result = new ArrayList<String>(mUseCpuLongTime);
        mUseCpuLongTime.clear();
        return result;
    }
}
