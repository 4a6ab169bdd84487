package com.amazon.identity.platform.metric;

/**
 * Records into a parent recorder's event under a sub key.
 */
public interface MetricSubRecorder {
}
