package com.alterel.boost.boostengine.scan;

import java.util.HashMap;
import java.util.Map;

/**
 * What a BoostScanEngine scans: taskType is a bit set of tasks (1 memory, 32 APK files, 128 app
 * caches) and mSettings holds a per-task setting keyed by task type (ProcessScanSetting for 1).
 */
public class BoostScanSetting {
    public int taskType;
    public Map<Integer, Object> mSettings = new HashMap<Integer, Object>();
}
