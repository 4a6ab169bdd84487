/*
 * Keeps the mean rate since mBeginTimeMillis current, then passes each progress call on to
 * onMeasuredProgress.
 */
package com.amazon.mixtape.upload;

import com.amazon.clouddrive.handlers.ProgressListener;

/**
 * A progress listener that also measures the mean transfer rate since mBeginTimeMillis.
 */
abstract class MeasuredProgressListener implements ProgressListener {
    long mBeginTimeMillis = System.currentTimeMillis();
    float mMeanBytesPerMillis;

    @Override
    public final void onProgress(final long done, final long total) {
        final long elapsed = System.currentTimeMillis() - mBeginTimeMillis;
        // Example: 5,000 bytes after 250 ms give 20 bytes per ms; with no elapsed time the byte
        // count itself is used, avoiding division by zero.
        mMeanBytesPerMillis = elapsed > 0 ? (float) done / elapsed : done;
        onMeasuredProgress(done, total);
    }

    abstract void onMeasuredProgress(long done, long total);
}
