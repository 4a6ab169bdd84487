package com.amazon.clouddrive.exceptions;

/**
 * A precondition of the request does not hold (status 412), such as a resume offset that does not
 * match what the service holds.
 */
public class PreConditionFailure extends NoRetryException {

    public PreConditionFailure(final String message) {
        super(message);
    }
}
