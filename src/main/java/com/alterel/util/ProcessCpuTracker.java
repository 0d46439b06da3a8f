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

    /** Sum of the counters of a getSystemCpuInfo() result. */
    public static long totalTicks(long[] v) {
        long sum = 0;
        for (long x : v) {
            sum += x;
        }
        return sum;
    }

    /** utime + stime of a process from /proc/<pid>/stat, or -1 when it is gone or unreadable. */
    public long getProcessCpuTime(int pid) {
        String[] f = procStat(pid);
        try {
            return f == null ? -1 : Long.parseLong(f[11]) + Long.parseLong(f[12]);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** starttime (ticks after boot) of a process from /proc/<pid>/stat, or -1 when unreadable. */
    public long getProcessStartTime(int pid) {
        String[] f = procStat(pid);
        try {
            return f == null || f.length < 20 ? -1 : Long.parseLong(f[19]);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The fields of /proc/<pid>/stat after the command name (state is 0), or null. */
    private static String[] procStat(int pid) {
        String line = readFirstLine("/proc/" + pid + "/stat");
        // the command name is in parentheses and may hold spaces: fields follow the last ')'
        int end = line == null ? -1 : line.lastIndexOf(')');
        if (end < 0 || end + 2 > line.length()) {
            return null;
        }
        // after the name: state(0) ... utime(11) stime(12) ... starttime(19)
        String[] f = line.substring(end + 2).split("\\s+");
        return f.length < 13 ? null : f;
    }

    /** The first line of a file, or null when it cannot be read. */
    public static String readFirstLine(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            return reader.readLine();
        } catch (Exception e) {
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
