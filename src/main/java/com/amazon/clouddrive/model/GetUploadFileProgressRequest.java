/*
 * Wraps the local id of an upload and compares requests by that id alone.
 */
package com.amazon.clouddrive.model;

/**
 * Asks how far the upload with the given local id has come.
 */
public final class GetUploadFileProgressRequest implements CloudDriveRequest {

    /**
     * The only field; hashCode, equals and compareTo all read it, so two requests for the same
     * local id are equal.
     */
    public final java.lang.String mLocalId;

    public GetUploadFileProgressRequest(final java.lang.String localId) {
        mLocalId = localId;
    }

    @java.lang.Override()
    public int hashCode() {
        return ObjectComparator.hash(mLocalId);
    }

    @java.lang.Override()
    public boolean equals(final java.lang.Object obj) {
        return obj == this || obj instanceof GetUploadFileProgressRequest && compareTo((GetUploadFileProgressRequest) obj) == 0;
    }

    @java.lang.Override()
    public int compareTo(final CloudDriveRequest v) {
        if (v == null)    return -1;
        if (v == this)    return 0;
        // null gives -1 and another request class gives 1; otherwise the result is the comparison
        // of the two ids.
        if (!(v instanceof GetUploadFileProgressRequest))    return 1;
        final GetUploadFileProgressRequest that = (GetUploadFileProgressRequest) v;
        int ret;
        return ObjectComparator.compare(mLocalId, that.mLocalId);
    }
}
