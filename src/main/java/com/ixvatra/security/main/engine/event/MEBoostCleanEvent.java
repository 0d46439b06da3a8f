package com.ixvatra.security.main.engine.event;

import client.core.model.Event;
import com.alterel.ui.boost.BoostScanWrapper.SCAN_TYPE;

/** Main-screen engine event: one boost clean step started (finish false) or ended (finish true). */
public class MEBoostCleanEvent extends Event {
    private final SCAN_TYPE mType;
    private final boolean mFinish;

    public MEBoostCleanEvent(SCAN_TYPE type, boolean finish) {
        mType = type;
        mFinish = finish;
    }

    public SCAN_TYPE getType() {
        return mType;
    }

    public boolean isFinish() {
        return mFinish;
    }
}
