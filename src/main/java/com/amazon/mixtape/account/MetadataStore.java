/*
 * Persists synced storage nodes and the sync checkpoint into one account's metadata database, then
 * notifies content observers. saveNodes runs as a single transaction: it loads the kind and status
 * mappings, then for each node adds an events row, replaces the cloud_nodes row and rebuilds its
 * parent, label and transform rows, all tagged with that event id. removeNodes, clearStore and
 * setCheckpoint write directly, so outside a caller's transaction each of their statements commits
 * on its own. The database handle comes from the caller and is never closed here.
 */
package com.amazon.mixtape.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.amazon.clouddrive.extended.model.NodeExtended;
import com.amazon.clouddrive.model.ContentProperties;
import com.amazon.mixtape.provider.CloudNodesContract;
import com.amazon.mixtape.sync.MetadataSyncException;
import com.amazon.mixtape.utils.ISO8601;

import java.text.ParseException;
import java.util.Collection;
import java.util.List;

/**
 * Writes the storage service's nodes into an account's metadata database, where the provider's
 * node tables and views serve them.
 */
public final class MetadataStore {
    private final Context mContext;
    /**
     * The authority and account id together build the content URIs that notifyChange reports.
     */
    private final String mAuthority;
    private final String mAccountId;
    /**
     * Owned by the caller; AccountContext passes its writable metadata database here.
     */
    private final SQLiteDatabase mDatabase;

    public MetadataStore(final Context context, final String authority, final String accountId,
                         final SQLiteDatabase database) {
        mContext = context;
        mAuthority = authority;
        mAccountId = accountId;
        mDatabase = database;
    }

    /**
     * Saves the nodes, replacing the stored copy of each and its parents, labels and transforms, then tells
     * the account's observers.
     */
    public void saveNodes(final List<? extends NodeExtended> nodes) throws MetadataSyncException {
        // The managers are built before the transaction starts, but their mappings load inside it,
        // so what they read or write during the save shares the nodes' transaction.
        final ServiceEnumManager kinds = new ServiceEnumManager(mDatabase, "node_kinds", "kind");
        final ServiceEnumManager statuses = new ServiceEnumManager(mDatabase, "node_statuses", "status");
        // One transaction covers the whole list, so if any node fails, no node of the list is
        // kept.
        mDatabase.beginTransaction();
        try {
            kinds.initializeMapping();
            statuses.initializeMapping();
            for (final NodeExtended node : nodes) {
                saveNode(node, kinds, statuses);
            }
            mDatabase.setTransactionSuccessful();
        } catch (java.sql.SQLException | android.database.SQLException e) {
            throw new MetadataSyncException("Failed to save nodes.", e);
        } finally {
            // Without setTransactionSuccessful, endTransaction discards every write of this call.
            // The managers are closed on success and on failure alike.
            mDatabase.endTransaction();
            kinds.close();
            statuses.close();
        }
        // Reached only after a committed save, because a failed save has already thrown.
        notifyChange();
    }

    private void saveNode(final NodeExtended node, final ServiceEnumManager kinds,
                          final ServiceEnumManager statuses) {
        final ContentValues event = new ContentValues();
        event.put("node_id", node.id);
        // Each saved node gets a fresh events row, and its id tags the node row and all of its
        // child rows, tying them to this save.
        final long eventId = mDatabase.insertOrThrow("events", null, event);

        final ContentValues values = new ContentValues();
        values.put("node_id", node.id);
        values.put("event_id", eventId);
        values.put("version", node.version);
        values.put("name", node.name);
        // Kind and status strings are stored as ids taken from the mapping managers, not as text.
        values.put("kind_id", kinds.getId(node.kind));
        values.put("status_id", statuses.getId(node.status));
        // A null isRoot or restricted flag stores 0, the same as false.
        values.put("is_root", Boolean.TRUE.equals(node.isRoot) ? 1 : 0);
        values.put("is_protected_folder", Boolean.TRUE.equals(node.restricted) ? 1 : 0);
        values.put("access_rule_id", node.accessRuleId);
        // A missing or unparseable modified date stores null instead of failing the save.
        values.put("modified_date", toTimestamp(node.modifiedDate));
        final ContentProperties content = node.contentProperties;
        if (content != null) {
            values.put("content_extension", content.extension);
            values.put("content_md5", content.md5);
            values.put("content_size", content.size);
            values.put("content_type", content.contentType);
        }
        // SQLite's INSERT OR REPLACE removes a conflicting row whole instead of merging columns.
        // Content columns left unset above therefore do not keep values from an earlier copy.
        mDatabase.replaceOrThrow("cloud_nodes", null, values);

        final String[] nodeIdArg = {node.id};
        // Old parent, label and transform rows are cleared first, so the new lists replace them
        // rather than add to them. A null list leaves the node with none.
        mDatabase.delete("cloud_node_parents", "node_id = ?", nodeIdArg);
        mDatabase.delete("cloud_node_labels", "node_id = ?", nodeIdArg);
        mDatabase.delete("cloud_node_transforms", "node_id = ?", nodeIdArg);
        if (node.parents != null) {
            for (final String parentId : node.parents) {
                // A node with parents [A, B] gets two cloud_node_parents rows, (node, event, A)
                // and (node, event, B).
                insertNodeRow("cloud_node_parents", node.id, eventId, "parent_node_id", parentId);
            }
        }
        if (node.labels != null) {
            for (final String label : node.labels) {
                insertNodeRow("cloud_node_labels", node.id, eventId, "label", label);
            }
        }
        if (node.transforms != null) {
            for (final String transform : node.transforms) {
                insertNodeRow("cloud_node_transforms", node.id, eventId, "transform", transform);
            }
        }
    }

