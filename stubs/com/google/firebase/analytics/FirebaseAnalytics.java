// Small stand-in replacement for the outside Firebase Analytics library: it only records the
// events it is given (in memory and in the log); nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** Keeps the logged events in memory. */
public class FirebaseAnalytics {
    private static FirebaseAnalytics sInstance;
    private final List<String> mEvents = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) sInstance = new FirebaseAnalytics();
        return sInstance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        String entry = name + (params == null ? "" : " " + params);
        mEvents.add(entry);
        Log.d("FirebaseAnalytics", entry);
    }

}
