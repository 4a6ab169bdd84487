package com.amazon.mixtape.upload;

import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.amazon.clouddrive.exceptions.CloudDriveException;
import com.amazon.clouddrive.exceptions.ConflictError;
import com.amazon.clouddrive.exceptions.PreConditionFailure;
import com.amazon.clouddrive.exceptions.ResourceNotFound;
import com.amazon.clouddrive.extended.AmazonCloudDriveExtended;
import com.amazon.clouddrive.extended.model.NodeExtended;
import com.amazon.clouddrive.model.GetNodeRequest;
import com.amazon.clouddrive.model.GetUploadFileProgressRequest;
import com.amazon.clouddrive.model.GetUploadFileProgressResponse;
import com.amazon.clouddrive.model.ResumeUploadFileRequest;
import com.amazon.clouddrive.model.Suppress;
import com.amazon.clouddrive.model.UploadFileRequest;
import com.amazon.mixtape.metrics.MixtapeMetric;
import com.amazon.mixtape.metrics.MixtapeMetricRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.UUID;

/**
 * Manages the uploading of a single file to Amazon Cloud Drive.
 */
class Uploader {
    /** Tag for logging. */
    private static final String TAG = Uploader.class.getSimpleName();

    /**
     * Must be assigned before any upload method runs, because the constructor leaves it null.
     */
    final UploadProviderHelper mUploadProviderHelper;
    /** Performs the Amazon Cloud Drive API calls. */
    AmazonCloudDriveExtended mAmazonCDS;
    /**
     * Must be assigned before any upload method runs, because the constructor leaves it null.
     */
    MixtapeMetricRecorder mMetricRecorder;

    /**
     * Create an uploader that can upload content to the cloud drive.
     * @param uploadProviderHelper Manages database operations on the upload table.
     */
    Uploader(
        final UploadProviderHelper uploadProviderHelper
    ) {
        mUploadProviderHelper = uploadProviderHelper;
    }

    /**
     * Issue the getUploadFileProgress request to update the resume state for this upload.
     * While the cloud drive reports "READY_FOR_COMPLETION", the progress is polled again every two
     * seconds for up to a minute. If usable progress is available, the request's node id and byte
     * counts are updated from it; otherwise the request's resume state is cleared.
     *
     * @param uploadRequest The upload request to update resume state for.
     * @return A GetUploadFileProgressResponse from the cloud drive, or null if no progress is available.
     * @throws InterruptedException
     * @throws CloudDriveException
     */
    final GetUploadFileProgressResponse updateRequestProgress(final UploadRequest uploadRequest)
        throws InterruptedException, CloudDriveException {
        // Taken before the first fetch, so the one-minute budget also covers that call.
        final long startTime = System.currentTimeMillis();
        final GetUploadFileProgressRequest progressRequest = new GetUploadFileProgressRequest(uploadRequest.mLocalId);
        GetUploadFileProgressResponse progressResponse = null;
        try {
            progressResponse = getAndVerifyProgress(progressRequest, uploadRequest);
            // Polls every two seconds while the server reports READY_FOR_COMPLETION. This gives at
            // most about thirty extra fetches before the last state is used as is.
            while (progressResponse.isProgressAvailable()
                && progressResponse.getResumeState().equals("READY_FOR_COMPLETION")
                && ((System.currentTimeMillis() - startTime) < 60000L)) {
                Thread.sleep(2000L);
                progressResponse = getAndVerifyProgress(progressRequest, uploadRequest);
            }
            if (progressResponse.isProgressAvailable() && !"FAILED".equals(progressResponse.getResumeState())) {
                uploadRequest.mNodeId = progressResponse.getNodeId();
                uploadRequest.mBytesReceived = progressResponse.getBytesReceived();
                // Bytes sent is reset to the server's received count, so a resume restarts from
                // what the server holds.
                uploadRequest.mBytesSent = progressResponse.getBytesReceived();
            }
            else {
                // No progress, or progress marked FAILED, means the next attempt starts over from
                // byte 0.
                uploadRequest.clearResumeState();
            }
            if (!progressResponse.isProgressAvailable()) {
                // Null tells the caller no progress exists. The resume state has already been
                // cleared above.
                progressResponse = null;
            }
        } catch (final ResourceNotFound resourceNotFound) {
            // The server has no record of this local id, so the upload cannot be resumed and null
            // is returned.
            uploadRequest.clearResumeState();
        }
        return progressResponse;
    }

