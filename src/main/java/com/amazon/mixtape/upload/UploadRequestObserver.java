package com.amazon.mixtape.upload;

import android.os.Handler;

import com.amazon.clouddrive.extended.model.NodeExtended;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Manages {@link UploadRequest} data, the requests' state and transmits this
 * to the registered {@link OnUploadRequestStateChangeListener} handlers.
 */
public final class UploadRequestObserver implements OnUploadRequestStateChangeListener {

    /**
     * The UI upload listeners which receive the progress updates and other
     * information about individual upload requests. This is to govern to the
     * foreground listeners.
     */
    final Set<OnUploadRequestStateChangeListener> mUIListeners = new CopyOnWriteArraySet<OnUploadRequestStateChangeListener>();

    /**
     * The background upload listeners which receives the progress updates and
     * other information about individual upload requests. This is to govern to
     * the background listener.
     */
    public final AtomicReference<OnUploadRequestStateChangeListener> mBackgroundListener =
        new AtomicReference<OnUploadRequestStateChangeListener>();

    /***
     * A mapping from an ID of an upload request to the last reported progress.
     */
    final Map<Integer, UploadProgress> mProgresses = new ConcurrentHashMap<Integer, UploadProgress>();

    /**
     * A handler for posting UI jobs.
     */
    private final Handler mMainHandler;

    /** The global last time we sent any progress report. */
    private final AtomicLong mLastNotification = new AtomicLong();

    /** Last time we send progress update for a specific upload request. */
    private final ConcurrentHashMap<UploadRequest, Long> mNotificationTimeMap = new ConcurrentHashMap<UploadRequest, Long>();

    /**
     * The minimum global interval at which to send progress updates. This means
     * we will only update the listeners at 60 fps, to avoid iterating over the
     * list of listeners (from another thread) at high frequency, waking up the
     * main thread.
     */
    private static final long UI_PROGRESS_PUBLICATION_INTERVAL_MS = 16;

    /**
     * The minimum per-upload-request interval at which to send per-request
     * progress updates.
     */
    private final long mPerRequestNotificationInterval;

    /**
     * Creates an observer that posts UI notifications to the given handler.
     */
    public UploadRequestObserver(final Handler pMainHandler) {
        mMainHandler = pMainHandler;

        // 16 ms * 5 = 80 ms between updates for one request.
        mPerRequestNotificationInterval = UI_PROGRESS_PUBLICATION_INTERVAL_MS * 5;
    }

    @Override
    public void onQueued(final UploadRequest pRequest) {
        // Clearing the per-request time makes the next progress update after a re-queue count as
        // the first one.
        mNotificationTimeMap.remove(pRequest);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Stale progress is dropped on the main thread, ahead of any progress runnable
                // posted later for this request.
                mProgresses.remove(pRequest.mId);
                for (final OnUploadRequestStateChangeListener listener : mUIListeners) {
                    listener.onQueued(pRequest);
                }
            }
        });

        // The background listener is called directly on the calling thread, not through the main
        // handler.
        final OnUploadRequestStateChangeListener bgListener = mBackgroundListener.get();
        if (null != bgListener) {
            bgListener.onQueued(pRequest);
        }
    }

    @Override
    public void onUploadProgressUpdate(final UploadRequest pRequest, final long pProgress,
        final long pMaxProgress) {

        // Check if there has been a recent per-request or global update.
        final long now = System.currentTimeMillis();
        final long lastGlobal = mLastNotification.get();
        final Long lastUpload = mNotificationTimeMap.get(pRequest);

        // The first update of a request and its final update (progress equal to max) always pass.
        // Otherwise an update passes once 80 ms have gone by for this request, or once 16 ms have
        // gone by globally and this thread wins the compareAndSet, so only one of several racing
        // threads gets through on the global rule.
        if ((null == lastUpload) || (pProgress == pMaxProgress)
            || ((now - lastUpload) >= mPerRequestNotificationInterval)
            || (((now - lastGlobal) >= UI_PROGRESS_PUBLICATION_INTERVAL_MS) && mLastNotification
                .compareAndSet(lastGlobal, now))) {

            // Records the global time whichever rule let the update through, so the 16 ms global
            // window restarts after any published update.
            mLastNotification.set(now);
            mNotificationTimeMap.put(pRequest, now);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // mProgresses is only read and written inside runnables posted to the main
                    // handler. Those run in posting order, so no extra locking is needed. An
                    // existing entry keeps the max from its first update, and only mProgress
                    // changes.
                    UploadProgress progress = mProgresses.get(pRequest.mId);
                    if (null == progress) {
                        progress = new UploadProgress(pProgress, pMaxProgress);
                        mProgresses.put(pRequest.mId, progress);
                    } else {
                        progress.mProgress = pProgress;
                    }
                    for (final OnUploadRequestStateChangeListener listener : mUIListeners) {
                        listener.onUploadProgressUpdate(pRequest, pProgress, pMaxProgress);
                    }
                }
            });
        }

        // Remove the notification time entry when done.
        if (pProgress == pMaxProgress) {
            // Dropping the entry after the final update means a later update for the same request
            // counts as its first and is published straight away.
            mNotificationTimeMap.remove(pRequest);
        }
        // The background listener gets every update on the calling thread, with no throttling and
        // no handler hop.
        final OnUploadRequestStateChangeListener bgListener = mBackgroundListener.get();
        if (null != bgListener) {
            bgListener.onUploadProgressUpdate(pRequest, pProgress, pMaxProgress);
        }
    }

    @Override
    public void onUploadCompleted(final UploadRequest pRequest, final NodeExtended pResponse) {
        mNotificationTimeMap.remove(pRequest);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgresses.remove(pRequest.mId);
                for (final OnUploadRequestStateChangeListener listener : mUIListeners) {
                    listener.onUploadCompleted(pRequest, pResponse);
                }
            }
        });

        final OnUploadRequestStateChangeListener bgListener = mBackgroundListener.get();
        if (null != bgListener) {
            bgListener.onUploadCompleted(pRequest, pResponse);
        }
    }

    @Override
    public void onUploadBlocked(final UploadRequest pRequest, final Set<String> pBlockers) {
        mNotificationTimeMap.remove(pRequest);
        // Unlike queued, completed and sidelined, a blocked request keeps its entry in
        // mProgresses.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (final OnUploadRequestStateChangeListener listener : mUIListeners) {
                    listener.onUploadBlocked(pRequest, pBlockers);
                }
            }
        });

        final OnUploadRequestStateChangeListener bgListener = mBackgroundListener.get();
        if (null != bgListener) {
            bgListener.onUploadBlocked(pRequest, pBlockers);
        }
    }

    @Override
    public void onUploadSidelined(final UploadRequest pRequest, final UploadErrorCode pCode) {
        mNotificationTimeMap.remove(pRequest);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgresses.remove(pRequest.mId);
                for (final OnUploadRequestStateChangeListener listener : mUIListeners) {
                    listener.onUploadSidelined(pRequest, pCode);
                }
            }
        });

        final OnUploadRequestStateChangeListener bgListener = mBackgroundListener.get();
        if (null != bgListener) {
            bgListener.onUploadSidelined(pRequest, pCode);
        }
    }
}
