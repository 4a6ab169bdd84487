// Stand-in for the metrics service's transport interface (the metrics service can't be had).
package com.amazon.client.metrics;

/**
 * Takes recorded events to the metrics service.
 */
public interface IMetricsService {
    void record(MetricEvent metricEvent, Priority priority, Channel channel);
}
