package com.amazon.clouddrive.exceptions;

/**
 * The service refused the request (a 4xx status); sending it again gives the same answer.
 */
public class NoRetryException extends CloudDriveException {

    public NoRetryException(final String message) {
        super(message);
    }
}
