package com.amazon.clouddrive.internal;

/**
 * How long to wait before trying a failed call again: one second after the first failure, doubling
 * with each further failure, at most one minute.
 */
public final class BackoffWaitTime {
    static final long BASE_WAIT_MILLIS = 1000L;
    static final long MAX_WAIT_MILLIS = 60000L;

    private BackoffWaitTime() {
    }

    /**
     * @param retryCount how many retries came before this one, from 0
     * @param requestClass the class of the request being retried; every class has the same table
     * @return the wait in milliseconds
     */
    public static long getNextWaitTime(final int retryCount, final Class<?> requestClass) {
        if (retryCount < 0) {
            return 0L;
        }
        if (retryCount >= 6) {
            return MAX_WAIT_MILLIS;
        }
        return Math.min(MAX_WAIT_MILLIS, BASE_WAIT_MILLIS << retryCount);
    }
}
