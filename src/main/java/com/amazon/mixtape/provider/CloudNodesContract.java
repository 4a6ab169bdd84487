/*
 * Maps each table and view of the per-account metadata database to a content URI and a @Table
 * description of its name, MIME types and item selection. Every nested class builds its URI
 * through the shared getContentUri, which puts the account id as the first path segment and the
 * table name second, so URIs for different accounts under one authority differ only in that
 * segment. The item selection is a template with a %s placeholder for an item's key: node_id for
 * node data, and _id for lookup, checkpoint, event and state rows.
 */
package com.amazon.mixtape.provider;

import android.net.Uri;

import com.amazon.mixtape.provider.annotations.AccountPartitioned;
import com.amazon.mixtape.provider.annotations.Table;

/**
 * The tables and views of an account's cloud metadata database. Their columns are in
 * {@link com.amazon.mixtape.database.MetadataDatabaseHelper}.
 */
public final class CloudNodesContract {

    private CloudNodesContract() {
    }

    /**
     * Builds {@code content://authority/accountId/table}.
     */
    static Uri getContentUri(final String authority, final String accountId, final String table) {
        return new Uri.Builder().scheme("content").authority(authority)
                .appendPath(accountId).appendPath(table).build();
    }

    /**
     * One row per cloud node; node_id is unique in cloud_nodes, so the item selection matches at
     * most one row.
     */
    @AccountPartitioned
    @Table(
            name = "cloud_nodes",
            contentMimeType = "vnd.android.cursor.dir/cloud_nodes",
            contentItemMimeType = "vnd.android.cursor.item/cloud_nodes",
            contentItemSelection = "node_id = '%s'")
    public static final class Nodes {
        public static Uri getContentUri(final String authority, final String accountId) {
            return CloudNodesContract.getContentUri(authority, accountId, "cloud_nodes");
        }
    }

    /**
     * One row per parent link; a node with two parents has two rows, so selecting by node_id
     * returns both.
     */
    @AccountPartitioned
    @Table(
            name = "cloud_node_parents",
            contentMimeType = "vnd.android.cursor.dir/cloud_node_parents",
            contentItemMimeType = "vnd.android.cursor.item/cloud_node_parents",
            contentItemSelection = "node_id = '%s'")
    public static final class NodeParents {
        public static Uri getContentUri(final String authority, final String accountId) {
            return CloudNodesContract.getContentUri(authority, accountId, "cloud_node_parents");
        }
    }

    /**
     * Holds owner, key and value triples for a node; the item selection returns all of a node's
     * properties.
     */
    @AccountPartitioned
    @Table(
            name = "cloud_node_properties",
            contentMimeType = "vnd.android.cursor.dir/cloud_node_properties",
            contentItemMimeType = "vnd.android.cursor.item/cloud_node_properties",
            contentItemSelection = "node_id = '%s'")
    public static final class NodeProperties {
        public static Uri getContentUri(final String authority, final String accountId) {
            return CloudNodesContract.getContentUri(authority, accountId, "cloud_node_properties");
        }
    }

    /**
     * Holds a node's authors, one row each, selected together by node_id.
     */
    @AccountPartitioned
    @Table(
            name = "document_authors",
            contentMimeType = "vnd.android.cursor.dir/document_authors",
            contentItemMimeType = "vnd.android.cursor.item/document_authors",
            contentItemSelection = "node_id = '%s'")
    public static final class DocumentAuthors {
        public static Uri getContentUri(final String authority, final String accountId) {
            return CloudNodesContract.getContentUri(authority, accountId, "document_authors");
        }
    }

    /**
     * Sync checkpoints keyed by _id; Mixtape3Migration deletes every row here.
     */
    @AccountPartitioned
    @Table(
            name = "checkpoints",
            contentMimeType = "vnd.android.cursor.dir/checkpoints",
            contentItemMimeType = "vnd.android.cursor.item/checkpoints",
            contentItemSelection = "_id = '%s'")
    public static final class Checkpoints {
        public static Uri getContentUri(final String authority, final String accountId) {
            return CloudNodesContract.getContentUri(authority, accountId, "checkpoints");
        }
    }

