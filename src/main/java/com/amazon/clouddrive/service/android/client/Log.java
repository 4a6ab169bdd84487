/*
 * Sends warnings, each with a throwable, to Android's log under one fixed tag.
 */
package com.amazon.clouddrive.service.android.client;

/**
 * The client's log, under one tag.
 */
final class Log {
    private static final String TAG = "CloudDriveServiceClient";

    private Log() {
    }

    static void w(final String message, final Throwable throwable) {
        android.util.Log.w(TAG, message, throwable);
    }
}
