/*
 * Supplies the BitmapWorkerTask base with the thumbnail file for a node at a given view box. It
 * finds the node's thumbnail cache file and, when that file is not on disk, downloads the
 * thumbnail synchronously into it. It returns null when the node cannot be found or the download
 * fails. Along the way it records cache-hit and download metrics and stores which display-time
 * metric applies (disk or download). getDisplayTimeMetric reports that stored metric, so it stays
 * null before getBitmapSource runs or when the node lookup failed.
 */
package com.amazon.drive.task;

import android.content.ContentResolver;
import android.os.SystemClock;
import android.util.Log;

import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.cache.CacheManager;
import com.amazon.drive.cache.ReusableBitmapPool;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.util.Optional;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class FolderViewNodeBitmapWorkerTask extends BitmapWorkerTask {

  private static final String TAG = FolderViewNodeBitmapWorkerTask.class.toString();
  private static final String METRIC_SOURCE = FolderViewNodeBitmapWorkerTask.class.getSimpleName();

  private final ContentResolver mContentResolver;
  private final String mNodeId;
  private final int mViewBox;

  private Metric mDisplayTimingMetric;
  private final MetricsReporter mMetricsReporter;

  public FolderViewNodeBitmapWorkerTask(String nodeId, int viewBox,
      ReusableBitmapPool bitmapPool, Listener bitmapDisplayer) {
    super(bitmapPool, bitmapDisplayer);
    this.mNodeId = nodeId;
    this.mViewBox = viewBox;
    this.mContentResolver = ApplicationScope.mContext.getContentResolver();
    this.mMetricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);
  }

  @Override
  public final File getBitmapSource() {
    File resultFile = null;
    boolean downloadThumbnail = false;
    try {
      // The view box is part of the cache lookup, so each thumbnail size maps to its own file.
      resultFile = CacheManager.getCacheFile(mContentResolver, mNodeId,
          CacheManager.CacheFileType.THUMBNAIL, Optional.of(mViewBox));
      if (!resultFile.exists()) {
        mDisplayTimingMetric = Metric.THUMB_DISPLAY_TIME_DOWNLOAD;
        downloadThumbnail = true;
        mMetricsReporter.recordCount(METRIC_SOURCE, Metric.THUMB_DISK_CACHE_HIT, 1);
      } else {
        mDisplayTimingMetric = Metric.THUMB_DISPLAY_TIME_DISK;
        mMetricsReporter.recordCount(METRIC_SOURCE, Metric.THUMB_DISK_CACHE_HIT, 0);
      }
    } catch (CacheManager.NodeNotFoundException e) {
      Log.e(TAG, "Could not get the disk cache file for node", e);
    }

    if (downloadThumbnail) {
      final long startDownloadMetric = SystemClock.elapsedRealtime();
      final DownloadTask.DownloadRequest request = new DownloadTask.DownloadRequest(mNodeId, resultFile);
      // The view box tells the download which thumbnail size to fetch into the same file the cache
      // lookup chose.
      request.setViewBox(mViewBox);
      final DownloadTask downloadTask = new DownloadTask(request);
      final DownloadTask.DownloadResult result = downloadTask.performDownload();
      if (result.resultCode != DownloadTask.DownloadResultCode.SUCCESS) {
        // A null source signals to the base task that there is nothing to decode.
        resultFile = null;
      } else {
        // Download timing and file size are recorded only for successful downloads, so failures do
        // not skew them.
        mMetricsReporter.recordTiming(METRIC_SOURCE, Metric.THUMB_DOWNLOAD_TIME,
            SystemClock.elapsedRealtime() - startDownloadMetric, TimeUnit.MILLISECONDS);
        mMetricsReporter.recordCount(METRIC_SOURCE, Metric.THUMB_DOWNLOAD_FILE_SIZE, resultFile.length());
      }
    }
    return resultFile;
  }

  @Override
  public final Metric getDisplayTimeMetric() {
    return mDisplayTimingMetric;
  }
}
