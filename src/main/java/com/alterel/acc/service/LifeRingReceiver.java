package com.alterel.acc.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixvatra.security.MoSecurityApplication;

/**
 * The life ring of a force-stop run: while a run is going (armed), the screen going off or the
 * Home key stops the accessibility service's run and calls the guard's onEmergency, so the UI
 * ends the run and takes its cover window down.
 */
public class LifeRingReceiver extends BroadcastReceiver {

	public interface ILifeguard {
		void onEmergency();
	}

	private static final LifeRingReceiver sInst = new LifeRingReceiver();

	private ILifeguard mGuard;
	private volatile boolean mArmed;
	private boolean mRegistered;

	public static LifeRingReceiver getInst() {
		return sInst;
	}

	public synchronized void registerLifeRing() {
		if (mRegistered) {
			return;
		}
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		MoSecurityApplication.getInstance().registerReceiver(this, filter);
		mRegistered = true;
	}

	public synchronized void setGuard(ILifeguard guard) {
		mGuard = guard;
	}

	/** Set by the service while it runs. */
	void setArmed(boolean armed) {
		mArmed = armed;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!mArmed || intent == null) {
			return;
		}
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
				&& !"homekey".equals(intent.getStringExtra("reason"))) {
			return;
		}
		mArmed = false;
		AccService service = AccService.getInstance();
		if (service != null) {
			service.abortOptimize();
		}
		ILifeguard guard;
		synchronized (this) {
			guard = mGuard;
		}
		if (guard != null) {
			guard.onEmergency();
		}
	}
}