    /**
     * Fetch the upload progress and mark it as failed when it doesn't match the local file.
     */
    private GetUploadFileProgressResponse getAndVerifyProgress(final GetUploadFileProgressRequest progressRequest, final UploadRequest uploadRequest) throws InterruptedException, CloudDriveException{
        final GetUploadFileProgressResponse progressResponse;

        progressResponse = mAmazonCDS.getUploadFileProgress(progressRequest);
        if (progressResponse.isProgressAvailable()) {
            // mMd5 must be non-null here. Progress is rejected if the MD5 differs or the server
            // holds more bytes than the file has. The FAILED state makes the caller clear the
            // resume state.
            if (!uploadRequest.mMd5.equals(progressResponse.getExpectedMd5()) || uploadRequest.mFileSize < progressResponse.getBytesReceived()) {
                progressResponse.setResumeState("FAILED");
            }
        }

        return progressResponse;
    }

    /** Do the upload of the selected content and record the upload byte rate metric.
     * @param uploadRequest Content to upload.
     * @param progressListener Reports updates on progress of upload.
     * @return Node that the file upload converted into.
     * @throws InterruptedException If the upload was cancelled.
     * @throws CloudDriveException If the upload failed due to some problem with the server or client.
     * @throws FileNotFoundException If the file to upload could not be opened.
     * @throws RemoteException
     * @throws OperationApplicationException
     *
     * */
    final NodeExtended uploadWithMetrics(
        final UploadRequest uploadRequest, final MeasuredProgressListener progressListener
    ) throws InterruptedException, CloudDriveException, FileNotFoundException, RemoteException, OperationApplicationException {

        final MixtapeMetric.Counter byteRateCounter = new MixtapeMetric.Counter("UploadFileRate");
        NodeExtended uploadedNode = null;

        // Opened before the try, so a FileNotFoundException skips the byte rate metric entirely.
        final File uploadFile = new File(uploadRequest.mFileUri.getPath());
        final InputStream inputStream = new FileInputStream(uploadFile);
        // Set before either path, so the rate covers resumed uploads too.
        progressListener.mBeginTimeMillis = System.currentTimeMillis();

        try {
            // If we have a resume-able upload, do the resume. Otherwise this is a new upload, from byte-0 to eof.
            if (uploadRequest.mBytesReceived > 0L) {
                uploadedNode = resumeUpload(inputStream, uploadRequest, progressListener);
            } else {
                // Large files get a local id so that their upload can be resumed later.
                if (uploadRequest.mFileSize >= 16000000L) {
                    uploadRequest.mLocalId = UUID.randomUUID().toString();
                }
                final UploadFileRequest request = new UploadFileRequest(
                    uploadRequest.mName, inputStream, uploadRequest.mFileSize
                ).withKind("FILE")
                .withChunkedStreaming$4b0491f()
                .withLocalId(uploadRequest.mLocalId)
                .withMD5(uploadRequest.mMd5);
                // An empty parent id is treated the same as no parent.
                if (uploadRequest.mParentId != null && !"".equals(uploadRequest.mParentId)) {
                    request.withParents(Collections.singletonList(uploadRequest.mParentId));
                }
                if (uploadRequest.mSuppressDeduplication) {
                    request.setSuppress(Suppress.Deduplication);
                }
                if (uploadRequest.mRenameOnNameConflict) {
                    request.setConflictResolution("RENAME");
                }
                if (uploadRequest.mContentDate != null && !"".equals(uploadRequest.mContentDate)) {
                    request.setContentDate(uploadRequest.mContentDate);
                }
                uploadedNode = mAmazonCDS.uploadFileExtended(request, progressListener);
            }
        } catch (final ConflictError e) {

            /*
             * We get a ConflictError when some aspect of the metadata conflicts with an existing node. We wait
             * while that node is pending, then check whether it matches the file we uploaded. If its name, MD5,
             * size and parent match what we have, we accept this as a successful request.
             */
            if (e.getNodeId() != null) {
                // The wait uses the same two-second poll and one-minute limit as
                // updateRequestProgress.
                final long startTimeMillis = System.currentTimeMillis();
                uploadedNode = mAmazonCDS.getNodeExtended(new GetNodeRequest(e.getNodeId()));
                if ("PENDING".equals(uploadedNode.getStatus())) {
                    // Recorded once, before polling starts, not on every pending check.
                    mMetricRecorder.addMetric(new MixtapeMetric.Event("UploadConflictPending"));
                }
                while ("PENDING".equals(uploadedNode.getStatus()) && (System.currentTimeMillis() - startTimeMillis) < 60000L) {
                    Thread.sleep(2000L);
                    uploadedNode = mAmazonCDS.getNodeExtended(new GetNodeRequest(e.getNodeId()));
                }
                // The existing node is accepted only once it is no longer pending and its name,
                // MD5 and size all equal the local file's.
                if (!"PENDING".equals(uploadedNode.getStatus())
                      && (uploadRequest.mName.equals(uploadedNode.getName())
                      && uploadRequest.mMd5.equals(uploadedNode.getContentProperties().getMd5())
                      && uploadRequest.mFileSize == uploadedNode.getContentProperties().getSize().longValue())) {
                    // A null or empty parent id skips the parent check; any other value must appear
                    // among the node's parents.
                    if (uploadRequest.mParentId == null || "".equals(uploadRequest.mParentId) || uploadedNode.getParents().contains(uploadRequest.mParentId)) {
                        // The finally block still records the counter, without the error flag.
                        return uploadedNode;
                    }
                }
            }
            // A conflict that could not be matched drops resume state, so a retry starts as a new
            // upload.
            uploadRequest.clearResumeState();
            byteRateCounter.mIsError = true;
            throw e;
        } catch (final CloudDriveException e) {
            byteRateCounter.mIsError = true;
            throw e;
        } catch (final InterruptedException e) {
            byteRateCounter.mIsError = true;
            throw e;
        }
        finally {
            // Runs on success and on every rethrow. The mean rate is rounded, e.g. 1.6 bytes per
            // millisecond counts as 2.
            byteRateCounter.increment(Math.round(progressListener.mMeanBytesPerMillis));
            mMetricRecorder.addMetric(byteRateCounter);
            try {
                inputStream.close();
            } catch (final IOException ignored) {
                // Nothing more can be done if closing the file fails.
            }
        }

        return uploadedNode;
    }

