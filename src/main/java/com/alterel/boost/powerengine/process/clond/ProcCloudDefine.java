package com.alterel.boost.powerengine.process.clond;

/**
 * Switches of the process cloud module. DEBUG turns on its diagnostic logging.
 */
public class ProcCloudDefine {
    public static final boolean DEBUG = false;
}
