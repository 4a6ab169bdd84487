/*
 * Wraps another Downloader and keeps per-user SharedPreferences records so failed downloads can be
 * requeued. Each queued download id, as a decimal string key, maps to its node id, and retries add
 * a "current_retry_count" key holding the attempt number. onFailure looks up the node and fetches
 * a fresh request through FetchDownloadRequestsTask. DownloadRequestListener then requeues it
 * through requestDownload, moves the count to the new id and deletes the old records. onCompletion
 * and non-retriable failures only delete records.
 */
package com.amazon.drive.Downloader;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.fragment.SystemDownloadDialogFragment;
import com.amazon.drive.task.FetchDownloadRequestsTask;
import com.amazon.drive.task.ListenableTask;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Executors;

public class RetryDownloader implements Downloader, IRetryDownloader {

    static final String TAG = RetryDownloader.class.toString();

    private final Downloader mCdsDownloader;
    /**
     * Held weakly; if it is cleared before a failure arrives, that failure is not retried.
     */
    private final WeakReference<ContentResolver> mContentResolver;
    final SharedPreferences mSharedPreferences;

    public RetryDownloader(final ContentResolver contentResolver, final Downloader cdsDownloader) {
        mContentResolver = new WeakReference<>(contentResolver);
        mCdsDownloader = cdsDownloader;
        mSharedPreferences = ApplicationScope.getUserSpecificSharedPreferences();
    }

    @Override
    public final SystemDownloadDialogFragment.Response requestDownload(final SystemDownloadDialogFragment.Request request, final boolean wifiOnly) {
        final SystemDownloadDialogFragment.Response response = mCdsDownloader.requestDownload(request, wifiOnly);

        if (response.isRequestQueued()) {
            final long downloadId = response.mDownloadId;
            final String nodeId = response.mNodeId;

            // Only queued downloads are recorded, e.g. key "42" mapped to the node id that
            // onFailure later looks up.
            mSharedPreferences.edit().putString(Long.toString(downloadId), nodeId).apply();
        }
        return response;
    }

    @Override
    public final void onCompletion(final long downloadId) {
        removeDownloadRecord(downloadId);
    }

    @Override
    public final void onFailure(final long failedDownloadId, final int reason) {
        // Only unauthorized failures are retried, at most 3 times
        final boolean isRetriable = reason == 401 && getRetryCount(failedDownloadId) < 3;

        // Trace from id 10: each 401 requeues with count 0→1 (id 11), 1→2 (id 12), 2→3 (id 13); a
        // 401 on 13 fails the check and ends here, as does any other reason at once.
        if (!isRetriable) {
            Log.e(TAG, "File not retriable for download id " + failedDownloadId + ", reason " + reason);
            removeDownloadRecord(failedDownloadId);
            return;
        }
        Log.d(TAG, "called retry with download id " + failedDownloadId);

        final String failedNodeId = mSharedPreferences.getString(Long.toString(failedDownloadId), null);

        // Without a stored node there is nothing to refetch, so this returns without touching any
        // records.
        if (failedNodeId == null) {
            Log.e(TAG, "Node id was null for download id " + failedDownloadId);
            return;
        }
        Log.d(TAG, "Matching Node id is " + failedNodeId);

        final ContentResolver contentResolver = mContentResolver.get();

        if (contentResolver == null) {
            Log.e(TAG, "Content Resolver is null while trying to download node id " + failedNodeId);
        } else {
            final FetchDownloadRequestsTask mFetchDownloadRequestsTask = new FetchDownloadRequestsTask(contentResolver, new String[]{failedNodeId});
            mFetchDownloadRequestsTask.setListener(new DownloadRequestListener(failedDownloadId));
            // The task runs on the shared AsyncTask pool and passes the node's request to the
            // listener, which requeues it.
            mFetchDownloadRequestsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    final class DownloadRequestListener implements ListenableTask.TaskListener<List<SystemDownloadDialogFragment.Request>>{

        long mFailedDownloadId;

        public DownloadRequestListener(final long failedDownloadId) {
            this.mFailedDownloadId = failedDownloadId;
        }

        @Override
        public final void onProgress(final float progressRatio) {}

        @Override
        public final void onResult(
                final List<SystemDownloadDialogFragment.Request> requests) {
            Executors.newCachedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // Exactly one request is expected for the single node id asked for; zero or
                    // several retry nothing and leave the old record.
                    if (requests.isEmpty()) {
                        Log.e(TAG, "Requests cannot be empty");
                    } else if (requests.size() != 1) {
                        Log.e(TAG, "Requests cannot be greater than 1");
                    } else {
                        final SystemDownloadDialogFragment.Request retriedRequest = requests.get(0);
                        final int currentRetryCount = getRetryCount(mFailedDownloadId);

                        // Going through this class's requestDownload records the new id and node;
                        // passing true limits retries to unmetered networks.
                        final long retryDownloadId = requestDownload(retriedRequest, true).mDownloadId;
                        // The count read from the failed id is stored plus one under the new id,
                        // so it follows the download across ids.
                        mSharedPreferences.edit().putInt(getCurrentRetryCountKey(retryDownloadId), currentRetryCount + 1).apply();

                        //We need to remove the previous records cached as they have new id associated
                        removeDownloadRecord(mFailedDownloadId);
                    }
                }
            });
        }
    }


    /**
     * Ids with no stored count read as 0, so a first failure always passes the count check.
     */
    final int getRetryCount(final long failedDownloadId) {
        return mSharedPreferences.getInt(getCurrentRetryCountKey(failedDownloadId), 0);
    }

    final void deleteRetryCount(final long failedDownloadId) {
        mSharedPreferences.edit().remove(getCurrentRetryCountKey(failedDownloadId)).apply();
    }

    /**
     * Clears both keys for the id; called on completion, on a non-retriable failure and after a
     * requeue.
     */
    private void removeDownloadRecord(final long downloadId) {
        mSharedPreferences.edit().remove(Long.toString(downloadId)).apply();
        deleteRetryCount(downloadId);
    }

    static String getCurrentRetryCountKey(final long id) {
        return "current_retry_count" + id;
    }
}
