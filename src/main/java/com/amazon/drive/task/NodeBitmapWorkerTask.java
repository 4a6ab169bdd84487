/*
 * Loads a node's thumbnail off the UI thread and passes it to a listener. doInBackground looks up
 * the cache file and records a disk-cache hit or miss. On a miss it runs a DownloadTask inline on
 * the same worker thread, then decodes the file into a bitmap taken from the reusable pool. The
 * chosen display-time metric is recorded in onPostExecute, on the UI thread, with the time since
 * construction.
 */
package com.amazon.drive.task;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.cache.CacheManager;
import com.amazon.drive.cache.ReusableBitmapPool;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.operation.DownloadRequest;
import com.amazon.drive.util.BitmapUtil;
import com.amazon.drive.util.Optional;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class NodeBitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
    private static final String TAG = NodeBitmapWorkerTask.class.toString();
    private static final String METRIC_SOURCE = NodeBitmapWorkerTask.class.getSimpleName();

    /**
     * Held weakly so a pending task does not keep its listener alive. If the listener has been
     * collected, the result is dropped.
     */
    private final WeakReference<Listener> mListener;
    private final String mNodeId;
    private final int mViewBox;
    private final ReusableBitmapPool mResuableBitmapPool;
    private final ContentResolver mContentResolver;
    private final long mCreatedTime;
    /**
     * Written in doInBackground and read in onPostExecute. It stays null if the cache lookup
     * throws, but the bitmap is then null, so it is never read.
     */
    private Metric mDisplayTimingMetric;
    private final MetricsReporter mMetricsReporter;

    public NodeBitmapWorkerTask(final String nodeId, final int viewBox, final ReusableBitmapPool resuableBitmapPool,
            final Listener listener, final MetricsReporter metricsReporter) {
        mNodeId = nodeId;
        mViewBox = viewBox;
        mListener = new WeakReference<NodeBitmapWorkerTask.Listener>(listener);
        mContentResolver = ApplicationScope.getApplicationContext().getContentResolver();
        mResuableBitmapPool = resuableBitmapPool;
        // Start of the display timing, so the reported load time includes any wait in the executor
        // queue.
        mCreatedTime = now();
        mMetricsReporter = metricsReporter;
    }

    @Override
    protected Bitmap doInBackground(final Void... params) {
        try {
            final File file = CacheManager.getCacheFile(mContentResolver, mNodeId,
                    CacheManager.CacheFileType.THUMBNAIL, Optional.of(mViewBox));
            if (!file.exists()) {
                mDisplayTimingMetric = Metric.THUMB_DISPLAY_TIME_DOWNLOAD;
                // A miss counts as a failure of the cache-hit metric that the else branch records
                // as a success.
                mMetricsReporter.recordFailure(METRIC_SOURCE, Metric.THUMB_DISK_CACHE_HIT);
                final long startDownloadTime = now();
                // The download runs synchronously here, so decoding below starts only after the
                // file is written or the download has failed.
                final DownloadTask.DownloadResult downloadResult = getDownloadTask(file).doInBackground(null);
                if (downloadResult.resultCode != DownloadTask.DownloadResultCode.SUCCESS) {
                    return null;
                }
                mMetricsReporter.recordTiming(METRIC_SOURCE, Metric.THUMB_DOWNLOAD_TIME,
                        now() - startDownloadTime, TimeUnit.MILLISECONDS);
                mMetricsReporter.recordCount(METRIC_SOURCE, Metric.THUMB_DOWNLOAD_FILE_SIZE, file.length());
            } else {
                mDisplayTimingMetric = Metric.THUMB_DISPLAY_TIME_DISK;
                mMetricsReporter.recordSuccess(METRIC_SOURCE, Metric.THUMB_DISK_CACHE_HIT);
            }

            // The decode may reuse a pooled bitmap's memory instead of allocating a new one.
            return BitmapUtil.decodeFile(file.getAbsolutePath(), mResuableBitmapPool.pollReusableBitmap());
        } catch (final CacheManager.NodeNotFoundException e) {
            Log.e(TAG, "Could not get the disk cache file for node", e);
        }
        return null;
    }

    private DownloadTask getDownloadTask(final File file) {
        final DownloadRequest request = new DownloadRequest();
        request.setNodeId(mNodeId);
        request.setViewBox(mViewBox);
        final DownloadTask downloadTask = new DownloadTask(file, request);
        return downloadTask;
    }

    @Override
    protected void onPostExecute(final Bitmap bitmap) {
        final Listener listener = mListener.get();
        // No metric is recorded and no callback is made when the listener is gone, loading failed
        // or the task was cancelled.
        if (listener == null || bitmap == null || isCancelled()) {
            return;
        }
        final long loadTime = now() - mCreatedTime;
        mMetricsReporter.recordTiming(METRIC_SOURCE, mDisplayTimingMetric, loadTime, TimeUnit.MILLISECONDS);
        listener.onBitmapLoaded(bitmap, loadTime);
    }

    private static long now() {
        return SystemClock.elapsedRealtime();
    }

    public interface Listener {
        void onBitmapLoaded(final Bitmap bitmap, final long loadTime);
    }
}
