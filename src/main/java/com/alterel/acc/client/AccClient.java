package com.alterel.acc.client;

import android.app.Activity;
import android.os.RemoteException;

import com.alterel.acc.service.AccService;
import com.ixvatra.security.MoSecurityApplication;

import java.util.List;

/**
 * The UI side of the app's accessibility service, which runs in the same process: connects to it,
 * says whether the user has turned it on, and hands it the force-stop runs.
 */
public class AccClient {

	/** The client connected last; the service tells it when the user turns the service on. */
	private static AccClient sConnected;

	private boolean mConnected;
	private AccOptCallbackImpl mCallback;
	private IAccConnectServerCallBack mConnectCallBack;

	public boolean isAccAuthorized() {
		return AccClientUtils.isAccServiceEnabled(MoSecurityApplication.getInstance());
	}

	public boolean isConnectToAccServer() {
		return mConnected;
	}

	/** In-process: the connection is there at once; the callback hears of it straight away. */
	public void connectToAccServer(Activity act, IAccConnectServerCallBack callBack) {
		mConnectCallBack = callBack;
		mConnected = true;
		synchronized (AccClient.class) {
			sConnected = this;
		}
		if (callBack != null) {
			callBack.onServiceConnected(true);
		}
	}

	public void setAccCallBack(AccOptCallbackImpl callback) {
		mCallback = callback;
	}

	/** Starts a run over {@code pkgs}; 0 when the service took it, -1 when it is not running. */
	public int opt(int optCode, List<String> pkgs) {
		AccService service = AccService.getInstance();
		if (!mConnected || service == null || pkgs == null) {
			return -1;
		}
		return service.startOptimize(optCode, pkgs, mCallback) ? 0 : -1;
	}

	/** Asks the run to stop after the current app; 0 when a run was going (its end will come). */
	public int cancel() {
		AccService service = AccService.getInstance();
		return service != null && service.cancelOptimize() ? 0 : -1;
	}

	public void unBindService() {
		mConnected = false;
		mCallback = null;
		mConnectCallBack = null;
		synchronized (AccClient.class) {
			if (sConnected == this) {
				sConnected = null;
			}
		}
	}

	/** From the service: it has come up (the user turned it on). */
	public static void dispatchAuthorize(boolean bStatus) {
		AccClient c;
		synchronized (AccClient.class) {
			c = sConnected;
		}
		if (c != null && c.mCallback != null) {
			try {
				c.mCallback.onAuthorize(bStatus);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/** From the service: it is going away. */
	public static void dispatchServiceDeath() {
		AccClient c;
		synchronized (AccClient.class) {
			c = sConnected;
		}
		if (c != null && c.mConnectCallBack != null) {
			c.mConnectCallBack.onServiceDeath();
		}
	}
}
