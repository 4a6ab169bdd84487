/*
 * Holds one upload request and moves it between its three forms: a cursor row
 * (liftRequestFromCursor), a list of content provider operations that insert or rewrite its row
 * and blocker rows (getWriteOperations), and a Parcel (writeToParcel and CREATOR). The row stores
 * the last error by its integer code, the parcel by its enum name; both store the state by name.
 * Both read paths go through the constructor, which fills a null state with QUEUED, null blockers
 * with the empty set and a negative size from the file.
 */
package com.amazon.mixtape.upload;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.mixtape.provider.UploadContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * One file to upload, as kept in the upload_requests table (its blockers in
 * upload_request_blockers). An id of -1 marks a request that has no row yet.
 */
public final class UploadRequest implements Parcelable {

    /**
     * Shared and immutable, so code that adds a blocker must assign a new set instead of adding to
     * this one.
     */
    public static final Set<String> NO_BLOCKERS = Collections.emptySet();

    public enum State { QUEUED, BLOCKED, STARTED, SIDELINED, DONE }

    /**
     * -1 until the row is inserted; getWriteOperations chooses insert or update from it.
     */
    public int mId;
    public String mAccountId;
    public String mQueue;
    public String mParentId;
    public Uri mFileUri;
    public long mFileSize;
    public String mName;
    public String mNodeId;
    public boolean mSuppressDeduplication;
    public boolean mRenameOnNameConflict;
    public final int mPriority;
    public int mRetryExceptions;
    public Set<String> mBlockers;
    public String mMd5;
    public String mLocalId;
    public UploadErrorCode mLastError;
    public State mState;
    public long mBytesSent;
    public long mBytesReceived;
    public String mCategory;
    public String mCdsPath;
    public final String mAppData;
    public String mContentDate;

    /**
     * The thirteenth argument is not kept; a null state means QUEUED and null blockers none. A
     * negative size is read from the file, so that the quota check sees it before the upload.
     */
    public UploadRequest(final int id, final String accountId, final String queue, final String parentId,
            final Uri fileUri, final long fileSize, final String name, final String nodeId,
            final boolean suppressDeduplication, final boolean renameOnNameConflict, final int priority,
            final int retryExceptions, final int unused, final Set<String> blockers, final String md5,
            final String localId, final UploadErrorCode lastError, final State state, final long bytesSent,
            final long bytesReceived, final String category, final String cdsPath, final String appData,
            final String contentDate) {
        mId = id;
        mAccountId = accountId;
        mQueue = queue;
        mParentId = parentId;
        mFileUri = fileUri;
        // File.length gives 0 for a missing file. Example: a size of -1 with a 2,048-byte file at
        // the URI's path yields 2048.
        mFileSize = fileSize < 0 && fileUri != null ? new java.io.File(fileUri.getPath()).length() : fileSize;
        mName = name;
        mNodeId = nodeId;
        mSuppressDeduplication = suppressDeduplication;
        mRenameOnNameConflict = renameOnNameConflict;
        mPriority = priority;
        mRetryExceptions = retryExceptions;
        // Null becomes the shared empty set, so the write and parcel code can iterate mBlockers
        // without a null check.
        mBlockers = blockers == null ? NO_BLOCKERS : blockers;
        mMd5 = md5;
        mLocalId = localId;
        mLastError = lastError;
        mState = state == null ? State.QUEUED : state;
        mBytesSent = bytesSent;
        mBytesReceived = bytesReceived;
        mCategory = category;
        mCdsPath = cdsPath;
        mAppData = appData;
        mContentDate = contentDate;
    }

    /** Drops what a resumed upload would continue from, so the next attempt starts at byte 0. */
    public void clearResumeState() {
        mLocalId = null;
        mNodeId = null;
        mBytesSent = 0L;
        mBytesReceived = 0L;
    }

    /** Reads the request at the cursor's row; its blockers are not in that row and come back empty. */
    public static UploadRequest liftRequestFromCursor(final Cursor cursor, final String accountId) {
        // file_uri and last_error are read as strings so NULL stays null; last_error holds the
        // integer code, e.g. "3" gives PARENT_NODE_DOES_NOT_EXIST and an unknown code gives null.
        final String fileUri = getString(cursor, "file_uri");
        final String lastError = getString(cursor, "last_error");
        // A missing or NULL file_size gives -1, which the constructor replaces with the file's
        // length; the state column must hold a State name, as State.valueOf throws on null or
        // unknown text.
        return new UploadRequest(cursor.getInt(cursor.getColumnIndexOrThrow("_id")), accountId,
                getString(cursor, "queue"), getString(cursor, "parent_id"),
                fileUri == null ? null : Uri.parse(fileUri), getLong(cursor, "file_size", -1L),
                getString(cursor, "name"), getString(cursor, "node_id"),
                getLong(cursor, "suppress_deduplication", 0L) != 0, getLong(cursor, "rename_on_name_conflict", 0L) != 0,
                (int) getLong(cursor, "priority", 0L), (int) getLong(cursor, "retry_exceptions", 0L), 0,
                NO_BLOCKERS, getString(cursor, "md5"), getString(cursor, "local_id"),
                lastError == null ? null : UploadErrorCode.fromInt(Integer.parseInt(lastError)),
                State.valueOf(getString(cursor, "state")), getLong(cursor, "bytes_sent", 0L),
                getLong(cursor, "bytes_received", 0L), getString(cursor, "category"), getString(cursor, "cds_path"),
                getString(cursor, "app_data"), getString(cursor, "content_date"));
    }

