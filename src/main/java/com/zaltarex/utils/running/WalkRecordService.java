/*
 * A started, unbound service that listens to the step counter from onCreate to onDestroy and
 * records the difference between its first and last readings. The counter's readings are
 * cumulative, so only that difference counts; it is handed to SportCenter when the service is
 * destroyed. The static instance exists so that release() can stop the service from anywhere.
 */
package com.zaltarex.utils.running;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.zaltarex.sport.model.SportCenter;

/**
 * Counts the steps walked while it runs, with the step counter sensor, and adds them to the day's
 * sports as a walk when it stops. release() stops it, as logging out does.
 */
public class WalkRecordService extends Service implements SensorEventListener {

	private static WalkRecordService instance;

	private SensorManager sensorManager;
	/** The counter's value at the first reading and at the latest one; -1 before any reading. */
	private float firstCount = -1;
	private float lastCount = -1;

	@Override
	public void onCreate() {
		super.onCreate();
		// Kept so the static release() can reach the running service.
		instance = this;
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
		if (sensor != null) {
			// On a device without a step counter no reading ever arrives, both counts stay -1, and
			// nothing is recorded on destroy.
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed; the new
		// instance starts its own count from its first reading.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		sensorManager.unregisterListener(this);
		// The difference of two cumulative readings: first 1200 and last 1530 record 330 steps.
		float steps = lastCount - firstCount;
		if (steps > 0) {
			SportCenter.getInstance(this).addWalkStep(steps, "stp");
		}
		// Cleared only when it still refers to this instance, so a newer service's reference is
		// not wiped.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The first reading becomes the baseline; later readings only move lastCount.
		if (firstCount < 0) {
			firstCount = event.values[0];
		}
		lastCount = event.values[0];
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Stops the service if it runs.
	 */
	public static void release() {
		if (instance != null) {
			instance.stopSelf();
		}
	}
}
