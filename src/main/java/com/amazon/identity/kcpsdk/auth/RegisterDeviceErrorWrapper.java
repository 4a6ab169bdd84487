package com.amazon.identity.kcpsdk.auth;

/**
 * Wraps an error for device registration.
 */
public final class RegisterDeviceErrorWrapper {
    public final RegisterDeviceErrorType errorType;

    /**
     * The type is stored as given, with no null check.
     */
    public RegisterDeviceErrorWrapper(RegisterDeviceErrorType type) {
        errorType = type;
    }
}
