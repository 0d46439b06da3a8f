package com.alterel.synipc;

import android.os.RemoteException;

import com.alterel.watcher.AbnormalCpuApp;

import java.util.List;

/**
 * CPU service of the service process (ServiceManager.PROCESS_CPU_MANAGER).
 */
public interface IProcessCpuManager {
    /** Whole-system CPU use, 0 to 1. */
    float getCpuUsage() throws RemoteException;

    /** Temperature in degrees Celsius: 1 the battery, 2 the CPU; 0 or less when unknown. */
    float getTemperature(int type) throws RemoteException;

    /** Apps that stayed above the CPU threshold. */
    List<AbnormalCpuApp> getAbnormalCpuApps() throws RemoteException;

    void removeAbnormalCpuApp(String pkgName) throws RemoteException;
}
