package com.amazon.mixtape.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.amazon.clouddrive.service.android.client.CloudDriveServiceClient;
import com.amazon.clouddrive.service.exceptions.CloudDriveException;
import com.amazon.clouddrive.service.model.ListNodeRequest;
import com.amazon.mixtape.account.AccountContextFactory;
import com.amazon.mixtape.metrics.MixtapeMetric;
import com.amazon.mixtape.metrics.MixtapeMetricRecorder;
import com.amazon.mixtape.metrics.NoOpMixtapeMetricRecorder;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This is the parent class for any custom MetadataSyncService implementation.
 */
@SuppressWarnings({"PMD.AvoidSynchronizedAtMethodLevel", "PMD.CommentRequired", "PMD.GuardLogStatement"})
public abstract class MetadataSyncService extends Service {
    /**
     * Default hourly sync interval.
     */
    private static final int HOURLY = 3600000;

    /**
     * Indicates that the service is idling and awaiting further instructions.
     */
    public static final int STATE_IDLE = 0;

    /**
     * Indicates that the service is currently running.
     */
    public static final int STATE_RUNNING = 1;

    /**
     * Indicates that an error has occurred and the service has stopped running.
     */
    public static final int STATE_ERRORED = 2;

    private static final String TAG = MetadataSyncService.class.getSimpleName();

    /**
     * Stops syncing from occurring on a recurring basis.
     */
    public static final String START_ACTION_STOP_REPEAT_SYNC = "STOP_SYNC";

    /**
     * This action causes the service to run one sync at full priority.
     */
    public static final String START_ACTION_SYNC_NOW = "SYNC_NOW";

    /**
     * This action causes the service to run one sync at full priority and then schedule it to repeat in the future.
     */
    public static final String START_ACTION_SYNC_NOW_AND_REPEAT = "SYNC_NOW_AND_REPEAT";

    /**
     * This action clears the local metadata for the account.
     */
    public static final String START_ACTION_CLEAR_ACCOUNT = "CLEAR_ACCOUNT";

    /**
     * This extra defines the account ID for which this action is being issued.
     */
    public static final String START_EXTRA_ACCOUNT_ID = "ACCOUNT_ID";

    /**
     * This extra defines the recurring schedule for recurring syncs.
     */
    public static final String START_EXTRA_SYNC_INTERVAL = "SYNC_INTERVAL";

    /**
     * This extra is a boolean that allows background operations to be controlled by the parent service.
     */
    public static final String START_EXTRA_IS_BACKGROUND = "IS_BACKGROUND";

    // Static, so all service instances share it. It is keyed by account id and holds at most one
    // worker per account. Every access synchronizes on the map itself.
    private static final HashMap<String, AccountWorkerThread> mAccountWorkerThreads =
            new HashMap<String, AccountWorkerThread>();

    private final AtomicInteger mState = new AtomicInteger(STATE_IDLE);
    private final MetadataSyncService.LocalBinder mBinder = new MetadataSyncService.LocalBinder();
    // Percentage on a 0 to 100 scale. It is written by the worker's progress tracker and read in
    // notifyProgress.
    private double mProgress = 0;

    /**
     * Holds the start ids needed for shutting down the service.
     */
    private Set<Integer> mActiveStartIds = new HashSet<Integer>();

    /**
     * This holds the most recent start ID for shutdown cleanup.
     */
    private volatile int mMostRecentStartId;

    /**
     * Processes a new connection with this service.
     *
     * @param intent This intent object.
     * @return The service binder.
     */
    public IBinder onBind(final Intent intent) {
        return mBinder;
    }

    /**
     * A static method to generate an intent for sync now action.
     *
     * @param ctx               - The application context
     * @param metadataSyncClass - The class of the MetadataService
     * @return The requested intent
     */
    public static Intent newSyncNowIntent(final Context ctx, final Class<?> metadataSyncClass) {
        final Intent intent = new Intent(ctx, metadataSyncClass);
        intent.setAction(START_ACTION_SYNC_NOW);
        return intent;
    }

