package com.amazon.client.metrics;

import com.amazon.client.metrics.internal.BasicMetricEvent;

/**
 * Records events through the platform's metrics service.
 */
public abstract class AbstractMetricsFactoryImpl extends BaseMetricsFactoryImpl {

    protected static IMetricsService sMetricsService;
    protected static MetricsFactory sMetricsFactory;

    protected abstract IMetricsService getService();

    /**
     * The service gets a copy made now, because callers clear or reuse the event right after.
     */
    @Override
    public void record(final MetricEvent metricEvent, final Priority priority, final Channel channel) {
        getService().record(new BasicMetricEvent(metricEvent), priority, channel);
    }
}
