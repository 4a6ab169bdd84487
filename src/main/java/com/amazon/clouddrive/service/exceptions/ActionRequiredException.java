package com.amazon.clouddrive.service.exceptions;

import java.io.IOException;

/**
 * The connection to the service failed; the caller decides whether to try again.
 */
public class ActionRequiredException extends CloudDriveException {

    public ActionRequiredException(final String message, final IOException cause) {
        super(message, cause);
    }
}
