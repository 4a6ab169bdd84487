package com.amazon.clouddrive.handlers;

import com.amazon.clouddrive.model.CloudDriveRequest;

/**
 * Receives the outcome of a call run on the client's executor.
 */
public interface AsyncHandler {

    void onSuccess(CloudDriveRequest request, Object response);

    void onError(CloudDriveRequest request, Exception exception);

    void onCanceled(CloudDriveRequest request);
}
