/*
 * Holds the inputs for resuming an upload: the node, the stream of remaining bytes, where those
 * bytes start and the full file length, all fixed in the constructor. Only the chunked-streaming
 * flag can change later, through withChunkedStreaming$2e2737ee, which returns the same object for
 * chaining.
 */
package com.amazon.clouddrive.model;

/**
 * Sends the rest of a broken upload: the stream holds the bytes from mOffset on, of a file of
 * mContentLength bytes in all.
 */
public final class ResumeUploadFileRequest implements CloudDriveRequest {

    public final java.lang.String mNodeId;

    public final java.io.InputStream mInputStream;

    /**
     * Per the class comment, the stream carries mContentLength minus mOffset bytes; a 100-byte
     * file resumed at offset 40 sends 60 bytes.
     */
    public final long mOffset;

    public final long mContentLength;

    /** Sends the body in chunks rather than with a fixed length. */
    public boolean mChunkedStreaming;

    public ResumeUploadFileRequest(final java.lang.String nodeId, final java.io.InputStream inputStream,
            final long offset, final long contentLength) {
        mNodeId = nodeId;
        mInputStream = inputStream;
        mOffset = offset;
        mContentLength = contentLength;
    }

    public ResumeUploadFileRequest withChunkedStreaming$2e2737ee() {
        mChunkedStreaming = true;
        return this;
    }

    @java.lang.Override()
    public int hashCode() {
        // mChunkedStreaming feeds this sum as a boxed Boolean, so turning it on changes the hash.
        // Set it before using the request as a hash key.
        return ObjectComparator.hash(mNodeId, mInputStream, mOffset, mContentLength, mChunkedStreaming);
    }

    @java.lang.Override()
    public boolean equals(final java.lang.Object obj) {
        return obj == this || obj instanceof ResumeUploadFileRequest && compareTo((ResumeUploadFileRequest) obj) == 0;
    }

    @java.lang.Override()
    public int compareTo(final CloudDriveRequest v) {
        if (v == null)    return -1;
        if (v == this)    return 0;
        if (!(v instanceof ResumeUploadFileRequest))    return 1;
        final ResumeUploadFileRequest that = (ResumeUploadFileRequest) v;
        int ret;
        if ((ret = ObjectComparator.compare(mNodeId, that.mNodeId)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(mInputStream, that.mInputStream)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(mOffset, that.mOffset)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(mContentLength, that.mContentLength)) != 0)    return ret;
        // Boolean order puts false before true, so a fixed-length request sorts before an
        // otherwise equal chunked one.
        return ObjectComparator.compare(mChunkedStreaming, that.mChunkedStreaming);
    }
}
