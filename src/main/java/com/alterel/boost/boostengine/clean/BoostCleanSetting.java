package com.alterel.boost.boostengine.clean;

import java.util.HashMap;
import java.util.Map;

/**
 * What a BoostCleanEngine cleans: taskType is a bit set (1 memory, 32 APK files, 64 leftover
 * caches, 128 app caches). mSettings may name the items per task (ProcessCleanSetting for 1, a
 * List of JunkModel for the junk tasks); without one the checked items of the last scan are
 * cleaned.
 */
public class BoostCleanSetting {
    public int taskType;
    public Map<Integer, Object> mSettings = new HashMap<Integer, Object>();
}
