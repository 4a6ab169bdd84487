/*
 * Receives completion, or failure with a reason code, per download id.
 */
package com.amazon.drive.Downloader;

public interface IRetryDownloader {
    void onCompletion(final long downloadId);
    void onFailure(final long downloadId, final int reason);
}
