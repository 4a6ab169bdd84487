package com.amazon.client.metrics;

import java.util.List;

/**
 * A named set of counters, timers, strings and data points recorded together.
 */
public interface MetricEvent {

    String getProgram();

    String getSource();

    /**
     * Adds or replaces a data point.
     *
     * @throws MetricsException if its name is empty or its value is missing.
     */
    void addDataPoint(DataPoint dataPoint) throws MetricsException;

    /** Counters of the same name add up. */
    void addCounter(String name, double value);

    void incrementCounter(String name, double value);

    /** Timers of the same name add up their milliseconds and count their samples. */
    void addTimer(String name, double milliseconds);

    void addString(String name, String value);

    /** A snapshot of the event's content; later changes of the event do not show in it. */
    List<DataPoint> getAsDataPoints();

    void clear();
}
