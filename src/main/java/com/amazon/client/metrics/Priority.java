package com.amazon.client.metrics;

/**
 * How urgently a recorded event is sent.
 */
public enum Priority {
    NORMAL
}
