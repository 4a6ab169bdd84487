/*
 * Maps the integer event codes stored in the upload log to named constants. fromInt scans every
 * constant and returns null for an unknown code.
 */
package com.amazon.mixtape.upload;

/**
 * @hide
 */
public enum UploadEventCode {
    SUCCESS(1), RESUME(2), ERROR(3), INTERRUPTED(4), BACK_OFF(5);

    final int mCode;

    UploadEventCode(int code) {
        mCode = code;
    }

    public static UploadEventCode fromInt(int code) {
        for (UploadEventCode uploadEventCode : values()) {
            if (uploadEventCode.mCode == code) {
                return uploadEventCode;
            }
        }
        return null;
    }
}
