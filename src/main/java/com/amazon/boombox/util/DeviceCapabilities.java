package com.amazon.boombox.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Reports which motion sensors the device has.
 */
public final class DeviceCapabilities {

    private DeviceCapabilities() {
    }

    /**
     * Head tracking needs a dedicated camera-and-sensor system; no device this build runs on has
     * one.
     */
    public static boolean supportsHeadTrackingSensor() {
        return false;
    }

    public static boolean supportsGyroscopeSensor(final Context context) {
        return hasSensor(context, Sensor.TYPE_GYROSCOPE);
    }

    public static boolean supportsAccelerometorSensor(final Context context) {
        return hasSensor(context, Sensor.TYPE_ACCELEROMETER);
    }

    private static boolean hasSensor(final Context context, final int type) {
        final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sensorManager != null && sensorManager.getDefaultSensor(type) != null;
    }
}
