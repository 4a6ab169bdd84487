/*
 * Replaces the content of an existing node with a local file through the cloud drive client. It
 * opens the file, builds and validates an overwrite request, and sends it as a PUT to
 * nodes/<id>/content through UploadFileOperation. The request body writer reports upload progress
 * back to this task. Failures become result codes, and the no-network case is detected only after
 * a cloud drive error. onPostExecute stops the timer started in overwrite, records a success
 * timing or an error count, and then passes the result to the base class for its listener. The raw
 * ListenableTask type is why doInBackground and onPostExecute use Object.
 */
package com.amazon.drive.task;

import android.os.SystemClock;
import android.util.Log;

import com.amazon.clouddrive.exceptions.CloudDriveException;
import com.amazon.clouddrive.handlers.ProgressListener;
import com.amazon.clouddrive.internal.OperationFactory;
import com.amazon.clouddrive.internal.OverwriteRequestBodyWriter;
import com.amazon.clouddrive.internal.RequestAssertUtils;
import com.amazon.clouddrive.internal.RequestPathGenerator;
import com.amazon.clouddrive.internal.UploadFileOperation;
import com.amazon.clouddrive.model.OverwriteFileRequest;
import com.amazon.clouddrive.model.OverwriteFileResponse;
import com.amazon.clouddrive.model.deserializer.JsonDeserializer;
import com.amazon.clouddrive.model.deserializer.OverwriteFileResponseDeserializer;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricTimer;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.util.NetworkConnectivityUtil;
import com.amazon.mixtape.persist.MixtapePersistClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * Asynchronous task to overwrite the content of a node. Supports progress listeners.
 */
public class OverwriteTask extends ListenableTask implements ProgressListener {
  /**
   * md5 is null on every failure; on success it comes from the server's content properties.
   */
  public static final class OverwriteResult {
    public final OverwriteResultCode resultCode;
    public final String md5;

    public OverwriteResult(OverwriteResultCode resultCode, String md5) {
      this.resultCode = resultCode;
      this.md5 = md5;
    }
  }

  public static final String TAG = DownloadTask.class.toString();
  public static final String METRICS_SOURCE_NAME = OverwriteTask.class.getSimpleName();

  public enum OverwriteResultCode {
    SUCCESS,
    ERROR_NO_NETWORK,
    ERROR_CLOUD_DRIVE,
    ERROR_IO,
    ERROR_INTERRUPTED,
    ERROR_UNEXPECTED_EXCEPTION
  }

  private final String mNodeID;
  private final File mFile;
  private final MixtapePersistClient mCDSClient;
  /**
   * Started on the background thread in overwrite and stopped on the UI thread in onPostExecute,
   * so it spans the whole upload.
   */
  private MetricTimer mOverwriteTimer;

  public OverwriteTask(String nodeID, File file) {
    this.mNodeID = nodeID;
    this.mFile = file;
    this.mCDSClient = ApplicationScope.getCloudDriveServiceClient();
    this.mOverwriteTimer = new MetricTimer();
  }

