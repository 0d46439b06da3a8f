package com.alterel.boost.boostengine.process;

/**
 * Options of the memory scan: isUseDataManager keeps the result in BoostDataManager for other
 * screens; checkLastApp also checks the app that was in front (opened from the shortcut).
 */
public class ProcessScanSetting {
    public boolean isUseDataManager;
    public boolean checkLastApp;
}
