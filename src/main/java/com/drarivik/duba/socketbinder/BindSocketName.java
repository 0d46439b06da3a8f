package com.drarivik.duba.socketbinder;

/**
 * Name under which the service process offers the sync IPC binder to the other processes.
 */
public class BindSocketName {
    public static final String SOCKETNAME = "com.alterel.boost.synipc.socket";
}
