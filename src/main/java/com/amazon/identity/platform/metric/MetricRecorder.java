package com.amazon.identity.platform.metric;

/**
 * Records metrics to the metrics backend.
 */
public interface MetricRecorder {
    /**
     * Records a new metric event whose counters are each incremented by one.
     *
     * @param flowType         The metric event name
     * @param subEventName     The MetricName value
     * @param counterNames     The counter names to increment.
     */
    void recordCounts(final String flowType, final String subEventName, final String... counterNames);

    /**
     * @param flowType         The metric event name
     * @param subEventName     The MetricName value
     * @param duration         The time duration that will be recorded
     */
    void recordTimer(final String flowType, final String subEventName, final long duration);

    /**
     * Adds a counter with the specified name to the current metric event, plus one counter
     * named "name:subkey" for each of the specified subkeys.
     *
     * @param eventName The counter name.
     * @param subKeys   The sub keys.
     */
    void recordCounterWithSubkeys(final String eventName, final String... subKeys);

    /**
     * Increments the counter with the specified name on the current metric event by one.
     *
     * @param eventName The counter name.
     */
    void countOnce(final String eventName);

    /**
     * @param eventName The name of counter to increment
     * @param incrementValue The value to increment the counter by
     */
    void incrementCounter(final String eventName, final double incrementValue);

    /**
     * Creates a sub metric on this metric's current event.
     *
     * @param subKey The key of the sub metric.
     * @return The sub metric instance. NEVER null.
     */
    MetricSubRecorder createSubMetric(final String subKey);

    /**
     * Records the current metric event to the metrics backend and clears it.
     */
    void flush();
}
