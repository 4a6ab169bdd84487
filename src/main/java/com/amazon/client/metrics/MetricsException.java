package com.amazon.client.metrics;

/**
 * Thrown when a metric event is given an invalid name or value.
 */
public class MetricsException extends Exception {
    public MetricsException(final String message) {
        super(message);
    }
}
