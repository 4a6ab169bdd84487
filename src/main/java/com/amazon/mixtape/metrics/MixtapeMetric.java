/*
 * Models three kinds of metric: counted events, timed operations and running totals. Each turns
 * itself into one metrics-table row through the shared values helper, which sets the type tag
 * EVENT, TIMER or COUNTER. Only Timer adds a duration, so for the other two that column stays
 * unset.
 */
package com.amazon.mixtape.metrics;

import android.content.ContentValues;

import com.amazon.mixtape.utils.ISO8601;

/**
 * A metric of the library; {@link #toContentValues()} gives its row in the metrics table.
 */
public abstract class MixtapeMetric {

    public abstract ContentValues toContentValues();

    /**
     * Stores the error flag as 1 or 0 in the INTEGER is_error column.
     */
    static ContentValues values(final String type, final String name, final String startUtc,
                                final int count, final boolean isError) {
        final ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("event_name", name);
        values.put("start_time", startUtc);
        values.put("count", count);
        values.put("is_error", isError ? 1 : 0);
        return values;
    }

    /** Something that happened, counted. */
    public static class Event extends MixtapeMetric {
        public final String mEventName;
        public final String mStartTimeUtc;
        public int mCount;
        public boolean mIsError;

        /**
         * Stamps the current time as an ISO 8601 string and counts one occurrence that has not
         * failed.
         */
        public Event(final String eventName) {
            this(eventName, ISO8601.getStringFromUnixTimestamp(System.currentTimeMillis()), 1, false);
        }

        public Event(final String eventName, final String startUtc, final int count, final boolean isError) {
            mEventName = eventName;
            mStartTimeUtc = startUtc;
            mCount = count;
            mIsError = isError;
        }

        public String getEventName() {
            return mEventName;
        }

        public int getCount() {
            return mCount;
        }

        public void setCount(final int count) {
            mCount = count;
        }

        /** Marks the event as failed. */
        public void errored() {
            mIsError = true;
        }

        @Override
        public ContentValues toContentValues() {
            return values("EVENT", mEventName, mStartTimeUtc, mCount, mIsError);
        }
    }

    /** A timed operation: {@link #start()} then {@link #finished()}. */
    public static class Timer extends MixtapeMetric {
        public final String mEventName;
        public String mStartTimeUtc;
        public long mStartTime;
        public long mFinishTime;
        public long mDuration;
        public int mCount;
        public boolean mIsError;

        /**
         * Leaves the start time null and the duration 0 until start() is called; the count starts
         * at 1.
         */
        public Timer(final String eventName) {
            this(eventName, null, 1, 0, false);
        }

        public Timer(final String eventName, final String startUtc, final int count,
                     final double duration, final boolean isError) {
            mEventName = eventName;
            mStartTimeUtc = startUtc;
            mCount = count;
            // The cast drops the fraction, so a duration of 12.9 becomes 12.
            mDuration = (long) duration;
            mIsError = isError;
        }

        public Timer start() {
            mStartTime = System.currentTimeMillis();
            mStartTimeUtc = ISO8601.getStringFromUnixTimestamp(mStartTime);
            return this;
        }

        /**
         * Measures from mStartTime, so start() must come first. Without it, mStartTime is 0 and
         * the duration equals the whole current epoch time in milliseconds.
         */
        public Timer finished() {
            mFinishTime = System.currentTimeMillis();
            mDuration = mFinishTime - mStartTime;
            return this;
        }

        public String getEventName() {
            return mEventName;
        }

        public long getDuration() {
            return mDuration;
        }

        @Override
        public ContentValues toContentValues() {
            final ContentValues values = values("TIMER", mEventName, mStartTimeUtc, mCount, mIsError);
            // Written as a REAL to match the duration column.
            values.put("duration", (double) mDuration);
            return values;
        }
    }

    /** A running total. */
    public static class Counter extends MixtapeMetric {
        public final String mCounterName;
        public final String mStartTimeUtc;
        public int mCount;
        public boolean mIsError;

        /**
         * A new counter starts at zero, with the current time as its start.
         */
        public Counter(final String counterName) {
            this(counterName, ISO8601.getStringFromUnixTimestamp(System.currentTimeMillis()), 0);
        }

        public Counter(final String counterName, final String startUtc, final int count) {
            mCounterName = counterName;
            mStartTimeUtc = startUtc;
            mCount = count;
        }

        public String getCounterName() {
            return mCounterName;
        }

        public int getCount() {
            return mCount;
        }

        public void increment(final long amount) {
            // The compound assignment casts the sum back to int, so a total beyond
            // Integer.MAX_VALUE wraps to a negative number.
            mCount += amount;
        }

        @Override
        public ContentValues toContentValues() {
            return values("COUNTER", mCounterName, mStartTimeUtc, mCount, mIsError);
        }
    }
}
