package com.amazon.boombox.widget.controller;

import android.content.Context;

import com.amazon.boombox.util.DeviceCapabilities;

/**
 * Picks the best controller the device supports.
 */
public final class LenticularViewControllerFactory {

    private LenticularViewControllerFactory() {
    }

    /**
     * Head tracking, then gyroscope, then accelerometer; auto play without any of them.
     */
    public static LenticularViewController getDefaultController(final Context context) {
        if (DeviceCapabilities.supportsHeadTrackingSensor()) {
            return new HeadTrackingLenticularViewController(context);
        } else if (DeviceCapabilities.supportsGyroscopeSensor(context)) {
            return new GyroscopeTrackingLenticularViewController(context);
        } else if (DeviceCapabilities.supportsAccelerometorSensor(context)) {
            return new AccelerometerTrackingLenticularViewController(context);
        }
        return new AutoPlayLenticularViewController();
    }
}
