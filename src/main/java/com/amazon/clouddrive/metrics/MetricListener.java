package com.amazon.clouddrive.metrics;

/**
 * Told about every call a client makes.
 */
public interface MetricListener {

    void onMetricEvent(MetricEvent event);
}