    /**
     * A static method to generate an intent for sync now and repeat action.
     *
     * @param ctx               The application context.
     * @param metadataSyncClass The class of the MetadataService.
     * @param syncInterval      The interval at which to run the sync.
     * @param isRunInBackground This defines whether the sync should be run in the background.
     * @return The requested intent.
     */
    public static Intent newSyncNowAndRepeatIntent(final Context ctx,
                                                   final Class<?> metadataSyncClass,
                                                   final long syncInterval,
                                                   final boolean isRunInBackground) {
        final Intent intent = new Intent(ctx, metadataSyncClass);
        intent.setAction(START_ACTION_SYNC_NOW_AND_REPEAT);
        intent.putExtra(START_EXTRA_SYNC_INTERVAL, syncInterval);
        intent.putExtra(START_EXTRA_IS_BACKGROUND, isRunInBackground);
        return intent;
    }

    /**
     * A static method to generate an intent for stop repeat action.
     *
     * @param ctx               The application context.
     * @param metadataSyncClass The class of the MetadataService.
     * @return The requested intent.
     */
    public static Intent newStopRepeatSyncIntent(final Context ctx, final Class<?> metadataSyncClass) {
        final Intent intent = new Intent(ctx, metadataSyncClass);
        intent.setAction(START_ACTION_STOP_REPEAT_SYNC);
        return intent;
    }

    /**
     * A static method to generate an intent for clearing local metadata.
     *
     * @param ctx               The application context.
     * @param metadataSyncClass The class of the MetadataService.
     * @param accountId         The account whose local metadata is cleared.
     * @return The requested intent.
     */
    public static Intent newClearAccountIntent(final Context ctx,
                                               final Class<?> metadataSyncClass,
                                               final String accountId) {
        final Intent intent = new Intent(ctx, metadataSyncClass);
        intent.setAction(START_ACTION_CLEAR_ACCOUNT);
        intent.putExtra(START_EXTRA_ACCOUNT_ID, accountId);
        return intent;
    }

    protected abstract CloudDriveServiceClient getCloudDriveServiceClient(String accountId);

    /**
     * This is the authority string for the CloudNodeProvider handling local metadata storage.
     *
     * @return The provider authority
     */
    protected abstract String getCloudNodesProviderAuthority();

    protected boolean getSyncProgressEnabled() {
        return false;
    }

    protected List<ListNodeRequest> getPartialSyncListNodeRequests() {
        return null;
    }

    /**
     * This method returns the recorder used for sync metrics.
     * <p/>
     * If not overridden, this method will return a NoOpMixtapeMetricRecorder.
     *
     * @return The metrics recorder.
     */
    @SuppressWarnings({"PMD.ShortMethodName"})
    protected MixtapeMetricRecorder getMixtapeMetricsRecorder() {
        // A new recorder is returned on every call, so run() and run(db) each get their own
        // instance.
        return new NoOpMixtapeMetricRecorder();
    }

    private MetadataStore getChangesStore(final String accountId, final SQLiteDatabase db) {
        return new CloudMetadataStore(getApplicationContext(), getCloudNodesProviderAuthority(), accountId, db);
    }

    protected abstract String getCurrentAccountId();

    /**
     * Interrupts all running sync threads.
     */
    public void onDestroy() {
        Log.v(TAG, "Shutting down sync threads - onDestroy().");
        // Interrupts every worker in the shared map, not only the ones this instance started.
        synchronized (mAccountWorkerThreads) {
            for (final MetadataSyncService.AccountWorkerThread accountWorkerThread : mAccountWorkerThreads.values()) {
                accountWorkerThread.interrupt();
            }
        }
    }

    /**
     * Removes the reference to the worker thread from the map. This should be one of the last actions thread complete.
     *
     * @param accountId The account id for the thread that needs to be cleaned up.
     */
    private void cleanUpMap(final String accountId) {
        synchronized (mAccountWorkerThreads) {
            mAccountWorkerThreads.remove(accountId);
            // IDLE is reported only once no account has a worker left.
            if (0 == mAccountWorkerThreads.size()) {
                updateState(STATE_IDLE);
            }
        }
    }

