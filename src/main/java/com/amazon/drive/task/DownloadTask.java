/*
 * Downloads one Cloud Drive node's content, optionally a transformed or view-box-limited
 * rendition, into a local file on a background thread, then reports timing, size or error metrics
 * once it finishes. performDownload makes a temporary file beside the destination and opens it
 * through createDownloadFileRequest. It then builds the content endpoint path and runs a
 * DownloadFileOperation that streams into that file, and renames the file onto the destination.
 * Each failure maps to a DownloadResultCode, and the temporary file is deleted in every outcome.
 * onPostExecute stops the timer that performDownload started, so performDownload must run first on
 * the same instance.
 */
package com.amazon.drive.task;

import android.os.SystemClock;
import android.util.Log;

import com.amazon.clouddrive.exceptions.CloudDriveException;
import com.amazon.clouddrive.handlers.ProgressListener;
import com.amazon.clouddrive.internal.DownloadFileOperation;
import com.amazon.clouddrive.internal.OperationFactory;
import com.amazon.clouddrive.internal.RequestAssertUtils;
import com.amazon.clouddrive.internal.RequestPathGenerator;
import com.amazon.clouddrive.model.DownloadFileRequest;
import com.amazon.clouddrive.utils.Optional;
import com.amazon.clouddrive.utils.TransformUtils;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricTimer;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.model.Transform;
import com.amazon.drive.util.NetworkConnectivityUtil;
import com.amazon.mixtape.persist.MixtapePersistClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class DownloadTask extends ListenableTask implements ProgressListener {

    public static final String TAG = DownloadTask.class.toString();
    public static final String METRICS_SOURCE_NAME = DownloadTask.class.getSimpleName();
    /**
     * Fetched from ApplicationScope once per task; only its operation factory is used, to build
     * and run the download operation.
     */
    private final MixtapePersistClient mCDSClient;
    public final DownloadRequest mDownloadRequest;
    /**
     * Started at the top of performDownload and stopped in onPostExecute, so the recorded time
     * covers file setup as well as the transfer.
     */
    private final MetricTimer mDownloadTimer;

    /**
     * The result codes specific to {@link DownloadTask}.
     */
    public enum DownloadResultCode {
        SUCCESS,
        ERROR_NO_NETWORK,
        ERROR_CLOUD_DRIVE,
        ERROR_IO,
        ERROR_INTERRUPTED,
        ERROR_UNEXPECTED_EXCEPTION
    }

    /**
     * Encapsulates the result of attempting to download a file.
     */
    public static final class DownloadResult {

        /**
         * SUCCESS is paired with the destination file; every error code is built with a null file.
         */
        public DownloadResultCode resultCode;
        public File downloadedFile;

        public DownloadResult(final DownloadResultCode code, final File downloadedFile) {
            this.resultCode = code;
            this.downloadedFile = downloadedFile;
        }
    }

    /**
     * Simple class to encapsulate all the information needed for an image download.
     */
    public static final class DownloadRequest {
        final String mNodeId;
        final File mDestination;
        /**
         * Stays absent unless setViewBox is called; a present value must be positive or
         * createDownloadFileRequest throws IllegalArgumentException.
         */
        com.amazon.drive.util.Optional<Integer> mViewBox = com.amazon.drive.util.Optional.absent();
        /**
         * Public so callers can set it directly; when present, its inner value is copied into the
         * service request's transform.
         */
        public com.amazon.drive.util.Optional<Transform> mTransform =
                com.amazon.drive.util.Optional.absent();

        /**
         * Returns an image download request.
         * @param nodeId  The nodeId of the image to download.
         * @param destination  File to download the image into.
         */
        public DownloadRequest(final String nodeId, final File destination) {
            mNodeId = nodeId;
            mDestination = destination;
        }

        /** sets the viewBox for the image download request */
        public final void setViewBox(final int viewBox) {
            mViewBox = com.amazon.drive.util.Optional.of(viewBox);
        }

        @Override
        public final String toString() {
            final StringBuilder sb = new StringBuilder("Download Request");
            sb.append("nodeId:" + mNodeId);
            sb.append(", destination:" + mDestination.getAbsolutePath());
            if (mTransform.mHasValue) {
                sb.append(", transform:" + mTransform.get().toString());
            }
            if (mViewBox.mHasValue) {
                sb.append(", viewBox:" + String.valueOf(mViewBox.get()));
            }
            return sb.toString();
        }
    }

    /**
     * Construct a new instance to download the file.
     * @param request  The request object.
     */
    public DownloadTask(final DownloadRequest request) {
        mCDSClient = ApplicationScope.getCloudDriveServiceClient();
        mDownloadRequest = request;
        mDownloadTimer = new MetricTimer();
    }

    @Override
    public Object doInBackground(final Object[] params) {
        return performDownload();
    }

    @Override
    public void onPostExecute(final Object object) {
        // The cast relies on doInBackground returning performDownload's result, which is never
        // null.
        DownloadResult result = (DownloadResult)object;
        mDownloadTimer.stop();
        final MetricsReporter reporter = MetricsReporter.getInstance(ApplicationScope.mContext);
        if (result.resultCode == DownloadResultCode.SUCCESS) {
            reporter.recordTiming(METRICS_SOURCE_NAME, Metric.PREVIEW_DOWNLOAD_TIME,
                    mDownloadTimer.getElapsedTime(), TimeUnit.MILLISECONDS);
            // On success downloadedFile is the destination, so this records the size in bytes of
            // the renamed file.
            final File downloadedFile = result.downloadedFile;
            reporter.recordCount(METRICS_SOURCE_NAME, Metric.PREVIEW_DOWNLOAD_SIZE,
                    downloadedFile.length());
        } else {
            // Every non-success code, cancellation included, counts as one error, and no timing is
            // recorded for failures.
            reporter.recordCount(METRICS_SOURCE_NAME, Metric.PREVIEW_DOWNLOAD_ERROR, 1L);
        }
        super.onPostExecute(result);
    }

    /**
     * Attempts to download the requested file.
     *
     * @return The result of the download, holding the downloaded file on success.
     */
    public final DownloadResult performDownload() {

        mDownloadTimer.startTimer(SystemClock.elapsedRealtime());
        final File file = mDownloadRequest.mDestination;
        // For a destination such as /a/photo.jpg, the temporary file is /a/photo.tmp in the same
        // directory, so the later rename stays within one folder.
        File tempFile = new File(file.getParentFile(),
                FilenameUtils.getBaseName(file.getAbsolutePath()) + ".tmp");
        // If that name is already taken, a random UUID is appended to the base name: photo.tmp
        // becomes photo_<uuid>.tmp, keeping the tmp extension.
        if (tempFile.exists()) {
            String path = tempFile.getAbsolutePath();
            String baseName = FilenameUtils.getBaseName(path);
            String extension = FilenameUtils.getExtension(path);
            baseName = baseName + "_" + UUID.randomUUID().toString();
            String finalPath = baseName;
            if (extension != null) {
                finalPath = finalPath + "." + extension;
            }
            tempFile = new File(tempFile.getParent(), finalPath);
        }
        // This call sits outside the try, so an IllegalArgumentException for a non-positive view
        // box propagates out of performDownload. An IOException instead yields a null request,
        // which then reaches the assertNotNull check below.
        final DownloadFileRequest downloadRequest = createDownloadFileRequest(tempFile);

        // Retrieve the image.
        Log.i(TAG, "Starting request" + mDownloadRequest);
        DownloadResult result = null;
        try {
            final OperationFactory operationFactory = mCDSClient.mOperationFactory;
            RequestAssertUtils.assertNotNull(downloadRequest, "The request cannot be null.");
            RequestAssertUtils.assertNotNullOrEmpty(downloadRequest.mId,
                    "A node id must be provided when downloading a node's content.");
            // The path is nodes/<id> followed by either the transform's suffix or /content. An
            // unsupported transform aborts with UnsupportedOperationException, which is reported
            // as ERROR_UNEXPECTED_EXCEPTION.
            final StringBuilder pathBuilder = new StringBuilder("nodes/").append(downloadRequest.mId);
            if (downloadRequest.mTransform != null) {
                final Optional transformPathSuffix =
                        TransformUtils.getTransformPathSuffix(downloadRequest.mTransform);
                if (!transformPathSuffix.mHasValue) {
                    throw new UnsupportedOperationException("Downloading transform "
                            + downloadRequest.mTransform + " is no supported.");
                }
                pathBuilder.append((String) transformPathSuffix.get());
            } else {
                pathBuilder.append("/content");
            }
            final RequestPathGenerator.RequestPath requestPath = operationFactory.mRequestPathGenerator
                    .createContentEndpointRequestPath(pathBuilder.toString());
            // Query parameters are added only for positive values, so a zero view box or
            // resolution adds no parameter.
            if (downloadRequest.mViewBox > 0) {
                requestPath.addParameter("viewBox", Integer.toString(downloadRequest.mViewBox));
            }
            if (downloadRequest.mResolution > 0) {
                requestPath.addParameter("y", String.valueOf(downloadRequest.mResolution));
            }
            // Runs synchronously on this background thread. It passes this task as the progress
            // listener and writes into the stream opened on the temporary file.
            new DownloadFileOperation(operationFactory, operationFactory.mClientConfiguration,
                    operationFactory.mAccountConfiguration, operationFactory.mSourceInfoGenerator,
                    requestPath, "downloadFile", operationFactory.mMetricListener, this,
                    downloadRequest.getClass(), downloadRequest.mOutputStream,
                    downloadRequest.mBlockSize).call();
            // Reached only when the operation returned without throwing; the rename moves the
            // completed temporary file onto the destination.
            tempFile.renameTo(mDownloadRequest.mDestination);
        } catch (CloudDriveException e) {
            // A CloudDriveException is classified by checking connectivity afterwards: no
            // connection gives ERROR_NO_NETWORK, otherwise ERROR_CLOUD_DRIVE.
            Log.e(TAG, "Failed to complete request " + mDownloadRequest, e);
            // When an exception is thrown when attempting to download, we need
            // to check if this was due to no network connection.
            if (!NetworkConnectivityUtil.isConnected(ApplicationScope.mContext)) {
                result = new DownloadResult(DownloadResultCode.ERROR_NO_NETWORK, null);
            } else {
                result = new DownloadResult(DownloadResultCode.ERROR_CLOUD_DRIVE, null);
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "Failed to complete" + mDownloadRequest + " because task was cancelled");
            result = new DownloadResult(DownloadResultCode.ERROR_INTERRUPTED, null);
        } catch (Exception e) {
            Log.e(TAG, "Failed to complete " + mDownloadRequest + " with unknown exception", e);
            result = new DownloadResult(DownloadResultCode.ERROR_UNEXPECTED_EXCEPTION, null);
        } finally {
            // Runs after success too. Once renamed, the temporary file no longer exists, so only
            // leftovers from failed or interrupted downloads get deleted.
            cleanUpFile(tempFile);
        }
        // result stays null only when no catch block ran, which marks success.
        if (result == null) {
            Log.i(TAG, "Successfully completed request" + mDownloadRequest);
            result = new DownloadResult(DownloadResultCode.SUCCESS, mDownloadRequest.mDestination);
        }
        return result;
    }

    @Override
    public final void onProgress(final long bytesRead, final long totalSize) {
        // The fraction is bytesRead over totalSize; for example, 512 of 2048 bytes publishes 0.25.
        // A totalSize of zero gives Infinity or NaN under floating-point division rather than an
        // exception.
        publishProgress(new Float[]{(float) ((double) bytesRead / (double) totalSize)});
    }

    /**
     * Creates the {@link DownloadFileRequest} object that is later used to make the download.
     * @param file  The file used to save the download.
     * @return  If successful, a non-null {@link DownloadFileRequest} object.  Null if there was
     *  an exception.
     */
    private DownloadFileRequest createDownloadFileRequest(final File file) {
        DownloadFileRequest downloadRequest = null;
        if (mDownloadRequest != null) {
            try {
                // Creates missing parent directories and an empty file. The stream opened next
                // truncates any existing content in any case.
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                FileOutputStream fos = null;
                fos = new FileOutputStream(file);
                downloadRequest = new DownloadFileRequest(mDownloadRequest.mNodeId, fos);
                if (mDownloadRequest.mViewBox.mHasValue) {
                    final int viewBoxValue = mDownloadRequest.mViewBox.get();
                    if (viewBoxValue > 0) {
                        downloadRequest.mViewBox = viewBoxValue;
                    } else {
                        throw new IllegalArgumentException("viewBox must be greater than 0");
                    }
                }
                // Copies the wrapped transform's inner value; when absent the field is left
                // untouched.
                if (mDownloadRequest.mTransform.mHasValue) {
                    downloadRequest.mTransform = mDownloadRequest.mTransform.get().mValue;
                }
            } catch (IOException e) {
                Log.e(TAG, "IOException occurred while creating DownloadFileRequest object", e);
            }
        }
        return downloadRequest;
    }

    /**
     * The delete is quiet, so a failed delete raises nothing; the exists check skips the call when
     * there is nothing to remove.
     */
    private static void cleanUpFile(final File file) {
        if (file.exists()) {
            FileUtils.deleteQuietly(file);
        }
    }
}
