/*
 * Declares a one-method Binder interface that returns a list of strings, together with its Stub
 * and Proxy pair. A caller hands an IBinder to asInterface: inside the serving process it gets the
 * registered Stub object back and calls it directly, otherwise it gets a Proxy that marshals each
 * call. The Proxy writes the interface token, sends transaction code 1, rethrows any remote
 * exception and then reads the string list. On the serving side onTransact checks the token, runs
 * the concrete getCurrentScenes and writes a no-exception header followed by the list. Both sides
 * must agree on DESCRIPTOR and on the transaction code.
 */
package com.alterel.synipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IProcessManagerRaw extends IInterface {
    List<String> getCurrentScenes() throws RemoteException;

    public static abstract class Stub extends Binder implements IProcessManagerRaw {
        /**
         * The token the Proxy writes and enforceInterface checks; if it does not match, the
         * receiving side throws instead of running the method.
         */
        private static final String DESCRIPTOR = "com.alterel.synipc.IProcessManagerRaw";
        static final int TRANSACTION_getCurrentScenes = 1;

        private static class Proxy implements IProcessManagerRaw {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // com.alterel.synipc.IProcessManagerRaw
            public List<String> getCurrentScenes() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The code must match the case in onTransact.
                    // Flags 0 makes this a blocking call that waits for the reply.
                    this.mRemote.transact(TRANSACTION_getCurrentScenes, _data, _reply, 0);
                    // Rethrows an exception that the remote side recorded, and must come before
                    // reading the list because that header comes first in the reply.
                    _reply.readException();
                    List<String> _result = _reply.createStringArrayList();
                    return _result;
                } finally {
                    // Both parcels come from the pool, so they go back in finally even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process returns it instead of a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static IProcessManagerRaw asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // No local object of this interface means the binder lives in another process, so
            // calls go through a Proxy.
            if (iin == null || !(iin instanceof IProcessManagerRaw)) {
                return new Proxy(obj);
            }
            return (IProcessManagerRaw) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getCurrentScenes:
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _result = getCurrentScenes();
                    // Written before the list so that the Proxy's readException finds the header
                    // first.
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                // Answers descriptor queries without checking an interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
