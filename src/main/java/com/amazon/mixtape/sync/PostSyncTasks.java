/*
 * Post-sync cleanup that deletes rows from a fixed list of tables whose event_id is not returned
 * by a subquery over cloud_nodes. Run applies the tables' deletes one after another, in array
 * order, against the same database.
 */
package com.amazon.mixtape.sync;

import android.database.sqlite.SQLiteDatabase;

import com.amazon.clouddrive.exceptions.CloudDriveException;
import com.amazon.mixtape.account.AccountContextFactory;

final class PostSyncTasks implements AccountContextFactory.MetadataTask {

    private final static class OrphanedDataCleanup implements AccountContextFactory.MetadataTask {

        private final String mTableName;

        public OrphanedDataCleanup(final String tableName) {
            mTableName = tableName;
        }

        @Override
        public void run(SQLiteDatabase db) throws CloudDriveException, MetadataSyncException, InterruptedException {
            // The table name is spliced in with String.format rather than bound, so it must be a
            // plain identifier. Only the fixed names from mOrphanCleanupTasks are passed.
            db.execSQL(String.format(
                    "DELETE FROM %s WHERE event_id NOT IN (" +
                            "    SELECT n.event_id " +
                            "    FROM cloud_nodes n " +
                            "    WHERE n.node_id = node_id);", mTableName));
        }
    }

    /**
     * Array order is deletion order, and a table added here is cleaned on every run.
     */
    private final OrphanedDataCleanup[] mOrphanCleanupTasks = {
            new OrphanedDataCleanup("cloud_node_parents"),
            new OrphanedDataCleanup("cloud_node_properties"),
            new OrphanedDataCleanup("document_authors"),
            new OrphanedDataCleanup("cloud_node_transforms"),
            new OrphanedDataCleanup("cloud_node_cover_photos"),
            new OrphanedDataCleanup("cloud_node_query_include"),
            new OrphanedDataCleanup("cloud_node_query_excluded_ids")
    };

    @Override
    public void run(SQLiteDatabase db) throws CloudDriveException, MetadataSyncException, InterruptedException {
        // An exception from execSQL leaves the loop, so the tables after the failing one stay
        // uncleaned.
        for (final OrphanedDataCleanup cleanupTask : mOrphanCleanupTasks) {
            cleanupTask.run(db);
        }
    }
}
