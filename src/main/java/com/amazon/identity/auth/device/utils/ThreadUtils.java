/*
 * Routes work between the main thread, a shared background executor and one lazily started looper
 * thread. runOffMainThread runs a task inline when already off the main thread, otherwise it hands
 * the task to commonThreadPool. getWorkerHandler starts the looper thread on its first call and
 * blocks under the shared lock until that thread publishes its Handler, so later callers reuse the
 * same one.
 */
package com.amazon.identity.auth.device.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class ThreadUtils
{
    private static Thread workerThread;
    private static Handler workerHandler;
    public static final Executor commonThreadPool;
    private static final Object[] lock;
    
    static {
        commonThreadPool = new NamedExecutor("MAPCommonThreadPool");
        lock = new Object[0];
    }
    
    public static void runInBackground(final Runnable runnable) {
        ThreadUtils.commonThreadPool.execute(runnable);
    }
    
    public static boolean isOnMainThread() {
        // Returns false instead of comparing when no main looper is set.
        return Looper.getMainLooper() != null && Looper.getMainLooper() == Looper.myLooper();
    }
    
    public static void runOnMainThread(final Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
    
    public static void runOffMainThread(final Runnable runnable) {
        if (!isOnMainThread()) {
            runnable.run();
            return;
        }
        runInBackground(runnable);
    }
    
    // The handler is created on the new thread, so callers wait until that thread has published it.
    public static Handler getWorkerHandler() {
        // Holding the lock keeps two first callers from each starting a worker thread.
        synchronized (ThreadUtils.lock) {
            if (ThreadUtils.workerHandler != null) {
                return ThreadUtils.workerHandler;
            }
            (ThreadUtils.workerThread = new Thread() {
                @Override
                public final void run() {
                    Looper.prepare();
                    synchronized (ThreadUtils.lock) {
                        // The no-argument Handler binds to this thread's looper, so it must come
                        // after Looper.prepare.
                        ThreadUtils.workerHandler = new Handler();
                        ThreadUtils.lock.notifyAll();
                    }
                    Looper.loop();
                }
            }).start();
            boolean interrupted = false;
            // The loop re-checks after each wakeup; wait releases the lock so the worker can enter
            // its synchronized block and publish the handler.
            while (ThreadUtils.workerHandler == null) {
                try {
                    ThreadUtils.lock.wait();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            // An interrupt doesn't abort the wait, because the handler is still needed; the flag
            // is restored afterwards so the caller can see it.
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            return ThreadUtils.workerHandler;
        }
    }
    
    public static NamedThreadFactory createNamedThread(final String s) {
        return new NamedThreadFactory(s);
    }
}
