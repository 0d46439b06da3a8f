// Small stand-in replacement for the outside Facebook SDK: there is no sign-in here, so there is
// never a current token unless one is set.
package com.facebook;

/** A sign-in token; the current one is null (never signed in). */
public class AccessToken {
    private static AccessToken sCurrent;
    private final String mToken;
    private final long mExpires;

    public AccessToken(String token, long expiresMillis) {
        mToken = token;
        mExpires = expiresMillis;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    public String getToken() {
        return mToken;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= mExpires;
    }
}
