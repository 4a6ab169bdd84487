package com.amazon.mixtape.network;

import android.os.SystemClock;

import com.amazon.clouddrive.service.android.client.CloudDriveOperation;
import com.amazon.clouddrive.utils.Optional;
import com.amazon.clouddrive.service.exceptions.CloudDriveException;
import com.amazon.mixtape.concurrent.NamedThreadFactory;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;

/**
 * The CloudDriveServiceOperationExecutor is a layer on top of the {@link ThreadPoolExecutor} that is
 * meant to be used to execute an operation using the CloudDriveService and receive a callback
 * with the result of the operation.
 */
public class CloudDriveServiceOperationExecutor {
    /**
     * The queue is an unbounded LinkedBlockingQueue, so ThreadPoolExecutor never starts more than
     * corePoolSize threads and never rejects a task before shutdown. maximumPoolSize therefore has
     * no effect.
     */
    private final ThreadPoolExecutor mExecutor;
    private final ExecutorMetricsListener mMetricsListener;

    /**
     * Shared across all instances, so each executor built by the short constructor gets its own
     * name: the first is "CloudDriveExecutor-0", the next "CloudDriveExecutor-1".
     */
    private static final AtomicInteger NUM_EXECUTORS = new AtomicInteger(0);

    /**
     * Constructor, see {@link ThreadPoolExecutor(int, int, long, TimeUnit)}.
     * <p/>
     * Constructs the CloudDriveServiceOperationExecutor with a {@link LinkedBlockingQueue}, a
     * named thread factory, with 5 seconds as the timeout time.
     *
     * @param corePoolSize The size of your thread pool.
     * @param maximumPoolSize The maximum number of threads that can run at a given time.
     * @param metricsListener The listener to receive executor metrics.
     */
    public CloudDriveServiceOperationExecutor(final int corePoolSize,
                                              final int maximumPoolSize,
                                              final ExecutorMetricsListener metricsListener) {
        // The 5 second keep-alive applies only to threads beyond the core size. With the unbounded
        // queue those threads are never created.
        this(corePoolSize, maximumPoolSize, 5, TimeUnit.SECONDS,
                "CloudDriveExecutor-" + NUM_EXECUTORS.getAndIncrement(), 3, metricsListener);
    }

    /**
     * Constructor, see {@link ThreadPoolExecutor(int, int, long, TimeUnit)}.
     * <p/>
     * Constructs the CloudDriveServiceOperationExecutor with a {@link LinkedBlockingQueue} and a
     * named thread factory.
     *
     * @param corePoolSize The size of your thread pool.
     * @param maximumPoolSize The maximum number of threads that can run at a given time.
     * @param keepAliveTime The number of {@link TimeUnit} units that a thread is left
     *                      alive when the thread pool has no work to do.
     * @param timeUnit The unit to use when waiting for the next operation
     *                 ({@link TimeUnit#SECONDS}, etc.).
     * @param threadPoolName The name of the thread pool.
     * @param threadPriority The priority of threads of the thread pool (see
     *                       {@link android.os.Process}).
     * @param metricsListener The listener to receive executor metrics.
     */
    public CloudDriveServiceOperationExecutor(final int corePoolSize,
                                              final int maximumPoolSize,
                                              final long keepAliveTime,
                                              final TimeUnit timeUnit,
                                              final String threadPoolName,
                                              final int threadPriority,
                                              final ExecutorMetricsListener metricsListener) {
        this(corePoolSize, maximumPoolSize, keepAliveTime, timeUnit,
                new NamedThreadFactory(threadPoolName, threadPriority), metricsListener);
    }

