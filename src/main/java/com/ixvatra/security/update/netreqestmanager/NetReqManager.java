package com.ixvatra.security.update.netreqestmanager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Runs the app's network requests (update check and downloads) one at a time on a worker thread. */
public class NetReqManager {
    private static NetReqManager sInstance;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "NetReqManager");
            t.setDaemon(true);
            return t;
        }
    });

    public static synchronized NetReqManager getInstance() {
        if (sInstance == null) sInstance = new NetReqManager();
        return sInstance;
    }

    public void post(Runnable request) {
        mExecutor.execute(request);
    }
}
