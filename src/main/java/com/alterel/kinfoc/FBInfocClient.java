/*
 * A lazily created singleton that sends a named event with no parameters to Firebase Analytics,
 * fetching the instance through the application context on each call.
 */
package com.alterel.kinfoc;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvatra.security.MoSecurityApplication;

/** Logs named app events to (the stand-in) Firebase Analytics. */
public class FBInfocClient {
    private static FBInfocClient sInst;

    public static synchronized FBInfocClient getInst() {
        if (sInst == null) sInst = new FBInfocClient();
        return sInst;
    }

    public void logEvent(String name) {
        FirebaseAnalytics.getInstance(MoSecurityApplication.getInstance()).logEvent(name, null);
    }
}
