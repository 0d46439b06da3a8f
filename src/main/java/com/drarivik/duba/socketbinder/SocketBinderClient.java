package com.drarivik.duba.socketbinder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Client end of a named binder channel. The service side publishes its binder under a name
 * (publish); a client made with that name forwards to it. All of the app's parts run in one
 * process here, so the channel is a direct reference: queryLocalInterface hands out the service's
 * own interface and transactions go straight to it. With nothing published the client is dead.
 */
public class SocketBinderClient extends Binder {
    private static final ConcurrentHashMap<String, IBinder> sPublished = new ConcurrentHashMap<String, IBinder>();

    private final String mName;

    public SocketBinderClient(String name) {
        mName = name;
    }

    public static void publish(String name, IBinder binder) {
        sPublished.put(name, binder);
    }

    public static IBinder getPublished(String name) {
        return sPublished.get(name);
    }

    private IBinder target() {
        return sPublished.get(mName);
    }

    @Override
    public IInterface queryLocalInterface(String descriptor) {
        IBinder target = target();
        return target == null ? null : target.queryLocalInterface(descriptor);
    }

    @Override
    public boolean pingBinder() {
        IBinder target = target();
        return target != null && target.pingBinder();
    }

    @Override
    public boolean isBinderAlive() {
        IBinder target = target();
        return target != null && target.isBinderAlive();
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        IBinder target = target();
        if (target == null) {
            throw new RemoteException("no binder published as " + mName);
        }
        return target.transact(code, data, reply, flags);
    }
}
