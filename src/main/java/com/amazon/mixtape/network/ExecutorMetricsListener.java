package com.amazon.mixtape.network;

/**
 * A simple interface that allows for the receipt of {@link java.util.concurrent.Executor} metrics.
 */
public interface ExecutorMetricsListener {

    /**
     * A time event, including the event type and latency, in milliseconds.
     */
    class TimeEvent {
        /**
         * Holds one of the TIME_EVENT_* constants; TIME_EVENT_IN_QUEUE is the only one defined.
         */
        private final int mType;
        private final long mDuration;

        /**
         * The duration is not checked, so a negative or zero value passes through unchanged.
         */
        public static TimeEvent newInQueue(final long durationMillis) {
            return new TimeEvent(TIME_EVENT_IN_QUEUE, durationMillis);
        }

        /**
         * Private, so events are created only through the named factories.
         */
        private TimeEvent(final int type, final long durationMillis) {
            mType = type;
            mDuration = durationMillis;
        }

        public int getType() {
            return mType;
        }

        public long getDuration() {
            return mDuration;
        }
    }

    /**
     * Time event type for the time an operation waited in the queue.
     */
    public static final int TIME_EVENT_IN_QUEUE = 1;

    /**
     * A time event occurred with information about the event.
     *
     * @param timeEvent Information about the time event.
     */
    void onTimeEvent(TimeEvent timeEvent);

}
