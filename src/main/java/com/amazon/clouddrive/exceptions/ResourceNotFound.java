package com.amazon.clouddrive.exceptions;

/**
 * The service has no such resource (status 404).
 */
public class ResourceNotFound extends NoRetryException {

    public ResourceNotFound(final String message) {
        super(message);
    }
}
