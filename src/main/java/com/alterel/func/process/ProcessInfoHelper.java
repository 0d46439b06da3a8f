package com.alterel.func.process;

import com.alterel.synipc.MemoryChangeParam;

/**
 * Static access to the phone's memory figures for the screens (total, available, used %).
 */
public class ProcessInfoHelper {

    public static IPhoneMemoryInfo getPhoneMemoryInfo() {
        return ProcessInfoHelperImpl.getInst().getProcMemoryInfo();
    }

    public static long getTotalMemoryByte() {
        return getPhoneMemoryInfo().getTotalMemoryByte();
    }

    public static long getAvailableMemoryByte() {
        return getPhoneMemoryInfo().getAvailableMemoryByte();
    }

    /** Used memory in percent, 0 when the total is unknown. */
    public static int getUsedMemoryPercentage() {
        IPhoneMemoryInfo info = getPhoneMemoryInfo();
        long total = info.getTotalMemoryByte();
        if (total <= 0) {
            return 0;
        }
        long used = total - info.getAvailableMemoryByte();
        return (int) (used * 100 / total);
    }

    public static int setMemoryChange(MemoryChangeParam param) {
        return ProcessInfoHelperImpl.getInst().setMemoryChange(param);
    }
}
