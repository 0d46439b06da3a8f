/*
 * Defines a Binder callback contract for pushing a system CPU usage reading and a report of one
 * abnormal app. Both calls are one-way: the Proxy sends each with FLAG_ONEWAY and no reply Parcel.
 * On the other side, onTransact verifies the interface token, unpacks the arguments in the order
 * the Proxy wrote them and calls the abstract method without writing a reply. asInterface picks
 * the local Stub or a Proxy around a remote binder.
 */
package com.alterel.watcher;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IProcessCPUEventListener extends IInterface
{
  public abstract void onGetSystemCpuUsaege(float systemCpuPercent, long interval)
    throws RemoteException;

  public abstract void onNotifyAbnormalApp(AbnormalCpuApp app)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IProcessCPUEventListener
  {
    private static final String DESCRIPTOR = "com.alterel.watcher.IProcessCPUEventListener";
    static final int TRANSACTION_onGetSystemCpuUsaege = 1;
    static final int TRANSACTION_onNotifyAbnormalApp = 2;

    public Stub()
    {
      attachInterface(this, "com.alterel.watcher.IProcessCPUEventListener");
    }

    /**
     * A binder from the same process returns the Stub directly, so calls run synchronously without
     * parceling. Null input gives null.
     */
    public static IProcessCPUEventListener asInterface(IBinder obj)
    {
      if (obj == null)
        return null;
      IInterface iin = obj.queryLocalInterface("com.alterel.watcher.IProcessCPUEventListener");
      if ((iin != null) && ((iin instanceof IProcessCPUEventListener)))
        return (IProcessCPUEventListener)iin;
      return new Proxy(obj);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      // INTERFACE_TRANSACTION: report the descriptor
      case INTERFACE_TRANSACTION:
        reply.writeString("com.alterel.watcher.IProcessCPUEventListener");
        return true;
      case TRANSACTION_onGetSystemCpuUsaege:
        // The float must be read before the long because the Proxy writes them in that order.
        data.enforceInterface("com.alterel.watcher.IProcessCPUEventListener");
        float _arg0 = data.readFloat();
        long _arg1 = data.readLong();
        onGetSystemCpuUsaege(_arg0, _arg1);
        // No reply is written because the Proxy sends with FLAG_ONEWAY and a null reply parcel.
        return true;
      // handled after the switch
      case TRANSACTION_onNotifyAbnormalApp:
      }
      // An int flag of 0 stands for a null AbnormalCpuApp; any other value means the object's
      // parceled fields follow.
      data.enforceInterface("com.alterel.watcher.IProcessCPUEventListener");
      AbnormalCpuApp _arg0 = null;
      if (data.readInt() != 0)
        _arg0 = AbnormalCpuApp.CREATOR.createFromParcel(data);
      onNotifyAbnormalApp(_arg0);
      // As in the CPU case, no reply is written because the sender passes none.
      return true;
    }

    private static class Proxy
      implements IProcessCPUEventListener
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
        return "com.alterel.watcher.IProcessCPUEventListener";
      }

      public void onGetSystemCpuUsaege(float userSystemCPURate, long totalJiffies)
        throws RemoteException
      {
        // A one-way call needs only a request Parcel, and it is recycled in finally even if
        // transact throws.
        Parcel _data = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("com.alterel.watcher.IProcessCPUEventListener");
          _data.writeFloat(userSystemCPURate);
          _data.writeLong(totalJiffies);

          // With FLAG_ONEWAY, transact() returns without waiting, so exceptions thrown by the
          // listener never reach this caller.
          this.mRemote.transact(Stub.TRANSACTION_onGetSystemCpuUsaege, _data, null, IBinder.FLAG_ONEWAY);
        }
        finally
        {
          _data.recycle();
        }
      }

      public void onNotifyAbnormalApp(AbnormalCpuApp abnormalApp)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("com.alterel.watcher.IProcessCPUEventListener");
          // The 1/0 presence flag lets a null app reach the listener as null.
          if (abnormalApp != null)
          {
            _data.writeInt(1);
            abnormalApp.writeToParcel(_data, 0);
          }
          else
          {
            _data.writeInt(0);
          }
          this.mRemote.transact(Stub.TRANSACTION_onNotifyAbnormalApp, _data, null, IBinder.FLAG_ONEWAY);
        }
        finally
        {
          _data.recycle();
        }
      }
    }
  }
}
