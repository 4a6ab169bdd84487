/*
 * Single operation for queueing a node download, optionally limited to unmetered networks.
 */
package com.amazon.drive.Downloader;

import com.amazon.drive.fragment.SystemDownloadDialogFragment;

public interface Downloader {
    SystemDownloadDialogFragment.Response requestDownload(SystemDownloadDialogFragment.Request request, boolean wifiOnly);
}
