package com.amazon.mixtape.network;

import com.amazon.clouddrive.service.exceptions.CloudDriveException;

/**
 * A callback for a {@link com.amazon.clouddrive.service.android.client.CloudDriveOperation}.
 * @param <Response> The type of the CloudDriveOperation response.
 */
public interface CloudDriveOperationCallback<Response> {
    /**
     * Called when a request is successful.
     * @param response The response from the service.
     */
    void onSuccess(Response response);

    /**
     * Called when a request fails.
     * @param exception The exception from the service.
     */
    void onError(CloudDriveException exception);

}
