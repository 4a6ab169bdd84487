package com.amazon.mixtape.upload;

import com.amazon.clouddrive.extended.model.NodeExtended;

import java.util.Set;

/**
 * Listener notified of state changes and progress of an {@link UploadRequest}.
 *
 */
public interface OnUploadRequestStateChangeListener {

    /**
     * Notifies that the {@link UploadRequest} was queued.
     */
    void onQueued(UploadRequest request);

    /**
     * Notifies that uploading the {@link UploadRequest} has been blocked.
     * @param request the request
     * @param condition the conditions blocking the upload
     */
    void onUploadBlocked(UploadRequest request, Set<String> condition);

    /**
     * Notifies that the upload of the {@link UploadRequest} was completed.
     * @param request the {@link UploadRequest} which was completed
     * @param node represents the details of the node which was uploaded
     */
    void onUploadCompleted(UploadRequest request, NodeExtended node);

    /**
     * Notifies that the upload has made progress such that the current and total bytes have
     * been updated.
     * @param request the {@link UploadRequest} with the progress update
     * @param totalBytesUploaded total number of bytes uploaded including this set
     * @param totalBytesExpected total number of bytes to upload
     */
    void onUploadProgressUpdate(UploadRequest request, long totalBytesUploaded, long totalBytesExpected);

    /**
     * Notifies that the {@link UploadRequest} has been unable to continue uploading and has
     * been sidelined.
     * @param request the {@link UploadRequest} which was placed in a sideline
     * @param uploadErrorCode the {@link UploadErrorCode} which caused the upload to be sidelined
     */
    void onUploadSidelined(UploadRequest request, UploadErrorCode uploadErrorCode);
}