    /**
     * Each row records a node_id under an autoincrement _id; cloud_nodes and the side tables carry
     * an event_id column next to their data.
     */
    @AccountPartitioned
    @Table(
            name = "events",
            contentMimeType = "vnd.android.cursor.dir/events",
            contentItemMimeType = "vnd.android.cursor.item/events",
            contentItemSelection = "_id = '%s'")
    public static final class Events {
        public static Uri getContentUri(final String authority, final String accountId) {
            return CloudNodesContract.getContentUri(authority, accountId, "events");
        }
    }

    /**
     * Appended rows of state, change time in milliseconds and metadata format version;
     * Mixtape3Migration adds a MIGRATION row here.
     */
    @AccountPartitioned
    @Table(
            name = "account_metadata_states",
            contentMimeType = "vnd.android.cursor.dir/account_metadata_states",
            contentItemMimeType = "vnd.android.cursor.item/account_metadata_states",
            contentItemSelection = "_id = '%s'")
    public static final class AccountMetadataStates {
        public static Uri getContentUri(final String authority, final String accountId) {
            return CloudNodesContract.getContentUri(authority, accountId, "account_metadata_states");
        }
    }

    /**
     * Same shape as NodeParents but in its own table, so these links are kept apart from the
     * ordinary parent links.
     */
    @AccountPartitioned
    @Table(
            name = "cloud_node_media_parents",
            contentMimeType = "vnd.android.cursor.dir/cloud_node_media_parents",
            contentItemMimeType = "vnd.android.cursor.item/cloud_node_media_parents",
            contentItemSelection = "node_id = '%s'")
    public static final class MediaParents {
        public static Uri getContentUri(final String authority, final String accountId) {
            return CloudNodesContract.getContentUri(authority, accountId, "cloud_node_media_parents");
        }
    }

    /**
     * A view joining parent links to cloud_nodes for name, kind and status. Its node_id is the
     * child's, so the item selection returns a node's own parent links, and listing a folder's
     * children means filtering on parent_node_id. The inner join leaves out links whose node has
     * no cloud_nodes row.
     */
    @AccountPartitioned
    @Table(
            name = "cloud_node_children",
            contentMimeType = "vnd.android.cursor.dir/cloud_node_children",
            contentItemMimeType = "vnd.android.cursor.item/cloud_node_children",
            contentItemSelection = "node_id = '%s'")
    public static final class NodeChildren {
        public static Uri getContentUri(final String authority, final String accountId) {
            return CloudNodesContract.getContentUri(authority, accountId, "cloud_node_children");
        }
    }

    /**
     * A node's labels, one row each.
     */
    @AccountPartitioned
    @Table(
            name = "cloud_node_labels",
            contentMimeType = "vnd.android.cursor.dir/cloud_node_labels",
            contentItemMimeType = "vnd.android.cursor.item/cloud_node_labels",
            contentItemSelection = "node_id = '%s'")
    public static final class NodeLabels {
        public static Uri getContentUri(final String authority, final String accountId) {
            return CloudNodesContract.getContentUri(authority, accountId, "cloud_node_labels");
        }
    }

    /**
     * A view exposing only node_id and transform from cloud_node_transforms, without event_id.
     */
    @AccountPartitioned
    @Table(
            name = "node_transforms_view",
            contentMimeType = "vnd.android.cursor.dir/node_transforms_view",
            contentItemMimeType = "vnd.android.cursor.item/node_transforms_view",
            contentItemSelection = "node_id = '%s'")
    public static final class NodeTransformsView {
        public static Uri getContentUri(final String authority, final String accountId) {
            return CloudNodesContract.getContentUri(authority, accountId, "node_transforms_view");
        }
    }

    /**
     * Links a node to cover_node_id rows; the item selection matches the owning node, not the
     * cover.
     */
    @AccountPartitioned
    @Table(
            name = "cloud_node_cover_photos",
            contentMimeType = "vnd.android.cursor.dir/cloud_node_cover_photos",
            contentItemMimeType = "vnd.android.cursor.item/cloud_node_cover_photos",
            contentItemSelection = "node_id = '%s'")
    public static final class NodeCoverPhotos {
        public static Uri getContentUri(final String authority, final String accountId) {
            return CloudNodesContract.getContentUri(authority, accountId, "cloud_node_cover_photos");
        }
    }

