// Small stand-in replacement for the outside client.core event bus library.
package client.core;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import client.core.model.Event;
import client.core.model.EventListener;

/**
 * In-process event bus. Listeners register in named groups; push() delivers an event to the
 * listeners of the groups in its Notifiers. The "ui" group is delivered on the main thread, other
 * groups on the pushing thread.
 */
public class Core {
    public static final String GROUP_UI = "ui";

    private static final Core sInstance = new Core();
    private final Map<String, List<EventListener>> mGroups = new HashMap<>();
    private Handler mMainHandler;

    public static Core I() {
        return sInstance;
    }

    private synchronized List<EventListener> group(String name) {
        List<EventListener> list = mGroups.get(name);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            mGroups.put(name, list);
        }
        return list;
    }

    public void addListener(String group, EventListener listener) {
        if (listener == null) return;
        List<EventListener> list = group(group);
        if (!list.contains(listener)) list.add(listener);
    }

    public void removeListener(String group, EventListener listener) {
        group(group).remove(listener);
    }

    private synchronized Handler mainHandler() {
        if (mMainHandler == null) mMainHandler = new Handler(Looper.getMainLooper());
        return mMainHandler;
    }

    public void push(final Event event) {
        if (event == null || event.getTo() == null) return;
        for (String name : event.getTo().getGroups()) {
            final List<EventListener> list = group(name);
            for (final EventListener l : list) {
                if (GROUP_UI.equals(name)) {
                    mainHandler().post(new Runnable() {
                        public void run() {
                            if (list.contains(l)) l.onEvent(event);   // skip if removed meanwhile
                        }
                    });
                } else {
                    l.onEvent(event);
                }
            }
        }
    }
}
