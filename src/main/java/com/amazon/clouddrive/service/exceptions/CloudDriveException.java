package com.amazon.clouddrive.service.exceptions;

/**
 * A call to the storage service failed.
 */
public class CloudDriveException extends Exception {

    public CloudDriveException(final String message) {
        super(message);
    }

    public CloudDriveException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