    /**
     * Query strings stored per node, selected by the owning node_id.
     */
    @AccountPartitioned
    @Table(
            name = "cloud_node_query_include",
            contentMimeType = "vnd.android.cursor.dir/cloud_node_query_include",
            contentItemMimeType = "vnd.android.cursor.item/cloud_node_query_include",
            contentItemSelection = "node_id = '%s'")
    public static final class NodeQueryInclude {
        public static Uri getContentUri(final String authority, final String accountId) {
            return CloudNodesContract.getContentUri(authority, accountId, "cloud_node_query_include");
        }
    }

    /**
     * Excluded node ids per node. The item selection matches node_id, so finding which nodes
     * exclude a given id needs a selection on excluded_node_id instead.
     */
    @AccountPartitioned
    @Table(
            name = "cloud_node_query_excluded_ids",
            contentMimeType = "vnd.android.cursor.dir/cloud_node_query_excluded_ids",
            contentItemMimeType = "vnd.android.cursor.item/cloud_node_query_excluded_ids",
            contentItemSelection = "node_id = '%s'")
    public static final class NodeQueryExcludedIds {
        public static Uri getContentUri(final String authority, final String accountId) {
            return CloudNodesContract.getContentUri(authority, accountId, "cloud_node_query_excluded_ids");
        }
    }

    /**
     * Lookup table of unique kind strings; cloud_nodes.kind_id holds the _id, so the item
     * selection is by _id.
     */
    @AccountPartitioned
    @Table(
            name = "node_kinds",
            contentMimeType = "vnd.android.cursor.dir/node_kinds",
            contentItemMimeType = "vnd.android.cursor.item/node_kinds",
            contentItemSelection = "_id = '%s'")
    public static final class NodeKinds {
        public static Uri getContentUri(final String authority, final String accountId) {
            return CloudNodesContract.getContentUri(authority, accountId, "node_kinds");
        }
    }

    /**
     * Same lookup shape as NodeKinds, for status strings referenced by cloud_nodes.status_id.
     */
    @AccountPartitioned
    @Table(
            name = "node_statuses",
            contentMimeType = "vnd.android.cursor.dir/node_statuses",
            contentItemMimeType = "vnd.android.cursor.item/node_statuses",
            contentItemSelection = "_id = '%s'")
    public static final class NodeStatuses {
        public static Uri getContentUri(final String authority, final String accountId) {
            return CloudNodesContract.getContentUri(authority, accountId, "node_statuses");
        }
    }

    /**
     * Every cloud_nodes column plus the kind string; a node whose kind_id matches no node_kinds
     * row is absent.
     */
    @AccountPartitioned
    @Table(
            name = "node_kinds_view",
            contentMimeType = "vnd.android.cursor.dir/node_kinds_view",
            contentItemMimeType = "vnd.android.cursor.item/node_kinds_view",
            contentItemSelection = "node_id = '%s'")
    public static final class NodeKindsView {
        public static Uri getContentUri(final String authority, final String accountId) {
            return CloudNodesContract.getContentUri(authority, accountId, "node_kinds_view");
        }
    }

    /**
     * node_kinds_view rows with each parent link's parent_node_id added, so a node with two
     * parents appears twice. Filtering on parent_node_id lists a folder's children with their
     * kinds.
     */
    @AccountPartitioned
    @Table(
            name = "node_children_kind_view",
            contentMimeType = "vnd.android.cursor.dir/node_children_kind_view",
            contentItemMimeType = "vnd.android.cursor.item/node_children_kind_view",
            contentItemSelection = "node_id = '%s'")
    public static final class NodeChildrenKindsView {
        public static Uri getContentUri(final String authority, final String accountId) {
            return CloudNodesContract.getContentUri(authority, accountId, "node_children_kind_view");
        }
    }
}
