/*
 * Robolectric tests that drive the App Standby screen end to end on a simulated device: three
 * packages are installed and set running through the Device helpers, the screen is launched as
 * from the main list, and the accessibility service is fed fake Settings windows. The helpers work
 * together: idle pumps the background and main loopers in 50 ms slices, started waits on that
 * pumping for an activity with a given action, button builds a one-button node tree, and show
 * hands it to the service as the active window. The first test covers a full boosted run and its
 * follow-ups; the second covers an interrupted run.
 */
package com.alterel.acc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.alterel.acc.service.AccService;
import com.alterel.boost.R;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.testsupport.Device;
import com.alterel.ui.powersaver.PowerSceneDialogActivity;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.main.WelcomeActivity;
import com.ixvatra.security.main.engine.event.MEAppStandByEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import client.core.Core;
import client.core.model.Event;
import client.core.model.EventListener;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Am.class)
public class AppStandbyActivityTest {

    /**
     * Three packages, so each run expects three App Info pages and a stopped-app count of 3.
     */
    private static final String[] PKGS = {"com.example.mail", "com.example.game", "com.example.chat"};

    /** Runs the background and main loopers for about ms (the force-stop run starts on a thread of its own). */
    private static void idle(long ms) throws InterruptedException {
        // Each pass advances 50 ms, so idle(1100) makes 22 passes; the short real sleep lets the
        // separately started thread run between passes.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(BackgroundThread.getHandler().getLooper()).idle();
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(2);
        }
    }

    /** The next started activity with this action, waiting up to 5 s of looper time. */
    private static Intent started(String action) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Intent in;
            // Drains every queued start and drops those with other actions, so an intent of
            // another action is consumed here and lost to later calls.
            while ((in = shadowOf(Device.app()).getNextStartedActivity()) != null) {
                if (action.equals(in.getAction())) return in;
            }
            // One round is a single 50 ms pass, so 100 rounds give the 5 s limit; null means
            // nothing matched in that time.
            idle(50);
        }
        return null;
    }

    private static AccessibilityNodeInfo button(String id, String text) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo b = AccessibilityNodeInfo.obtain();
        b.setViewIdResourceName(id);
        b.setText(text);
        b.setClickable(true);
        b.setEnabled(true);
        // The button is child 0 of an otherwise empty root, which show relies on to hand it back.
        shadowOf(root).addChild(b);
        return root;
    }

    /** The framework shows the window (root) and tells the service; returns the button it clicked. */
    private static AccessibilityNodeInfo show(AccService svc, AccessibilityNodeInfo root) {
        shadowOf(svc).setRootInActiveWindow(root);
        // The service gets a window-state change with that root as the active window; its clicks
        // are then read from the returned child's performed actions.
        svc.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        return root.getChild(0);
    }

    private static String toastText() {
        // Reads the R.id.content text view inside the latest toast's custom view, so a toast
        // without that view fails here.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void standbyStopsRunningAppsThroughTheService() throws Exception {
        for (int i = 0; i < PKGS.length; i++) {
            Device.install(PKGS[i], "App" + i, false);
            Device.run(PKGS[i], 3000 + i, 80000);
        }
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Accepts the welcome screen before any boost is started.
        welcome.findViewById(R.id.agree_btn).performClick();
        final List<Integer> results = new ArrayList<>();
        // Records the boost type of every MEAppStandByEvent on the ui channel, so the end of the
        // run can require exactly one.
        Core.I().addListener("ui", new EventListener() {
            @Override
            public void onEvent(Event e) {
                if (e instanceof MEAppStandByEvent) results.add(((MEAppStandByEvent) e).getBoostType());
            }
        });

        // The main screen's App Standby item; the accessibility service is off.
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        AppStandbyActivity.gotoAppStandbyActivity(main, AppStandbyActivity.FROM_MAIN_LIST_ITEM, true, 105);
        // The screen is built from the intent that main passed to startActivityForResult, as the
        // system would start it.
        ActivityController<AppStandbyActivity> standby = Robolectric.buildActivity(AppStandbyActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup();
        // With the service off, the screen opens a dialog whose positive button leads to the
        // accessibility settings.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(started(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        standby.pause().stop();
        // After leaving for the settings, the loopers run 1.1 s before the window manager's views
        // are searched for the hint overlay's root.
        idle(1100);
        boolean hint = false;
        WindowManager wm = (WindowManager) Device.app().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            hint |= v.getId() == R.id.toast_window_root;
        }
        assertTrue("accessibility settings hint shown", hint);

        // The user turns the service on; Android connects it and the standby screen comes back.
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(main, AccService.class).flattenToString());
        ServiceController<AccService> service = Robolectric.buildService(AccService.class).create();
        AccService svc = service.get();
        // onServiceConnected is protected in AccessibilityService, so it is invoked by reflection
        // to act as Android connecting the service.
        Method connected = AccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(svc);
        idle(100);
        // The screen is brought back after the service connects; the loop below expects the run to
        // follow.
        standby.restart().resume();

        Set<String> opened = new HashSet<>();
        for (int i = 0; i < PKGS.length; i++) {
            Intent info = started(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            assertNotNull("App Info opened", info);
            // The scheme-specific part of the intent's data is taken as the package name and kept
            // in a set, since the order of stops is not checked.
            opened.add(info.getData().getSchemeSpecificPart());
            AccessibilityNodeInfo forceStop = show(svc, button("com.android.settings:id/force_stop_button", "Force stop"));
            // Exactly one click is expected on Force stop, then exactly one on the confirm
            // dialog's OK (android:id/button1).
            assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(forceStop).getPerformedActions());
            AccessibilityNodeInfo ok = show(svc, button("android:id/button1", "OK"));
            assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(ok).getPerformedActions());
        }
        idle(1500);
        assertEquals(new HashSet<>(Arrays.asList(PKGS)), opened);
        assertTrue(standby.get().isFinishing());
        // After the run, the stopped-app count, the single BOOSTED event, the shortcut toast and
        // the first broadcast installing a launcher shortcut to AppStandbyShortcut are all
        // checked.
        assertEquals(3, ServiceConfigManager.getInstanse(Device.app()).getLastAppStandByAppCount());
        assertEquals(Arrays.asList(AppStandbyActivity.RESULT_TYPE_BOOSTED), results);
        assertEquals(Device.app().getString(R.string.acc_tag_app_standby_shortcut_create_toast), toastText());
        Intent shortcut = shadowOf(Device.app()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals(AppStandbyShortcut.class.getName(), ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT))
                .getComponent().getClassName());

        // A second boost within 2 minutes stops nothing.
        AppStandbyActivity.gotoAppStandbyActivity(main, AppStandbyActivity.FROM_MAIN_LIST_ITEM, true, 105);
        // Relaunching right after a boost: the screen only toasts and finishes.
        AppStandbyActivity again = Robolectric.buildActivity(AppStandbyActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        idle(200);
        assertEquals("Boosted just now", toastText());
        assertTrue(again.isFinishing());
        // started spends its full 5 s of looper time here before returning null.
        assertNull(started(Settings.ACTION_APPLICATION_DETAILS_SETTINGS));

        // The CPU power-scene dialog: OK cancels the CPU notification and opens app standby with its apps.
        NotificationManager nm = (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel("cm_speedbooster_n", "n", NotificationManager.IMPORTANCE_LOW));
        // Posts a notification with id 257 on the cm_speedbooster_n channel so the check at the
        // end can see the scene dialog cancel it.
        nm.notify(257, new Notification.Builder(Device.app(), "cm_speedbooster_n").setSmallIcon(R.drawable.main_icon).build());
        PowerSceneDialogActivity.startPowerSceneDialogActivity(Device.app(), PowerSceneDialogActivity.FROM_CPU_ABNORMAL,
                new ArrayList<>(Arrays.asList(PKGS)));
        Intent sceneIntent = shadowOf(Device.app()).getNextStartedActivity();
        PowerSceneDialogActivity scene = Robolectric.buildActivity(PowerSceneDialogActivity.class, sceneIntent).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // The standby launch is read from the scene activity's started intents and must carry the
        // same packages in order and the CPU-abnormal source.
        Intent next = shadowOf(scene).getNextStartedActivity();
        assertEquals(AppStandbyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(PKGS), Arrays.asList(next.getStringArrayExtra("extras_pkgs")));
        assertEquals(AppStandbyActivity.FROM_CPU_ABNORMAL_PAGE, next.getIntExtra("extras_from", 0));
        assertTrue(scene.isFinishing());
        assertNull(shadowOf(nm).getNotification(257));
        service.destroy();
    }

    @Test
    public void runInterruptedByAndroidStillEndsAndClosesTheScreen() throws Exception {
        for (int i = 0; i < PKGS.length; i++) {
            Device.install(PKGS[i], "App" + i, false);
            Device.run(PKGS[i], 3000 + i, 80000);
        }
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        // The service is enabled before launch, so the first App Info page is expected without any
        // dialog being answered.
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(main, AccService.class).flattenToString());
        ServiceController<AccService> service = Robolectric.buildService(AccService.class).create();
        AccService svc = service.get();
        AppStandbyActivity.gotoAppStandbyActivity(main, AppStandbyActivity.FROM_MAIN_LIST_ITEM, true, 105);
        ActivityController<AppStandbyActivity> standby = Robolectric.buildActivity(AppStandbyActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup();
        assertNotNull("App Info opened", started(Settings.ACTION_APPLICATION_DETAILS_SETTINGS));

        // Android interrupts the service while the first app's page is open.
        svc.onInterrupt();
        idle(1500);
        assertTrue(standby.get().isFinishing());
        assertNull(started(Settings.ACTION_APPLICATION_DETAILS_SETTINGS));
        service.destroy();
    }
}
