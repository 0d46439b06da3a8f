package com.alterel.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads CPU time counters from /proc as the kernel keeps them (in clock ticks).
 */
public class ProcessCpuTracker {

    /**
     * The total "cpu" line of /proc/stat: user, nice, system, idle, iowait, irq, softirq (7 values),
     * or null when it cannot be read.
     */
    public long[] getSystemCpuInfo() {
        String line = readFirstLine("/proc/stat");
        if (line == null || !line.startsWith("cpu ")) {
            return null;
        }
        String[] parts = line.trim().split("\\s+");
        if (parts.length < 8) {
            return null;
        }
        long[] values = new long[7];
        try {
            for (int i = 0; i < 7; i++) {
                values[i] = Long.parseLong(parts[i + 1]);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return values;
    }

    /** utime + stime of a process from /proc/<pid>/stat, or -1 when it is gone or unreadable. */
    public long getProcessCpuTime(int pid) {
        String line = readFirstLine("/proc/" + pid + "/stat");
        if (line == null) {
            return -1;
        }
        // the command name is in parentheses and may hold spaces: fields follow the last ')'
        int end = line.lastIndexOf(')');
        if (end < 0) {
            return -1;
        }
        String[] f = line.substring(end + 2).split(" ");
        // after the name: state(0) ... utime(11) stime(12)
        if (f.length < 13) {
            return -1;
        }
        try {
            return Long.parseLong(f[11]) + Long.parseLong(f[12]);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String readFirstLine(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            return reader.readLine();
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
