package com.alterel.commonactivity;

/**
 * Implemented by activities that want to hear of configuration changes (locale etc.);
 * MoSecurityApplication calls onConfigChange on each registered activity that implements it.
 */
public interface ConfigChangeCallBack {
    void onConfigChange();
}
