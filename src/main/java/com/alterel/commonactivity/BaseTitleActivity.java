package com.alterel.commonactivity;

/**
 * Base of the screens with their own title bar (e.g. AppStandbyActivity); it keeps the
 * GATrackedBaseActivity behaviour: themes, menu, home key and active reports.
 */
public class BaseTitleActivity extends GATrackedBaseActivity {
}
