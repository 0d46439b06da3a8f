package com.alterel.synipc;

import com.ixvatra.security.RuntimeCheck;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the named services of the service process (notification gatekeeper, process CPU
 * manager, autostart service). The service process creates and registers them when the registry
 * is first made there; callers fetch them by name and cast to INotifyManager, IProcessCpuManager or
 * IAutostartService. In a process without them getService returns null.
 */
public class ServiceManager implements ServiceDefine {
    private static ServiceManager sInstance;

    private final ConcurrentHashMap<String, Object> mServices = new ConcurrentHashMap<String, Object>();

    private ServiceManager() {
    }

    public static synchronized ServiceManager getInstance() {
        if (sInstance == null) {
            sInstance = new ServiceManager();
            if (RuntimeCheck.IsServiceProcess()) {
                sInstance.registerServiceProcessServices();
            }
        }
        return sInstance;
    }

    private void registerServiceProcessServices() {
        addService(NOTIFICATION_SERVICE, new NotifyManagerImpl());
        ProcessCpuManagerImpl cpu = new ProcessCpuManagerImpl();
        addService(PROCESS_CPU_MANAGER, cpu);
        cpu.start();
        AutostartServiceImpl autostart = new AutostartServiceImpl();
        addService(AUTO_START_SERVICE, autostart);
        autostart.start();
    }

    public void addService(String name, Object service) {
        if (name != null && service != null) {
            mServices.put(name, service);
        }
    }

    public Object getService(String name) {
        return name == null ? null : mServices.get(name);
    }
}
