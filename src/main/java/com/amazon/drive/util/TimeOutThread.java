package com.amazon.drive.util;

import android.os.AsyncTask;
import android.util.Log;

/**
 * This Thread starts an {@link AsyncTask}, sleeps for the time-out time and then cancels the task
 * if it has not finished yet.
 */
public class TimeOutThread<Params> extends Thread {
    private static final String TAG = TimeOutThread.class.toString();
    private final long mTimeOut;
    private final Params[] mParams;
    private final AsyncTask<Params, ?, ?> mAsyncTask;
    private final boolean mMayInterrupt;

    private TimeOutThread(AsyncTask<Params, ?, ?> task, long timeOut) {
        mTimeOut = timeOut;
        mParams = null;
        mAsyncTask = task;
        mMayInterrupt = true; // interrupting the thread when the task times
                              // out.
    }

    @Override
    public void run() {
        // Runs on the thread pool so the task works in parallel with this sleeping thread. mParams
        // is always null here, so the task gets no arguments.
        mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mParams);
        try {
            // This thread sleeps for the full timeout even if the task finishes early.
            Thread.sleep(mTimeOut);
        } catch (InterruptedException e) {
            // An interrupt ends the wait early, and the status check below then runs at once.
            Log.e(TAG, "Timeout thread was interrupted", e);
        }
        // Any status but FINISHED counts as unfinished, including PENDING.
        if (mAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            mAsyncTask.cancel(mMayInterrupt); // interrupts if running
        }
    }

    /**
     * Executes the specified AsyncTask with a timeout.
     *
     * @param asyncTask the task to run without parameters
     * @param timeout time in milliseconds after which the task is cancelled if still unfinished
     */
    public static void runWithTimeout(AsyncTask<?, ?, ?> asyncTask, long timeout) {
        // Returns at once; the timeout runs on the new thread.
        new TimeOutThread<>(asyncTask, timeout).start();
    }
}
