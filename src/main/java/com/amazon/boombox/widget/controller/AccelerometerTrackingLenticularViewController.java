package com.amazon.boombox.widget.controller;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

/**
 * Chooses the frame from how far the device leans left or right, read from gravity.
 */
public class AccelerometerTrackingLenticularViewController extends SensorLenticularViewController {

    public AccelerometerTrackingLenticularViewController(final Context context) {
        super(context, Sensor.TYPE_ACCELEROMETER);
    }

    /**
     * Sideways tilt in radians from an accelerometer reading; positive when the right edge is
     * lower. A reading without gravity counts as level.
     */
    static double tiltFromGravity(final float x, final float y, final float z) {
        final double norm = Math.sqrt(x * x + y * y + z * z);
        return norm == 0 ? 0 : Math.asin(Math.max(-1, Math.min(1, -x / norm)));
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        showPosition(positionFromTilt(tiltFromGravity(event.values[0], event.values[1], event.values[2])));
    }
}
