package com.amazon.boombox.widget.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Plays the frames forth and back on its own, for devices without motion sensors.
 */
public class AutoPlayLenticularViewController extends LenticularViewController {

    /** Milliseconds from the first frame to the last. */
    static final long SWEEP_MILLIS = 2000;
    private static final long FRAME_MILLIS = 33;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mStartTime;

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            showPosition(pingPong(SystemClock.uptimeMillis() - mStartTime, SWEEP_MILLIS));
            mHandler.postDelayed(this, FRAME_MILLIS);
        }
    };

    /**
     * Position after elapsed milliseconds, going from 0 to 1 in sweep milliseconds and back.
     */
    static float pingPong(final long elapsed, final long sweep) {
        final long phase = elapsed % (2 * sweep);
        return phase <= sweep ? (float) phase / sweep : (float) (2 * sweep - phase) / sweep;
    }

    @Override
    public void start() {
        mHandler.removeCallbacks(mStep);
        mStartTime = SystemClock.uptimeMillis();
        mHandler.post(mStep);
    }

    @Override
    public void stop() {
        mHandler.removeCallbacks(mStep);
    }
}
