/*
 * Builds metric events that carry a fixed source name and an app-version data point, then records
 * timers and counters on them through a shared metrics factory. getInstance applies the factory's
 * OAuth helper, device type and device id only on its first call, guarded by a static flag under
 * the class lock, yet returns a new reporter on every call, each wrapping the factory for the
 * given context. Every recordTiming and recordCount overload, and recordCountIfNonzero, goes
 * through getMetricsEvent, adds one timer or counter, and ends in recordMetricEvent. So each
 * recorded event holds exactly one measurement, plus the version data point when it could be
 * added.
 */
package com.amazon.drive.metric;

import android.content.Context;
import android.util.Log;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsException;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.util.DeviceUtil;

import java.util.concurrent.TimeUnit;

public class MetricsReporter {
    private final static String TAG = MetricsReporter.class.toString();

    // Drive's DCM source name
    private static final String EVENT_SOURCE = "AmazonDriveAndroid";

    // Device type reported to the metrics service
    private static final String DEVICE_TYPE = "YOUR_DEVICE_TYPE";
    public final MetricsFactory mMetricsFactory;

    /**
     * Read and set only inside the synchronized getInstance, so the factory setup runs once per
     * loaded class, even when callers race.
     */
    private static boolean initialized = false;

    public static synchronized MetricsReporter getInstance(Context context) {
        // The factory is fetched before the flag check, so every reporter wraps it whether or not
        // setup has already run.
        MetricsFactory dcmMetricsFactory = AndroidMetricsFactoryImpl.getInstance(context);

        if (!initialized) {
            AndroidMetricsFactoryImpl.setOAuthHelper(context, ApplicationScope.getIdentityManager());
            AndroidMetricsFactoryImpl.setDeviceType(context, DEVICE_TYPE);
            AndroidMetricsFactoryImpl.setDeviceId(context, DeviceUtil.getDeviceUUID(context));
            initialized = true;
        }
        return new MetricsReporter(dcmMetricsFactory);
    }

    private MetricsReporter(MetricsFactory metricsFactory) {
        mMetricsFactory = metricsFactory;
    }

    /**
     * Creates an event under the fixed source with the given event name and attaches the version
     * data point. If the data point is rejected, the event is still returned without it, so
     * callers never get a failure from here.
     */
    public final MetricEvent getMetricsEvent(final String event) {
        com.amazon.client.metrics.MetricEvent metricEvent =
                mMetricsFactory.createMetricEvent(EVENT_SOURCE, event);
        try {
            // Set application version
            com.amazon.client.metrics.DataPoint dp =
                    new com.amazon.client.metrics.DataPoint("appVersion",
                            "1.9.1.147.0-google", 1,
                            com.amazon.client.metrics.DataPointType.DV);
            metricEvent.addDataPoint(dp);
        } catch (final MetricsException me) {
            // Invalid key or value, provides dev feedback if this occurs
            Log.d(TAG, "Failed to add datapoint with appVersion");
        }
        return metricEvent;
    }

    /**
     * All record overloads end here, handing the finished event to the factory's record call.
     */
    public final void recordMetricEvent(final MetricEvent metricEvent) {
        StringBuilder builder = new StringBuilder().append("recordTiming: ")
                .append(metricEvent);
        mMetricsFactory.record(metricEvent);
    }

    /**
     * The timer is named by metric.toString().
     */
    public final void recordTiming(final String event, final Metric metric,
            final long elapsedTime, TimeUnit timeUnit) {
        recordTiming(event, metric.toString(), elapsedTime, timeUnit);
    }

    /**
     * elapsedMs is stored as given, in milliseconds as a double.
     */
    public final void recordTiming(final String event, final String metric,
            double elapsedMs) {
        final MetricEvent metricEvent = getMetricsEvent(event);
        metricEvent.addTimer(metric, elapsedMs);
        recordMetricEvent(metricEvent);
    }

    /**
     * TimeUnit.toMillis truncates, so sub-millisecond precision is lost; for example, 1500
     * microseconds becomes 1 ms.
     */
    public final void recordTiming(final String event, final String metric,
            final long elapsedTime, TimeUnit timeUnit) {
        recordTiming(event, metric, timeUnit.toMillis(elapsedTime));
    }

    public final void recordCount(final String event, final Metric metric,
            final long count) {
        recordCount(event, metric.toString(), count);
    }

    /**
     * Only a count of exactly 0 is skipped; negative counts are still recorded.
     */
    public final void recordCountIfNonzero(final String event,
            final Metric metric, final long count) {
        if (count != 0) {
            recordCount(event, metric.toString(), count);
        }
    }

    /**
     * Records one counter named metric with value count on a new event for the given event name.
     */
    public final void recordCount(final String event, final String metric,
            final long count) {
        MetricEvent metricEvent = getMetricsEvent(event);
        metricEvent.addCounter(metric, count);
        recordMetricEvent(metricEvent);
    }
}
