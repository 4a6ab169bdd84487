package com.amazon.mixtape.sync;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.amazon.clouddrive.extended.AmazonCloudDriveExtended;
import com.amazon.mixtape.metrics.MixtapeMetric;
import com.amazon.mixtape.metrics.MixtapeMetricRecorder;
import com.amazon.mixtape.metrics.MixtapeMetrics;
import com.amazon.mixtape.migration.MixtapeMigrationService;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Hosts the metadata sync adapter for the sync framework, and tells bound clients when a sync
 * starts and ends.
 */
public abstract class MixtapeSyncService extends Service {
    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_ERRORED = 2;

    private MixtapeSyncAdapter mSyncAdapter;

    public abstract MixtapeMetricRecorder getMixtapeMetricsRecorder();

    /** The storage client that syncs the given account. */
    public abstract AmazonCloudDriveExtended getAmazonCloudDriveExtendedClient(String accountId);

    /** The service that runs the pending migrations that a sync finds. */
    public abstract Class<? extends MixtapeMigrationService> getMixtapeMigrationServiceClass();

    @Override
    public void onCreate() {
        super.onCreate();
        mSyncAdapter = MixtapeSyncAdapter.createInstance(getApplicationContext(), new AccountSync(this));
    }

    @Override
    public IBinder onBind(final Intent intent) {
        if ("android.content.SyncAdapter".equals(intent.getAction())) {
            return mSyncAdapter.getSyncAdapterBinder();
        }
        return new SyncServiceBinder();
    }

    /**
     * The binder that app components get; it lets them observe the sync state.
     */
    public static class SyncServiceBinder extends Binder {
        private static final Set<SyncStateObserver> OBSERVERS = new CopyOnWriteArraySet<SyncStateObserver>();

        public static void addSyncStateObserver(final SyncStateObserver observer) {
            OBSERVERS.add(observer);
        }

        public static void removeSyncStateObserver(final SyncStateObserver observer) {
            OBSERVERS.remove(observer);
        }

        static void notifySyncStateChanged(final int syncState) {
            for (final SyncStateObserver observer : OBSERVERS) {
                observer.onSyncStateChanged(syncState);
            }
        }
    }

    /**
     * Counts the nodes one sync fetched and records the count when the sync completes.
     */
    static final class SyncProgress implements MetadataFetcherProgressObserver {
        private final MixtapeMetricRecorder mMetricRecorder;
        private long mTotalCount;
        private long mCurrentCount;

        SyncProgress(final MixtapeMetricRecorder metricRecorder) {
            mMetricRecorder = metricRecorder;
        }

        @Override
        public void setTotalCount(final long totalCount) {
            mTotalCount = totalCount;
        }

        @Override
        public void updateCurrentCount(final long count) {
            mCurrentCount += count;
        }

        @Override
        public void setCurrentCount(final long currentCount) {
            mCurrentCount = currentCount;
        }

        @Override
        public void notifyComplete() {
            final MixtapeMetric.Counter counter = new MixtapeMetric.Counter(MixtapeMetrics.NODES_SYNCED);
            counter.increment(Math.max(mCurrentCount, mTotalCount));
            mMetricRecorder.addMetric(counter);
        }
    }
}
