/*
 * Keeps, per event type, a list of IMonitor entries in a SparseArray, sorted by descending
 * priority, behind the shared singleton. addMonitor and removeMonitor change those lists under the
 * instance lock. triggerMonitor copies a list under the lock and calls each monitor outside it, so
 * a callback can add or remove monitors without deadlock or concurrent modification. initialize
 * must run before screen broadcasts can reach monitors, and uninitialize undoes it and drops every
 * registered monitor.
 */
package com.ixvatra.security.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands events to the monitors registered for their type, higher priority first. initialize
 * registers one receiver for the screen broadcasts: screen on and user present go to
 * TYPE_SCREEN_ON monitors, screen off to TYPE_SCREEN_OFF ones (param1 the Context, param2 the
 * Intent). Other types are triggered by the code that owns them (update tasks, activity list).
 */
public class MonitorManager {
    public static final int TYPE_SCREEN_ON = 1;
    public static final int TYPE_SCREEN_OFF = 2;
    public static final int TYPE_UPDATE = 3;
    public static final int TYPE_ACTIVITY_FINISH_ALL = 4;

    public interface IMonitor {
        int monitorNotify(int type, Object param1, Object param2);
    }

    private static final class Entry {
        final IMonitor monitor;
        final int priority;

        Entry(IMonitor monitor, int priority) {
            this.monitor = monitor;
            this.priority = priority;
        }
    }

    private static final MonitorManager sInstance = new MonitorManager();

    private final SparseArray<List<Entry>> mMonitors = new SparseArray<List<Entry>>();
    private Context mContext;
    private BroadcastReceiver mScreenReceiver;

    public static MonitorManager getInstance() {
        return sInstance;
    }

    public synchronized void addMonitor(int type, IMonitor monitor, int priority) {
        if (monitor == null) {
            return;
        }
        List<Entry> list = mMonitors.get(type);
        if (list == null) {
            list = new ArrayList<Entry>();
            mMonitors.put(type, list);
        }
        // Duplicates are found by identity, so adding the same monitor again for a type is ignored
        // and its first priority stays.
        for (Entry e : list) {
            if (e.monitor == monitor) {
                return;
            }
        }
        // The new entry goes after every entry of equal or higher priority, so equal priorities
        // keep registration order. For example, with priorities [5, 0, 0], adding 0 lands at index
        // 3 and adding 3 lands at index 1.
        int i = 0;
        while (i < list.size() && list.get(i).priority >= priority) {
            i++;
        }
        list.add(i, new Entry(monitor, priority));
    }

    public synchronized void removeMonitor(int type, IMonitor monitor) {
        List<Entry> list = mMonitors.get(type);
        if (list != null) {
            // Walking backwards keeps the indexes of unvisited entries valid after a removal.
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).monitor == monitor) {
                    list.remove(i);
                }
            }
        }
    }

    public void triggerMonitor(int type, Object param1, Object param2) {
        List<Entry> copy;
        synchronized (this) {
            List<Entry> list = mMonitors.get(type);
            if (list == null || list.isEmpty()) {
                return;
            }
            // The snapshot is notified after the lock is released, so a monitor added or removed
            // during a trigger takes effect only on the next trigger.
            copy = new ArrayList<Entry>(list);
        }
        for (Entry e : copy) {
            // The value returned by monitorNotify is ignored.
            e.monitor.monitorNotify(type, param1, param2);
        }
    }

    public synchronized void initialize(Context context) {
        // A second call returns early, so the receiver is registered once and the first Context is
        // kept.
        if (mScreenReceiver != null) {
            return;
        }
        mContext = context.getApplicationContext();
        mScreenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // A null intent gives a null action, which matches neither branch.
                String action = intent == null ? null : intent.getAction();
                if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    triggerMonitor(TYPE_SCREEN_OFF, ctx, intent);
                } else if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
                    triggerMonitor(TYPE_SCREEN_ON, ctx, intent);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(mScreenReceiver, filter);
    }

    public synchronized void uninitialize() {
        if (mScreenReceiver != null && mContext != null) {
            mContext.unregisterReceiver(mScreenReceiver);
        }
        // Clearing the receiver lets initialize register again, but every monitor has to be added
        // again after this.
        mScreenReceiver = null;
        mMonitors.clear();
    }
}
