package com.amazon.clouddrive.handlers;

/**
 * Told how many bytes of a transfer are done.
 */
public interface ProgressListener {

    void onProgress(long done, long total);
}