    private static String getString(final Cursor cursor, final String column) {
        // getColumnIndex returns -1 for a column the projection lacks; that case and SQL NULL both
        // give the default.
        final int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    private static long getLong(final Cursor cursor, final String column, final long absent) {
        final int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? absent : cursor.getLong(index);
    }

    /**
     * Inserts the request (id -1) or rewrites its row by id, and replaces its blocker rows.
     */
    public List<ContentProviderOperation> getWriteOperations(final String authority) {
        // Both URIs carry mAccountId, so the rows go to this request's account.
        final Uri requestUri = UploadContract.Request.getContentUri(authority, mAccountId);
        final Uri blockerUri = UploadContract.RequestBlocker.getContentUri(authority, mAccountId);
        final List<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        final ContentValues values = new ContentValues();
        values.put("queue", mQueue);
        values.put("state", mState.name());
        values.put("priority", mPriority);
        values.put("parent_id", mParentId);
        // mFileUri must be non-null here, though the constructor accepts null.
        values.put("file_uri", mFileUri.toString());
        values.put("file_size", mFileSize);
        values.put("name", mName);
        values.put("node_id", mNodeId);
        values.put("suppress_deduplication", mSuppressDeduplication ? 1 : 0);
        values.put("rename_on_name_conflict", mRenameOnNameConflict ? 1 : 0);
        values.put("retry_exceptions", mRetryExceptions);
        values.put("md5", mMd5);
        values.put("local_id", mLocalId);
        values.put("last_error", mLastError == null ? null : mLastError.mCode);
        values.put("bytes_sent", mBytesSent);
        values.put("bytes_received", mBytesReceived);
        values.put("category", mCategory);
        values.put("cds_path", mCdsPath);
        values.put("app_data", mAppData);
        values.put("content_date", mContentDate);
        final String[] idArgs = { Integer.toString(mId) };
        // Example: a new request with blocker WAN gives an insert of the row, then a blocker
        // insert whose request_id comes from operation 0. Existing request 7 with the same blocker
        // gives an update where _id = 7, a delete of request 7's blocker rows, then an insert with
        // request_id 7, so the stored blockers equal mBlockers.
        if (mId == -1) {
            operations.add(ContentProviderOperation.newInsert(requestUri).withValues(values).build());
        } else {
            operations.add(ContentProviderOperation.newUpdate(requestUri).withValues(values)
                    .withSelection("_id = ?", idArgs).build());
            operations.add(ContentProviderOperation.newDelete(blockerUri)
                    .withSelection("request_id = ?", idArgs).build());
        }
        for (final String blocker : mBlockers) {
            final ContentProviderOperation.Builder insert = ContentProviderOperation.newInsert(blockerUri)
                    .withValue("blocker_name", blocker);
            if (mId == -1) {
                // Takes the id from operation 0, the request insert, so that insert must stay
                // first and the list must be applied in one batch.
                insert.withValueBackReference("request_id", 0);
            } else {
                insert.withValue("request_id", mId);
            }
            operations.add(insert.build());
        }
        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // CREATOR reads field by field in this exact order; a change here needs the same change
        // there.
        dest.writeInt(mId);
        dest.writeString(mAccountId);
        dest.writeString(mQueue);
        dest.writeString(mParentId);
        dest.writeParcelable(mFileUri, flags);
        dest.writeLong(mFileSize);
        dest.writeString(mName);
        dest.writeString(mNodeId);
        dest.writeInt(mSuppressDeduplication ? 1 : 0);
        dest.writeInt(mRenameOnNameConflict ? 1 : 0);
        dest.writeInt(mPriority);
        dest.writeInt(mRetryExceptions);
        // The set travels as a list; CREATOR rebuilds it as a LinkedHashSet, keeping its order.
        dest.writeStringList(new ArrayList<String>(mBlockers));
        dest.writeString(mMd5);
        dest.writeString(mLocalId);
        // Written by enum name here, while the database stores the integer code.
        dest.writeString(mLastError == null ? null : mLastError.name());
        dest.writeString(mState.name());
        dest.writeLong(mBytesSent);
        dest.writeLong(mBytesReceived);
        dest.writeString(mCategory);
        dest.writeString(mCdsPath);
        dest.writeString(mAppData);
        dest.writeString(mContentDate);
    }

    public static final Creator<UploadRequest> CREATOR = new Creator<UploadRequest>() {
        @Override
        public UploadRequest createFromParcel(final Parcel in) {
            final int id = in.readInt();
            final String accountId = in.readString();
            final String queue = in.readString();
            final String parentId = in.readString();
            final Uri fileUri = in.readParcelable(Uri.class.getClassLoader());
            final long fileSize = in.readLong();
            final String name = in.readString();
            final String nodeId = in.readString();
            final boolean suppressDeduplication = in.readInt() != 0;
            final boolean renameOnNameConflict = in.readInt() != 0;
            final int priority = in.readInt();
            final int retryExceptions = in.readInt();
            final List<String> blockers = new ArrayList<String>();
            in.readStringList(blockers);
            final String md5 = in.readString();
            final String localId = in.readString();
            final String lastError = in.readString();
            final State state = State.valueOf(in.readString());
            // The last six values are read inside the argument list; Java evaluates arguments left
            // to right, so they come in the written order: bytes sent, bytes received, category,
            // cdsPath, appData, contentDate.
            return new UploadRequest(id, accountId, queue, parentId, fileUri, fileSize, name, nodeId,
                    suppressDeduplication, renameOnNameConflict, priority, retryExceptions, 0,
                    new LinkedHashSet<String>(blockers), md5, localId,
                    lastError == null ? null : UploadErrorCode.valueOf(lastError), state, in.readLong(),
                    in.readLong(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public UploadRequest[] newArray(final int size) {
            return new UploadRequest[size];
        }
    };
}
