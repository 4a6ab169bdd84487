/*
 * Queues a batch of downloads on a background task and reports which node ids were queued and
 * which failed. The constructor wraps a CdsDownloader, built on the Android DownloadManager, in a
 * RetryDownloader. doInBackground then calls queueRequests, which hands each request to a thread
 * pool and blocks on a latch sized to the request count. Each worker records its outcome through
 * the synchronized onRequestSuccess or onRequestFailure. These add the node id to a shared list
 * and count the latch down, and the returned Result holds copies of both lists.
 */
package com.amazon.drive.task;

import android.app.DownloadManager;
import android.content.Context;
import android.util.Log;

import com.amazon.drive.Downloader.CdsDownloader;
import com.amazon.drive.Downloader.Downloader;
import com.amazon.drive.Downloader.RetryDownloader;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.fragment.SystemDownloadDialogFragment;
import com.amazon.drive.identity.IdentityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QueueSystemDownloadTask extends ListenableTask
{
    private static String TAG = QueueSystemDownloadTask.class.toString();

    private final List<SystemDownloadDialogFragment.Request> mRequests;
    /**
     * Both id lists are written from pool threads and read by queueRequests, so every access to
     * them goes through this task's monitor.
     */
    private final List<String> mFailedNodeIds = new ArrayList<>();
    private final List<String> mSuccessNodeIds = new ArrayList<>();
    /**
     * One pool per task, sized to the processor count: a device with 4 cores issues at most 4
     * download requests at once, and queueRequests shuts the pool down before returning.
     */
    private final ExecutorService mExecutorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    private final boolean mWiFiOnly;
    private final CountDownLatch mCountdownLatch;

    /**
     * Returned from doInBackground; both lists are copies made when queueRequests finished, so
     * later worker activity cannot change them.
     */
    public static final class Result
    {
        public final List<String> mSuccessNodeIds;
        public final List<String> mFailedNodeIds;

        private Result(final List<String> successNodeIds, final List<String> failedNodeIds)
        {
            this.mSuccessNodeIds = successNodeIds;
            this.mFailedNodeIds = failedNodeIds;
        }
    }

    private final Downloader mDownloader;

    public QueueSystemDownloadTask(
            final Context context,
            final List<SystemDownloadDialogFragment.Request> requests,
            final boolean wiFiOnly)
    {
        this.mRequests = requests;
        // The count equals the number of requests and each worker counts down once, so await
        // returns only after every request has an outcome; an empty list gives a count of zero, an
        // immediate return and a Result with two empty lists.
        this.mCountdownLatch = new CountDownLatch(mRequests.size());
        this.mWiFiOnly = wiFiOnly;

        final DownloadManager androidSystemDownloadManager
                = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        final IdentityManager identityManager = ApplicationScope.getIdentityManager();

        final Downloader rawDownloader = new CdsDownloader(androidSystemDownloadManager, identityManager);

        this.mDownloader = new RetryDownloader(context.getContentResolver(), rawDownloader);
    }

    @Override
    protected Object doInBackground(final Object[] params)
    {
        return queueRequests();
    }

    /**
     * Synchronously send download requests through the {@link Downloader}.
     *
     * @return R(successNodeIds, failedNodeIds)
     */
    private Result queueRequests()
    {
        try
        {
            for (final SystemDownloadDialogFragment.Request request : mRequests)
            {
                mExecutorService.submit(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        boolean queued = false;
                        try
                        {
                            // A RuntimeException from the downloader is logged and treated as not
                            // queued, so the latch is still counted down; if it escaped run, that
                            // request would never count down and await would block.
                            queued = mDownloader.requestDownload(request, mWiFiOnly).isRequestQueued();
                        }
                        catch (final RuntimeException e)
                        {
                            Log.e(TAG, "Download request threw", e);
                        }
                        if (queued)
                        {
                            onRequestSuccess(request);
                        }
                        else
                        {
                            onRequestFailure(request);
                        }
                    }
                });
            }
            mCountdownLatch.await();
        }
        catch (final InterruptedException e)
        {
            Log.e(TAG, "Awaiting download requests to be queued", e);
            // After an interrupt, any request not yet recorded as a success or failure is reported
            // as failed, so the Result still accounts for it.
            synchronized (this)
            {
                for (final SystemDownloadDialogFragment.Request request : mRequests)
                {
                    // Matching is by node id, so a request whose id is already in either list,
                    // even one recorded for another request with the same id, is not added again.
                    if (!mSuccessNodeIds.contains(request.mNodeId)
                            && !mFailedNodeIds.contains(request.mNodeId))
                    {
                        onRequestFailure(request);
                    }
                }
            }
        }
        // shutdown accepts no new tasks but lets any already submitted finish on their threads.
        mExecutorService.shutdown();
        // Result holds copies of this task's lists, taken under the task's lock.
        synchronized (this)
        {
            return new Result(new ArrayList<>(mSuccessNodeIds), new ArrayList<>(mFailedNodeIds));
        }
    }

    /**
     * Synchronized so adds from several pool threads do not interleave; counting down after the
     * add means the id is already in the list by the time await can return and the Result is
     * copied.
     */
    private synchronized void onRequestSuccess(final SystemDownloadDialogFragment.Request request)
    {
        Log.d(TAG, "Request succeeded" + request.mNodeId + "," + request.mNodeName);
        mSuccessNodeIds.add(request.mNodeId);
        mCountdownLatch.countDown();
    }

    private synchronized void onRequestFailure(final SystemDownloadDialogFragment.Request request)
    {
        Log.e(TAG, "Request failed" + request.mNodeId + "," + request.mNodeName);
        mFailedNodeIds.add(request.mNodeId);
        mCountdownLatch.countDown();
    }
}
