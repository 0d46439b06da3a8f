package com.alterel.func.process;

import com.alterel.util.ProcessCpuTracker;

/**
 * Reads a process's OOM adjustment from /proc/<pid>/oom_adj (0 foreground ... 15 cached);
 * where only oom_score_adj exists it is scaled down to that range.
 */
public class ProcessOOMInfo {

    public static final int OOM_UNKNOWN = 16;

    public static int GetProcessOOM(int pid) {
        String adj = ProcessCpuTracker.readFirstLine("/proc/" + pid + "/oom_adj");
        if (adj != null) {
            try {
                return Integer.parseInt(adj.trim());
            } catch (NumberFormatException e) {
                return OOM_UNKNOWN;
            }
        }
        String scoreAdj = ProcessCpuTracker.readFirstLine("/proc/" + pid + "/oom_score_adj");
        if (scoreAdj != null) {
            try {
                return Integer.parseInt(scoreAdj.trim()) * 17 / 1000;
            } catch (NumberFormatException e) {
                return OOM_UNKNOWN;
            }
        }
        return OOM_UNKNOWN;
    }
}
