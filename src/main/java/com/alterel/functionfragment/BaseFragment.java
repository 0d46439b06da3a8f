package com.alterel.functionfragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alterel.kinfoc.KInfocClientAssist;
import com.ixvatra.security.MoSecurityApplication;

/**
 * Base of the app's fragments; a fragment shown as a tab carries its tab title. Like the tracked
 * activities, a fragment that calls manualReport(true) reports itself active through reportActive.
 */
public class BaseFragment extends Fragment {
    private CharSequence mTitle = "";
    private boolean mManualReport = false;

    public void setTitle(CharSequence title) {
        mTitle = title == null ? "" : title;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public void manualReport(boolean manual) {
        mManualReport = manual;
    }

    public void reportActive(Bundle ext) {
        if (mManualReport && getActivity() != null) {
            KInfocClientAssist.getInstance().reportActive(getActivity(), ext);
        }
    }

    /** The fragment's resources, or the application's once the fragment is detached. */
    public Resources getResourcesSafe() {
        return isAdded() ? getResources() : MoSecurityApplication.getInstance().getResources();
    }
}
