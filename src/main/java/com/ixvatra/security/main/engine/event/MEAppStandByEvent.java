package com.ixvatra.security.main.engine.event;

import client.core.model.Event;

/** Event from the app standby screen: the kind of boost it finished (1 = apps put on standby). */
public class MEAppStandByEvent extends Event {
    private int mBoostType;

    public void setBoostType(int type) {
        mBoostType = type;
    }

    public int getBoostType() {
        return mBoostType;
    }
}
