/*
 * Runs migration 1 for one account in two steps through a MigrationStepExecutor. The first step
 * appends an account_metadata_states row with state MIGRATION, the current time and
 * METADATA_VERSION. The second deletes every checkpoint and the pending_migrations row for id 1.
 * An Event metric is recorded only after both steps return.
 */
package com.amazon.mixtape.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.mixtape.account.AccountContextFactory;
import com.amazon.mixtape.database.MetadataDatabaseHelper;
import com.amazon.mixtape.metrics.MixtapeMetric;
import com.amazon.mixtape.metrics.MixtapeMetricRecorder;
import com.amazon.mixtape.utils.TransactionTask;

/**
 * Migration 1: brings an account's metadata to the current format by marking the account as
 * migrating and dropping its sync checkpoint, so that the next sync fetches every node again
 * (an upgrade sync) and replaces the old rows.
 */
final class Mixtape3Migration implements AccountMigration {
    /**
     * Matches the id that MetadataDatabaseHelper.onUpgrade queues.
     */
    static final long MIGRATION_ID = 1;

    private final MixtapeMetricRecorder mMetricRecorder;

    Mixtape3Migration(final MixtapeMetricRecorder metricRecorder) {
        mMetricRecorder = metricRecorder;
    }

    @Override
    public void migrate(final Context context, final AccountContextFactory.AccountContext accountContext,
                        final String authority) throws MigrationException, InterruptedException {
        final MigrationStepExecutor executor = new MigrationStepExecutor(accountContext);
        executor.takeStep(new TransactionTask() {
            @Override
            public void execute(final SQLiteDatabase database) {
                database.execSQL("INSERT INTO account_metadata_states (state, change_date, metadata_version)"
                                + " VALUES ('MIGRATION', ?, ?)",
                        new Object[] {System.currentTimeMillis(), MetadataDatabaseHelper.METADATA_VERSION});
            }
        });
        // If this step does not complete, the pending_migrations row for id 1 stays and the
        // migration still reads as pending.
        executor.takeStep(new TransactionTask() {
            @Override
            public void execute(final SQLiteDatabase database) {
                // A null where clause deletes all rows, so no checkpoint is left.
                database.delete("checkpoints", null, null);
                database.delete("pending_migrations", "migration_id = ?",
                        new String[] {Long.toString(MIGRATION_ID)});
            }
        });
        mMetricRecorder.addMetric(new MixtapeMetric.Event("Mixtape3Migration"));
    }
}
