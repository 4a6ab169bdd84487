package com.amazon.boombox.widget.controller;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

/**
 * Chooses the frame from the device's turn about its vertical axis since start, summed from the
 * gyroscope's rates.
 */
public class GyroscopeTrackingLenticularViewController extends SensorLenticularViewController {

    private static final double NANOS_PER_SECOND = 1e9;

    private double mTilt;
    private long mLastTimestamp;

    public GyroscopeTrackingLenticularViewController(final Context context) {
        super(context, Sensor.TYPE_GYROSCOPE);
    }

    /**
     * Adds a turn at the given rate (radians per second) over the given seconds; the sum is held
     * within the tilt range so that turning back moves the frames back at once.
     */
    static double addTurn(final double tilt, final double rate, final double seconds) {
        return Math.max(-MAX_TILT, Math.min(MAX_TILT, tilt + rate * seconds));
    }

    @Override
    public void start() {
        mTilt = 0;
        mLastTimestamp = 0;
        showPosition(positionFromTilt(mTilt));
        super.start();
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        if (mLastTimestamp != 0) {
            mTilt = addTurn(mTilt, event.values[1], (event.timestamp - mLastTimestamp) / NANOS_PER_SECOND);
            showPosition(positionFromTilt(mTilt));
        }
        mLastTimestamp = event.timestamp;
    }
}
