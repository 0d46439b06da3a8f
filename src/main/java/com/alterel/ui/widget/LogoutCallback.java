package com.alterel.ui.widget;

/** Called by the Facebook LoginButton after a sign-out; updates the FBLogoutLayout. */
public class LogoutCallback {
    private final FBLogoutLayout mLayout;

    public LogoutCallback(FBLogoutLayout layout) {
        mLayout = layout;
    }

    public void onLogout() {
        mLayout.onLogoutSuccess();
    }
}
