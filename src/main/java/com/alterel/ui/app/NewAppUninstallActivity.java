package com.alterel.ui.app;

import android.app.Activity;
import android.os.Bundle;

import com.alterel.util.JumpToCMHelper;

/**
 * The app-manager shortcut's target: app management (uninstalling) is the big cleaner app's job,
 * so this hands off to it, as the result page's app-manager cards do, and closes.
 */
public class NewAppUninstallActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JumpToCMHelper.openCm("appmgr", this);
		finish();
	}
}
