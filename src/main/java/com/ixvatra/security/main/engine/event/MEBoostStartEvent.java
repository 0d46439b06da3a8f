package com.ixvatra.security.main.engine.event;

import client.core.model.Event;
import com.alterel.ui.boost.BoostScanWrapper.SCAN_TYPE;

/** Main-screen engine event: one boost scan step (memory, CPU or lagging apps) has started. */
public class MEBoostStartEvent extends Event {
    private final SCAN_TYPE mType;

    public MEBoostStartEvent(SCAN_TYPE type) {
        mType = type;
    }

    public SCAN_TYPE getType() {
        return mType;
    }
}
