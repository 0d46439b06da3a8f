package com.alterel.kinfoc.base;

/** Decides whether report rows may be handed on now; the app sets its implementation at start. */
public abstract class InfocServerControllerBase {
    private static InfocServerControllerBase sInstance;

    public static synchronized void setInfocServerControllerInstance(InfocServerControllerBase instance) {
        sInstance = instance;
    }

    public static synchronized InfocServerControllerBase getInstance() {
        return sInstance;
    }

    public abstract boolean canReport();
}
