/*
 * Turns each incoming library metric event into one recorded event named by its operation, with
 * its time, its retry count, an error flag and, on failure, the exception text.
 */
package com.amazon.drive.metric;

import com.amazon.clouddrive.metrics.MetricEvent;
import com.amazon.clouddrive.metrics.MetricListener;

/**
 * Parse Mixtape MetricsEvent into DeviceMetricsEvent
 */
public final class MixtapeMetricListener implements MetricListener {

    private final MetricsReporter mMetricsReporter;

    public MixtapeMetricListener(
            MetricsReporter reporter) {
        mMetricsReporter = reporter;
    }

    @Override
    public final void onMetricEvent(final MetricEvent metricEvent) {
        com.amazon.client.metrics.MetricEvent dcmMetricEvent =
                mMetricsReporter.getMetricsEvent(metricEvent.mOperationName);
        dcmMetricEvent.addTimer("time", metricEvent.mTimeInMillis);
        dcmMetricEvent.addCounter("retryCount", metricEvent.mRetryCount);
        // The flag is 1.0 when an exception is present and 0.0 otherwise, so summing it over
        // events gives the number of failed operations.
        dcmMetricEvent.addCounter("error", metricEvent.mException == null ? 0.0 : 1.0);
        if (metricEvent.mException != null) {
            // The exception text is only added when there is an exception, so successful events
            // carry no exception string.
            dcmMetricEvent.addString("exception", metricEvent.mException.toString());
        }
        mMetricsReporter.recordMetricEvent(dcmMetricEvent);
    }

}
