package com.alterel.synipc;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.drarivik.duba.socketbinder.BindSocketName;
import com.drarivik.duba.socketbinder.SocketBinderClient;

/**
 * Provider that lives in the service process. Asking for the type of one of its URIs makes the
 * system start that process; on creation it publishes the sync IPC binder (SyncIpcServiceImpl)
 * under BindSocketName.SOCKETNAME, where SyncIpcCtrl's SocketBinderClient finds it. It holds no
 * data.
 */
public class SyncIPCPrvidor extends ContentProvider {
    public static final String AUTHORITY = "com.alterel.boost.synipc.provider";
    public static final String CONTENT_AUTHORITY = "content://" + AUTHORITY;

    /** Publishes the service binder once per process and returns it. */
    public static synchronized SyncIpcServiceImpl publishService() {
        Object cur = SocketBinderClient.getPublished(BindSocketName.SOCKETNAME);
        if (cur instanceof SyncIpcServiceImpl) {
            return (SyncIpcServiceImpl) cur;
        }
        SyncIpcServiceImpl impl = new SyncIpcServiceImpl();
        SocketBinderClient.publish(BindSocketName.SOCKETNAME, impl);
        return impl;
    }

    @Override
    public boolean onCreate() {
        publishService();
        return true;
    }

    @Override
    public String getType(Uri uri) {
        publishService();
        return "vnd.android.cursor.item/vnd.alterel.synipc";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("SyncIPCPrvidor holds no data");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("SyncIPCPrvidor holds no data");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("SyncIPCPrvidor holds no data");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("SyncIPCPrvidor holds no data");
    }
}
