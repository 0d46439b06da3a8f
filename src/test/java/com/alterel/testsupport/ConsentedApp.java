package com.alterel.testsupport;

import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.util.sp.PreferenceUtil;

/**
 * The app with the user's consent stored before it starts, the way WelcomeActivity's Agree leaves
 * it: MoSecurityApplication.onCreate then reads it and starts the app's services as on a device.
 * Use with {@code @Config(application = ConsentedApp.class)}.
 */
public class ConsentedApp extends MoSecurityApplication {
    @Override
    public void onCreate() {
        PreferenceUtil.getSharedPreference(this, INIT_ACCESS).edit().putString(ACCESS_KEY, OK).commit();
        super.onCreate();
    }
}
