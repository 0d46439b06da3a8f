package com.alterel.commonactivity;

import android.os.Bundle;

/**
 * Lets an activity take over its own "active" report: after manualReport(true) the base class
 * stops reporting in onStart and the activity calls reportActive when it wants.
 */
public interface IReportActiveControl {
    void manualReport(boolean manual);

    void reportActive();

    void reportActive(Bundle ext);
}
