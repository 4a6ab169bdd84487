package com.amazon.mixtape.migration;

import android.accounts.Account;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.amazon.mixtape.account.AccountContextFactory;
import com.amazon.mixtape.metrics.MixtapeMetric;
import com.amazon.mixtape.metrics.MixtapeMetricRecorder;

/**
 * An {@link IntentService} which runs the pending migrations of an account.
 * <p>
 * The starting {@link android.content.Intent} carries the {@link android.accounts.Account} and
 * the sync authority; start this service using
 * {@link com.amazon.mixtape.migration.MixtapeMigration#startMigration}.
 * </p>
 *
 * @see com.amazon.mixtape.migration.MixtapeMigration
 * @see com.amazon.mixtape.migration.UnknownMigrationIdException
 */
public abstract class MixtapeMigrationService extends IntentService {

    private static final String TAG = MixtapeMigrationService.class.getSimpleName();

    /**
     * Default constructor for {@link MixtapeMigrationService}.
     */
    public MixtapeMigrationService() {
        // TAG also names the IntentService worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {

        // A null intent carries nothing to migrate, so it is ignored.
        if (intent == null) {
            return;
        }

        final String authority = intent.getStringExtra("com.amazon.mixtape.migration.AUTHORITY");

        if (authority == null) {
            Log.e(TAG,
                    "Migration service started without an authority. Use MixtapeMigration" +
                            "#startMigration to start service.");
            // A missing authority or account throws instead of returning quietly, since the
            // service was not started through startMigration.
            throw new IllegalStateException("Cannot start migration without an authority.");
        }

        final Account account = intent.getParcelableExtra("com.amazon.mixtape.migration.ACCOUNT");

        if (account == null) {
            Log.e(TAG, "Migration service started without an account. Use MixtapeMigration#startMigration to start service.");
            throw new IllegalStateException("Cannot start migration without an account.");
        }

        Context context = getApplicationContext();
        AccountContextFactory.AccountContext accountContext = AccountContextFactory
                .getContextForAccount(context, account);

        // No metadata for the account means nothing to migrate; no failure metric is recorded.
        if (accountContext == null) {
            Log.e(TAG, "This account is not associated with any metadata yet.");
            return;
        }

        try {
            iterateThroughMigrations(authority, context, accountContext);
        } catch (MigrationException migrationException) {
            // Every MigrationException, including UnknownMigrationIdException, is recorded as an
            // error metric and logged, then swallowed.
            final MixtapeMetric.Event unknownMigrationIdEvent =
                    new MixtapeMetric.Event("MigrationFailure");
            unknownMigrationIdEvent.mIsError = true;

            getMixtapeMetricRecorder().addMetric(unknownMigrationIdEvent);
            Log.e(TAG, "A failure occurred while migrating the provided account.",
                    migrationException);
        } catch (InterruptedException i) {
            // Restore the interrupt flag.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs the pending migrations in order of their id and, if any ran, records a new account
     * metadata state.
     *
     * @param authority The sync authority.
     * @param context The application context.
     * @param accountContext The account context.
     * @throws MigrationException On error.
     * @throws InterruptedException On interrupt.
     */
    private void iterateThroughMigrations(final String authority, final Context context
            , final AccountContextFactory.AccountContext accountContext)
            throws MigrationException, InterruptedException {

        // One recorder instance is shared by the service and each migration it runs.
        final MixtapeMetricRecorder metricRecorder = getMixtapeMetricRecorder();
        final SQLiteDatabase metadataDatabase = accountContext.getWritableDatabase();
        // Yields the smallest pending migration_id; the loop reads 0 as "none pending", so 0 can
        // never be a migration id.
        final SQLiteStatement nextMigrationStatement = metadataDatabase.compileStatement(
                "SELECT " +
                "(" +
                "    SELECT migration_id" +
                "    FROM pending_migrations" +
                "    ORDER BY migration_id" +
                ") " +
                "UNION ALL SELECT 0 " +
                "LIMIT 1");

        try {
            boolean stateTransition = false;
            long migrationId = 0;
            long previousMigrationId = 0;

            // The query is re-run on each pass, so each migration must delete its own row to let
            // the next smallest id come up.
            while((migrationId = nextMigrationStatement.simpleQueryForLong()) != 0) {
                // we know it's a StateTransition because there is at least one valid migration_id
                stateTransition = true;

                // If the migration ended successfully it must be cleaned up, or else it will
                // repeat on the next startup.
                if (migrationId == previousMigrationId) {
                    // Without this check the loop would rerun the same migration without end.
                    throw new IllegalStateException("Migration " + previousMigrationId + " ended " +
                            "successfully but was not removed from pending_migrations");
                }

                // Only id 1 is known; any other id aborts the whole run and leaves it and later
                // ids pending.
                if (migrationId != 1L) {
                    throw new UnknownMigrationIdException("No known migration for id "
                            + migrationId);
                }
                final AccountMigration migration = new Mixtape3Migration(metricRecorder);

                final String timedEventName = "Migration" + migrationId;
                MixtapeMetric.Timer migrationTimer = new MixtapeMetric.Timer(timedEventName)
                        .start();
                migration.migrate(context, accountContext, authority);
                // The timer is only recorded when migrate returns; a throwing migration adds no
                // timing metric.
                metricRecorder.addMetric(migrationTimer.finished());

                // retain this id to check on next iteration if it was deleted as it should've
                previousMigrationId = migrationId;
            }

            // Reached only when every pending migration finished; if one throws, no new state row
            // is written.
            if (stateTransition) {
                // Copies the latest state other than MIGRATION into account_metadata_states
                // with a new state change date, or records PARTIAL_SYNC if there is none.
                metadataDatabase.execSQL("INSERT INTO account_metadata_states(" +
                        "state," +
                        "change_date," +
                        "metadata_version) " +
                        "SELECT * " +
                        "FROM (" +
                        "    SELECT state," +
                        "        " + System.currentTimeMillis() + " ," +
                        "    metadata_version" +
                        "    FROM account_metadata_states" +
                        "    WHERE state != 'MIGRATION'" +
                        "    ORDER BY _id DESC" +
                        ") " +
                        "UNION ALL SELECT " +
                        "'PARTIAL_SYNC', " +
                        "    " + System.currentTimeMillis() + ", " +
                        "    5" +
                        " LIMIT 1");
            }

        } finally {

            // Closed in finally so the statement is released even when a migration throws.
            nextMigrationStatement.close();
        }
    }

    /**
     * Gets an instance of a {@link MixtapeMetricRecorder} to use for metric recording.
     * @return The {@link MixtapeMetricRecorder} to use.
     */
    public abstract MixtapeMetricRecorder getMixtapeMetricRecorder();
}