    // An IOException from close is logged rather than thrown, so it cannot replace an exception
    // already leaving a finally block.
    private void closeStore(final MetadataStore mChangesStore) {
        try {
            if (null != mChangesStore) {
                mChangesStore.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Exception thrown while attempting to close the metadata store.", e);
        }
    }

    /**
     * Processes the start action associated with this service.
     *
     * @param intent  This intent object.
     * @param flags   The request flags.
     * @param startId The request ID.
     * @return <code>START_NOT_STICKY</code>
     */
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Registered before any branch runs, so a quick finishStartId from another start cannot
        // stop the service while this request is still pending.
        addActiveStartId(startId);
        if (null == intent) {
            // A null intent carries no action, so its start id is finished at once and cannot keep
            // the service alive.
            finishStartId(startId);
        } else {
            final String action = intent.getAction();
            Log.v(TAG, "MetadataSyncService intent received: " + action);

            if (START_ACTION_STOP_REPEAT_SYNC.equals(action)) {
                Log.v(TAG, "Unscheduling metadata sync - " + startId);
                stopSync();
                finishStartId(startId);
            } else if (START_ACTION_SYNC_NOW.equals(action)) {
                Log.v(TAG, "Initializing Sync - " + startId);
                startSync(startId);
            } else if (START_ACTION_SYNC_NOW_AND_REPEAT.equals(action)) {
                Log.v(TAG, "Scheduling metadata sync - " + startId);
                setSyncSchedule(intent);
                finishStartId(startId);
            } else if (START_ACTION_CLEAR_ACCOUNT.equals(action)) {
                Log.v(TAG, "Clearing account metadata - " + startId);
                final String accountId = intent.getStringExtra(START_EXTRA_ACCOUNT_ID);
                clearAccount(accountId, startId);
            }
        }

        // The system does not recreate the service on its own after killing it; scheduled syncs
        // arrive through the alarm instead.
        return START_NOT_STICKY;
    }

    // Synchronized with finishStartId so that adding an id and checking for an empty set never
    // interleave.
    private synchronized void addActiveStartId(final int startId) {
        mActiveStartIds.add(startId);
        // Service must have the highest start id that ever started to make sure that no running sync gets interrupted.
        mMostRecentStartId = startId;
    }

    private synchronized void finishStartId(final int startId) {
        mActiveStartIds.remove(startId);

        if (mActiveStartIds.isEmpty()) {
            // Runs only when no start id is still active. Passing the newest id keeps a start
            // delivered in the meantime from being cut off.
            stopSelf(mMostRecentStartId);
        }
    }

    // The join and the clear run on their own thread, so onStartCommand never blocks on a sync
    // that is finishing.
    private void clearAccount(final String account, final int startId) {
        synchronized (mAccountWorkerThreads) {
            //remove the worker thread
            final AccountWorkerThread accountWorkerThread = mAccountWorkerThreads.remove(account);
            // signal it to terminate if it is not inactive
            if (null != accountWorkerThread) {
                accountWorkerThread.interrupt();
            }

            //process the clear in the background behind the worker thread
            final Thread clearThread = new Thread("AccountClearWorker") {
                public void run() {
                    if (null != accountWorkerThread) {
                        try {
                            //wait for the worker thread to complete
                            accountWorkerThread.join();
                        } catch (InterruptedException e) {
                            Log.e(TAG, "Exception thrown while waiting to join sync thread.", e);
                        }
                    }
                    final ClearMetadataTask clearMetadataTask = new ClearMetadataTask(account);
                    try {
                        AccountContextFactory.getContextForAccountId(getApplicationContext(), account)
                                .runInMetadataContext(clearMetadataTask);
                    } catch (InterruptedException ie) {
                        // Restores the interrupt flag that the catch consumed.
                        Thread.currentThread().interrupt();
                        // finally will be called without this
                        return;
                    } catch (MetadataSyncException e) {
                        Log.e(TAG, "Failed to clear metadata for account.", e);
                        // finally called without this
                        return;
                    } catch (CloudDriveException e) {
                        Log.e(TAG, "Failed with a client exception. Not expected to be possible while clearing.", e);
                        // finally will be called without this
                        return;
                    } finally {
                        // signal the end of the startId
                        finishStartId(startId);
                    }
                }
            };
            clearThread.start();
        }
    }

