/*
 * Holds lag-detection notifications back until the phone is off-hook. cacheNotify keeps at most
 * one entry per type, replacing an older one, then registers a single call-state listener on the
 * main thread. When a call goes off-hook, flush empties the cache under its lock and posts each
 * entry: a frequent-start entry from its stored intent and texts, a CPU entry from the CPU
 * service's current abnormal apps and usage. It then unregisters the listener, so the next
 * cacheNotify registers afresh. sCache is guarded by its own lock, sListener by the class lock.
 */
package com.alterel.process.abnormaldetection;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.alterel.synipc.IProcessCpuManager;
import com.alterel.synipc.ServiceManager;
import com.alterel.watcher.AbnormalCpuApp;
import com.ixvatra.security.MoSecurityApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Phone scene of lag detection: a notification for the call scene shows only while a call is
 * off-hook; one that comes before is cached here and posted when the phone goes off-hook.
 */
public final class AbnormalScenePhoneListener {

    public enum NotifyCacheType {
        FREQSTART, CPU
    }

    public static final class NotifyCache {
        public NotifyCacheType type;
        public Object obj;
    }

    public static final class NotifyCacheFreqstart {
        public boolean danger;
        public Intent intent;
        public CharSequence title;
        public CharSequence content;
    }

    /**
     * Shared by cacheNotify callers and flush; every access locks on the list itself.
     */
    private static final List<NotifyCache> sCache = new ArrayList<NotifyCache>();
    private static PhoneStateListener sListener;

    private AbnormalScenePhoneListener() {
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) MoSecurityApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Reading the call state can throw SecurityException without phone-state permission, which
     * counts here as not off-hook.
     */
    public static boolean isOffHook() {
        TelephonyManager tm = telephony();
        try {
            return tm != null && tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
        } catch (SecurityException e) {
            return false;
        }
    }

    /** Keeps the notification (the newest of each type) and starts listening for off-hook. */
    public static void cacheNotify(NotifyCache cache) {
        if (cache == null || cache.type == null) {
            return;
        }
        synchronized (sCache) {
            // Walks backwards so removals don't skip entries, leaving only the newest notification
            // of each type.
            for (int i = sCache.size() - 1; i >= 0; i--) {
                if (sCache.get(i).type == cache.type) {
                    sCache.remove(i);
                }
            }
            sCache.add(cache);
        }
        // Posted to the main looper so the listener is created on the main thread and its
        // callbacks arrive there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listen();
            }
        });
    }

    private static synchronized void listen() {
        TelephonyManager tm = telephony();
        // Only one listener at a time; further cacheNotify calls before a flush just add to the
        // cache.
        if (sListener != null || tm == null) {
            return;
        }
        sListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    flush();
                }
            }
        };
        try {
            tm.listen(sListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e) {
            // Without permission the listener is dropped and the cache stays until a later listen
            // succeeds.
            sListener = null;
        }
    }

    /** Posts the cached notifications and stops listening. */
    static void flush() {
        List<NotifyCache> list;
        synchronized (sCache) {
            list = new ArrayList<NotifyCache>(sCache);
            sCache.clear();
        }
        Context context = MoSecurityApplication.getInstance();
        for (NotifyCache cache : list) {
            // CPU entries don't use obj: their data is fetched at flush time, so a CPU
            // notification is skipped when the service is absent or reports no apps.
            if (cache.type == NotifyCacheType.FREQSTART && cache.obj instanceof NotifyCacheFreqstart) {
                NotifyCacheFreqstart f = (NotifyCacheFreqstart) cache.obj;
                AbnormalNotificationManager.NotifyUtils.showAbnormalNotify(context, f.intent, f.title,
                        f.content, f.title, null, null, null, false, f.danger);
            } else if (cache.type == NotifyCacheType.CPU) {
                IProcessCpuManager cpu = (IProcessCpuManager) ServiceManager.getInstance()
                        .getService(ServiceManager.PROCESS_CPU_MANAGER);
                if (cpu != null) {
                    try {
                        List<AbnormalCpuApp> apps = cpu.getAbnormalCpuApps();
                        if (apps != null && !apps.isEmpty()) {
                            AbnormalNotificationManager.getIns().notifyCPU(context, apps, cpu.getCpuUsage(), null);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Takes the same lock as the synchronized listen, so unregistering and clearing sListener
        // can't interleave with a new registration.
        synchronized (AbnormalScenePhoneListener.class) {
            TelephonyManager tm = telephony();
            if (sListener != null && tm != null) {
                tm.listen(sListener, PhoneStateListener.LISTEN_NONE);
            }
            sListener = null;
        }
    }
}
