/*
 * Runs the migration service directly on an account database seeded with one checkpoint, one
 * metadata state and one pending migration, then reads the tables back. Migration 1 empties the
 * checkpoints and the pending list and leaves READY as the newest state. Migration 2 is not
 * handled, so every table keeps its seeded row. Each test uses its own account id, so the two
 * databases share no rows.
 */
package com.amazon.mixtape.migration;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.mixtape.account.AccountContextFactory;
import com.amazon.mixtape.metrics.MixtapeMetricRecorder;
import com.amazon.mixtape.metrics.NoOpMixtapeMetricRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Pending migrations: migration 1 drops the checkpoint and restores the state; unknown ids stay pending. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MixtapeMigrationServiceTest {

    /**
     * Replaces the metric recorder with a no-op one; otherwise the service runs as it is.
     */
    public static class TestMigrationService extends MixtapeMigrationService {
        @Override
        public MixtapeMetricRecorder getMixtapeMetricRecorder() {
            return new NoOpMixtapeMetricRecorder();
        }
    }

    /**
     * Seeds the given account's database and runs one migration pass over it. The returned handle
     * lets the test inspect the tables afterwards.
     */
    private static SQLiteDatabase migrate(final String accountId, final long migrationId) {
        final SQLiteDatabase db = AccountContextFactory
                .getContextForAccountId(RuntimeEnvironment.getApplication(), accountId).getWritableDatabase();
        db.execSQL("INSERT INTO checkpoints (checkpoint) VALUES ('cp')");
        db.execSQL("INSERT INTO account_metadata_states (state, change_date, metadata_version) VALUES ('READY', 1, 5)");
        db.execSQL("INSERT INTO pending_migrations (migration_id) VALUES (?)", new Object[] {migrationId});
        // The authority and the account are handed to the service through these extras, and the
        // account name is the same id used to open the database.
        final Intent intent = new Intent()
                .putExtra("com.amazon.mixtape.migration.AUTHORITY", "auth")
                .putExtra("com.amazon.mixtape.migration.ACCOUNT", new Account(accountId, "type"));
        // Calling onHandleIntent directly runs the migration on this thread, so it has finished by
        // the time migrate returns.
        Robolectric.buildService(TestMigrationService.class).create().get().onHandleIntent(intent);
        return db;
    }

    /**
     * The newest state by _id, which is the row inserted last.
     */
    private static String latestState(final SQLiteDatabase db) {
        return DatabaseUtils.stringForQuery(db,
                "SELECT state FROM account_metadata_states ORDER BY _id DESC LIMIT 1", null);
    }

    @Test
    public void migrationOneForcesAFullSyncAndRestoresTheState() {
        final SQLiteDatabase db = migrate("m1", 1);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "pending_migrations"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "checkpoints"));
        assertEquals("READY", latestState(db));
        // The seeded READY row plus two rows written by the migration, the last of which is READY
        // again: 1 + 2 = 3.
        assertEquals(3, DatabaseUtils.queryNumEntries(db, "account_metadata_states"));
    }

    @Test
    public void unknownMigrationStaysPendingAndChangesNothing() {
        final SQLiteDatabase db = migrate("m2", 2);
        // Id 2 stays queued, and the seeded checkpoint and state are left untouched.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "pending_migrations"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "checkpoints"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "account_metadata_states"));
    }
}
