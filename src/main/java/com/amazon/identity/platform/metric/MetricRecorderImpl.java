/*
 * Implements MetricRecorder on the Android metrics factory, holding one concurrent event per
 * instance, named after the app package and the flow type. recordCounts and recordTimer each build
 * and record a separate event per call. The counter methods and sub metrics instead add to the
 * shared event, which this class records only in flush.
 */
package com.amazon.identity.platform.metric;

import android.content.Context;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;

class MetricRecorderImpl implements MetricRecorder
{
    private static final String TAG = MetricRecorderImpl.class.getName();

    private final MetricsFactory mMetricsFactory;
    /**
     * Shared by the counter methods and every sub recorder from createSubMetric; flush clears it
     * so later counts start again on the same object.
     */
    private final MetricEvent metricEvent;

    MetricRecorderImpl(final Context context, final String flowType) {
        mMetricsFactory = AndroidMetricsFactoryImpl.getInstance(context);
        metricEvent = mMetricsFactory.createConcurrentMetricEvent(context.getPackageName(), flowType);
    }

    @Override
    public final void recordCounts(final String flowType, final String metricName,
            final String... counterNames) {
        final MetricEvent metricEvent = createMetricEvent(flowType, metricName);
        for (final String counterName : counterNames) {
            metricEvent.incrementCounter(counterName, 1);
        }
        // record the metric
        mMetricsFactory.record(metricEvent);
    }

    @Override
    public final void recordTimer(final String flowType, final String metricName, final long duration) {
        final MetricEvent metricEvent = createMetricEvent(flowType, metricName);
        // The timer takes the event's own metric name.
        metricEvent.addTimer(metricName, duration);
        // record the metric
        mMetricsFactory.record(metricEvent);
    }

    private MetricEvent createMetricEvent(final String flowType,
            final String eventName) {
        return mMetricsFactory.createMetricEvent(flowType, eventName);
    }

    @Override
    public final void recordCounterWithSubkeys(final String eventName,
            final String... subKeys) {
        metricEvent.addCounter(eventName, 1);
        // An explicit null array records only the base counter; eventName "login" with subKeys
        // {"ok"} adds counters "login" and "login:ok".
        if (subKeys != null) {
            for (final String subKey : subKeys) {
                metricEvent.addCounter(eventName + ":" + subKey, 1);
            }
        }
    }

    @Override
    public final void countOnce(final String counterName) {
        metricEvent.incrementCounter(counterName, 1);
    }

    @Override
    public final void incrementCounter(final String counterName, final double incrementValue) {
        // Multiplying by ten, rounding and dividing keeps one decimal, so 1.26 becomes 12.6, then
        // 13, then 1.3.
        double incrementByValue = Math.round(incrementValue * 10) / 10.0; //Round it off to 1d.p.
        metricEvent.incrementCounter(counterName, incrementByValue);
    }

    @Override
    public final MetricSubRecorder createSubMetric(final String subKey) {
        return new MetricSubRecorderImpl(metricEvent, subKey);
    }

    @Override
    public final void flush() {
        // Recording must come before clear, or the event would be sent empty.
        mMetricsFactory.record(metricEvent);
        metricEvent.clear();
    }
}
