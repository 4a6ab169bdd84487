/*
 * Makes BasicMetricEvent usable from several threads: each overridden method is synchronized and
 * only delegates to the superclass, so all of them lock on the event itself. getProgram and
 * getSource stay unlocked, since they read final fields set in the constructor.
 */
package com.amazon.client.metrics;

import com.amazon.client.metrics.internal.BasicMetricEvent;

import java.util.List;

/**
 * A metric event that several threads may add to at once.
 */
public class ConcurrentMetricEvent extends BasicMetricEvent {

    public ConcurrentMetricEvent(final String program, final String source,
            final MetricEventType type, final boolean allowRunningTimers) {
        super(program, source, type, allowRunningTimers);
    }

    @Override
    public synchronized void addDataPoint(final DataPoint dataPoint) throws MetricsException {
        super.addDataPoint(dataPoint);
    }

    @Override
    public synchronized void addCounter(final String name, final double value) {
        super.addCounter(name, value);
    }

    @Override
    public synchronized void incrementCounter(final String name, final double value) {
        // The lock matters most for counters and timers. The superclass reads the stored point and
        // puts a summed one back, so without the lock two threads adding to one name could read
        // the same old value and lose an addition.
        super.incrementCounter(name, value);
    }

    @Override
    public synchronized void addTimer(final String name, final double milliseconds) {
        super.addTimer(name, milliseconds);
    }

    @Override
    public synchronized void addString(final String name, final String value) {
        super.addString(name, value);
    }

    @Override
    public synchronized List<DataPoint> getAsDataPoints() {
        return super.getAsDataPoints();
    }

    @Override
    public synchronized void clear() {
        super.clear();
    }

    @Override
    public synchronized String toString() {
        return super.toString();
    }
}
