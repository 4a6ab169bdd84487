package com.amazon.clouddrive.service.exceptions;

/**
 * A request was refused before it was sent: a required value is missing or wrong.
 */
public class InvalidParameter extends CloudDriveException {

    public InvalidParameter(final String message) {
        super(message);
    }
}
