package com.alterel.ui.process;

import com.alterel.func.process.IPhoneMemoryInfo;
import com.alterel.func.process.ProcessInfoHelper;

/**
 * The memory figures of the memory screen: total and available bytes, used percent, and what
 * the current boost cleaned (bytes, app count, percent before the clean).
 */
public class MemoryInfo {
    public long totalSize;
    public long availSize;
    public long totalCleaned;
    public int killedProcessCount;
    public int originalPercentage;

    public static MemoryInfo newInstance() {
        return newInstance(ProcessInfoHelper.getAvailableMemoryByte());
    }

    public static MemoryInfo newInstance(long availBytes) {
        MemoryInfo info = new MemoryInfo();
        info.totalSize = ProcessInfoHelper.getTotalMemoryByte();
        info.availSize = availBytes;
        info.originalPercentage = info.getPercent();
        return info;
    }

    /** Used memory in percent. */
    public int getPercent() {
        if (totalSize <= 0) {
            return 0;
        }
        return (int) ((totalSize - availSize) * 100 / totalSize);
    }

    public void update() {
        IPhoneMemoryInfo info = ProcessInfoHelper.getPhoneMemoryInfo();
        if (info.getTotalMemoryByte() > 0) {
            totalSize = info.getTotalMemoryByte();
        }
        availSize = info.getAvailableMemoryByte();
    }

    public void update(long availBytes) {
        availSize = availBytes;
    }

    /** One app's memory was freed: it becomes available and counts as cleaned. */
    public void cleaned(long bytes) {
        availSize = totalSize > 0 ? Math.min(totalSize, availSize + bytes) : availSize + bytes;
        totalCleaned += bytes;
    }

    public void addCleanedMem(long bytes) {
        totalCleaned += bytes;
    }

    public void addCleanedCount() {
        killedProcessCount++;
    }

    public void resetCleanedMemory() {
        totalCleaned = 0;
        killedProcessCount = 0;
        originalPercentage = getPercent();
    }

    /** Cleaned memory as a fraction of total memory (0..1). */
    public float getCleanedPercent() {
        return totalSize <= 0 ? 0f : (float) totalCleaned / totalSize;
    }
}
