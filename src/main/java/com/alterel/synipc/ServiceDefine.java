package com.alterel.synipc;

/**
 * Names of the services that the service process registers in ServiceManager. ServiceManager
 * implements this interface, so ServiceManager.X and ServiceDefine.X are the same key.
 */
public interface ServiceDefine {
    String NOTIFICATION_SERVICE = "notification_service";
    String PROCESS_CPU_MANAGER = "process_cpu_manager";
    String AUTO_START_SERVICE = "auto_start_service";
}
