package com.ixvatra.security.update.netreqestmanager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the app's network requests (update check and downloads) one at a time on a worker thread. */
public class NetReqManager {
    private static NetReqManager sInstance;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "NetReqManager");
        t.setDaemon(true);
        return t;
    });

    public static synchronized NetReqManager getInstance() {
        if (sInstance == null) sInstance = new NetReqManager();
        return sInstance;
    }

    public void post(Runnable request) {
        mExecutor.execute(request);
    }
}
