package com.amazon.drive.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.cache.ReusableBitmapPool;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.util.BitmapUtil;
import com.amazon.drive.util.Optional;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * Asynchronously handle decode bitmap with reusable bitmap. and callbacks when the operation
 * is finished with the decoded bitmap.
 */
public abstract class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
    private static final String METRIC_SOURCE = BitmapWorkerTask.class.getSimpleName();

    /** Callbacks when the bitmap load operation is done. */
    public interface Listener {
        /**
         * Called when a bitmap was loaded.
         * @param bitmap Loaded bitmap.
         * @param timeToDisplay Loaded time in millisecond.
         */
        void onBitmapLoaded(Bitmap bitmap, long timeToDisplay);
    }

    /**
     * Held weakly so a pending task does not keep the listener alive. If the listener has been
     * collected by the time the task finishes, the result is dropped.
     */
    private final WeakReference<Listener> mListener;
    private final ReusableBitmapPool mReusableBitmapPool;
    /**
     * Taken at construction rather than when the task starts, so the reported load time includes
     * any time spent queued before doInBackground runs.
     */
    private final long mCreatedTime;

    public BitmapWorkerTask(final ReusableBitmapPool reusableBitmapPool, final Listener listener) {
        mReusableBitmapPool = reusableBitmapPool;
        mListener = new WeakReference<>(listener);
        mCreatedTime = SystemClock.elapsedRealtime();
    }

    /**
     * Return the file that will be used to decode bitmap.
     * @return Source file of bitmap. Return null if source is not available.
     */
    public abstract File getBitmapSource();

    /** Return the metric for bitmap load. */
    public abstract Metric getDisplayTimeMetric();

    @Override
    protected Bitmap doInBackground(final Void... params) {
        final File source = getBitmapSource();
        // With no source, the task yields null, and onPostExecute then skips both the callback and
        // the metric.
        return (source == null) ? null : decodeSource(source);
    }

    public Bitmap decodeSource(final File source) {
        // Decode bitmap with inBitmap set
        final BitmapFactory.Options bitmapOptions = BitmapUtil
                .getUnsampledDecodeBounds(source.getPath());
        // The bounds are read first so the pool can match a bitmap to the image's size. An absent
        // Optional means the decode allocates a new bitmap.
        final Optional<Bitmap> reusableBitmap = getReusableBitmap(bitmapOptions);
        return BitmapUtil.decodeFile(source.getAbsolutePath(), reusableBitmap);
    }

    /**
     * Acquire reusable bitmap from pool.
     * @param bitmapOptions The bitmap options that may be used to obtain reusable bitmap.
     * @return The reusable bitmap.
     */
    protected final Optional<Bitmap> getReusableBitmap(
            final BitmapFactory.Options bitmapOptions) {
        return mReusableBitmapPool.pollReusableBitmap(bitmapOptions);
    }

    @Override
    protected void onPostExecute(final Bitmap bitmap) {
        final Listener listener = mListener.get();
        // Only fires when the listener is still alive, a bitmap was decoded and the task was not
        // cancelled. Otherwise the task ends silently.
        if (listener != null && bitmap != null && !isCancelled()) {
            // For example, created at 1000 ms and posted at 1350 ms gives 350 ms.
            final long loadTime = SystemClock.elapsedRealtime() - mCreatedTime;
            MetricsReporter.getInstance(ApplicationScope.mContext)
                    .recordTiming(METRIC_SOURCE, getDisplayTimeMetric(),
                            loadTime, TimeUnit.MILLISECONDS);
            listener.onBitmapLoaded(bitmap, loadTime);
        }
    }
}
