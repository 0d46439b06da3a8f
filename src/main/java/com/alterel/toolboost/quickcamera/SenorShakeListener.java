/*
 * start registers this object with the sensor service and resets the waiting peak. onSensorChanged
 * then pairs strong peaks through mLastPeakMs, where 0 means no peak is waiting, and stop
 * unregisters the object.
 */
package com.alterel.toolboost.quickcamera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer shake detector: two strong jolts (above 2.5 g) at least 100 ms and at most one
 * second apart make one shake, reported to the {@link OnShakeListener}.
 */
public class SenorShakeListener implements SensorEventListener {

	public interface OnShakeListener {
		void onShake();
	}

	private static final float SHAKE_G = 2.5f;
	private static final long MIN_GAP_MS = 100;
	private static final long MAX_GAP_MS = 1000;

	private final SensorManager mSensorManager;
	private OnShakeListener mShakeListener;
	private volatile boolean mWorking;
	private long mLastPeakMs;

	public SenorShakeListener(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setmShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}

	/** Starts listening; false when the phone has no accelerometer. */
	public synchronized boolean start() {
		if (mWorking) {
			return true;
		}
		Sensor acc = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (acc == null) {
			return false;
		}
		// Registration can fail, in which case the detector stays off and start returns false.
		mWorking = mSensorManager.registerListener(this, acc, SensorManager.SENSOR_DELAY_GAME);
		mLastPeakMs = 0;
		return mWorking;
	}

	public synchronized void stop() {
		if (mWorking && mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
		mWorking = false;
	}

	public boolean isWorking() {
		return mWorking;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event == null || event.values == null || event.values.length < 3) {
			return;
		}
		float gx = event.values[0] / SensorManager.GRAVITY_EARTH;
		float gy = event.values[1] / SensorManager.GRAVITY_EARTH;
		float gz = event.values[2] / SensorManager.GRAVITY_EARTH;
		// At rest the magnitude is about 1 g; a reading of (20, 15, 9.81) m/s^2 gives about 2.74 g
		// and counts as a peak.
		double g = Math.sqrt(gx * gx + gy * gy + gz * gz);
		if (g < SHAKE_G) {
			return;
		}
		long now = event.timestamp > 0 ? event.timestamp / 1000000L : android.os.SystemClock.elapsedRealtime();
		long gap = now - mLastPeakMs;
		// Peaks less than 100 ms apart belong to the same jolt and are ignored without moving the
		// waiting peak.
		if (mLastPeakMs != 0 && gap < MIN_GAP_MS) {
			return;
		}
		// Example: a peak at 1000 ms waits and one at 1400 ms fires onShake; had the second peak
		// come at 2100 ms, it would have replaced the waiting peak instead.
		if (mLastPeakMs != 0 && gap <= MAX_GAP_MS) {
			mLastPeakMs = 0;
			// The listener is read once into a local, so one cleared at the same time cannot turn
			// null between the check and the call.
			OnShakeListener l = mShakeListener;
			if (l != null) {
				l.onShake();
			}
		} else {
			mLastPeakMs = now;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
