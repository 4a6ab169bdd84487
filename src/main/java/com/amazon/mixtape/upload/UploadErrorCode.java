package com.amazon.mixtape.upload;

/**
 * Why an upload attempt failed. The codes are the integers stored in the request's last_error
 * column and the log's ERROR column, so their values must not change.
 */
public enum UploadErrorCode {
    /** The service failed or could not be reached; retried after a back-off. */
    CLOUD_DRIVE_EXCEPTION(1, true),
    /** The request's row could not be read or written back; retried after a back-off. */
    REBUILD_EXCEPTION(2, true),
    /** The parent folder is gone; retried, resolving the request's path on the service again. */
    PARENT_NODE_DOES_NOT_EXIST(3, true),
    /** The local file can no longer be read. */
    FILE_NOT_FOUND(4, false),
    /** The request's path cannot name a folder. */
    INVALID_CDS_PATH(5, false),
    /** The service refused the request; sending it again gives the same answer. */
    REQUEST_REJECTED(6, false);

    /** A retried error sidelines the request once it has failed this many times in a row. */
    static final int MAX_RETRIES = 5;

    final int mCode;
    final boolean mRetryable;

    UploadErrorCode(final int code, final boolean retryable) {
        mCode = code;
        mRetryable = retryable;
    }

    /** Whether a request that failed with this code for the given time in a row is sidelined. */
    final boolean sidelines(final int failures) {
        return !mRetryable || failures >= MAX_RETRIES;
    }

    /** An unknown code gives null. */
    public static UploadErrorCode fromInt(final int code) {
        for (final UploadErrorCode errorCode : values()) {
            if (errorCode.mCode == code) {
                return errorCode;
            }
        }
        return null;
    }
}
