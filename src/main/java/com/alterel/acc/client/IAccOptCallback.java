package com.alterel.acc.client;

import java.util.List;

/** Progress of a force-stop run of the accessibility service, and its authorization. */
public interface IAccOptCallback {
	/** The run begins with these packages. */
	void onBeginOptimize(List<String> listPkg, int optCode);

	/** This package's App Info page is being opened. */
	void onCurrProcess(String pkgName);

	/** This package is done: nResult 0 stopped, -1 was already stopped, -2 failed; bVia: stopped by our clicks. */
	void onOptimizeProcess(String pkg, int optCode, int nResult, boolean bVia);

	/** The user turned the service on (true). */
	void onAuthorize(boolean bStatus);

	void onOptimizeEnd();
}
