package com.amazon.client.metrics;

/**
 * Creates metric events and records them.
 */
public interface MetricsFactory {

    MetricEvent createMetricEvent(String program, String source);

    MetricEvent createConcurrentMetricEvent(String program, String source);

    MetricEvent createConcurrentMetricEvent(String program, String source, MetricEventType type,
            boolean allowRunningTimers);

    void record(MetricEvent metricEvent);

    /**
     * Hands the event's content on at once; the caller may clear or reuse the event afterwards.
     */
    void record(MetricEvent metricEvent, Priority priority, Channel channel);
}
