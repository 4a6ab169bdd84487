package com.amazon.mixtape.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class is similar to the DefaultThreadFactory of the {@link java.util.concurrent.Executors},
 * but allows to set the name prefix as well as thread priority.
 */
public final class NamedThreadFactory implements ThreadFactory {

    /**
     * The name to prefix all threads in the thread-pool with.
     */
    private final String mPoolName;

    /**
     * The priority given to each thread.
     */
    private final int mThreadPriority;

    /**
     * The {@link AtomicInteger} containing the count of the threads.
     */
    private final AtomicInteger mThreadCount;

    /**
     * Instantiates the factory.
     *
     * @param poolName The name to use for each pooled thread.
     * @param threadPriority The priority of the thread, should be in the range [Thread.MIN_PRIORITY,
     *                       Thread.MAX_PRIORITY].
     */
    public NamedThreadFactory(final String poolName, final int threadPriority) {
        // Rejecting the priority here means newThread never passes setPriority a value it would
        // refuse.
        if (threadPriority < Thread.MIN_PRIORITY || threadPriority > Thread.MAX_PRIORITY) {
            throw new IllegalArgumentException("The thread priority can only be set in the range [" + Thread.MIN_PRIORITY +
                    ", " + Thread.MAX_PRIORITY + "].");
        }
        mPoolName = poolName;
        mThreadPriority = threadPriority;
        mThreadCount = new AtomicInteger(0);
    }

    @Override
    public final Thread newThread(final Runnable r) {
        // Threads are named poolName-0, poolName-1 and so on; getAndIncrement keeps the numbers
        // unique under concurrent calls.
        final Thread thread = new Thread(r, mPoolName + "-" + mThreadCount.getAndIncrement());
        // A new Thread inherits daemon status and priority from the creating thread, so both are
        // reset here.
        if (thread.isDaemon()) {
            thread.setDaemon(false);
        }
        if (thread.getPriority() != mThreadPriority) {
            thread.setPriority(mThreadPriority);
        }
        return thread;
    }
}