    private void stopSync() {
        final PendingIntent syncPendingIntent = getScheduleSyncIntent();
        final AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(syncPendingIntent);
    }

    private void startSync(final int startId) {
        final String accountId = getCurrentAccountId();
        // With no current account there is nothing to sync, so the request ends immediately.
        if (null == accountId || "".equals(accountId)) {
            finishStartId(startId);
        } else {
            synchronized (mAccountWorkerThreads) {
                AccountWorkerThread accountWorkerThread = mAccountWorkerThreads.get(accountId);

                // A second sync request for an account that is already syncing is finished at
                // once. The running worker keeps and releases its own start id.
                if (null == accountWorkerThread) {
                    accountWorkerThread = new AccountWorkerThread(accountId, startId);
                    accountWorkerThread.start();
                    // The put comes after start, but the worker's cleanUpMap needs the same lock.
                    // The entry therefore cannot be removed before it is added.
                    mAccountWorkerThreads.put(accountId, accountWorkerThread);
                } else {
                    finishStartId(startId);
                }
            }
        }
    }

    private void setSyncSchedule(final Intent intent) {
        // Read as a long, with the int default widened. HOURLY is 3,600,000 ms, which is 60
        // minutes.
        final long refreshInterval = intent.getLongExtra(START_EXTRA_SYNC_INTERVAL, HOURLY);
        // A missing extra means background mode, which uses the inexact alarm below.
        final boolean isRunInBackground = intent.getBooleanExtra(START_EXTRA_IS_BACKGROUND, true);
        final PendingIntent syncPendingIntent = getScheduleSyncIntent();
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (isRunInBackground) {
            // The first alarm fires right away. ELAPSED_REALTIME does not wake a sleeping device.
            // Inexact repeating lets the system batch the alarm with others.
            am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
                    refreshInterval, syncPendingIntent);
        } else {
            am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), refreshInterval,
                    syncPendingIntent);
        }
    }

    private PendingIntent getScheduleSyncIntent() {
        final Intent intent = getSyncNowIntent();
        // AlarmManager matches alarms by Intent equality (action and component). This lets
        // stopSync cancel what setSyncSchedule registered. FLAG_CANCEL_CURRENT replaces any
        // earlier PendingIntent for the same intent.
        final PendingIntent syncPendingIntent = PendingIntent.getService(getApplicationContext(), -1,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        return syncPendingIntent;
    }

    private Intent getSyncNowIntent() {
        final Intent intent = new Intent(getApplicationContext(), getClass());
        intent.setAction(START_ACTION_SYNC_NOW);
        return intent;
    }

    // IDLE is accepted only from RUNNING, so an ERRORED state is kept when the last worker removes
    // itself. Other states notify observers only on a real change.
    private void updateState(final int newState) {
        boolean changed = true;
        if (STATE_IDLE == newState) {
            changed = mState.compareAndSet(STATE_RUNNING, STATE_IDLE);
        } else {
            int oldState = mState.getAndSet(newState);
            if (oldState == newState) {
                changed = false;
            }
        }

        if (changed) {
            mBinder.notifyStateChange();
        }
    }

    // With notify false, the value is stored silently; the constructor uses this to reset to 0.
    private void updateProgress(double progress, boolean notify) {
        mProgress = progress;
        if (notify) {
            mBinder.notifyProgress();
        }
    }

    private class ClearMetadataTask implements AccountContextFactory.MetadataTask {

        private final String mAccountId;

        public ClearMetadataTask(final String accountId) {
            mAccountId = accountId;
        }

        public void run(final SQLiteDatabase db) throws MetadataSyncException {
            final MetadataStore changesStore = getChangesStore(mAccountId, db);
            try {
                changesStore.clearStore();
            } finally {
                closeStore(changesStore);
            }
        }
    }

    // Turns item counts into a 0 to 100 percentage and pushes each update to progress observers.
    class MetadataSyncProgress implements MetadataFetcherProgressObserver {
        private double mPreviousProgress = 0;
        private long mTotalCount = 0;
        private long mCurrentCount = 0;

        public MetadataSyncProgress() {
            updateProgress(mPreviousProgress, false);
        }

        @Override
        public void setTotalCount(long count) {
            mTotalCount = count;
        }

        @Override
        public void setCurrentCount(long count) {
            mCurrentCount = count;
        }

        @Override
        public void updateCurrentCount(long increaseBy) {
            mCurrentCount += increaseBy;
            updateProgress(getProgress(), true);
        }

        @Override
        public void notifyComplete() {
            // The only place progress reaches exactly 100.
            updateProgress(100, true);
        }


        /**
         * Example: total 200 and current 50 give 25. A total of 0 gives 0.
         */
        double getProgress() {
            double newProgress = 0;
            if (mTotalCount != 0) {
                newProgress = (double) mCurrentCount / mTotalCount * 100.0;
            }

            // To prevent hitting the 100 mark in the middle of a sync we always get half-way
            // between our current position and the end
            if (!(newProgress < 100)) {
                double progressLeft = 100 - mPreviousProgress;
                newProgress = mPreviousProgress + (progressLeft / 2);
            }



            mPreviousProgress = newProgress;
            return newProgress;
        }
    }

    /**
     * This interface defines the callback for MetadataSyncService state changes.
     */
    public interface MetadataSyncServiceStateObserver {

        /**
         * This method is used to propagate any state changes in the sync service to all state observers. States are
         * defined as STATE_*
         *
         * @param state The new state.
         */
        void onMetadataSyncServiceStateChanged(int state);

    }

    @SuppressWarnings({"PMD.UnusedLocalVariable", "PMD.CompareObjectsWithEquals"})
    public interface MetadataSyncProgressObserver {
        /**
         * This method is used to update an observer with the syncronizations current progress
         *
         * @param newProgress New value of progress
         * @param maxProgress Maximum value that will be passed into newProgress
         */
        void onProgressChanged(double newProgress, double maxProgress);
    }

    // Runs one account's sync. run() handles outcomes and cleanup, while run(db) does the fetch
    // inside the account's metadata context.
    private class AccountWorkerThread extends Thread implements AccountContextFactory.MetadataTask {
        private final String mAccountId;
        private final int mStartId;

        private AccountWorkerThread(final String accountId, final int startId) {
            super("MetadataSyncWorker");
            mAccountId = accountId;
            mStartId = startId;
            // 3 is below Thread.NORM_PRIORITY (5), so the sync yields to foreground work.
            this.setPriority(3);
        }

        public void run() {
            Log.v(TAG, "Sync Running - " + mStartId);
            final MixtapeMetricRecorder metricsRecorder = getMixtapeMetricsRecorder();
            final MixtapeMetric.Event event = new MixtapeMetric.Event("MixtapeSync");
            event.setCount(1);
            try {
                AccountContextFactory.getContextForAccountId(getApplicationContext(), mAccountId)
                        .runInMetadataContext(this);
            } catch (CloudDriveException cde) {
                Log.e(TAG, "Exception occurred while fetching the changes - " + mStartId, cde);
                event.errored();
                updateState(STATE_ERRORED);
                finishStartId(mStartId);
            } catch (MetadataSyncException mse) {
                Log.e(TAG, "Exception occurred while syncing the changes - " + mStartId, mse);
                updateState(STATE_ERRORED);
                event.errored();
                finishStartId(mStartId);
            } catch (InterruptedException ie) {
                Log.d(TAG, "Received interrupt. Stopping fetch - " + mStartId, ie);
                updateState(STATE_ERRORED);
                event.errored();
                finishStartId(mStartId);
            } catch (RuntimeException e) {
                event.errored();
                // Rethrown after marking the event errored. The finally block still records the
                // metric and removes the map entry.
                throw e;
            } finally {
                metricsRecorder.addMetric(event);
                //clean up the reference in the map.
                cleanUpMap(mAccountId);
            }
        }

        @Override
        public void run(final SQLiteDatabase db) throws CloudDriveException, MetadataSyncException,
                InterruptedException {
            MetadataFetcherProgressObserver progress = null;
            MetadataStore mChangesStore = null;
            MetadataFetcher fetcher = null;
            MixtapeMetricRecorder metricsRecorder = getMixtapeMetricsRecorder();
            try {
                // Set before the store is opened, so observers see RUNNING for the whole attempt,
                // including its failures.
                updateState(STATE_RUNNING);

                mChangesStore = getChangesStore(mAccountId, db);

                // Progress stays null when the subclass keeps progress reporting off.
                if (getSyncProgressEnabled()) {
                    progress = new MetadataSyncProgress();
                }

                final DatabaseSizeMetrics databaseSizeMetrics =
                        new DatabaseSizeMetrics(getApplicationContext(), mChangesStore, metricsRecorder);

                fetcher = new MetadataFetcher(
                        getCloudDriveServiceClient(mAccountId),
                        mChangesStore,
                        getPartialSyncListNodeRequests(),
                        progress,
                        metricsRecorder,
                        databaseSizeMetrics);
                fetcher.fetch();
                // The start id is released only after a successful fetch. On CloudDriveException,
                // MetadataSyncException or InterruptedException, the outer run() releases it instead.
                finishStartId(mStartId);
                Log.v(TAG, "Sync Completed - " + mStartId);

            } finally {
                // Runs even when the fetch throws. closeStore tolerates a null store if
                // getChangesStore failed.
                closeStore(mChangesStore);
            }
        }
    }

    /**
     * This class allows other objects to query this service for its current state and attach a listener for state
     * changes.
     */
    public class LocalBinder extends Binder {
        /**
         * Copy-on-write sets let observers register or unregister from other threads while the
         * worker iterates during a notify. Duplicate registrations are ignored.
         */
        private final Set<MetadataSyncServiceStateObserver> mStateObservers =
                new CopyOnWriteArraySet<MetadataSyncServiceStateObserver>();

        private final Set<MetadataSyncProgressObserver> mProgressObservers =
                new CopyOnWriteArraySet<MetadataSyncProgressObserver>();

        /**
         * Provides access to the service class.
         *
         * @return The containing service.
         */
        public MetadataSyncService getService() {
            return MetadataSyncService.this;
        }

        /**
         * Provides access to the current state.
         *
         * @return The current state.
         */
        public int getCurrentState() {
            return mState.get();
        }

        void notifyStateChange() {
            for (MetadataSyncServiceStateObserver observer : mStateObservers) {
                observer.onMetadataSyncServiceStateChanged(mState.get());
            }
        }

        /**
         * Registers a state observer.
         *
         * @param observer A reference to the state observer.
         */
        public void registerStateObserver(final MetadataSyncServiceStateObserver observer) {
            mStateObservers.add(observer);
        }

        public void unregisterStateObserver(final MetadataSyncServiceStateObserver observer) {
            mStateObservers.remove(observer);
        }

        void notifyProgress() {
            for (MetadataSyncProgressObserver observer : mProgressObservers) {
                // 100 is the maximum of the percentage scale used by MetadataSyncProgress.
                observer.onProgressChanged(mProgress, 100);
            }
        }

        public void registerProgressObserver(MetadataSyncProgressObserver observer) {
            mProgressObservers.add(observer);
        }

        public void unregisterProgressObserver(MetadataSyncProgressObserver observer) {
            mProgressObservers.remove(observer);
        }
    }
}
