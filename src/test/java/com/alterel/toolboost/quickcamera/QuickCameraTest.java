/*
 * Drives the quick camera feature end to end under Robolectric. An accelerometer and a still-image
 * camera app are registered, then consent on the welcome screen starts the service side. The
 * settings screen switches the feature on, off and on again. Shakes are then fed to the sensor
 * listeners, first with the keyguard unlocked and then locked, and only the locked shake is
 * expected to start CameraProxyActivity, which in turn starts the camera for a result.
 */
package com.alterel.toolboost.quickcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.alterel.boost.R;
import com.alterel.configmanager.ServiceConfigManager;
import com.alterel.ui.settings.QCameraSettingActivity;
import com.alterel.watcher.BackgroundThread;
import com.ixvatra.security.main.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QuickCameraTest {

    @Test
    public void shakeOnLockScreenOpensTheCamera() {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The sensor added here is the one getDefaultSensor returns in shake, so the built events
        // carry it.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ResolveInfo cam = new ResolveInfo();
        cam.activityInfo = new ActivityInfo();
        cam.activityInfo.packageName = "com.example.camera";
        cam.activityInfo.name = "com.example.camera.Camera";
        // Registers a camera app for the still-image camera action, so the intent the proxy starts
        // at the end has an activity to resolve to.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA), cam);
        // a new user agrees; the service part of the start builds the shake listener
        Robolectric.buildActivity(WelcomeActivity.class).setup().get().findViewById(R.id.agree_btn).performClick();
        idle();

        // the switch turns on and off and is kept
        Activity s = Robolectric.buildActivity(QCameraSettingActivity.class).setup().get();
        s.findViewById(R.id.addTapBtn).performClick();
        // Each rebuild reads the stored state afresh, so the visibility checked on the new
        // instance shows that the click was kept and not just drawn.
        s = Robolectric.buildActivity(QCameraSettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, s.findViewById(R.id.addedTapBtn).getVisibility());
        s.findViewById(R.id.disable_link).performClick();
        s = Robolectric.buildActivity(QCameraSettingActivity.class).setup().get();
        assertFalse(ServiceConfigManager.getInstanse(app).getQuickCameraOn());
        assertEquals(View.VISIBLE, s.findViewById(R.id.addTapBtn).getVisibility());
        // The last click leaves the feature on, which the shakes below rely on.
        s.findViewById(R.id.addTapBtn).performClick();
        assertTrue(ServiceConfigManager.getInstanse(app).getQuickCameraOn());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        // Drops activities started by the welcome and settings screens, so the null check after
        // the first shake sees only what a shake opened.
        shadowOf(app).clearNextStartedActivities();
        shake(sm, 1000);                       // not locked: nothing opens
        assertNull(shadowOf(app).getNextStartedActivity());
        KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // Both keyguard lock queries report locked from here on.
        shadowOf(km).setinRestrictedInputMode(true);
        shadowOf(km).setKeyguardLocked(true);
        shake(sm, 5000);
        Intent proxy = shadowOf(app).getNextStartedActivity();
        assertEquals(CameraProxyActivity.class.getName(), proxy.getComponent().getClassName());

        // The proxy is built from the captured intent and is expected to hand over to the
        // still-image camera through startActivityForResult.
        Activity p = Robolectric.buildActivity(CameraProxyActivity.class, proxy).setup().get();
        Intent camera = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, camera.getAction());
    }

    /** Two jolts of about 3.3 g, 300 ms apart, as the accelerometer reports a shake. */
    private static void shake(SensorManager sm, long atMs) {
        // Timestamps go from milliseconds to the nanoseconds SensorEvent uses, so the two events
        // are 300 ms apart in sensor time, for example 1000 and 1300 ms for the first shake.
        for (long t : new long[] {atMs, atMs + 300}) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                    .setValues(new float[] {30f, 5f, 9f}).setTimestamp(t * 1000000L).build());
        }
    }

    private static void idle() {
        // Three rounds let work that one looper posts to the other still run; each round moves the
        // background looper one simulated second, then drains the main looper.
        for (int i = 0; i < 3; i++) {
            shadowOf(BackgroundThread.getHandler().getLooper()).idleFor(Duration.ofSeconds(1));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
