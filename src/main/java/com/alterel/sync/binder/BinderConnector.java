package com.alterel.sync.binder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alterel.service.PermanentService;

/**
 * Keeps a binding to the permanent service (which brings up the service process), tells its
 * callback when the binding is made, and binds again when the service's process goes away.
 */
public class BinderConnector {
    public interface BinderConnCallBack {
        void ConnectorBindSuccess();
    }

    private final BinderConnCallBack mCallBack;
    private Context mContext;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (mCallBack != null) {
                mCallBack.ConnectorBindSuccess();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bind();
        }
    };

    public BinderConnector(BinderConnCallBack callBack) {
        mCallBack = callBack;
    }

    public void onCreate(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        bind();
    }

    private void bind() {
        if (mContext != null) {
            mContext.bindService(new Intent(mContext, PermanentService.class), mConnection, Context.BIND_AUTO_CREATE);
        }
    }
}
