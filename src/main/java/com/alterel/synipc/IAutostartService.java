package com.alterel.synipc;

import android.os.RemoteException;

import com.alterel.autostarts.core.FreqStartApp;

import java.util.List;

/**
 * Autostart service of the service process (ServiceManager.AUTO_START_SERVICE): records the apps
 * that start by themselves and keeps the ones that start often.
 */
public interface IAutostartService {
    /** Apps that started by themselves at least the threshold number of times in the window. */
    List<FreqStartApp> getFreqStartApps() throws RemoteException;

    /** Drops the app from the frequent-start list (it was handled). */
    void removeAutoStartApps(String pkgName) throws RemoteException;

    /** Drops the starts older than the window. */
    void clearExpiredAutoStartApps() throws RemoteException;
}
