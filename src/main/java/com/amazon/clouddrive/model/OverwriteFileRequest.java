/*
 * Holds the three immutable inputs of a content overwrite, all set once in the constructor.
 * hashCode, equals and compareTo read the same three fields in the same order.
 */
package com.amazon.clouddrive.model;

/**
 * Replaces a node's content (PUT nodes/{id}/content) with the stream's bytes.
 */
public final class OverwriteFileRequest implements CloudDriveRequest {

    public final java.lang.String mNodeID;

    public final java.io.InputStream mInputStream;

    public final long mContentLength;

    public OverwriteFileRequest(final java.lang.String nodeId, final java.io.InputStream inputStream,
            final long contentLength) {
        mNodeID = nodeId;
        mInputStream = inputStream;
        mContentLength = contentLength;
    }

    @java.lang.Override()
    public int hashCode() {
        // The length is boxed to a Long and summed with the other hashes. The sum starts at 1, so
        // the order of the fields does not change the hash.
        return ObjectComparator.hash(mNodeID, mInputStream, mContentLength);
    }

    @java.lang.Override()
    public boolean equals(final java.lang.Object obj) {
        return obj == this || obj instanceof OverwriteFileRequest && compareTo((OverwriteFileRequest) obj) == 0;
    }

    @java.lang.Override()
    public int compareTo(final CloudDriveRequest v) {
        if (v == null)    return -1;
        if (v == this)    return 0;
        if (!(v instanceof OverwriteFileRequest))    return 1;
        final OverwriteFileRequest that = (OverwriteFileRequest) v;
        int ret;
        if ((ret = ObjectComparator.compare(mNodeID, that.mNodeID)) != 0)    return ret;
        // Unless the stream class is Comparable, ObjectComparator compares two streams by equals,
        // then hash code, then text, and never by their bytes.
        if ((ret = ObjectComparator.compare(mInputStream, that.mInputStream)) != 0)    return ret;
        return ObjectComparator.compare(mContentLength, that.mContentLength);
    }
}
