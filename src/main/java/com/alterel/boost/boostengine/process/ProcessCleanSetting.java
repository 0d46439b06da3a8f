package com.alterel.boost.boostengine.process;

import com.alterel.func.process.ProcessModel;

import java.util.List;

/**
 * The apps that a memory clean kills; when cleanData is null the checked apps of the last scan
 * are killed.
 */
public class ProcessCleanSetting {
    public List<ProcessModel> cleanData;
}
