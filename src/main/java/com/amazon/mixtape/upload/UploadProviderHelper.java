/*
 * Gives the upload code one place for its storage. Requests, queue blockers and log entries go
 * through the content resolver at mUploadProviderAuthority, per-account settings go to one
 * SharedPreferences file per account, and nodes returned by uploads go into that account's
 * metadata store. The storage client and the throttle time come from the hosting service through
 * ServiceAdapter. Multi-row changes are each sent as one applyBatch.
 */
package com.amazon.mixtape.upload;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.RemoteException;

import com.amazon.clouddrive.exceptions.CloudDriveException;
import com.amazon.clouddrive.extended.AmazonCloudDriveExtended;
import com.amazon.clouddrive.extended.model.NodeExtended;
import com.amazon.clouddrive.model.GetAccountQuotaResponse;
import com.amazon.mixtape.account.AccountContextFactory;
import com.amazon.mixtape.metrics.MixtapeMetricRecorder;
import com.amazon.mixtape.provider.UploadContract;
import com.amazon.mixtape.sync.MetadataSyncException;
import com.amazon.mixtape.utils.Lazy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

/**
 * The upload service's access to its tables, its per-account preferences, the storage client
 * and the metadata store.
 */
final class UploadProviderHelper {
    static final String TAG = UploadProviderHelper.class.getSimpleName();

    /** The category of requests that the account's storage quota applies to. */
    private static final String QUOTA_CATEGORY = "account_storage";

    /** What the library needs from the service that hosts it. */
    interface ServiceAdapter {
        AmazonCloudDriveExtended getAmazonCloudDriveExtendedClient(String accountId);

        long getThrottleTime();
    }

    /**
     * The hosting service itself, used for the content resolver and the preferences files.
     */
    final Context mContext;
    final String mUploadProviderAuthority;
    final ServiceAdapter mServiceAdapter;
    final Lazy<MixtapeMetricRecorder> mMetricRecorder;

    UploadProviderHelper(final Service service, final String uploadProviderAuthority,
            final ServiceAdapter serviceAdapter, final Lazy<MixtapeMetricRecorder> metricRecorder) {
        mContext = service;
        mUploadProviderAuthority = uploadProviderAuthority;
        mServiceAdapter = serviceAdapter;
        mMetricRecorder = metricRecorder;
    }

    /**
     * One private file per account; account "a1" uses the file "mixtape_upload_a1".
     */
    SharedPreferences getSharedPreferences(final String accountId) {
        return mContext.getSharedPreferences("mixtape_upload_" + accountId, Context.MODE_PRIVATE);
    }

    AmazonCloudDriveExtended getAmazonCloudDriveExtendedClient(final String accountId) {
        return mServiceAdapter.getAmazonCloudDriveExtendedClient(accountId);
    }

    /** Returns the request with that id, or null when there is none. */
    UploadRequest getUploadRequestById(final String accountId, final int id) {
        // A null cursor and a missing row both give null; the returned request's blockers are
        // empty, since they are kept in another table.
        final Cursor cursor = mContext.getContentResolver().query(
                UploadContract.Request.getContentUri(mUploadProviderAuthority, accountId), null, "_id = ?",
                new String[] {Integer.toString(id)}, null);
        try {
            return cursor != null && cursor.moveToFirst() ? UploadRequest.liftRequestFromCursor(cursor, accountId) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The operations are applied in list order in one batch, which a new request's blocker inserts
     * need, as they refer back to the result of operation 0.
     */
    void writeUploadRequest(final UploadRequest uploadRequest) throws RemoteException, OperationApplicationException {
        mContext.getContentResolver().applyBatch(mUploadProviderAuthority,
                new ArrayList<ContentProviderOperation>(uploadRequest.getWriteOperations(mUploadProviderAuthority)));
    }

    /** Replaces the stored blockers of each queue with its current ones. */
    void updateDatabaseQueues(final String accountId, final Set<UploadQueue> uploadQueues) {
        // Queues outside the given set keep their rows; a queue with no blockers is left with
        // none.
        final android.net.Uri uri = UploadContract.QueueBlocker.getContentUri(mUploadProviderAuthority, accountId);
        final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (final UploadQueue queue : uploadQueues) {
            // Deleting first makes the stored blockers of the queue equal its current set rather
            // than adding to the old rows.
            operations.add(ContentProviderOperation.newDelete(uri)
                    .withSelection("queue_name = ?", new String[] {queue.name}).build());
            for (final String blocker : queue.blockers) {
                operations.add(ContentProviderOperation.newInsert(uri).withValue("queue_name", queue.name)
                        .withValue("blocker_name", blocker).build());
            }
        }
        try {
            mContext.getContentResolver().applyBatch(mUploadProviderAuthority, operations);
        } catch (RemoteException | OperationApplicationException e) {
            // Failures surface unchecked, so callers need no catch.
            throw new IllegalStateException(e);
        }
    }

    /** Adds an entry to the account's upload log; a request id of -1 stands for the whole service. */
    void logEvent(final String accountId, final int requestId, final UploadEventCode eventCode,
            final UploadErrorCode errorCode, final String message) {
        final ContentValues values = new ContentValues();
        values.put(UploadContract.LogEntry.TIME, System.currentTimeMillis());
        values.put(UploadContract.LogEntry.EVENT, eventCode.mCode);
        // A null error code stores NULL in the ERROR column.
        values.put(UploadContract.LogEntry.ERROR, errorCode == null ? null : errorCode.mCode);
        values.put(UploadContract.LogEntry.REQUEST_ID, requestId);
        mContext.getContentResolver().insert(
                UploadContract.LogEntry.getContentUri(mUploadProviderAuthority, accountId), values);
    }

    /** Writes a node that the service returned into the account's metadata store. */
    void persistNode(final String accountId, final NodeExtended node) throws CloudDriveException {
        // Metadata store failures are rethrown as CloudDriveException, so upload callers handle
        // one exception type.
        try {
            AccountContextFactory.getContextForAccountId(mContext, accountId)
                    .createMetadataStore(mUploadProviderAuthority).saveNodes(Collections.singletonList(node));
        } catch (MetadataSyncException e) {
            throw new CloudDriveException("Could not store node " + node.getId(), e);
        }
    }

    /** Stores the account's free space, which then applies to the quota category. */
    void refreshSubscription(final String accountId, final GetAccountQuotaResponse quota) {
        // The free space, its category and the cleared REFRESH_SUBSCRIPTION flag go in one editor;
        // apply writes them in the background.
        getSharedPreferences(accountId).edit()
                .putLong("QUOTA_AVAILABLE", quota.available)
                .putStringSet("QUOTA_CATEGORIES", Collections.singleton(QUOTA_CATEGORY))
                .putBoolean("REFRESH_SUBSCRIPTION", false)
                .apply();
    }

    static String getPausePreferenceKey(final String queueName) {
        // Queue "photos" gives the key "queue_paused_photos".
        return "queue_paused_" + queueName;
    }

    static String createCategory(final UploadRequest uploadRequest) {
        // Every request gets the one category that refreshSubscription stores, so the stored free
        // space applies to all uploads.
        return QUOTA_CATEGORY;
    }
}
