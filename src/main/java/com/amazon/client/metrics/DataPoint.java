/*
 * Holds one name, value, sample count and type, all set once in the constructor. Counter and timer
 * sums are kept as text, which BasicMetricEvent parses back with Double.parseDouble when it adds
 * to them.
 */
package com.amazon.client.metrics;

/**
 * One immutable named value of a metric event, with the number of samples it sums.
 */
public class DataPoint {
    private final String mName;
    private final String mValue;
    private final int mSamples;
    private final DataPointType mType;

    public DataPoint(final String name, final String value, final int samples,
            final DataPointType type) {
        mName = name;
        mValue = value;
        mSamples = samples;
        mType = type;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    public int getSamples() {
        return mSamples;
    }

    public DataPointType getType() {
        return mType;
    }

    @Override
    public String toString() {
        // For example, a counter named x that was added twice to a sum of 5 prints as x=5.0 (CT,
        // 2).
        return mName + "=" + mValue + " (" + mType + ", " + mSamples + ")";
    }
}
