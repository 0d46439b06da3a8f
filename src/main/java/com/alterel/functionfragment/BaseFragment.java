package com.alterel.functionfragment;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments; a fragment shown as a tab carries its tab title.
 */
public class BaseFragment extends Fragment {
    private CharSequence mTitle = "";

    public void setTitle(CharSequence title) {
        mTitle = title == null ? "" : title;
    }

    public CharSequence getTitle() {
        return mTitle;
    }
}
