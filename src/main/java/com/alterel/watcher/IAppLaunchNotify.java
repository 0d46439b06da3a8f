/*
 * Defines a Binder callback contract for reporting app launches and changes of the foreground task
 * across processes. A receiving process subclasses Stub, and a caller gets a Proxy from
 * asInterface. Each Proxy call writes the interface token and then the arguments into a Parcel in
 * a fixed order, sends it under a transaction code and blocks for the reply. On the other side,
 * onTransact checks the token, reads the arguments back in the same order, invokes the matching
 * abstract method and writes an empty success reply. The two sides stay compatible only while each
 * Proxy's write order mirrors the matching read order.
 */
package com.alterel.watcher;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAppLaunchNotify extends IInterface
{
  public abstract void OnAppLaunch(String pkgName, long time, String activityName) throws RemoteException;

  public abstract void OnAppUsageChange(String currentTopPkgName, int currentTopPkgActivityCount, String previousPkgName) throws RemoteException;

  public abstract void OnAppUsageChangeEx(RunningTaskModel currentTask, RunningTaskModel preTask) throws RemoteException;

  public static abstract class Stub extends Binder
    implements IAppLaunchNotify
  {
    private static final String DESCRIPTOR = "com.alterel.watcher.IAppLaunchNotify";
    /**
     * Proxy passes these codes to transact() and onTransact dispatches on them.
     */
    static final int TRANSACTION_OnAppLaunch = 1;
    static final int TRANSACTION_OnAppUsageChange = 2;
    static final int TRANSACTION_OnAppUsageChangeEx = 3;

    public Stub()
    {
      attachInterface(this, "com.alterel.watcher.IAppLaunchNotify");
    }

    /**
     * Returns the Stub itself when the binder lives in this process, so calls skip parceling;
     * otherwise it wraps the remote binder in a Proxy. A null binder yields null.
     */
    public static IAppLaunchNotify asInterface(IBinder obj)
    {
      if (obj == null)
        return null;
      IInterface iin = obj.queryLocalInterface("com.alterel.watcher.IAppLaunchNotify");
      if ((iin != null) && ((iin instanceof IAppLaunchNotify)))
        return (IAppLaunchNotify)iin;
      return new Proxy(obj);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // Any code other than the three methods and INTERFACE_TRANSACTION goes to Binder's default
      // handling.
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      // INTERFACE_TRANSACTION: report the descriptor
      case INTERFACE_TRANSACTION:
        reply.writeString("com.alterel.watcher.IAppLaunchNotify");
        return true;
      case TRANSACTION_OnAppLaunch:
      {
        // enforceInterface rejects a caller whose token differs from the descriptor before any
        // argument is read.
        data.enforceInterface("com.alterel.watcher.IAppLaunchNotify");
        String _arg0 = data.readString();
        long _arg1 = data.readLong();
        String _arg2 = data.readString();
        OnAppLaunch(_arg0, _arg1, _arg2);
        reply.writeNoException();
        return true;
      }
      case TRANSACTION_OnAppUsageChange:
      {
        data.enforceInterface("com.alterel.watcher.IAppLaunchNotify");
        String _arg0 = data.readString();
        int _arg1 = data.readInt();
        String _arg2 = data.readString();
        OnAppUsageChange(_arg0, _arg1, _arg2);
        reply.writeNoException();
        return true;
      }
      // handled after the switch
      case TRANSACTION_OnAppUsageChangeEx:
      }
      // Each RunningTaskModel is preceded by an int flag. A 0 means the Proxy passed null and no
      // object follows; any other value means parceled fields follow. For example, a null
      // currentTask with a non-null preTask arrives as 0, then 1 and the preTask fields.
      data.enforceInterface("com.alterel.watcher.IAppLaunchNotify");
      RunningTaskModel _arg0 = null;
      if (data.readInt() != 0)
        _arg0 = RunningTaskModel.CREATOR.createFromParcel(data);
      RunningTaskModel _arg1 = null;
      if (data.readInt() != 0)
        _arg1 = RunningTaskModel.CREATOR.createFromParcel(data);
      OnAppUsageChangeEx(_arg0, _arg1);
      // This gives the Proxy's readException a success header to consume.
      reply.writeNoException();
      return true;
    }

    private static class Proxy
      implements IAppLaunchNotify
    {
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      public String getInterfaceDescriptor()
      {
        return "com.alterel.watcher.IAppLaunchNotify";
      }

      public void OnAppLaunch(String packageName, long launchTime, String activityName)
        throws RemoteException
      {
        // Both Parcels come from the pool and are recycled in finally even when transact throws,
        // so a failed call doesn't leak them.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("com.alterel.watcher.IAppLaunchNotify");
          _data.writeString(packageName);
          _data.writeLong(launchTime);
          _data.writeString(activityName);
          // Flags 0 makes this a blocking call. readException then rethrows any exception the
          // remote side wrote into the reply.
          this.mRemote.transact(Stub.TRANSACTION_OnAppLaunch, _data, _reply, 0);
          _reply.readException();
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void OnAppUsageChange(String currentTopPkgName, int currentTopPkgActivityCount, String previousPkgName)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("com.alterel.watcher.IAppLaunchNotify");
          _data.writeString(currentTopPkgName);
          _data.writeInt(currentTopPkgActivityCount);
          _data.writeString(previousPkgName);
          this.mRemote.transact(Stub.TRANSACTION_OnAppUsageChange, _data, _reply, 0);
          _reply.readException();
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
      }

      public void OnAppUsageChangeEx(RunningTaskModel currentTask, RunningTaskModel preTask)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("com.alterel.watcher.IAppLaunchNotify");
          // Writes the 1/0 presence flag that the Stub reads before each RunningTaskModel, so null
          // arguments survive the trip as null.
          if (currentTask != null)
          {
            _data.writeInt(1);
            currentTask.writeToParcel(_data, 0);
          }
          else
          {
            _data.writeInt(0);
          }
          if (preTask != null)
          {
            _data.writeInt(1);
            preTask.writeToParcel(_data, 0);
          }
          else
          {
            _data.writeInt(0);
          }
          this.mRemote.transact(Stub.TRANSACTION_OnAppUsageChangeEx, _data, _reply, 0);
          _reply.readException();
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
  }
}
