package com.alterel.func.process;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Reads a process's OOM adjustment from /proc/<pid>/oom_adj (0 foreground ... 15 cached);
 * where only oom_score_adj exists it is scaled down to that range.
 */
public class ProcessOOMInfo {

    public static final int OOM_UNKNOWN = 16;

    public static int GetProcessOOM(int pid) {
        String adj = readLine(new File("/proc/" + pid + "/oom_adj"));
        if (adj != null) {
            try {
                return Integer.parseInt(adj.trim());
            } catch (NumberFormatException e) {
                return OOM_UNKNOWN;
            }
        }
        String scoreAdj = readLine(new File("/proc/" + pid + "/oom_score_adj"));
        if (scoreAdj != null) {
            try {
                return Integer.parseInt(scoreAdj.trim()) * 17 / 1000;
            } catch (NumberFormatException e) {
                return OOM_UNKNOWN;
            }
        }
        return OOM_UNKNOWN;
    }

    private static String readLine(File file) {
        if (!file.canRead()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            return reader.readLine();
        } catch (Exception e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
