package com.drarivik.cleaner.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixvatra.security.Env;
import com.ixvatra.security.MoSecurityApplication;

/**
 * Receiver of the UI (main) process. signalUIExit asks that process to leave once no screen of
 * it is open (after the one-tap cleaner closes): it finishes, trims its memory and, where the app
 * runs in several processes, ends the UI process.
 */
public class MainProcessReceiver extends BroadcastReceiver {
    public static final String ACTION_UI_EXIT = "com.alterel.boost.action.UI_EXIT";

    public static void signalUIExit(Context context) {
        Intent intent = new Intent(ACTION_UI_EXIT);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** Registers the receiver in the calling (UI) process. */
    public static void register(Context context) {
        context.registerReceiver(new MainProcessReceiver(), new IntentFilter(ACTION_UI_EXIT),
                Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_UI_EXIT.equals(intent.getAction())) {
            return;
        }
        MoSecurityApplication app = MoSecurityApplication.getInstance();
        if (app.GetActivityNumber() > 0) {
            return;
        }
        app.finishApp();
        app.trimMemory();
        if (Env.bIsMultiProc) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