    /**
     * Writes one child row holding the node id, the save's event id and one value. insertOrThrow
     * throws on failure, so the whole save rolls back.
     */
    private void insertNodeRow(final String table, final String nodeId, final long eventId,
                               final String column, final String value) {
        final ContentValues values = new ContentValues();
        values.put("node_id", nodeId);
        values.put("event_id", eventId);
        values.put(column, value);
        mDatabase.insertOrThrow(table, null, values);
    }

    /**
     * Null input and a ParseException both give null; other dates give whatever
     * ISO8601.getUnixTimestampFromString returns.
     */
    private static Long toTimestamp(final String date) {
        try {
            return date == null ? null : ISO8601.getUnixTimestampFromString(date);
        } catch (final ParseException e) {
            return null;
        }
    }

    /**
     * Deletes the nodes; their parents and other rows go with the next post-sync cleanup.
     */
    public void removeNodes(final Collection<String> nodeIds) {
        // Each id gets its own delete, and an unknown id deletes nothing. No notification is sent
        // here, so callers that need observers told call notifyChange themselves.
        for (final String nodeId : nodeIds) {
            mDatabase.delete("cloud_nodes", "node_id = ?", new String[] {nodeId});
        }
    }

    /** Deletes every node of the account, for a sync that starts over. */
    public void clearStore() {
        // Only cloud_nodes is emptied by this statement; the checkpoint stays, and notifyChange is
        // not called.
        mDatabase.delete("cloud_nodes", null, null);
    }

    /** The checkpoint of the last changes saved, or null before the first sync. */
    public String getCheckpoint() {
        // Ordering by _id descending with a limit of 1 reads the newest row if more than one
        // exists; an empty table gives null.
        final Cursor cursor = mDatabase.query("checkpoints", new String[] {"checkpoint"}, null, null,
                null, null, "_id DESC", "1");
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // Closing in finally releases the cursor even if reading the column throws.
            cursor.close();
        }
    }

    public void setCheckpoint(final String checkpoint) {
        // Deleting every checkpoint before the insert leaves only the new row for getCheckpoint to
        // read. The two statements run in no transaction of their own.
        mDatabase.delete("checkpoints", null, null);
        final ContentValues values = new ContentValues();
        values.put("checkpoint", checkpoint);
        mDatabase.insertOrThrow("checkpoints", null, values);
    }

    /** Tells the observers of this account's node tables and views (and of their items) that they changed. */
    public void notifyChange() {
        // Every URI is built from this store's authority and account id, so the notifications are
        // scoped to this account's data.
        final Uri[] uris = {
                CloudNodesContract.Nodes.getContentUri(mAuthority, mAccountId),
                CloudNodesContract.NodeChildren.getContentUri(mAuthority, mAccountId),
                CloudNodesContract.NodeKindsView.getContentUri(mAuthority, mAccountId),
                CloudNodesContract.NodeChildrenKindsView.getContentUri(mAuthority, mAccountId),
                CloudNodesContract.NodeTransformsView.getContentUri(mAuthority, mAccountId)
        };
        for (final Uri uri : uris) {
            // A null observer means no registered observer is left out of the notification.
            mContext.getContentResolver().notifyChange(uri, null);
        }
    }
}
