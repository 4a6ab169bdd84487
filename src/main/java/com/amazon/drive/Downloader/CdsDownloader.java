/*
 * Hands a node download to the Android DownloadManager. requestDownload asks
 * getAuthenticatedRequest for a request aimed at the node under the cached content endpoint and
 * carrying the current access token, then sets network, notification and destination options and
 * enqueues it. The response pairs the node id with the DownloadManager id, or with Long.MIN_VALUE
 * when no endpoints are cached.
 */
package com.amazon.drive.Downloader;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.amazon.clouddrive.configuration.Endpoints;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.fragment.SystemDownloadDialogFragment;
import com.amazon.drive.identity.IdentityManager;
import com.amazon.identity.auth.device.api.MAPCallbackErrorException;

import java.util.concurrent.ExecutionException;

public class CdsDownloader implements Downloader {

    private static final String TAG = CdsDownloader.class.toString();

    private final DownloadManager mDownloadManager;
    private final IdentityManager mIdentityManager;

    public CdsDownloader(final DownloadManager downloadManager, final IdentityManager identityManager) {
        mDownloadManager = downloadManager;
        mIdentityManager = identityManager;
    }

    @Override
    public final SystemDownloadDialogFragment.Response requestDownload(final SystemDownloadDialogFragment.Request request, final boolean wifiOnly) {
        Log.d(TAG, "Download request received for" + request.mNodeId + "," + request.mNodeName);

        SystemDownloadDialogFragment.Response response;
        final DownloadManager.Request downloadRequest = getAuthenticatedRequest(request);

        if (downloadRequest == null) {
            Log.e(TAG,"Error getting authenticated request");
            // No endpoints were cached, so nothing is enqueued and Long.MIN_VALUE goes in place of
            // a download id.
            response = new SystemDownloadDialogFragment.Response(request.mNodeId, Long.MIN_VALUE);
        } else {
            // wifiOnly true disallows metered networks, so the download waits for an unmetered
            // connection.
            downloadRequest.setAllowedOverMetered(!wifiOnly)
                    .setTitle(request.mNodeName)
                    .setVisibleInDownloadsUi(true)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            downloadRequest.allowScanningByMediaScanner();
            downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, request.mNodeName);
            // enqueue returns DownloadManager's id for this download, which RetryDownloader uses
            // as its record key.
            long id = mDownloadManager.enqueue(downloadRequest);
            response = new SystemDownloadDialogFragment.Response(request.mNodeId, id);
        }
        return response;
    }

    private DownloadManager.Request getAuthenticatedRequest(final SystemDownloadDialogFragment.Request request) {
        Uri uri = null;
        final Endpoints endpoints = ApplicationScope.getEndpointsCache().getEndpoints();
        if (endpoints != null) {
            // Joins the content endpoint, "nodes" and the node id with double slashes between
            // them.
            uri = Uri.parse(endpoints.mContentEndpoint + "//nodes" + "//" + request.mNodeId);
        }
        DownloadManager.Request downloadRequest = null;
        if (uri != null) {
            downloadRequest = new DownloadManager.Request(uri);

            try {
                // If fetching the token throws, the error is logged and the request is still
                // returned, without this header.
                downloadRequest.addRequestHeader("x-amz-access-token", mIdentityManager.getAccessToken());
            } catch (IdentityManager.NoAccessTokenException | InterruptedException | ExecutionException | MAPCallbackErrorException e) {
                Log.e(TAG, "Exception while retrieving the access token", e);
            }
        }
        return downloadRequest;

    }

}