  private OverwriteResult overwrite() {
    mOverwriteTimer.startTimer(SystemClock.elapsedRealtime());
    OverwriteFileRequest overwriteFileRequest = null;
    final OverwriteFileResponse response;
    InputStream inputStream = null;
    try {
      // A missing file throws here and is caught by the generic handler, giving
      // ERROR_UNEXPECTED_EXCEPTION.
      inputStream = new FileInputStream(mFile);
      final long contentLength = mFile.length();
      overwriteFileRequest = new OverwriteFileRequest(mNodeID, inputStream, contentLength);

      Log.i(TAG, "Overwriting node: " + overwriteFileRequest.mNodeID);
      final OperationFactory operationFactory = mCDSClient.mOperationFactory;
      final JsonDeserializer deserializer = OverwriteFileResponseDeserializer.INSTANCE;
      RequestAssertUtils.assertNotNull(overwriteFileRequest, "The request cannot be null.");
      RequestAssertUtils.assertNotNull(overwriteFileRequest.mNodeID,
          "Node ID must be provided when overwriting a node.");
      RequestAssertUtils.assertNotNull(overwriteFileRequest.mInputStream,
          "An InputStream must be provided when overwriting a file node.");
      // An empty file (length 0) is rejected here, and the IllegalArgumentException also ends in
      // ERROR_UNEXPECTED_EXCEPTION.
      if (overwriteFileRequest.mContentLength <= 0L) {
        throw new IllegalArgumentException("The content length must be set to the size of the file.");
      }
      // For node "abc" this gives "nodes/abc/content", which is resolved against the content
      // endpoint.
      final String contentPath = "nodes/" + overwriteFileRequest.mNodeID + "/content";
      final RequestPathGenerator.RequestPath requestPath =
          operationFactory.mRequestPathGenerator.createContentEndpointRequestPath(contentPath);
      // call() blocks until the upload finishes; the body writer streams from inputStream and
      // calls onProgress along the way.
      response = (OverwriteFileResponse) new UploadFileOperation<>(operationFactory,
          operationFactory.mClientConfiguration, operationFactory.mAccountConfiguration,
          operationFactory.mSourceInfoGenerator, new OverwriteRequestBodyWriter(overwriteFileRequest, this),
          deserializer, requestPath, "overwriteFile", operationFactory.mMetricListener,
          overwriteFileRequest.getClass(), "PUT").call();
    } catch(final CloudDriveException e) {
      Log.e(TAG, "Failed to overwrite node: " + overwriteFileRequest.mNodeID, e);
      // Connectivity is checked only after a failure, to tell offline errors apart from service
      // errors.
      if (!NetworkConnectivityUtil.isConnected(ApplicationScope.mContext)) {
        return new OverwriteResult(OverwriteResultCode.ERROR_NO_NETWORK, null);
      }
      return new OverwriteResult(OverwriteResultCode.ERROR_CLOUD_DRIVE, null);
    } catch(final InterruptedException e) {
      Log.e(TAG, "Failed (Operation interrupted) to overwrite node "
          + overwriteFileRequest.mNodeID, e);
      return new OverwriteResult(OverwriteResultCode.ERROR_INTERRUPTED, null);
    } catch(final Exception e) {
      Log.e(TAG, "Unexpected Exception occurred while overwriting node", e);
      return new OverwriteResult(OverwriteResultCode.ERROR_UNEXPECTED_EXCEPTION, null);
    } finally {
      // The stream is closed on success and on every failure; a failed close is only logged and
      // does not change the result.
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (final IOException e) {
          Log.w(TAG, "Failed to close input stream", e);
        }
      }
    }
    Log.i(TAG, "Successfully overwritten node " + overwriteFileRequest.mNodeID);
    return new OverwriteResult(OverwriteResultCode.SUCCESS, response.contentProperties.md5);
  }

  @Override
  protected Object doInBackground(final Object... params) {
    return overwrite();
  }

  @Override
  public void onPostExecute(Object result) {
    OverwriteResult overwriteResult = (OverwriteResult) result;
    // The timer is stopped whatever the outcome, but its elapsed time is reported only on success.
    mOverwriteTimer.stop();
    final MetricsReporter mMetricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);
    if (overwriteResult.resultCode == OverwriteResultCode.SUCCESS) {
      mMetricsReporter.recordTiming(METRICS_SOURCE_NAME, Metric.EDIT_TEXT_FILE_OVERWRITE_TIME,
          mOverwriteTimer.getElapsedTime(), TimeUnit.MILLISECONDS);
    } else {
      mMetricsReporter.recordCount(METRICS_SOURCE_NAME, Metric.EDIT_TEXT_FILE_OVERWRITE_ERROR, 1);
    }
    // The base class stores the result and notifies the listener at most once.
    super.onPostExecute(result);
  }

  @Override
  public final void onProgress(long bytesTransferred, long totalSize) {
    // Progress is the fraction sent so far, e.g. 512 of 2048 bytes gives 0.25, computed in double
    // before narrowing to float.
    publishProgress(new Float[]{(float) ((double) bytesTransferred / totalSize)});
  }

}
