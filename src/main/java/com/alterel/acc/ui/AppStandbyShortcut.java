package com.alterel.acc.ui;

import android.app.Activity;
import android.os.Bundle;

/** The home-screen shortcut of app standby: opens AppStandbyActivity as from the shortcut. */
public class AppStandbyShortcut extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppStandbyActivity.gotoAppStandbyActivity(this, AppStandbyActivity.FROM_HOME_SHORTCUT, false, 0);
		finish();
	}
}