    /**
     * Constructor, see {@link ThreadPoolExecutor(int, int, long, TimeUnit)}.
     * <p/>
     * Constructs the CloudDriveServiceOperationExecutor with a {@link LinkedBlockingQueue}.
     *
     * @param corePoolSize The size of your thread pool.
     * @param maximumPoolSize The maximum number of threads that can run at a given time.
     * @param keepAliveTime The number of {@link TimeUnit} units that a thread is left alive
     *                      when the thread pool has no work to do.
     * @param timeUnit The unit to use when waiting for the next operation
     *                 ({@link TimeUnit#SECONDS}, etc.).
     * @param factory The thread factory used to create new threads.
     * @param metricsListener The listener to receive executor metrics.
     */
    public CloudDriveServiceOperationExecutor(final int corePoolSize,
                                              final int maximumPoolSize,
                                              final long keepAliveTime,
                                              final TimeUnit timeUnit,
                                              final ThreadFactory factory,
                                              final ExecutorMetricsListener metricsListener) {
        final BlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>();
        // Throws IllegalArgumentException if corePoolSize is negative, maximumPoolSize is not
        // positive or is smaller than corePoolSize, or keepAliveTime is negative.
        mExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize,
                keepAliveTime, timeUnit, blockingQueue, factory);
        mMetricsListener = metricsListener;
    }

    /**
     * Calls {@link ThreadPoolExecutor#shutdown()}.
     */
    public void shutdown() {
        mExecutor.shutdown();
    }

    /**
     * Calls {@link ThreadPoolExecutor#shutdownNow()}.
     */
    public List<Runnable> shutdownNow() {
        return mExecutor.shutdownNow();
    }

    /**
     * Calls {@link ThreadPoolExecutor#isShutdown()}.
     */
    public boolean isShutdown() {
        return mExecutor.isShutdown();
    }

    /**
     * Calls {@link ThreadPoolExecutor#isTerminated()}.
     */
    public boolean isTerminated() {
        return mExecutor.isTerminated();
    }

    /**
     * Calls {@link ThreadPoolExecutor#awaitTermination(long, TimeUnit)}
     * and ignores the returned value.
     */
    public void awaitTerminate(final long timeout,
                               final TimeUnit timeUnit) throws InterruptedException {
        // The result is dropped, so a timeout looks the same as termination; check isTerminated
        // afterwards.
        mExecutor.awaitTermination(timeout, timeUnit);
    }

    /**
     * Submits a CloudDriveOperation to be executed.
     * @param operation The operation to be executed.
     * @param callback The callback to receive the result (or error) of the operation.
     * @param <T> The response type for the operation.
     * @return A Future from {@link ThreadPoolExecutor#submit(Callable)}
     */
    public <T> Future<T> submit(
            @Nonnull final CloudDriveOperation<T> operation,
            @Nonnull final Optional<CloudDriveOperationCallback<T>> callback) {
        // The callback runs on a pool thread, not the caller's. A CloudDriveException reaches
        // onError and also fails the Future, whose get then throws ExecutionException. Other
        // exceptions reach only the Future.
        final Future<T> responseCallable =
                mExecutor.submit(new WrappedCallable<T>(operation, callback, mMetricsListener));
        return responseCallable;
    }

    /**
     * If the Future is cancelled before the task starts, call never runs, so neither the callback
     * nor the queue-time metric fires.
     */
    private static class WrappedCallable<V> implements Callable<V> {
        private final long mQueueEnteredTime;
        private final CloudDriveOperation<V> mOperation;
        private final Optional<CloudDriveOperationCallback<V>> mCallback;
        private final ExecutorMetricsListener mMetricsListener;
        private WrappedCallable(final CloudDriveOperation<V> operation,
                                final Optional<CloudDriveOperationCallback<V>> callback,
                                final ExecutorMetricsListener metricsListener) {
            // Taken when the task is built, just before it is queued. elapsedRealtime is
            // monotonic, so changes to the wall clock cannot skew the wait time.
            mQueueEnteredTime = SystemClock.elapsedRealtime();
            mOperation = operation;
            mCallback = callback;
            mMetricsListener = metricsListener;
        }

        @Override
        public V call() throws Exception {
            // Only the time spent waiting in the queue is measured, not the operation itself.
            // Built at 1000 ms and started at 1250 ms gives 250 ms.
            final long queueExitedTime = SystemClock.elapsedRealtime();
            V response;
            try {
                response = mOperation.call();
                if (mCallback.isPresent()) {
                    mCallback.get().onSuccess(response);
                }
                return response;
            } catch (CloudDriveException e) {
                if (mCallback.isPresent()) {
                    mCallback.get().onError(e);
                }
                // Rethrown so the Future fails even when a callback already handled the error.
                throw e;
            } finally {
                // The listener is optional. Reporting in finally means the wait time is sent even
                // when the operation or the callback throws.
                if (mMetricsListener != null) {
                    final ExecutorMetricsListener.TimeEvent timeEvent = ExecutorMetricsListener.TimeEvent.newInQueue(queueExitedTime - mQueueEnteredTime);
                    mMetricsListener.onTimeEvent(timeEvent);
                }
            }
        }
    }
}
