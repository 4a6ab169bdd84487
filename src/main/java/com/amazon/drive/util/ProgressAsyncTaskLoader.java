/*
 * Adds progress reporting to an AsyncTaskLoader. The loading code calls publishProgress, and the
 * latest value and an optional maximum are delivered on the main thread to one weakly held
 * listener.
 */
package com.amazon.drive.util;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public abstract class ProgressAsyncTaskLoader<Progress, Result> extends AsyncTaskLoader<Result> {
    public interface ProgressListener<Progress> {
        void onProgressUpdate(Progress currentProgress, Progress maxProgress);
    }

    /**
     * Holds one listener at a time, so registering another replaces it.
     */
    private WeakReference<ProgressListener> mProgressListener;
    private Progress mCurrentProgress;
    private Progress mMaxProgress;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    protected ProgressAsyncTaskLoader(final Context context) {
        super(context);
    }

    public void registerProgressListener(final ProgressListener progressListener) {
        mProgressListener = new WeakReference<ProgressAsyncTaskLoader.ProgressListener>(progressListener);

        // notify new listener of progress.
        if (mCurrentProgress != null) {
            // Replays the last progress so a listener registered mid-load starts from the current
            // value.
            publishProgress(mCurrentProgress);
        }
    }

    public void unregisterProgressListener() {
        mProgressListener = null;
    }

    /**
     * Setting the maximum does not notify anyone. It reaches the listener with the next publish.
     */
    public void setMaxProgress(final Progress maxProgress) {
        mMaxProgress = maxProgress;
    }

    public void publishProgress(final Progress progress) {
        mCurrentProgress = progress;
        final WeakReference<ProgressListener> listenerRef = mProgressListener;
        if (listenerRef != null) {
            final ProgressListener l = listenerRef.get();

            // to make sure UI thread is in charge for the UI action
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (l != null) {
                        // Reads the fields when the Runnable runs, not when it was posted, so
                        // several quick publishes may each report the newest value.
                        l.onProgressUpdate(mCurrentProgress, mMaxProgress);
                    }
                }
            });
        }
    }
}
