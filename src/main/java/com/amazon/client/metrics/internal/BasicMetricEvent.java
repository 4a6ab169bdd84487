/*
 * Stores a metric event's content as immutable DataPoint objects in an insertion-ordered map keyed
 * by name, so a later point of the same name replaces the earlier one and keeps its slot. Counters
 * and timers go through add, which merges a new value into the stored point. Strings and explicit
 * data points simply overwrite. A snapshot copies the map's values into a new list, and the copy
 * constructor fills a fresh event from such a snapshot.
 */
package com.amazon.client.metrics.internal;

import com.amazon.client.metrics.DataPoint;
import com.amazon.client.metrics.DataPointType;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricEventType;
import com.amazon.client.metrics.MetricsException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A metric event for use on one thread. Its content is kept as data points by name.
 */
public class BasicMetricEvent implements MetricEvent {
    private final String mProgram;
    private final String mSource;
    private final Map<String, DataPoint> mDataPoints = new LinkedHashMap<>();

    /**
     * No caller starts or stops timers on an event, so allowRunningTimers changes nothing here.
     */
    public BasicMetricEvent(final String program, final String source, final MetricEventType type,
            final boolean allowRunningTimers) {
        mProgram = program;
        mSource = source;
    }

    /**
     * A copy of the given event's present content.
     */
    public BasicMetricEvent(final MetricEvent event) {
        this(event.getProgram(), event.getSource(), MetricEventType.getDefault(), false);
        for (DataPoint dataPoint : event.getAsDataPoints()) {
            // The points can be shared rather than copied because DataPoint has no setters. A
            // later change to either event puts a new point in its own map and leaves the other
            // event as it was.
            mDataPoints.put(dataPoint.getName(), dataPoint);
        }
    }

    @Override
    public String getProgram() {
        return mProgram;
    }

    @Override
    public String getSource() {
        return mSource;
    }

    @Override
    public void addDataPoint(final DataPoint dataPoint) throws MetricsException {
        if (dataPoint.getName() == null || dataPoint.getName().isEmpty() || dataPoint.getValue() == null) {
            throw new MetricsException("Invalid data point: " + dataPoint);
        }
        mDataPoints.put(dataPoint.getName(), dataPoint);
    }

    @Override
    public void addCounter(final String name, final double value) {
        add(name, value, DataPointType.CT);
    }

    @Override
    public void incrementCounter(final String name, final double value) {
        add(name, value, DataPointType.CT);
    }

    @Override
    public void addTimer(final String name, final double milliseconds) {
        add(name, milliseconds, DataPointType.TI);
    }

    @Override
    public void addString(final String name, final String value) {
        mDataPoints.put(name, new DataPoint(name, value, 1, DataPointType.DV));
    }

    private void add(final String name, final double value, final DataPointType type) {
        final DataPoint old = mDataPoints.get(name);
        double sum = value;
        int samples = 1;
        // A point of another type under the same name is replaced, not merged. For example, a
        // timer of 4 followed by addCounter with 2 under that name leaves a CT of 2.0 with 1
        // sample. A CT or TI point stored through addDataPoint with a non-numeric value makes
        // parseDouble throw NumberFormatException here.
        if (old != null && old.getType() == type) {
            sum += Double.parseDouble(old.getValue());
            samples += old.getSamples();
        }
        mDataPoints.put(name, new DataPoint(name, String.valueOf(sum), samples, type));
    }

    @Override
    public List<DataPoint> getAsDataPoints() {
        return new ArrayList<>(mDataPoints.values());
    }

    @Override
    public void clear() {
        mDataPoints.clear();
    }

    @Override
    public String toString() {
        return mProgram + "/" + mSource + " " + mDataPoints.values();
    }
}
