package com.amazon.clouddrive.model;

/**
 * Downloads a node's content (GET nodes/{id}/content) into the output stream.
 */
public final class DownloadFileRequest implements CloudDriveRequest {

    public final java.lang.String mId;

    public final java.io.OutputStream mOutputStream;

    /** Bytes read per step. */
    public int mBlockSize = 8192;

    /** The size of the image's bounding box; 0 leaves it unset. */
    public int mViewBox;

    /** The requested resolution; 0 leaves it unset. */
    public int mResolution;

    /** A transform of the content, such as a PDF rendering; null for the content itself. */
    public java.lang.String mTransform;

    public DownloadFileRequest(final java.lang.String id, final java.io.OutputStream outputStream) {
        mId = id;
        mOutputStream = outputStream;
    }

    @java.lang.Override()
    public int hashCode() {
        return ObjectComparator.hash(mId, mOutputStream, mBlockSize, mViewBox, mResolution, mTransform);
    }

    @java.lang.Override()
    public boolean equals(final java.lang.Object obj) {
        return obj == this || obj instanceof DownloadFileRequest && compareTo((DownloadFileRequest) obj) == 0;
    }

    @java.lang.Override()
    public int compareTo(final CloudDriveRequest v) {
        if (v == null)    return -1;
        if (v == this)    return 0;
        if (!(v instanceof DownloadFileRequest))    return 1;
        final DownloadFileRequest that = (DownloadFileRequest) v;
        int ret;
        if ((ret = ObjectComparator.compare(mId, that.mId)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(mOutputStream, that.mOutputStream)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(mBlockSize, that.mBlockSize)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(mViewBox, that.mViewBox)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(mResolution, that.mResolution)) != 0)    return ret;
        return ObjectComparator.compare(mTransform, that.mTransform);
    }
}
