/*
 * Ties the activity lifecycle to this activity's listener registration on the Core "ui" channel.
 * attach keeps the registration in step through mAttached, so the calls from onCreate and onResume
 * together add the listener only once, and every remove matches an add. Events can come in on any
 * thread and are passed on to the UI thread.
 */
package com.alterel.processcleaner;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alterel.commonactivity.GATrackedBaseActivity;

import client.core.Core;
import client.core.model.Event;
import client.core.model.EventListener;

/**
 * Tracked activity that listens on client.core's "ui" channel. Events are handed to
 * onEventInUiThread on the UI thread; messages sent to mHandler go to onMessage. By default it
 * stops listening while paused (setAutoDetachOnPauseEnabled(false) keeps it listening).
 */
public class EventBasedFragmentActivity extends GATrackedBaseActivity implements EventListener {
    private boolean mAutoDetachOnPause = true;
    /**
     * This flag is true while this activity is registered on the "ui" channel.
     */
    private boolean mAttached = false;

    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A subclass returns true when it consumed the message. False falls back to the
            // default Handler handling.
            if (!onMessage(msg)) {
                super.handleMessage(msg);
            }
        }
    };

    public void setAutoDetachOnPauseEnabled(boolean enabled) {
        mAutoDetachOnPause = enabled;
    }

    private void attach(boolean on) {
        // Calls that would not change the state do nothing, so the listener is never added twice
        // or removed when it is absent.
        if (on == mAttached) return;
        mAttached = on;
        if (on) {
            Core.I().addListener("ui", this);
        } else {
            Core.I().removeListener("ui", this);
        }
    }

    protected boolean onMessage(Message msg) {
        return false;
    }

    @Override
    public void onEvent(final Event event) {
        // runOnUiThread runs the code at once when already on the UI thread, and posts it
        // otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onEventInUiThread(event);
            }
        });
    }

    protected void onEventInUiThread(Event event) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attach(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState, int themeId) {
        super.onCreate(savedInstanceState, themeId);
        // The guard in attach keeps the listener to a single add if both onCreate overloads run.
        attach(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With auto-detach off, the registration from onCreate stays until onDestroy, so events
        // also arrive while the activity is paused.
        if (mAutoDetachOnPause) {
            attach(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAutoDetachOnPause) {
            attach(false);
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is removed here whatever the auto-detach setting is.
        attach(false);
        // The null token removes every pending callback and message, so none runs after the
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
