package com.alterel.ui.app.provider.download;

/** Hears the state changes of CmDownLoadManager's downloads. */
public interface DownLoadListener {
    void stateChange(LoadEvent event);
}
