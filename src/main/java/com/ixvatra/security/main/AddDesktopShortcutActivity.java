/*
 * Answers a launcher's create-shortcut request by making sure the one-tap cleaner shortcut exists
 * and returning a result intent that describes it. onCreate runs three steps in order: it tries to
 * override the pending transition through a cached reflective lookup, handles the shortcut request
 * (setting the result and finishing), and only then runs the base setup with the transparent
 * theme. construct is overridden so that the base orientation check and orientation setup are
 * skipped.
 */
package com.ixvatra.security.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import com.alterel.boost.R;
import com.alterel.common.Commons;
import com.alterel.common.LauncherUtil;
import com.alterel.commonactivity.GATrackedBaseActivity;

import java.lang.reflect.Method;

public class AddDesktopShortcutActivity extends GATrackedBaseActivity {
    /**
     * Cached result of the reflective lookup; it stays null while the lookup fails, so each later
     * call tries the lookup again.
     */
    private Method mOverridePendingTransitionMethod = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= 5) {
            // Both arguments are passed as -1 and are forwarded unchanged to
            // overridePendingTransition.
            callOverridePendingTransition(-1, -1);
        }

        // This runs before super.onCreate, so for a shortcut request the result and the finish()
        // call are already in place when the base class applies its theme.
        addShortcutToDeskMenu();

        super.onCreate(savedInstanceState, R.style.Transparent);
    }

    @Override
    public void construct(Bundle savedInstanceState) {
        // Replaces the base orientation check and setup.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @TargetApi(5)
    private void callOverridePendingTransition(int enterAnim, int exitAnim) {
        Method method = getOverridePendingTransitionMethod();
        if (method != null) {
            try {
                // Any failure from invoke is swallowed, and the activity then keeps the default
                // transition.
                method.invoke(this, new Integer(enterAnim), new Integer(exitAnim));
            } catch (Exception e) {
            }
        }
    }

    synchronized private Method getOverridePendingTransitionMethod() {
        if (mOverridePendingTransitionMethod == null) {
            try {
                // getMethod finds public methods, including inherited ones such as
                // Activity.overridePendingTransition.
                mOverridePendingTransitionMethod = getClass().getMethod("overridePendingTransition", int.class, int.class);
            } catch (Exception e) {
                mOverridePendingTransitionMethod = null;
            }
        }

        return mOverridePendingTransitionMethod;
    }

    private void addShortcutToDeskMenu() {
        final String action = getIntent().getAction();

        // Any other action leaves this method without setting a result or finishing.
        if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {

            // The one-tap shortcut is created only when no shortcut with the cleaner name and
            // cleaner class path exists, but the result below is returned in both cases.
            if (!Commons.hasShortcut(getApplicationContext(),
                    getString(R.string.ProCleaner_name), Commons.getProcessCleanerActivityClassPath())) {
                LauncherUtil.createOnetapShortcut(getApplicationContext());
            }

            setShortcutResult();

            finish();
        }
    }

    private void setShortcutResult() {
        Intent localIntent = new Intent();
        // The "duplicate" extra is set to false and goes to the launcher that asked for the
        // shortcut.
        localIntent.putExtra("duplicate", false);
        localIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.ProCleaner_name));
        localIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.cm_onetap_shortcut));
        localIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, LauncherUtil.ShortcutInfoCreater.createShortcutIntentFrom(LauncherUtil.ShortcutInfoCreater.SHORTCUT_INTENT_FROM_ONETAP));
        setResult(Activity.RESULT_OK, localIntent);
    }
}
