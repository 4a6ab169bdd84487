package com.amazon.mixtape.upload;

import android.content.OperationApplicationException;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.clouddrive.exceptions.CloudDriveException;
import com.amazon.clouddrive.exceptions.NoRetryException;
import com.amazon.clouddrive.exceptions.ResourceNotFound;
import com.amazon.clouddrive.extended.model.NodeExtended;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Runs one upload request through the {@link Uploader} and records its outcome in the request's
 * row and the upload log.
 */
final class UploadTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = UploadTask.class.getSimpleName();

    /** Told of the task's progress; every call but onCancelled comes from the task's thread. */
    interface Listener {
        void onRunning(UploadTask task);

        void onCancelled(UploadTask task);

        void onSuccess(UploadTask task, NodeExtended node);

        void onProgress(UploadTask task, long bytesUploaded, long bytesTotal);

        void onSidelined(UploadTask task, UploadErrorCode errorCode);

        /** Called once for a task that ran, whatever its outcome; only onRequestReevaluate follows it. */
        void onComplete(UploadTask task);

        /** Asks for a new evaluation, which applies the back-off before the request runs again. */
        void onRequestReevaluate();
    }

    final UploadRequest mUploadRequest;
    private final Listener mListener;
    private final UploadProviderHelper mUploadProviderHelper;
    /** Set when the request failed and is to run again after the back-off. */
    private boolean mReevaluate;

    UploadTask(final UploadRequest uploadRequest, final Listener listener,
            final UploadProviderHelper uploadProviderHelper) {
        mUploadRequest = uploadRequest;
        mListener = listener;
        mUploadProviderHelper = uploadProviderHelper;
    }

    @Override
    protected Void doInBackground(final Void... params) {
        mListener.onRunning(this);
        final UploadRequest request = mUploadRequest;
        final UploadProviderHelper helper = mUploadProviderHelper;
        try {
            final long throttleTime = helper.mServiceAdapter.getThrottleTime();
            if (throttleTime > 0) {
                Thread.sleep(throttleTime);
            }
            final File file = new File(request.mFileUri.getPath());
            if (!file.isFile()) {
                throw new FileNotFoundException(file.getPath());
            }
            if (request.mMd5 == null) {
                request.mMd5 = md5(file);
            }
            request.mState = UploadRequest.State.STARTED;
            helper.writeUploadRequest(request);
            final Uploader uploader = new Uploader(helper);
            uploader.mAmazonCDS = helper.getAmazonCloudDriveExtendedClient(request.mAccountId);
            uploader.mMetricRecorder = helper.mMetricRecorder.get();
            if (request.mCdsPath != null) {
                new CdsPathResolver(helper).resolve(request);
            }
            // A request that got a local id on an earlier attempt may continue where it stopped.
            if (request.mLocalId != null && uploader.updateRequestProgress(request) != null) {
                helper.logEvent(request.mAccountId, request.mId, UploadEventCode.RESUME, null, null);
            }
            final NodeExtended node = uploader.uploadWithMetrics(request, new MeasuredProgressListener() {
                @Override
                void onMeasuredProgress(final long done, final long total) {
                    mListener.onProgress(UploadTask.this, done, total);
                }
            });
            helper.persistNode(request.mAccountId, node);
            request.mNodeId = node.getId();
            request.mState = UploadRequest.State.DONE;
            request.mLastError = null;
            request.mRetryExceptions = 0;
            helper.writeUploadRequest(request);
            helper.logEvent(request.mAccountId, request.mId, UploadEventCode.SUCCESS, null, null);
            mListener.onSuccess(this, node);
        } catch (final ResourceNotFound e) {
            onFailure(request.mParentId != null ? UploadErrorCode.PARENT_NODE_DOES_NOT_EXIST
                    : UploadErrorCode.REQUEST_REJECTED, e);
        } catch (final NoRetryException e) {
            onFailure(UploadErrorCode.REQUEST_REJECTED, e);
        } catch (final CloudDriveException e) {
            onFailure(UploadErrorCode.CLOUD_DRIVE_EXCEPTION, e);
        } catch (final IOException e) {
            onFailure(UploadErrorCode.FILE_NOT_FOUND, e);
        } catch (final CdsPathResolver.InvalidCdsPathException e) {
            onFailure(UploadErrorCode.INVALID_CDS_PATH, e);
        } catch (final RemoteException | OperationApplicationException e) {
            onFailure(UploadErrorCode.REBUILD_EXCEPTION, e);
        } catch (final InterruptedException e) {
            onFailure(null, e);
        } finally {
            mListener.onComplete(this);
            // Asked only once the task is complete: an evaluation would keep a running task and
            // start no new one for its request.
            if (mReevaluate) {
                mListener.onRequestReevaluate();
            }
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        mListener.onCancelled(this);
    }

    /**
     * A cancelled task puts its request back in the queue. Otherwise the error is logged and the
     * request is queued again for a retry after the back-off, or sidelined.
     */
    private void onFailure(final UploadErrorCode errorCode, final Exception e) {
        final UploadRequest request = mUploadRequest;
        // The row is written whether or not the thread was interrupted.
        Thread.interrupted();
        final boolean sidelined;
        if (errorCode == null || isCancelled()) {
            sidelined = false;
            request.mState = UploadRequest.State.QUEUED;
            mUploadProviderHelper.logEvent(request.mAccountId, request.mId, UploadEventCode.INTERRUPTED, null, null);
        } else {
            Log.w(TAG, "Upload of request " + request.mId + " failed: " + errorCode, e);
            request.mLastError = errorCode;
            request.mRetryExceptions++;
            sidelined = errorCode.sidelines(request.mRetryExceptions);
            request.mState = sidelined ? UploadRequest.State.SIDELINED : UploadRequest.State.QUEUED;
            mUploadProviderHelper.logEvent(request.mAccountId, request.mId, UploadEventCode.ERROR, errorCode,
                    e.toString());
        }
        try {
            mUploadProviderHelper.writeUploadRequest(request);
        } catch (RemoteException | OperationApplicationException writeFailure) {
            Log.e(TAG, "Could not write request " + request.mId, writeFailure);
        }
        if (sidelined) {
            mListener.onSidelined(this, errorCode);
        } else {
            mReevaluate = errorCode != null && !isCancelled();
        }
    }

    /** The file's MD5 as lower-case hex. */
    private static String md5(final File file) throws IOException {
        final MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        final InputStream in = new FileInputStream(file);
        try {
            final byte[] buffer = new byte[65536];
            for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                digest.update(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        final StringBuilder hex = new StringBuilder();
        for (final byte b : digest.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
