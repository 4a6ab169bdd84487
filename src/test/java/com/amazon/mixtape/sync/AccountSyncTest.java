/*
 * Drives AccountSync.syncChanges against a proxy client that hands out queued change pages, using
 * a fresh account database per test. The proxy records each request's checkpoint, so tests can see
 * where paging starts and stops. A full page of PAGE_SIZE nodes asks for more, while a shorter
 * page ends the run and its checkpoint is stored for the next sync. Other tests check that a reset
 * page replaces the stored nodes, that PostSyncTasks removes parent links left behind, and what
 * checkMigrations returns or throws for each migration state.
 */
package com.amazon.mixtape.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.clouddrive.extended.AmazonCloudDriveExtended;
import com.amazon.clouddrive.extended.model.ChangesExtendedResponse;
import com.amazon.clouddrive.extended.model.NodeExtended;
import com.amazon.clouddrive.model.ChangesRequest;
import com.amazon.mixtape.account.AccountContextFactory;
import com.amazon.mixtape.account.MetadataStore;
import com.amazon.mixtape.metrics.NoOpMixtapeMetricRecorder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The sync's checkpoint, paging, reset, removal and migration rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountSyncTest {
    /**
     * Pages are returned in the order they were queued. removeFirst throws if the sync asks for
     * more pages than were queued.
     */
    private final LinkedList<ChangesExtendedResponse> mPages = new LinkedList<ChangesExtendedResponse>();
    private final List<String> mAskedCheckpoints = new ArrayList<String>();
    private SQLiteDatabase mDb;
    private MetadataStore mStore;

    /** Answers getChanges with the queued pages and records the checkpoints asked for. */
    private final AmazonCloudDriveExtended mClient = (AmazonCloudDriveExtended) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] {AmazonCloudDriveExtended.class}, new InvocationHandler() {
                @Override
                public Object invoke(final Object proxy, final Method method, final Object[] args) {
                    mAskedCheckpoints.add(((ChangesRequest) args[0]).checkpoint);
                    return mPages.removeFirst();
                }
            });

    @Before
    public void setUp() {
        final AccountContextFactory.AccountContext context = AccountContextFactory
                .getContextForAccountId(RuntimeEnvironment.getApplication(), "sync-" + System.nanoTime());
        mDb = context.getWritableDatabase();
        mStore = context.createMetadataStore("auth");
    }

    /**
     * A FILE node with the given status whose only parent is "root".
     */
    private static NodeExtended node(final String id, final String status) {
        final NodeExtended node = new NodeExtended();
        node.id = id;
        node.kind = "FILE";
        node.status = status;
        node.parents = Arrays.asList("root");
        return node;
    }

    private void page(final String checkpoint, final boolean reset, final List<NodeExtended> nodes) {
        final ChangesExtendedResponse page = new ChangesExtendedResponse();
        page.checkpoint = checkpoint;
        page.reset = reset;
        page.nodes = nodes;
        mPages.add(page);
    }

    private void sync() throws Exception {
        AccountSync.syncChanges(mClient, mStore, mDb, new NoOpMixtapeMetricRecorder(),
                new MixtapeSyncService.SyncProgress(new NoOpMixtapeMetricRecorder()));
    }

    private long count(final String table) {
        return DatabaseUtils.queryNumEntries(mDb, table);
    }

    @Test
    public void pagesUntilAShortPageThenResumesFromTheStoredCheckpoint() throws Exception {
        final List<NodeExtended> fullPage = new ArrayList<NodeExtended>();
        // Exactly PAGE_SIZE nodes make a full page, so the sync asks for another.
        for (int i = 0; i < AccountSync.PAGE_SIZE; i++) {
            fullPage.add(node("n" + i, "AVAILABLE"));
        }
        page("c1", true, fullPage);
        // Two nodes make a short page, so paging stops after it.
        page("c2", false, Arrays.asList(node("n0", "TRASH"), node("x", "AVAILABLE")));
        sync();
        // The first request has no checkpoint, and the second resumes from the first page's c1.
        assertEquals(Arrays.asList(null, "c1"), mAskedCheckpoints);
        // PAGE_SIZE nodes from the first page, plus x, minus the trashed n0, gives PAGE_SIZE
        // again.
        assertEquals(AccountSync.PAGE_SIZE, count("cloud_nodes"));
        assertEquals("READY", DatabaseUtils.stringForQuery(mDb, "SELECT state FROM account_metadata_states", null));

        mAskedCheckpoints.clear();
        page("c3", false, new ArrayList<NodeExtended>());
        sync();
        // The next sync starts from c2, the checkpoint of the previous run's last page.
        assertEquals(Arrays.asList("c2"), mAskedCheckpoints);
        // An empty page still stores its checkpoint.
        assertEquals("c3", mStore.getCheckpoint());
        // The second sync leaves the metadata state at its single row.
        assertEquals(1, count("account_metadata_states"));
    }

    @Test
    public void resetReplacesEveryStoredNodeAndCleanupDropsOrphans() throws Exception {
        page("c1", true, Arrays.asList(node("old", "AVAILABLE")));
        sync();
        page("c9", true, Arrays.asList(node("new", "AVAILABLE")));
        sync();
        assertEquals("new", DatabaseUtils.stringForQuery(mDb, "SELECT node_id FROM cloud_nodes", null));
        // After the reset, the old node's parent link is still stored beside the new node's,
        // giving 2 rows.
        assertEquals(2, count("cloud_node_parents"));
        new PostSyncTasks().run(mDb);
        // Cleanup removes the link whose node is gone, leaving 1.
        assertEquals(1, count("cloud_node_parents"));
    }

    @Test
    public void pendingOrRunningMigrationsComeFirst() throws Exception {
        // With no state row and no pending migration, there is nothing to run.
        assertFalse(AccountSync.checkMigrations(mDb));
        // A MIGRATION state marks a migration as running, and checkMigrations reports this by
        // throwing.
        mDb.execSQL("INSERT INTO account_metadata_states (state, change_date, metadata_version) VALUES ('MIGRATION', 1, 5)");
        try {
            AccountSync.checkMigrations(mDb);
            fail();
        } catch (MigrationInProgressException expected) {
            // The throw leaves the checkpoint unset.
            assertNull(mStore.getCheckpoint());
        }
        mDb.execSQL("INSERT INTO pending_migrations (migration_id) VALUES (1)");
        // A pending migration makes it return true even though the MIGRATION state row is still
        // present.
        assertTrue(AccountSync.checkMigrations(mDb));
    }
}
