/*
 * Measures one duration for a Metric. The caller supplies the start time, stop reads
 * SystemClock.elapsedRealtime, and getElapsedTime subtracts the two; clear resets the timer for
 * reuse.
 */
package com.amazon.drive.metric;

import android.os.SystemClock;

public class MetricTimer {

    private static final String TAG = MetricTimer.class.toString();

    public Metric mMetric;
    public long mStartTime;
    private long mStopTime;

    /**
     * The start time must come from SystemClock.elapsedRealtime too, or the difference taken in
     * stop is meaningless.
     */
    public final void startTimer(long startTime) {
        mStartTime = startTime;
        mStopTime = 0;
        String.format("#startTimer %s", mMetric);
    }

    public final boolean stop() {
        mStopTime = SystemClock.elapsedRealtime();
        new StringBuilder("#stopTimer elapsed: ").append(mStopTime - mStartTime);
        // Returns false when the timer was never started or was cleared, because mStartTime is
        // then 0.
        return mStartTime != 0;
    }

    public final void clear() {
        mStartTime = 0;
        mStopTime = 0;
        mMetric = null;
    }

    public final long getElapsedTime() {
        // For example, a start of 1,000 and a stop of 1,500 give 500 ms; before stop is called
        // mStopTime is 0, so the result is negative.
        return mStopTime - mStartTime;
    }
}
