package com.amazon.clouddrive.service.exceptions;

import com.amazon.mixtape.service.MetadataSyncException;

/**
 * A failure that sending the same request again will not cure (such as a 4xx status).
 */
public class NoRetryException extends CloudDriveException {

    public NoRetryException(final String message) {
        super(message);
    }

    public NoRetryException(final MetadataSyncException cause) {
        super(cause.getMessage(), cause);
    }
}
