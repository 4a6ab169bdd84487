package com.amazon.client.metrics;

/**
 * The channel a recorded event is sent on.
 */
public enum Channel {
    ANONYMOUS
}
