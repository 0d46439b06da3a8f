// Small stand-in replacement for the outside Facebook SDK login button: sign-in is not possible
// here (never signed in); a click while a token is set signs out and calls the logout callback.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.alterel.ui.widget.LogoutCallback;
import com.facebook.AccessToken;

/** Button that signs out (when signed in) and calls the app's click listener too. */
public class LoginButton extends Button {
    private OnClickListener mExternal;
    private LogoutCallback mLogoutCallback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (mExternal != null) mExternal.onClick(v);
                if (AccessToken.getCurrentAccessToken() != null) {
                    AccessToken.setCurrentAccessToken(null);
                    if (mLogoutCallback != null) mLogoutCallback.onLogout();
                } else {
                    Log.d("LoginButton", "sign-in not available");
                }
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mExternal = l;
    }

    public void setLogoutCallback(LogoutCallback callback) {
        mLogoutCallback = callback;
    }
}
