/*
 * Immutable holder for the failure category of a device deregistration.
 */
package com.amazon.identity.kcpsdk.auth;

public final class DeregisterDeviceError {
    public final DeregisterDeviceErrorType errorType;

    public DeregisterDeviceError(DeregisterDeviceErrorType errorType) {
        this.errorType = errorType;
    }
}
