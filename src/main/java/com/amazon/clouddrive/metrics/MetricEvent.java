package com.amazon.clouddrive.metrics;

/**
 * One finished call: its operation, how long it took, how often it was retried and how it failed
 * (null on success).
 */
public class MetricEvent {
    public final String mOperationName;
    public final long mTimeInMillis;
    public final int mRetryCount;
    public final Exception mException;

    public MetricEvent(final String operationName, final long timeInMillis, final int retryCount,
            final Exception exception) {
        mOperationName = operationName;
        mTimeInMillis = timeInMillis;
        mRetryCount = retryCount;
        mException = exception;
    }
}
