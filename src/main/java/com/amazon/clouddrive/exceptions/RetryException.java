package com.amazon.clouddrive.exceptions;

/**
 * The service failed (a 5xx status); the request may succeed later.
 */
public class RetryException extends CloudDriveException {

    public RetryException(final String message) {
        super(message);
    }
}
