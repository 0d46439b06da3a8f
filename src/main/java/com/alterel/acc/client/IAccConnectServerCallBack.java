package com.alterel.acc.client;

/** Told whether the connection to the app's accessibility service came up, and when it goes away. */
public interface IAccConnectServerCallBack {
	void onServiceConnected(boolean bStatus);

	void onServiceDeath();
}
