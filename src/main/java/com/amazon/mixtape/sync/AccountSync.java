/*
 * Runs one metadata sync for an account. onPerformSync resolves the account's context, hands off
 * to the migration service when migrations are pending, then runs syncChanges inside the account's
 * metadata context, followed by the post-sync cleanup and a change notification. syncChanges
 * requests pages of changes from the storage client and passes each page to savePage, which
 * commits the page's nodes, removals and checkpoint in one transaction. Bound observers hear
 * RUNNING at the start and IDLE or ERRORED at the end.
 */
package com.amazon.mixtape.sync;

import android.accounts.Account;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.amazon.clouddrive.exceptions.CloudDriveException;
import com.amazon.clouddrive.extended.AmazonCloudDriveExtended;
import com.amazon.clouddrive.extended.model.ChangesExtendedResponse;
import com.amazon.clouddrive.extended.model.NodeExtended;
import com.amazon.clouddrive.model.ChangesRequest;
import com.amazon.mixtape.account.AccountContextFactory;
import com.amazon.mixtape.account.MetadataStore;
import com.amazon.mixtape.database.MetadataDatabaseHelper;
import com.amazon.mixtape.metrics.MixtapeMetric;
import com.amazon.mixtape.metrics.MixtapeMetricRecorder;
import com.amazon.mixtape.metrics.MixtapeMetrics;
import com.amazon.mixtape.migration.MixtapeMigration;

import java.util.ArrayList;
import java.util.List;

/**
 * One metadata sync of an account: pulls the changes since the stored checkpoint page by page,
 * saves them, removes what was trashed or purged, then cleans up orphaned rows.
 */
public class AccountSync {
    private static final String TAG = AccountSync.class.getSimpleName();

    /** Nodes asked for per changes request; a shorter page is the last one. */
    static final int PAGE_SIZE = 200;

    /**
     * The hosting service; it supplies the metrics recorder, the storage client for an account
     * name and the migration service class.
     */
    private final MixtapeSyncService mService;

    public AccountSync(final MixtapeSyncService service) {
        mService = service;
    }

    /**
     * Each return and each caught exception passes through the finally block, so observers get an
     * end state after RUNNING and the sync event is recorded even on the early return for an
     * unknown account.
     */
    public void onPerformSync(final Account account, final String authority) {
        final MixtapeMetricRecorder metricRecorder = mService.getMixtapeMetricsRecorder();
        final MixtapeMetric.Event syncEvent = new MixtapeMetric.Event(MixtapeMetrics.MIXTAPE_METADATA_SYNC);
        MixtapeSyncService.SyncServiceBinder.notifySyncStateChanged(MixtapeSyncService.STATE_RUNNING);
        // Stays IDLE unless a sync error or an interrupt is caught; a missing account or a pending
        // or running migration ends as IDLE, not ERRORED.
        int endState = MixtapeSyncService.STATE_IDLE;
        try {
            final AccountContextFactory.AccountContext accountContext =
                    AccountContextFactory.getContextForAccount(mService.getApplicationContext(), account);
            if (accountContext == null) {
                Log.w(TAG, "Sync requested for an account without metadata.");
                metricRecorder.addMetric(new MixtapeMetric.Event(MixtapeMetrics.UNKNOWN_ACCOUNT_SYNC));
                return;
            }
            // Pending migrations start the migration service and abort this sync through the
            // exception caught below; a running migration throws the same exception from
            // checkMigrations. Either way no changes are fetched.
            if (checkMigrations(accountContext.getWritableDatabase())) {
                MixtapeMigration.startMigration(mService.getApplicationContext(),
                        mService.getMixtapeMigrationServiceClass(), account, authority);
                throw new MigrationInProgressException("Migrations are pending for the account.");
            }
            final AmazonCloudDriveExtended client =
                    mService.getAmazonCloudDriveExtendedClient(account.name);
            final MetadataStore store = accountContext.createMetadataStore(authority);
            accountContext.runInMetadataContext(new AccountContextFactory.MetadataTask() {
                @Override
                public void run(final SQLiteDatabase db)
                        throws CloudDriveException, MetadataSyncException, InterruptedException {
                    syncChanges(client, store, db, metricRecorder,
                            new MixtapeSyncService.SyncProgress(metricRecorder));
                }
            });
            // The cleanup runs as a second metadata task, only after the changes task has
            // returned.
            final MixtapeMetric.Timer cleanupTimer =
                    new MixtapeMetric.Timer(MixtapeMetrics.POST_SYNC_CLEAN_UP).start();
            accountContext.runInMetadataContext(new PostSyncTasks());
            metricRecorder.addMetric(cleanupTimer.finished());
            // savePage already notifies per page; this notification follows the cleanup, so
            // observers also see the rows it changed.
            store.notifyChange();
        } catch (MigrationInProgressException e) {
            Log.i(TAG, "Sync skipped while the account migrates.");
        } catch (CloudDriveException | MetadataSyncException e) {
            Log.e(TAG, "Metadata sync failed.", e);
            syncEvent.errored();
            endState = MixtapeSyncService.STATE_ERRORED;
        } catch (InterruptedException e) {
            // Sets the interrupt flag again, since syncChanges clears it with Thread.interrupted
            // before throwing, so the thread's owner can still see the interrupt.
            Thread.currentThread().interrupt();
            syncEvent.errored();
            endState = MixtapeSyncService.STATE_ERRORED;
        } finally {
            metricRecorder.addMetric(syncEvent);
            MixtapeSyncService.SyncServiceBinder.notifySyncStateChanged(endState);
        }
    }

