/*
 * Exports a node's original file so another app can open it. It looks up the node's properties and
 * finds the cached original, downloading it synchronously into the cache when it is missing. It
 * then copies the file into a directory under the app cache keyed by node and MD5, and returns a
 * FileProvider content URI with MIME type, size and elapsed time. exportNode runs on the
 * background thread through doInBackground. The task sets itself as listener of the inner
 * download, so onProgress republishes any progress the download reports as this task's own
 * progress.
 */
package com.amazon.drive.task;

import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.cache.CacheManager;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.model.NodeProperties;
import com.amazon.drive.util.ContentProviderUtil;
import com.amazon.drive.util.Optional;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * Asynchronous task to export and share a node. Exporting entails downloading original file when not cached and copying
 * it to a public cache directory.
 */

public class ExportTask extends ListenableTask<ExportTask.ExportResult>
    implements ListenableTask.TaskListener<DownloadTask.DownloadResult> {

  private static final String TAG = ExportTask.class.toString();
  private static final String METRICS_SOURCE_NAME = ExportTask.class.getSimpleName();


  /**
   * Failure codes follow the order of checks in exportNode: a missing node stops first, then a
   * failed download, then a failed copy.
   */
  public enum ExportResultCode {
    SUCCESS,
    ERROR_DOWNLOAD,
    ERROR_IO,
    ERROR_NODE_NOT_FOUND,
  }

  /**
   * Mutable result filled in step by step; on a failure only resultCode (plus downloadResultCode
   * after a download attempt) is set and the rest keep their defaults.
   */
  public static final class ExportResult {
    public ExportResultCode resultCode;
    public DownloadTask.DownloadResultCode downloadResultCode;
    public long fileSize;
    public Uri publicUri;
    public String mimeType;
    public String nodeId;
    public long downloadTime;

    public ExportResult(String nodeId) {
      this.nodeId = nodeId;
    }
  }

  private final String mNodeId;

  public ExportTask(String nodeId) {
    this.mNodeId = nodeId;
  }

  /**
   * Copies the file to a public cache and returns the public file.
   *
   * @param original the original file
   * @return the public file
   * @throws IOException if the file could not be copied
   */
  private File getShareableOriginalFile(final File original, NodeProperties nodeProperties)
      throws IOException {
    final File cacheDirectory = ApplicationScope.mContext.getCacheDir();
    final File pictureDirectory = new File(cacheDirectory,
        "original" + '/' +  mNodeId + '/' + nodeProperties.md5);
    if (!pictureDirectory.exists()) {
      pictureDirectory.mkdirs();
    }

    final String legacyName = nodeProperties.nodeName;
    final String fileExtension = FilenameUtils.getExtension(legacyName);
    File shareableFile = null;
    // Only the extension is lowercased: "Photo.JPG" becomes "Photo.jpg", while a name with no
    // extension such as "README" is used unchanged.
    if (!TextUtils.isEmpty(fileExtension)) {
      final String newName = FilenameUtils.getBaseName(legacyName) + '.' + fileExtension.toLowerCase();
      shareableFile = new File(pictureDirectory, newName);
    } else {
      shareableFile = new File(pictureDirectory, legacyName);
    }

    // An existing copy in this MD5-keyed directory is reused without copying again.
    if (!shareableFile.exists()) {
      long startCopyTime = SystemClock.elapsedRealtime();
      try {
        FileUtils.copyFile(original, shareableFile);
      } catch (IOException ex) {
        // The partial target is removed so a later call does not find it through exists() and hand
        // out a truncated copy.
        FileUtils.deleteQuietly(shareableFile);
        throw new IOException("Unable to copy file: " + original.getPath() + " to "
            + shareableFile.getAbsolutePath(), ex);
      }
      // The copy duration in milliseconds is recorded through recordCount, and only when a copy
      // actually happened.
      MetricsReporter.getInstance(ApplicationScope.mContext).recordCount(
            METRICS_SOURCE_NAME, Metric.COPY_ORIGINAL_TIME,
            SystemClock.elapsedRealtime() - startCopyTime);
      Log.i(TAG, "Successfully copied file at: " + original.getAbsolutePath() + " to "
          + shareableFile.getAbsolutePath());
    }
    return shareableFile;
  }

  private ExportResult exportNode() {
    long startExportTime = System.currentTimeMillis();
    ExportResult exportResult = new ExportResult(mNodeId);
    Optional<NodeProperties> nodeProps = ContentProviderUtil.getNodeProperties(mNodeId);
    if (!nodeProps.mHasValue) {
      exportResult.resultCode = ExportResultCode.ERROR_NODE_NOT_FOUND;
      return exportResult;
    }
    NodeProperties props = nodeProps.get();
    // Location of the cached original, keyed by node id, MD5 and extension; the download below
    // writes straight into this file.
    File nodeFile = CacheManager.getCachedFile(CacheManager.CacheFileType.ORIGINAL,
        mNodeId, props.md5, props.extension);
    if (!nodeFile.exists()) {
      DownloadTask.DownloadRequest downloadRequest =
        new DownloadTask.DownloadRequest(mNodeId, nodeFile);
      DownloadTask downloadTask = new DownloadTask(downloadRequest);
      downloadTask.setListener(this);
      // performDownload blocks and returns its result directly on this background thread, so the
      // result callback is not needed.
      DownloadTask.DownloadResult downloadResult = downloadTask.performDownload();
      exportResult.downloadResultCode = downloadResult.resultCode;
      if (downloadResult.resultCode != DownloadTask.DownloadResultCode.SUCCESS) {
        exportResult.resultCode = ExportResultCode.ERROR_DOWNLOAD;
        return exportResult;
      }
    }
    File publicFile = null;
    try {
      publicFile = getShareableOriginalFile(nodeFile, props);
    } catch (IOException e) {
      exportResult.resultCode = ExportResultCode.ERROR_IO;
      return exportResult;
    }
    exportResult.resultCode = ExportResultCode.SUCCESS;
    // The authority string must match the FileProvider declared for the app, and the copy lives
    // under the cache directory that provider serves.
    exportResult.publicUri = FileProvider.getUriForFile(
        ApplicationScope.mContext, "com.amazon.drive.fileprovider", publicFile);
    String extension = props.extension;
    // The extension is lowercased before the lookup, so "JPG" and "jpg" resolve the same way.
    exportResult.mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
        extension.toLowerCase());
    exportResult.fileSize = publicFile.length();
    // Wall-clock time of the whole export, including lookup and copy, not only the download.
    exportResult.downloadTime = System.currentTimeMillis() - startExportTime;
    return exportResult;
  }

  @Override
  public ExportResult doInBackground(final Void... params) {
    return exportNode();
  }

  @Override
  public final void onProgress(final float progress) {
    publishProgress(progress);
  }

  @Override
  public final void onResult(DownloadTask.DownloadResult downloadResult) {
  }
}
