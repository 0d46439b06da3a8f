package com.alterel.acc.client;

import android.os.RemoteException;

import java.util.List;

/**
 * The callback end that the accessibility service reports to, like a binder callback: it hands
 * each report to the UI's {@link IAccOptCallback}, and a failure there reaches the service as a
 * RemoteException instead of breaking its run.
 */
public class AccOptCallbackImpl {

	private final IAccOptCallback mCallback;

	public AccOptCallbackImpl(IAccOptCallback callback) {
		mCallback = callback;
	}

	public void onBeginOptimize(List<String> listPkg, int optCode) throws RemoteException {
		try {
			mCallback.onBeginOptimize(listPkg, optCode);
		} catch (RuntimeException e) {
			throw remote(e);
		}
	}

	public void onCurrProcess(String pkgName) throws RemoteException {
		try {
			mCallback.onCurrProcess(pkgName);
		} catch (RuntimeException e) {
			throw remote(e);
		}
	}

	public void onOptimizeProcess(String pkg, int optCode, int nResult, boolean bVia) throws RemoteException {
		try {
			mCallback.onOptimizeProcess(pkg, optCode, nResult, bVia);
		} catch (RuntimeException e) {
			throw remote(e);
		}
	}

	public void onAuthorize(boolean bStatus) throws RemoteException {
		try {
			mCallback.onAuthorize(bStatus);
		} catch (RuntimeException e) {
			throw remote(e);
		}
	}

	public void onOptimizeEnd() throws RemoteException {
		try {
			mCallback.onOptimizeEnd();
		} catch (RuntimeException e) {
			throw remote(e);
		}
	}

	private static RemoteException remote(RuntimeException e) {
		RemoteException re = new RemoteException(String.valueOf(e.getMessage()));
		re.initCause(e);
		return re;
	}
}