    /** Helper method for {@link #uploadWithMetrics(UploadRequest, MeasuredProgressListener)}.
     * @param inputStream InputStream the file to be uploaded.
     * @param uploadRequest The request to resume the upload.
     * @param progressListener  The network listener to record metrics about the network operation.
     * @return The Node that the upload uploaded content into.
     * @throws InterruptedException If the upload was cancelled.
     * @throws CloudDriveException If the upload failed, the resume failed or the resume timed out.
     * @throws FileNotFoundException
     * @throws RemoteException
     * @throws OperationApplicationException
     */
    private NodeExtended resumeUpload(
        final InputStream inputStream,
        final UploadRequest uploadRequest,
        final MeasuredProgressListener progressListener
    ) throws InterruptedException, CloudDriveException, FileNotFoundException, RemoteException,
            OperationApplicationException {
        // Recorded before the request, so failed resumes are counted as well.
        mMetricRecorder.addMetric(new MixtapeMetric.Event("UploadResumed"));
        final ResumeUploadFileRequest resumeRequest = new ResumeUploadFileRequest(
                uploadRequest.mNodeId, inputStream, uploadRequest.mBytesReceived, uploadRequest.mFileSize
        ).withChunkedStreaming$2e2737ee();
        try {
            mAmazonCDS.resumeUploadFile(resumeRequest, progressListener);
        } catch (final PreConditionFailure preConditionFailure) {
            uploadRequest.clearResumeState();
            mMetricRecorder.addMetric(new MixtapeMetric.Event("ResumeUploadPositionInvalid"));
            throw preConditionFailure;
        }
        // This may block up to a minute while the server finishes. It also overwrites mNodeId and
        // the byte counts from the reported progress.
        final GetUploadFileProgressResponse uploadFileProgressResponse =
                updateRequestProgress(uploadRequest);
        // Only COMPLETED yields a node, fetched by the node id that updateRequestProgress just
        // stored.
        if ((uploadFileProgressResponse != null) && ("COMPLETED".equals(
                uploadFileProgressResponse.getResumeState())) ) {
            mMetricRecorder.addMetric(new MixtapeMetric.Event("ResumeUploadCompleted"));
            return mAmazonCDS.getNodeExtended(new GetNodeRequest(uploadRequest.mNodeId));
        } else if ((uploadFileProgressResponse != null) && ("FAILED".equals(
                uploadFileProgressResponse.getResumeState())) ) {
            mMetricRecorder.addMetric(new MixtapeMetric.Event("ResumeUploadFailed"));
            throw new CloudDriveException("The attempt to resume failed.");
        } else {
            // Null progress and any state other than COMPLETED or FAILED are both reported as a
            // timeout.
            mMetricRecorder.addMetric(new MixtapeMetric.Event("ResumeUploadTimedOut"));
            throw new CloudDriveException("Timed out while waiting for resume state to complete. ResumeState: " +
                    (uploadFileProgressResponse == null
                        ? "NOT_AVAILABLE"
                        : uploadFileProgressResponse.getResumeState()));
        }
    }
}
