package com.amazon.identity.kcpsdk.common;

/**
 * Device registration service errors, with the code the error element carries.
 */
public enum FIRSErrorType {
    FIRSErrorTypeCustomerNotFound("CustomerNotFound"),
    FIRSErrorTypeDeviceAlreadyRegistered("DeviceAlreadyRegistered"),
    FIRSErrorTypeDuplicateAccountName("DuplicateAccountName"),
    FIRSErrorTypeInternalError("InternalError"),
    FIRSErrorTypeInvalidAccountFound("InvalidAccountFound"),
    FIRSErrorTypeUnrecognized(null);

    public final String mErrorCode;

    FIRSErrorType(String errorCode) {
        mErrorCode = errorCode;
    }
}
