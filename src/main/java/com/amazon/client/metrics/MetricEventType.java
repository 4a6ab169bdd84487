package com.amazon.client.metrics;

/**
 * The kind of a metric event.
 */
public enum MetricEventType {
    DEFAULT;

    public static MetricEventType getDefault() {
        return DEFAULT;
    }
}
