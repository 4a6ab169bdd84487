/*
 * Creates one SQLite file per account. It holds cloud node rows with their many-valued attributes
 * in side tables, lookup tables for kinds and statuses, sync checkpoints and state rows, pending
 * migration ids, and the upload queue with its blockers and log. onCreate runs the schema in array
 * order, which matters because the views read tables and each other. onUpgrade changes no schema
 * and only queues migration 1, which Mixtape3Migration carries out and then removes from
 * pending_migrations.
 */
package com.amazon.mixtape.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One account's database: its copy of the cloud metadata, the sync checkpoint and state, pending
 * migrations and the upload queue.
 */
public class MetadataDatabaseHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;

    /** The metadata format version written into account_metadata_states. */
    public static final int METADATA_VERSION = 5;

    /**
     * Template for the side tables: String.format puts the extra columns between node_id and
     * event_id, so "label TEXT NOT NULL" gives " (node_id TEXT NOT NULL, label TEXT NOT NULL,
     * event_id INTEGER NOT NULL)". These tables have no key or unique constraint, so one node can
     * hold many rows, such as one per parent or per label.
     */
    private static final String NODE_ROWS = " (node_id TEXT NOT NULL, %s, event_id INTEGER NOT NULL)";

    /**
     * In cloud_nodes, node_id is unique, and kind_id and status_id hold the _id of node_kinds and
     * node_statuses. The views use inner joins, so a node whose kind_id has no node_kinds row is
     * missing from node_kinds_view. node_children_kind_view is built on that view, so it must come
     * after it.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE node_kinds (_id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT UNIQUE)",
            "CREATE TABLE node_statuses (_id INTEGER PRIMARY KEY AUTOINCREMENT, status TEXT UNIQUE)",
            "CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, node_id TEXT NOT NULL)",
            "CREATE TABLE cloud_nodes (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " node_id TEXT NOT NULL UNIQUE, event_id INTEGER NOT NULL, version INTEGER,"
                    + " name TEXT, kind_id INTEGER, status_id INTEGER, is_root INTEGER NOT NULL DEFAULT 0,"
                    + " modified_date INTEGER, content_extension TEXT, content_md5 TEXT,"
                    + " content_size INTEGER, content_type TEXT, video_duration REAL,"
                    + " access_rule_id TEXT, is_protected_folder INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE cloud_node_parents" + String.format(NODE_ROWS, "parent_node_id TEXT NOT NULL"),
            "CREATE TABLE cloud_node_properties" + String.format(NODE_ROWS, "owner TEXT, key TEXT, value TEXT"),
            "CREATE TABLE document_authors" + String.format(NODE_ROWS, "author TEXT"),
            "CREATE TABLE cloud_node_transforms" + String.format(NODE_ROWS, "transform TEXT NOT NULL"),
            "CREATE TABLE cloud_node_labels" + String.format(NODE_ROWS, "label TEXT NOT NULL"),
            "CREATE TABLE cloud_node_media_parents" + String.format(NODE_ROWS, "parent_node_id TEXT NOT NULL"),
            "CREATE TABLE cloud_node_cover_photos" + String.format(NODE_ROWS, "cover_node_id TEXT NOT NULL"),
            "CREATE TABLE cloud_node_query_include" + String.format(NODE_ROWS, "query TEXT"),
            "CREATE TABLE cloud_node_query_excluded_ids" + String.format(NODE_ROWS, "excluded_node_id TEXT NOT NULL"),
            "CREATE INDEX cloud_node_parents_parent ON cloud_node_parents (parent_node_id)",
            "CREATE TABLE checkpoints (_id INTEGER PRIMARY KEY AUTOINCREMENT, checkpoint TEXT NOT NULL)",
            "CREATE TABLE account_metadata_states (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " state TEXT NOT NULL, change_date INTEGER NOT NULL, metadata_version INTEGER NOT NULL)",
            "CREATE TABLE pending_migrations (migration_id INTEGER PRIMARY KEY)",
            "CREATE VIEW cloud_node_children AS SELECT p.node_id AS node_id,"
                    + " p.parent_node_id AS parent_node_id, n.name AS name, n.kind_id AS kind_id,"
                    + " n.status_id AS status_id FROM cloud_node_parents p JOIN cloud_nodes n ON n.node_id = p.node_id",
            "CREATE VIEW node_kinds_view AS SELECT n.*, k.kind AS kind"
                    + " FROM cloud_nodes n JOIN node_kinds k ON k._id = n.kind_id",
            "CREATE VIEW node_children_kind_view AS SELECT v.*, p.parent_node_id AS parent_node_id"
                    + " FROM cloud_node_parents p JOIN node_kinds_view v ON v.node_id = p.node_id",
            "CREATE VIEW node_transforms_view AS SELECT node_id, transform FROM cloud_node_transforms",
            "CREATE TABLE upload_requests (_id INTEGER PRIMARY KEY AUTOINCREMENT, queue TEXT NOT NULL,"
                    + " state TEXT NOT NULL, priority INTEGER NOT NULL DEFAULT 0, parent_id TEXT,"
                    + " file_uri TEXT NOT NULL, file_size INTEGER, name TEXT, node_id TEXT,"
                    + " suppress_deduplication INTEGER, rename_on_name_conflict INTEGER,"
                    + " retry_exceptions INTEGER, md5 TEXT, local_id TEXT, last_error INTEGER,"
                    + " bytes_sent INTEGER, bytes_received INTEGER, category TEXT, cds_path TEXT,"
                    + " app_data TEXT, content_date INTEGER)",
            "CREATE TABLE upload_request_blockers (request_id INTEGER NOT NULL,"
                    + " blocker_name TEXT NOT NULL, UNIQUE (request_id, blocker_name))",
            "CREATE TABLE upload_queue_blockers (queue_name TEXT NOT NULL,"
                    + " blocker_name TEXT NOT NULL, UNIQUE (queue_name, blocker_name))",
            "CREATE TABLE upload_log_entries (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " request_id INTEGER, time INTEGER NOT NULL, event INTEGER NOT NULL, error INTEGER)"
    };

    public MetadataDatabaseHelper(final Context context, final String accountId) {
        // The file name embeds the account id: account "A1" opens mixtape_A1.db, so each account's
        // data stays in its own file.
        super(context, "mixtape_" + accountId + ".db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        for (final String statement : SCHEMA) {
            db.execSQL(statement);
        }
    }

    /**
     * migration_id is the primary key, so INSERT OR IGNORE leaves a single row even if an upgrade
     * runs again before the migration has cleared it.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // An older metadata format is brought up to date by migration 1 (Mixtape3Migration).
        db.execSQL("INSERT OR IGNORE INTO pending_migrations (migration_id) VALUES (?)", new Object[] {1});
    }
}
