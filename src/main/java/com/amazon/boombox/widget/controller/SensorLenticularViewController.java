package com.amazon.boombox.widget.controller;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Chooses frames from a motion sensor's readings while started.
 */
abstract class SensorLenticularViewController extends LenticularViewController
        implements SensorEventListener {

    /** Tilt in radians, either way from level, that reaches the first or the last frame. */
    static final double MAX_TILT = Math.toRadians(30);

    private final SensorManager mSensorManager;
    private final int mSensorType;

    SensorLenticularViewController(final Context context, final int sensorType) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensorType = sensorType;
    }

    /**
     * Position for a tilt in radians: level is the middle frame, tilting right moves on.
     */
    static float positionFromTilt(final double tilt) {
        return (float) Math.max(0, Math.min(1, 0.5 + tilt / (2 * MAX_TILT)));
    }

    @Override
    public void start() {
        final Sensor sensor = mSensorManager.getDefaultSensor(mSensorType);
        if (sensor != null) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void stop() {
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }
}