    /**
     * @return true when migrations are pending, so that they must be started first.
     * @throws MigrationInProgressException when a migration is running now.
     */
    static boolean checkMigrations(final SQLiteDatabase db) throws MigrationInProgressException {
        // Pending migrations win over a running one: with rows in pending_migrations this returns
        // true even when the newest state is MIGRATION.
        if (DatabaseUtils.queryNumEntries(db, "pending_migrations") > 0) {
            return true;
        }
        if ("MIGRATION".equals(getLatestState(db))) {
            throw new MigrationInProgressException("A migration is running for the account.");
        }
        return false;
    }

    /**
     * Reads only the newest row by _id in account_metadata_states; an empty table gives null.
     */
    private static String getLatestState(final SQLiteDatabase db) {
        final Cursor cursor = db.query("account_metadata_states", new String[] {"state"}, null, null,
                null, null, "_id DESC", "1");
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Pulls and saves pages of changes until a short page; a page that says reset replaces all
     * stored nodes. Each page and its checkpoint are committed together.
     */
    static void syncChanges(final AmazonCloudDriveExtended client, final MetadataStore store,
                            final SQLiteDatabase db, final MixtapeMetricRecorder metricRecorder,
                            final MetadataFetcherProgressObserver progress)
            throws CloudDriveException, MetadataSyncException, InterruptedException {
        // A null checkpoint asks the service for changes from the start.
        String checkpoint = store.getCheckpoint();
        // Picks the metric name: a stored checkpoint means incremental; no checkpoint and no state
        // row means cold boot; no checkpoint but some state row is counted as an upgrade sync.
        final String syncType = checkpoint != null ? MixtapeMetrics.MIXTAPE_INCREMENTAL_SYNC
                : getLatestState(db) == null ? MixtapeMetrics.MIXTAPE_COLD_BOOT_SYNC
                : MixtapeMetrics.MIXTAPE_UPGRADE_SYNC;
        final MixtapeMetric.Timer syncTimer = new MixtapeMetric.Timer(syncType).start();
        progress.setCurrentCount(0);
        while (true) {
            // Checked once per page, so an interrupt stops the sync between pages and the pages
            // already committed stay.
            if (Thread.interrupted()) {
                throw new InterruptedException("Sync interrupted.");
            }
            final ChangesRequest request = new ChangesRequest();
            request.checkpoint = checkpoint;
            request.maxNodes = PAGE_SIZE;
            // Purged nodes are asked for too, so savePage can delete them locally.
            request.includePurged = "true";
            final MixtapeMetric.Timer changesTimer =
                    new MixtapeMetric.Timer(MixtapeMetrics.CHANGES_REQUEST).start();
            final ChangesExtendedResponse changes = client.getChanges(request);
            metricRecorder.addMetric(changesTimer.finished());

            // A response without nodes counts as an empty page; it still commits its checkpoint
            // and then ends the loop.
            final List<NodeExtended> nodes = changes.nodes == null
                    ? new ArrayList<NodeExtended>() : changes.nodes;
            savePage(store, db, Boolean.TRUE.equals(changes.reset), nodes, changes.checkpoint, metricRecorder);
            progress.updateCurrentCount(nodes.size());

            // The loop ends on a short page or when the checkpoint did not advance, which also
            // stops on full pages that repeat the same checkpoint. Example: 450 changes give pages
            // of 200, 200 and 50, three requests; exactly 400 give 200, 200 and an empty third
            // page.
            final boolean moved = changes.checkpoint != null && !changes.checkpoint.equals(checkpoint);
            checkpoint = changes.checkpoint;
            if (nodes.size() < PAGE_SIZE || !moved) {
                break;
            }
        }
        // Adds a READY row, with the time and MetadataDatabaseHelper.METADATA_VERSION, only when
        // READY is not already the newest state, so repeated syncs add no rows.
        if (!"READY".equals(getLatestState(db))) {
            db.execSQL("INSERT INTO account_metadata_states (state, change_date, metadata_version)"
                            + " VALUES ('READY', ?, ?)",
                    new Object[] {System.currentTimeMillis(), MetadataDatabaseHelper.METADATA_VERSION});
        }
        progress.notifyComplete();
        metricRecorder.addMetric(syncTimer.finished());
    }

    private static void savePage(final MetadataStore store, final SQLiteDatabase db, final boolean reset,
                                 final List<NodeExtended> nodes, final String checkpoint,
                                 final MixtapeMetricRecorder metricRecorder) throws MetadataSyncException {
        // Trashed and purged nodes are removed from the store instead of saved; every other status
        // is saved.
        final List<NodeExtended> kept = new ArrayList<NodeExtended>();
        final List<String> removed = new ArrayList<String>();
        for (final NodeExtended node : nodes) {
            if ("TRASH".equals(node.status) || "PURGED".equals(node.status)) {
                removed.add(node.id);
            } else {
                kept.add(node);
            }
        }
        final MixtapeMetric.Timer saveTimer = new MixtapeMetric.Timer(MixtapeMetrics.SAVE_NODES).start();
        // The reset clear, the saves, the removals and the checkpoint commit together, so a
        // failure keeps neither the page nor its checkpoint and the next sync asks for the same
        // changes again.
        db.beginTransaction();
        try {
            if (reset) {
                store.clearStore();
            }
            store.saveNodes(kept);
            store.removeNodes(removed);
            // A null checkpoint keeps the stored one.
            if (checkpoint != null) {
                store.setCheckpoint(checkpoint);
            }
            db.setTransactionSuccessful();
        } catch (android.database.SQLException e) {
            throw new MetadataSyncException("Failed to save changes.", e);
        } finally {
            db.endTransaction();
        }
        metricRecorder.addMetric(saveTimer.finished());
        // Sent once per committed page, so observers see rows as each page lands.
        store.notifyChange();
    }
}
