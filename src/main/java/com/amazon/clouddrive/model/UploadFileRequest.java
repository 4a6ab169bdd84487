/*
 * Gathers the inputs of a new-file upload. The name, stream and length are fixed in the
 * constructor. The other options start null or false and are filled through chaining with-methods,
 * which return this, or through plain setters, which return nothing. hashCode, equals and
 * compareTo all cover the same eleven fields.
 */
package com.amazon.clouddrive.model;

/**
 * Uploads a new file node (POST nodes on the content endpoint). The metadata part carries the
 * name, kind, parents and content keys; the content part carries the stream's bytes.
 */
public final class UploadFileRequest implements CloudDriveRequest {

    public final java.lang.String mName;

    public final java.io.InputStream mInputStream;

    public final long mContentLength;

    public java.lang.String mKind;

    /** Sends the body in chunks rather than with a fixed length. */
    public boolean mChunkedStreaming;

    /** Lets a broken upload be resumed; null for uploads that are not resumable. */
    public java.lang.String mLocalId;

    public java.lang.String mMd5;

    /**
     * The list is stored as given, not copied, so later changes to the caller's list show up in
     * this request and in its hash.
     */
    public java.util.List<java.lang.String> mParents;

    /**
     * Suppress has a single value, Deduplication; null means none is set.
     */
    public Suppress mSuppress;

    /** What the service does when the name is taken, such as "RENAME"; null fails with a conflict. */
    public java.lang.String mConflictResolution;

    public java.lang.String mContentDate;

    public UploadFileRequest(final java.lang.String name, final java.io.InputStream inputStream,
            final long contentLength) {
        mName = name;
        mInputStream = inputStream;
        mContentLength = contentLength;
    }

    public UploadFileRequest withKind(final java.lang.String kind) {
        mKind = kind;
        return this;
    }

    /**
     * Takes no argument and only turns the flag on; nothing here turns it back off.
     */
    public UploadFileRequest withChunkedStreaming$4b0491f() {
        mChunkedStreaming = true;
        return this;
    }

    public UploadFileRequest withLocalId(final java.lang.String localId) {
        mLocalId = localId;
        return this;
    }

    public UploadFileRequest withMD5(final java.lang.String md5) {
        mMd5 = md5;
        return this;
    }

    public UploadFileRequest withParents(final java.util.List<java.lang.String> parents) {
        mParents = parents;
        return this;
    }

    /**
     * Unlike the with-methods, these setters return void, so they cannot be used inside a chain.
     */
    public void setSuppress(final Suppress suppress) {
        mSuppress = suppress;
    }

    public void setConflictResolution(final java.lang.String conflictResolution) {
        mConflictResolution = conflictResolution;
    }

    public void setContentDate(final java.lang.String contentDate) {
        mContentDate = contentDate;
    }

    @java.lang.Override()
    public int hashCode() {
        // The length and the flag are boxed to Long and Boolean before being summed into the hash.
        return ObjectComparator.hash(mName, mInputStream, mContentLength, mKind, mChunkedStreaming, mLocalId, mMd5,
                mParents, mSuppress, mConflictResolution, mContentDate);
    }

    @java.lang.Override()
    public boolean equals(final java.lang.Object obj) {
        return obj == this || obj instanceof UploadFileRequest && compareTo((UploadFileRequest) obj) == 0;
    }

    @java.lang.Override()
    public int compareTo(final CloudDriveRequest v) {
        if (v == null)    return -1;
        if (v == this)    return 0;
        if (!(v instanceof UploadFileRequest))    return 1;
        final UploadFileRequest that = (UploadFileRequest) v;
        int ret;
        if ((ret = ObjectComparator.compare(mName, that.mName)) != 0)    return ret;
        // Unless the stream class is Comparable, two streams compare by equals, then hash code,
        // then text.
        if ((ret = ObjectComparator.compare(mInputStream, that.mInputStream)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(mContentLength, that.mContentLength)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(mKind, that.mKind)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(mChunkedStreaming, that.mChunkedStreaming)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(mLocalId, that.mLocalId)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(mMd5, that.mMd5)) != 0)    return ret;
        // Lists are not Comparable: equal contents give 0, and otherwise the list hash codes
        // decide, then their text.
        if ((ret = ObjectComparator.compare(mParents, that.mParents)) != 0)    return ret;
        // Enums compare by declaration order, and a null mSuppress sorts first.
        if ((ret = ObjectComparator.compare(mSuppress, that.mSuppress)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(mConflictResolution, that.mConflictResolution)) != 0)    return ret;
        return ObjectComparator.compare(mContentDate, that.mContentDate);
    }
}
