package com.amazon.mixtape.provider;

import android.net.Uri;

import com.amazon.mixtape.provider.annotations.AccountPartitioned;
import com.amazon.mixtape.provider.annotations.Table;

/**
 * The upload queue's tables, kept in each account's database. Their columns are in
 * {@link com.amazon.mixtape.database.MetadataDatabaseHelper}.
 */
public final class UploadContract {

    private UploadContract() {
    }

    /** One row per upload request. */
    @AccountPartitioned
    @Table(
            name = "upload_requests",
            contentMimeType = "vnd.android.cursor.dir/upload_requests",
            contentItemMimeType = "vnd.android.cursor.item/upload_requests",
            contentItemSelection = "_id = '%s'")
    public static final class Request {
        public static Uri getContentUri(final String authority, final String accountId) {
            return CloudNodesContract.getContentUri(authority, accountId, "upload_requests");
        }

        /** Notified whenever the number of requests may have changed. */
        public static Uri getCountUri(final String authority, final String accountId) {
            return getContentUri(authority, accountId).buildUpon().appendPath("count").build();
        }
    }

    /** The blockers (by name) that hold one request back. */
    @AccountPartitioned
    @Table(
            name = "upload_request_blockers",
            contentMimeType = "vnd.android.cursor.dir/upload_request_blockers",
            contentItemMimeType = "vnd.android.cursor.item/upload_request_blockers",
            contentItemSelection = "request_id = '%s'")
    public static final class RequestBlocker {
        public static Uri getContentUri(final String authority, final String accountId) {
            return CloudNodesContract.getContentUri(authority, accountId, "upload_request_blockers");
        }
    }

    /** The blockers (by name) that hold a whole queue back. */
    @AccountPartitioned
    @Table(
            name = "upload_queue_blockers",
            contentMimeType = "vnd.android.cursor.dir/upload_queue_blockers",
            contentItemMimeType = "vnd.android.cursor.item/upload_queue_blockers",
            contentItemSelection = "queue_name = '%s'")
    public static final class QueueBlocker {
        public static Uri getContentUri(final String authority, final String accountId) {
            return CloudNodesContract.getContentUri(authority, accountId, "upload_queue_blockers");
        }
    }

    /** The upload event log that the back-off reads. */
    @AccountPartitioned
    @Table(
            name = "upload_log_entries",
            contentMimeType = "vnd.android.cursor.dir/upload_log_entries",
            contentItemMimeType = "vnd.android.cursor.item/upload_log_entries",
            contentItemSelection = "_id = '%s'")
    public static final class LogEntry {
        /** Milliseconds since the epoch. */
        public static final String TIME = "time";
        /** The UploadEventCode's value. */
        public static final String EVENT = "event";
        /** The UploadErrorCode's value, if any. */
        public static final String ERROR = "error";
        public static final String REQUEST_ID = "request_id";

        public static Uri getContentUri(final String authority, final String accountId) {
            return CloudNodesContract.getContentUri(authority, accountId, "upload_log_entries");
        }
    }
}
