package com.alterel.commonactivity;

import android.os.Bundle;

import com.alterel.kinfoc.KInfocClientAssist;
import com.ixvatra.security.main.BaseActivity;

/**
 * BaseActivity (themes, smart-bar menu, home key) that also reports the activity as active
 * when it starts, like GATrackedBaseFragmentActivity. After manualReport(true) the subclass
 * reports itself through reportActive.
 */
public class GATrackedBaseActivity extends BaseActivity implements IReportActiveControl {
    private boolean mManualReport = false;

    @Override
    protected void onStart() {
        super.onStart();
        if (!mManualReport) {
            KInfocClientAssist.getInstance().reportActive(this);
        }
    }

    @Override
    public void manualReport(boolean manual) {
        mManualReport = manual;
    }

    @Override
    public void reportActive() {
        if (mManualReport) KInfocClientAssist.getInstance().reportActive(this);
    }

    @Override
    public void reportActive(Bundle ext) {
        if (mManualReport) KInfocClientAssist.getInstance().reportActive(this, ext);
    }
}
