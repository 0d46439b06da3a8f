package com.ixvatra.security;

import android.os.Looper;
import android.util.Log;

/**
 * Which of the app's processes this is, from its name: the package name is the UI (main)
 * process, "<package>:service" the service process that hosts the permanent service, ":float" and
 * ":crash" the floating-window and crash-report processes. A host process that has none of the
 * app's process names runs the whole app in one process: it is then both the UI and the service
 * process (Env.bIsMultiProc false).
 */
public class RuntimeCheck {
    public static final String ALTEREL_SERVICE_PROCESSNAME = ":service";
    public static final String ALTEREL_FLOAT_PROCESSNAME = ":float";
    public static final String ALTEREL_CRASH_PROCESSNAME = ":crash";
    private static final String TAG = "RuntimeCheck";

    private static boolean sIsUI;
    private static boolean sIsService;
    private static boolean sIsFloat;
    private static boolean sIsCrash;

    public static void Init(String procName) {
        String pkg = MoSecurityApplication.getInstance().getPackageName();
        sIsUI = sIsService = sIsFloat = sIsCrash = false;
        if (pkg.equals(procName)) {
            sIsUI = true;
        } else if ((pkg + ALTEREL_SERVICE_PROCESSNAME).equals(procName)) {
            sIsService = true;
        } else if ((pkg + ALTEREL_FLOAT_PROCESSNAME).equals(procName)) {
            sIsFloat = true;
        } else if ((pkg + ALTEREL_CRASH_PROCESSNAME).equals(procName)) {
            sIsCrash = true;
        } else if (procName == null || !procName.startsWith(pkg + ":")) {
            sIsUI = true;
            sIsService = true;
        }
        Env.bIsMultiProc = !(sIsUI && sIsService);
    }

    public static boolean IsUIProcess() {
        return sIsUI;
    }

    public static boolean IsServiceProcess() {
        return sIsService;
    }

    public static boolean IsFloatProcess() {
        return sIsFloat;
    }

    public static boolean IsCrashProcess() {
        return sIsCrash;
    }

    /** Warns (with the caller's stack) when service-process work runs elsewhere. */
    public static void CheckServiceProcess() {
        if (!sIsService) {
            Log.w(TAG, "expected the service process", new Throwable());
        }
    }

    /** Warns (with the caller's stack) when UI-thread work runs on another thread. */
    public static void CheckMainUIThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.w(TAG, "expected the main thread", new Throwable());
        }
    }
}
